/*
 * Province and city of an address; Content keeps one in a static field.
 */
package com.symeza.symeza.cn_zsdc_10298.main;

public class MyAddressModel {
	public String province;
	public String city;
}
