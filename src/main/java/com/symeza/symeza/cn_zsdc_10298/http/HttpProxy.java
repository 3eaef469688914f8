/*
 * Form POST client over HttpURLConnection. The params map is URL-encoded in UTF-8 into the body,
 * and the request is sent with equal connect and read timeouts, 30000 ms by default. The reply
 * body is read whole and decoded as UTF-8. Both public wrappers call post with the default
 * timeout, and one of them also asks for gzip. A non-200 status or any exception yields
 * HttpResult(false, "").
 */
package com.symeza.symeza.cn_zsdc_10298.http;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.zip.GZIPInputStream;

/**
 * Posts a form (application/x-www-form-urlencoded, UTF-8) and reads the reply; a reply is a
 * success with status 200.
 */
public class HttpProxy {
	private static final String TAG = HttpProxy.class.getSimpleName();
	private static final int TIMEOUT = 30000;

	public static HttpResult sendRequestByPostMethod(String url, Map<String, String> params) {
		return post(url, params, false, TIMEOUT);
	}

	public static HttpResult sendRequestByPostMethodWithGZip(String url, Map<String, String> params) {
		return post(url, params, true, TIMEOUT);
	}

	public static HttpResult post(String url, Map<String, String> params, boolean gzip, int timeout) {
		HttpURLConnection connection = null;
		try {
			StringBuilder form = new StringBuilder();
			if (params != null) {
				for (Map.Entry<String, String> entry : params.entrySet()) {
					// The separator goes before every pair but the first, e.g. {a=1, b="x y"}
					// gives "a=1&b=x+y", in the map's iteration order.
					if (form.length() > 0) {
						form.append('&');
					}
					// A null value is sent as an empty value, "k=", not as the text null.
					form.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
							.append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
				}
			}
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(timeout);
			connection.setReadTimeout(timeout);
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			if (gzip) {
				connection.setRequestProperty("Accept-Encoding", "gzip");
			}
			OutputStream out = connection.getOutputStream();
			out.write(form.toString().getBytes("UTF-8"));
			out.close();
			// getResponseCode sends the request; any status but 200, including other 2xx codes, is
			// treated as a failure with empty text.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return new HttpResult(false, "");
			}
			InputStream in = connection.getInputStream();
			// Decompress only when gzip was asked for and the reply's Content-Encoding says gzip,
			// since a server may ignore Accept-Encoding.
			if (gzip && "gzip".equalsIgnoreCase(connection.getContentEncoding())) {
				in = new GZIPInputStream(in);
			}
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) != -1;) {
				body.write(buffer, 0, n);
			}
			in.close();
			return new HttpResult(true, body.toString("UTF-8"));
		} catch (Exception e) {
			Log.e(TAG, "post " + url + " error : " + e.getMessage());
			return new HttpResult(false, "");
		} finally {
			// disconnect runs on every path, including the early non-200 return and exceptions.
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
