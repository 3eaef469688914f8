package com.symeza.symeza.cn_zsdc_10298;

import android.content.Context;
import android.os.Build;
import android.util.Base64;
import android.util.Log;

import com.symeza.symeza.cn_zsdc_10298.joinin.JoinInModel;
import com.symeza.symeza.cn_zsdc_10298.user.UserModel;

/**
 * App-wide state and helpers: the signed-in user, the server addresses and small conversions.
 */
public class SymeZaUtil {
	public static boolean isDebug = BuildConfig.DEBUG;
	public static UserModel userModel;
	public static JoinInModel joininModel;
	/**
	 * The app's server; by default this machine, where the server stand-in in stubs/server listens.
	 */
	public static String appUrl = "http://localhost:8088/";
	/**
	 * Same host as appUrl, without the trailing slash.
	 */
	public static String socketUrl = "http://localhost:8088";
	public static long last_in_app_time = 0;

	/**
	 * Encodes a credential for the server, which decodes it: Base64 of the UTF-8 text.
	 */
	public static String encrypt(String s) {
		// Null, empty input and an encoding failure all give "", e.g. "ab" gives "YWI=".
		if (s == null) {
			return "";
		}
		try {
			// NO_WRAP keeps the result on one line, with no line breaks inside a form value.
			return Base64.encodeToString(s.getBytes("UTF-8"), Base64.NO_WRAP);
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * Null, blank or malformed text gives 0, so 0 cannot be told from an error.
	 */
	public static long stringToLong(String s) {
		try {
			return Long.parseLong(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * Null, blank, malformed or out-of-range text gives 0, e.g. "3000000000" gives 0.
	 */
	public static int stringToInt(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * Null, blank or malformed text gives 0.0.
	 */
	public static double stringToDouble(String s) {
		try {
			return Double.parseDouble(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * The versionName of the manifest, e.g. "1.2.0".
	 */
	public static String getClientAppVersion() {
		// Depends on SymeZaApplication.onCreate having set instance; a null context is caught and
		// gives "".
		Context context = SymeZaApplication.instance;
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			Log.e("SymeZaUtil", "get version name error : " + e.getMessage());
			return "";
		}
	}

	/**
	 * The app's version as {major, minor, patch}; missing parts are 0.
	 */
	public static int[] getVersionNumbers() {
		int[] numbers = new int[3];
		// The dot is escaped since split takes a regex; "1.2" gives {1, 2, 0}, "1.2.0-beta" gives
		// {1, 2, 0}, and parts past three are ignored.
		String[] parts = getClientAppVersion().split("\\.");
		for (int i = 0; i < numbers.length && i < parts.length; i++) {
			numbers[i] = stringToInt(parts[i]);
		}
		return numbers;
	}

	public static String getAndroidOsVersion() {
		return Build.VERSION.RELEASE;
	}

	/**
	 * A verified taxi: vehicle type "7" and verified "true".
	 */
	public static boolean isAuthenticationTaxi() {
		// Literals come first in equals, so null vehicle type or verified just gives false.
		return userModel != null && "7".equals(userModel.getVehicleType())
				&& StringUtil.getTrueString().equals(userModel.getVerified());
	}
}
