/*
 * Holds the network request endpoint address as one shared constant.
 */
package com.symeza.symeza.cn_zsdc_10298.alipay;

public class Constant {
	
	/**
	 * 网络请求接口
	 * 
	 */
	public static final String server_url = "https://msp.alipay.com/x.htm";

}
