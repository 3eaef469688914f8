/*
 * Holds partner, seller and RSA key settings plus the payment plugin file name, all as static
 * string constants that are fixed when the code is compiled.
 */
package com.symeza.symeza.cn_zsdc_10298.alipay;

public class PartnerConfig {
	
	/**
	 * 合作者身份ID
	 */
	public static final String PARTNER = "YOUR_PARTNER_ID";
	
	/**
	 * 商家收款账号
	 */
	public static final String SELLER = "";
	
	/**
	 * 商户（RSA）私钥 
	 */
	public static final String RSA_PRIVATE = "";
	
	/**
	 * 支付宝（RSA）公钥
	 */
	public static final String RSA_ALIPAY_PUBLIC = "";
	
	/**
	 * 插件名称
	 */
	public static final String ALIPAY_PLUGIN_NAME = "alipay_plugin_20120428msp.apk";

}
