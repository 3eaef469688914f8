package com.symeza.symeza.cn_zsdc_10298.util;

import android.app.AlarmManager;

/**
 * Process-wide state: a set alarm manager marks its alarm as scheduled.
 */
public class StaticUtil {
	public static AlarmManager amForTaxi;
	public static AlarmManager amForRider;
	public static AlarmManager amForDriver;
	/**
	 * Null means that alarm is not scheduled; like every field here, it lasts only as long as the
	 * process.
	 */
	public static AlarmManager killProcess;

	public static long lastTimeForUpdateLocationError = 0;
	public static long lastTimeOfUpdateLocationLoopExecute = 0;
	public static long lastTimeOfAutoworkUpdateLocationLoopExecute = 0;
	public static int update_location_error_sound_played_count = 0;
}
