/*
 * Schedules the repeating auto-work alarm on screen-on and screen-off broadcasts, at most once per
 * process. The alarm broadcasts the action that TaxiAutoworkAlarmReceiever listens for, and that
 * receiver may start TaxiAutoworkService.
 */
package com.symeza.symeza.cn_zsdc_10298.taxtautowork;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.symeza.symeza.cn_zsdc_10298.SymeZaUtil;
import com.symeza.symeza.cn_zsdc_10298.StringUtil;
import com.symeza.symeza.cn_zsdc_10298.util.StaticUtil;

/**
 * 
 * 出租车自动上班管理器
 *
 */
public class TaxiReceiever extends BroadcastReceiver{
	private static final String TAG = TaxiReceiever.class.getSimpleName();

	
	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent == null) {
			return;
		}
		
		String action = intent.getAction();
		if (StringUtil.isEmpty(action)) {
			return;
		}
		
		if (Intent.ACTION_SCREEN_OFF.equals(action) || Intent.ACTION_SCREEN_ON.equals(action)) {
			if (SymeZaUtil.isDebug) {
				Log.e(TAG, "TaxiReceiever onReceive");
			}
			
			
			initAlarm(context);
			
		}
		
	}
	
	private void initAlarm(Context context) {
		if (SymeZaUtil.isDebug) {
			Log.e(TAG, "TaxiReceiever initAlarm");
		}
		
		// StaticUtil.amForTaxi acts as a set-once marker. After the first call, every later screen
		// event skips scheduling. A new process starts with it null and schedules again.
		if (StaticUtil.amForTaxi == null) {
			if (SymeZaUtil.isDebug) {
				Log.e(TAG, "TaxiReceiever initAlarm");
				
			}
			
			AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			StaticUtil.amForTaxi = am;
			Intent intent = new Intent("com.symeza.symeza.cn_zsdc_10298.taxiautowork");
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// FLAG_CANCEL_CURRENT cancels any earlier pending intent for this broadcast before
			// making a new one, so an alarm holding the old one no longer delivers. RTC_WAKEUP
			// wakes the device when the alarm fires.
			PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent,
					PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	        // The first alarm fires 2*60*1000 = 120000 ms from now. It then repeats every
	        // 5*60*1000 = 300000 ms (5 minutes).
	        am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 2 * 60 * 1000, 5 * 60 * 1000, sender);
			
		}
	}
}
