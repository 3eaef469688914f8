/*
 * Success flag plus reply text with no setters; HttpProxy gives "" rather than null when a request
 * fails.
 */
package com.symeza.symeza.cn_zsdc_10298.http;

public class HttpResult {
	private boolean requestSuccess;
	private String resultString;

	public HttpResult(boolean requestSuccess, String resultString) {
		this.requestSuccess = requestSuccess;
		this.resultString = resultString;
	}

	public boolean isRequestSuccess() {
		return requestSuccess;
	}

	public String getResultString() {
		return resultString;
	}
}
