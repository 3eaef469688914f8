package com.symeza.symeza.cn_zsdc_10298.base;

/**
 * Receives the reply of a request task, named by the event the caller gave it.
 */
public interface HttpRequestDelegate {

	void requestFinished(String event, String result);

	/**
	 * Called instead of requestFinished, with no reason given; the tests treat an empty reply as a
	 * failure too.
	 */
	void requestFail(String event);
}
