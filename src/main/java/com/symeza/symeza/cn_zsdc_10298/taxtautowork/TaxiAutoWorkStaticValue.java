/*
 * Static state shared by the auto-work classes: the stored credentials and the current shift
 * window.
 */
package com.symeza.symeza.cn_zsdc_10298.taxtautowork;

import java.util.Date;

/**
 * 
 * 自动上班的相关静态变量
 *
 */
public class TaxiAutoWorkStaticValue {
	public static String userEmail = "";
	public static String userPassword = "";
	public static Date startTime;
	public static Date endTime;
}
