/*
 * Static helpers that format the default time zone's offset as a GMT label and the current local
 * time as text.
 */
package com.symeza.symeza.cn_zsdc_10298;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class DateUtil {
	private static final int HOUR_SECONDS = 60 * 60;
	/**
	 * 7L makes the product a long: 604800000 ms, one week.
	 */
	public static final long WEEK_TIME = 7L * 24 * 60 * 60 * 1000;

	// 把系统当前时区转为GMT，并算出时差
	public static String getTimezoneWithGMT() {
		TimeZone tz = TimeZone.getDefault();
		// getRawOffset is in milliseconds and leaves out daylight saving, so +28800000 / 3600 /
		// 1000 gives 8 and the label "GMT+8". Offsets that are not whole hours are cut off:
		// +19800000 gives 5.
		int offsetHours = ((tz.getRawOffset() / HOUR_SECONDS) / 1000);
		// A negative value already carries its minus sign, so -5 gives "GMT-5".
		return offsetHours < 0 ? "GMT" + offsetHours : "GMT+" + offsetHours;
	}

	// 取得当前本地时间，格式为yyyy-MM-dd HH:mm.
	public static String getGMTTime() {
		SimpleDateFormat bartDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm");
		String gpsTimestamp = "";
		try {
			gpsTimestamp = bartDateFormat.format(new Date());
		} catch (Exception e) {
		}
		return gpsTimestamp;
	}
}
