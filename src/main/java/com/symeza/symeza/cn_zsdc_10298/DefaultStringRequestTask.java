/*
 * An async task that POSTs the map to the url through HttpProxy, using the gzip variant when
 * isGzip was set. The background step returns the response text, or an empty string when the
 * request fails. On the UI thread, onPostExecute reports to the delegate under requestEvent:
 * requestFinished with the text, or requestFail for a null or empty result. If no delegate is set,
 * nothing is reported.
 */
package com.symeza.symeza.cn_zsdc_10298;

import android.util.Log;

import com.symeza.symeza.cn_zsdc_10298.base.BaseTask;
import com.symeza.symeza.cn_zsdc_10298.http.HttpProxy;
import com.symeza.symeza.cn_zsdc_10298.http.HttpResult;

import java.util.Map;

public class DefaultStringRequestTask extends BaseTask {
	private Map<String, String> map;
	private String url = "";
	private String requestEvent = "";
	private boolean isGzipResult = false;

	public DefaultStringRequestTask(String url, Map<String, String> map,
			String requestEvent, boolean isGzip) {
		super();
		this.url = url;
		this.map = map;
		this.requestEvent = requestEvent;
		this.isGzipResult = isGzip;
	}

	@Override
	protected Object doInBackground(Object... params) {
		if (isGzipResult) {
			HttpResult result = HttpProxy.sendRequestByPostMethodWithGZip(url,
					map);
			if (result.isRequestSuccess()) {
				return result.getResultString();
			}
		} else {
			HttpResult result = HttpProxy.sendRequestByPostMethod(url, map);
			if (result.isRequestSuccess()) {
				return result.getResultString();
			}
		}
		// The empty string is the failure signal that onPostExecute turns into requestFail.
		return "";
	}

	@Override
	protected void onPostExecute(Object result) {
		if (delegate != null) {
			if (result == null) {
				delegate.requestFail(requestEvent);
			} else {
				String str = (String) result;
				if (SymeZaUtil.isDebug)// 使用该方法，可以在手机上看到实际接受的json数据
					Log.e(requestEvent, str);
				// An empty body is reported as a failure too, the same as a failed request.
				if (StringUtil.isEmpty(str))
					delegate.requestFail(requestEvent);
				else {
					delegate.requestFinished(requestEvent, str);
				}
			}
		}
	}
}
