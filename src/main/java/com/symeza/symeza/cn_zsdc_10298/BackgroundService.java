/*
 * A started service that keeps a TaxiReceiever registered for screen-off and screen-on broadcasts
 * for as long as it lives. onCreate builds the filter and registers the receiver, and onDestroy
 * unregisters that same instance. onStartCommand only logs through startService and asks to be
 * restarted. onBind returns null, so clients cannot bind to it.
 */
package com.symeza.symeza.cn_zsdc_10298;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.symeza.symeza.cn_zsdc_10298.taxtautowork.TaxiReceiever;

public class BackgroundService extends Service {
	private String TAG = BackgroundService.class.getSimpleName();
	private BackgroundServiceBinder myBinder = new BackgroundServiceBinder();
	private TaxiReceiever taxiReceiever;
	private IntentFilter filter;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		if (SymeZaUtil.isDebug)
			Log.e(TAG, "BackgroundService onCreate");
		taxiReceiever = new TaxiReceiever();
		filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_OFF);// 关闭屏幕的广播
		filter.addAction(Intent.ACTION_SCREEN_ON);
		if (SymeZaUtil.isDebug)
			Log.e(TAG, "registerReceiver for BackgroundService");
		// Screen on/off broadcasts reach only receivers registered at runtime, not ones declared
		// in the manifest, so this registration is what lets TaxiReceiever see them.
		registerReceiver(taxiReceiever, filter);
	}

	@Override
	//每当Server启动时都会调用此方法
	public int onStartCommand(Intent intent, int flags, int startId) {
		startService();
		// START_STICKY asks the system to recreate the service after it is killed, which runs
		// onCreate again and re-registers the receiver.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		// This pairs with the registerReceiver in onCreate, and the same instance must be passed
		// to release that registration.
		unregisterReceiver(taxiReceiever);
	}

	public void startService() {
		if (SymeZaUtil.isDebug)
			Log.e(TAG, "BackgroundService startService");

	}

	public void endService() {
		if (SymeZaUtil.isDebug)
			Log.e(TAG, "BackgroundService endService");
	}

	public class BackgroundServiceBinder extends Binder {
		BackgroundService getService() {
			return BackgroundService.this;
		}
	}
}
