/*
 * Handles the driverorder alarm that BootReceiever schedules every two hours, and acts only during
 * the local hours 7 through 19. During those hours it reads the login status from SymeZaDaoHelper.
 * When there is no status or its "key" entry is empty, it restarts DriverGetOrderService. Any
 * exception is logged and goes no further.
 */
package com.symeza.symeza.cn_zsdc_10298;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.symeza.symeza.cn_zsdc_10298.dao.SymeZaDaoHelper;

import java.util.Calendar;
import java.util.Map;

/**
 * 司机接受抢单提醒
 */
public class DriverGetOrderAlarmReceiever extends BroadcastReceiver {
	private String TAG = getClass().getSimpleName();

	@Override
	public void onReceive(Context context, Intent intent) {
		if (SymeZaUtil.isDebug)
			Log.e(TAG, "receieve driver order alarm");
		if (intent != null) {
			String action = intent.getAction();
			if ("com.symeza.symeza.cn_zsdc_10298.alarm.driverorder".equals(action)) {
				int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
				// Both ends are inclusive: 19:59 passes, but 20:00 and 6:59 are skipped.
				if (hour >= 7 && hour <= 19) {
					try {
						SymeZaDaoHelper dao = new SymeZaDaoHelper(context);
						if (dao != null) {
							Map<String, String> loginStatus = dao
									.getLoginStatus();
							// The helper is closed right after the one read, before any service is
							// started.
							dao.close();
							if (loginStatus == null
									|| StringUtil.isEmpty(loginStatus
											.get("key"))) {
								// Stopping first makes the following start run a fresh service
								// instance instead of only redelivering a start to a running one.
								context.stopService(new Intent(context,
										DriverGetOrderService.class));
								Intent intent2 = new Intent(context,
										DriverGetOrderService.class);
								context.startService(intent2);
							}
						}
					} catch (Exception e) {
						Log.e(TAG, String.valueOf(e.getMessage()), e);
					}
				}
			}
		}
	}
}
