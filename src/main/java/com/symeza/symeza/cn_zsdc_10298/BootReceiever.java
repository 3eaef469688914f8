/*
 * On the boot-completed broadcast, schedules four repeating RTC_WAKEUP alarms, each broadcasting
 * its own custom action. Each AlarmManager is stored in a static StaticUtil field, and that field
 * acts as a once-only guard. It is checked for null both in onReceive and again inside each init
 * method, so a second boot broadcast in the same process schedules nothing. The schedules are:
 * kill alarm first in 1 minute then every 5 minutes; taxi alarm first in 2 minutes then every 5;
 * rider alarm first in 1 minute then every 72 hours; driver alarm first in 1 minute then every 2
 * hours.
 */
package com.symeza.symeza.cn_zsdc_10298;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.symeza.symeza.cn_zsdc_10298.util.StaticUtil;

public class BootReceiever extends BroadcastReceiver {
	private static final String TAG = "BootReceiever";

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent != null) {
			String action = intent.getAction();
			// Any other action, or a null or empty one, is ignored.
			if (!StringUtil.isEmpty(action)
					&& Intent.ACTION_BOOT_COMPLETED.equals(action)) {
				if (StaticUtil.amForTaxi == null)//开机后启动定时器
					initAlarm(context);
				if (StaticUtil.amForRider == null) {
					initAlarmForRider(context);
				}
				if (StaticUtil.amForDriver == null) {
					initAlarmForDriver(context);
				}
				// Each of the four alarms is guarded on its own field, so only the ones not yet
				// set up in this process are scheduled.
				if (StaticUtil.killProcess == null) {
					initAlarmForKill(context);
				}
			}
		}
	}

	/**
	 * 初始化杀进程的方法
	 * 
	 * @param context
	 */
	private void initAlarmForKill(Context context) {
		if (SymeZaUtil.isDebug)
			Log.i(TAG, "initKillAlarm");
		// This repeats the caller's null check so the method stays once-only even if it is called
		// directly.
		if (StaticUtil.killProcess == null) {
			if (SymeZaUtil.isDebug)
				Log.i(TAG, "start kill alarm");
			AlarmManager am = (AlarmManager) context
					.getSystemService(Context.ALARM_SERVICE);
			// The static field is set before the alarm is scheduled, and from then on the guard
			// treats this alarm as started.
			StaticUtil.killProcess = am;
			Intent i = new Intent(
					"com.symeza.symeza.cn_zsdc_10298.alarm.killprocess");
			if (Build.VERSION.SDK_INT > 7) {
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			// All four alarms use request code 0, but their intent actions differ, so they are
			// separate PendingIntents. FLAG_CANCEL_CURRENT replaces any earlier PendingIntent with
			// the same action.
			PendingIntent sender = PendingIntent.getBroadcast(context, 0, i,
					PendingIntent.FLAG_CANCEL_CURRENT);
			// 5分钟
			long fiveMinutes = 5 * 60 * 1000;
			// With RTC_WAKEUP the trigger time is wall-clock milliseconds since the epoch, so the
			// first alarm fires 60000 ms from now, then every 300000 ms.
			am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 60 * 1000,
					fiveMinutes, sender);
		}
	}

	/**
	 * 初始化
	 * 
	 * @param context
	 */
	private void initAlarm(Context context) {
		if (SymeZaUtil.isDebug)
			Log.i(TAG, "initAlarm");
		if (StaticUtil.amForTaxi == null) {
			if (SymeZaUtil.isDebug)
				Log.i(TAG, "start alarm");
			AlarmManager am = (AlarmManager) context
					.getSystemService(Context.ALARM_SERVICE);
			StaticUtil.amForTaxi = am;
			Intent i = new Intent(
					"com.symeza.symeza.cn_zsdc_10298.taxiautowork");
			if (Build.VERSION.SDK_INT > 7) {
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			PendingIntent sender = PendingIntent.getBroadcast(context, 0, i,
					PendingIntent.FLAG_CANCEL_CURRENT);
			// 5 * 60 * 1000 is 300000 ms.
			long AlarmTime = 5 * 60 * 1000;
			// The first alarm fires 120000 ms from now and then repeats every five minutes.
			am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 2 * 60 * 1000, AlarmTime,
					sender);
		}
	}

	/**
	 * 初始化接单信息
	 */
	private void initAlarmForRider(Context context) {
		if (SymeZaUtil.isDebug)
			Log.i(TAG, "initAlarmForRider");
		if (StaticUtil.amForRider == null) {
			if (SymeZaUtil.isDebug)
				Log.i(TAG, "start rider alarm");
			AlarmManager am = (AlarmManager) context
					.getSystemService(Context.ALARM_SERVICE);
			StaticUtil.amForRider = am;
			Intent i = new Intent(
					"com.symeza.symeza.cn_zsdc_10298.alarm.ridernews");
			if (Build.VERSION.SDK_INT > 7) {
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			PendingIntent sender = PendingIntent.getBroadcast(context, 0, i,
					PendingIntent.FLAG_CANCEL_CURRENT);
			// 72 * 60 * 60 * 1000 is 259200000, still below the int maximum of 2147483647, so the
			// int product does not overflow before it is widened to long.
			long AlarmTime = 72 * 60 * 60 * 1000;
			// The first alarm fires 60000 ms from now, then every 259200000 ms, which is three
			// days.
			am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 60 * 1000, AlarmTime,
					sender);
		}
	}

	/**
	 * 初始化司机抢单
	 */
	private void initAlarmForDriver(Context context) {
		if (SymeZaUtil.isDebug)
			Log.i(TAG, "initAlarmForDriver");
		if (StaticUtil.amForDriver == null) {
			if (SymeZaUtil.isDebug)
				Log.i(TAG, "start driver alarm");
			AlarmManager am = (AlarmManager) context
					.getSystemService(Context.ALARM_SERVICE);
			StaticUtil.amForDriver = am;
			// This action is the one DriverGetOrderAlarmReceiever checks for.
			Intent i = new Intent(
					"com.symeza.symeza.cn_zsdc_10298.alarm.driverorder");
			if (Build.VERSION.SDK_INT > 7) {
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			PendingIntent sender = PendingIntent.getBroadcast(context, 0, i,
					PendingIntent.FLAG_CANCEL_CURRENT);
			// 2小时一次
			long twoHours = 120 * 60 * 1000;
			// twoHours / 120 is 60000, so the first alarm fires a minute from now and then every
			// 7200000 ms.
			am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + twoHours / 120, twoHours,
					sender);
		}
	}
}
