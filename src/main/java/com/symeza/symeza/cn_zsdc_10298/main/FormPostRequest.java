package com.symeza.symeza.cn_zsdc_10298.main;

import com.symeza.symeza.cn_zsdc_10298.http.HttpProxy;

import java.util.Map;

public class FormPostRequest {

	/**
	 * Posts the form and returns the reply text, or "" when the request failed.
	 */
	public String sendRequest(String url, Map<String, String> params, int timeout) {
		// No gzip; the success flag is dropped, so a failed request and an empty reply both give
		// "".
		return HttpProxy.post(url, params, false, timeout).getResultString();
	}
}
