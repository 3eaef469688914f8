/*
 * Null-safe emptiness check, and the literal "true" that verified flags are compared against.
 */
package com.symeza.symeza.cn_zsdc_10298;

public class StringUtil {

	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	public static String getTrueString() {
		return "true";
	}
}
