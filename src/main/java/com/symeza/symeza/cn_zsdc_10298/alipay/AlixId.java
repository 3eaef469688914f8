/*
 * Defines integer request codes, each offset from a shared base value.
 */
package com.symeza.symeza.cn_zsdc_10298.alipay;

public final class AlixId {

	public final static int BASE_ID = 0;
	public final static int RQF_PAY = BASE_ID + 1;
	public final static int RQF_INSTALL_CHECK = BASE_ID + 2;

}
