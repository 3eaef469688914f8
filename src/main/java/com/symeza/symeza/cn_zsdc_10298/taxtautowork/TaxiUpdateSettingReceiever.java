/*
 * Answers the update-setting broadcast by fetching the taxi commuter settings for
 * TaxiAutoWorkStaticValue.userEmail. It stores them in the czcawf preferences that
 * TaxiAutoworkService reads. onReceive starts one background task at a time, guarded by
 * TaxiAutoworkService.isGetTaxiSetting, which onPostExecute clears. The task posts the encrypted
 * email and pulls verified, startTime, endTime and isTaxi out of the XML reply. It then writes
 * either a validated record with the times or an invalid one for a non-taxi user. Both records
 * stamp the current time, so the service waits a day before asking again.
 */
package com.symeza.symeza.cn_zsdc_10298.taxtautowork;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;
import android.util.Xml;

import com.symeza.symeza.cn_zsdc_10298.SymeZaUtil;
import com.symeza.symeza.cn_zsdc_10298.StringUtil;
import com.symeza.symeza.cn_zsdc_10298.http.HttpProxy;
import com.symeza.symeza.cn_zsdc_10298.http.HttpResult;

import java.io.ByteArrayInputStream;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

/**
 * 
 * 获取出租车设置文件更新接收器
 *
 */
public class TaxiUpdateSettingReceiever extends BroadcastReceiver {
	
	private static final String TAG = TaxiUpdateSettingReceiever.class.getSimpleName();
	
	/**
	 * Context from the latest onReceive, kept so onPostExecute can open the preferences.
	 */
	private Context appContext;

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent == null) {
			return;
		}
		
		String action = intent.getAction();
		if ("com.symeza.symeza.cn_zsdc_10298.taxiupdatesetting.action".equals(action)) {
			Log.e(TAG, "receieve TaxiUpdateSettingReceiever");
			
			if (!TaxiAutoworkService.isGetTaxiSetting) {
				appContext = context;
				GetTaxiAutoworkSettingTask getTaxiAutoworkSettingTask = new GetTaxiAutoworkSettingTask();
				getTaxiAutoworkSettingTask.execute("");
				
				// This is set after execute, but onPostExecute runs on the main thread only after
				// onReceive returns, so it cannot clear the flag before this line runs.
				TaxiAutoworkService.isGetTaxiSetting = true;
			}
		}
	}
	
	private class GetTaxiAutoworkSettingTask extends
			AsyncTask<String, Intent, String> {

		@Override
		protected String doInBackground(String... params) {
			// Stays empty when no email is set or the request fails. onPostExecute then only
			// clears the flag and saves nothing.
			String result = "";
		
			// try to get taxi setting
			if (!StringUtil.isEmpty(TaxiAutoWorkStaticValue.userEmail)) { 
				Map<String, String> postDatas = new HashMap<String, String>();
				postDatas.put("emailAddress",
						SymeZaUtil.encrypt(TaxiAutoWorkStaticValue.userEmail));

				String path = "/showTaxiCommuterInfo.do";
				HttpResult httpResult = HttpProxy.sendRequestByPostMethod(
						SymeZaUtil.appUrl + path, postDatas);

				if (httpResult != null && httpResult.isRequestSuccess()) {
					result = httpResult.getResultString();
					
				}
			}

			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			if (SymeZaUtil.isDebug) {
				Log.e(TAG, "taxi setting result : " + result);
			}
			
			
			TaxiAutoworkService.isGetTaxiSetting = false;
			if (!StringUtil.isEmpty(result)) {
				
				String verifiedStr = "";
				String startTimeStr = "";
				String endTimeStr = "";
				String isTaxiStr = "";
				try {
					// 得到pull解析器
					XmlPullParser xpp = Xml.newPullParser();
					xpp.setInput(new ByteArrayInputStream(result.getBytes()), "UTF-8");

					// 得到当前事件
					int eventType = xpp.getEventType();

					// 标志解析异常
					boolean isError = false;

					// 是否开始解析
					boolean isBegin = false;
					// 当文件没有解析完成且没有发生解析异常时，持续解析
					while (eventType != XmlPullParser.END_DOCUMENT && !isError) {

						switch (eventType) {

						case XmlPullParser.START_TAG:
							// 开始解析Taxi根节点
							if (!isBegin) {
								isBegin = true;

								// Only the first start tag is checked as the root. Any other root
								// name ends the loop with all four strings still empty.
								if (!"Taxi".equals(xpp.getName())) {
									isError = true;
								}
							} else {
								//解析出租车设置项
								if ("verified".equals(xpp.getName())) {	
									// nextText moves the parser to the element's end tag, so the
									// next() below continues after it.
									String tempStr = xpp.nextText();
									if (StringUtil.isEmpty(tempStr)) {
										verifiedStr = "false";
									} else {
										verifiedStr = tempStr;
									}
								} else if ("startTime".equals(xpp.getName())) {
									String tempStr = xpp.nextText();
									if (StringUtil.isEmpty(tempStr)) {
										// Empty elements become "false" or "none". A saved "none"
										// later fails the service's HH:mm parse and triggers
										// another refresh.
										startTimeStr = "none";
									} else {
										startTimeStr = tempStr;
									}
								} else if ("endTime".equals(xpp.getName())) {
									String tempStr = xpp.nextText();
									if (StringUtil.isEmpty(tempStr)) {
										endTimeStr = "none";
									} else {
										endTimeStr = tempStr;
									}
								} else if ("isTaxi".equals(xpp.getName())) {
									String tempStr = xpp.nextText();
									if (StringUtil.isEmpty(tempStr)) {
										isTaxiStr = "false";
									} else {
										isTaxiStr = tempStr;
									}
								}
							}

							break;
						}

						// 跳到下一个元素
						eventType = xpp.next();
					}

				} catch (Exception ex) {
					// Forcing verified to false keeps a half-read reply from being saved as valid.
					verifiedStr = "false";
					Log.e(TAG, "Parse taxi setting xml fail : ", ex);
				}
				
				if("true".equals(verifiedStr)) {
					SharedPreferences taxiSharePref = appContext.getSharedPreferences("czcawf", Context.MODE_PRIVATE);
					
					try {
						SharedPreferences.Editor editor = taxiSharePref.edit();
						editor.putString("username", TaxiAutoWorkStaticValue.userEmail);
						editor.putString("itemvalidate", "true");
						editor.putString("itemupdatetime", String.valueOf(new Date().getTime()));
						editor.putString("items", startTimeStr);
						editor.putString("iteme", endTimeStr);
						editor.commit();
						
						if (SymeZaUtil.isDebug) {
							Log.e(TAG, "update taxi setting successful, taxi");
						}
						
					} catch (Exception ex) {
						Log.e(TAG, "save autologin shared preferences error : ", ex);
					}
				} else if(!"true".equals(isTaxiStr)) {
					SharedPreferences taxiSharePref = appContext.getSharedPreferences("czcawf", Context.MODE_PRIVATE);
					
					try {
						SharedPreferences.Editor editor = taxiSharePref.edit();
						editor.putString("username", TaxiAutoWorkStaticValue.userEmail);
						editor.putString("itemvalidate", "false");
						editor.putString("itemupdatetime", String.valueOf(new Date().getTime()));
						editor.putString("items", startTimeStr);
						editor.putString("iteme", endTimeStr);
						editor.commit();
						
						if (SymeZaUtil.isDebug) {
							Log.e(TAG, "update taxi setting successful, not taxi");
						}
						
					} catch (Exception ex) {
						Log.e(TAG, "save autologin shared preferences error : ", ex);
					}
				}
			}
		}

	}
}
