/*
 * Uploads the shared user model's coordinates, key, persistence flag and country, city and state
 * as a form POST on a background thread, then reports to the attached receiver on the UI thread.
 * setReceiever must run before execute, because onPostExecute calls the receiver without a null
 * check. A reply that exactly matches the success XML copies the current position into the old
 * position and clears the receiver's persistent-request flags. Any other reply raises the
 * receiver's location error alert.
 */
package com.symeza.symeza.cn_zsdc_10298.taxtautowork;

import android.os.AsyncTask;
import android.util.Log;

import com.symeza.symeza.cn_zsdc_10298.SymeZaUtil;
import com.symeza.symeza.cn_zsdc_10298.StringUtil;
import com.symeza.symeza.cn_zsdc_10298.main.FormPostRequest;
import com.symeza.symeza.cn_zsdc_10298.util.StaticUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class UpdateLocationTaskForTaxi extends AsyncTask<String, Integer, String> {
	private static final String TAG = "UpdateLocationTaskForTaxi";
	/**
	 * The reply is compared by exact string equality, so any extra whitespace or change in
	 * attribute order counts as a failure.
	 */
	private String SUCCESS = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Messages><message type=\"success\">global.success</message></Messages>";
	private TaxiAutoWorkAutoLoginReceiever receiever;

	protected String doInBackground(String... params) {
		String response = "";
		try {
			if (SymeZaUtil.isDebug) {
				Log.e(TAG,
						String.valueOf(SymeZaUtil.userModel
								.getMyLatitude())
								+ " "
								+ String.valueOf(SymeZaUtil.userModel
										.getMyLongitude()));
			}
			Map<String, String> pars = new HashMap<String, String>();
			String url = SymeZaUtil.appUrl
					+ "mobileapp/updateUserLocationForTaxi.do?";
			pars.put("key", SymeZaUtil.userModel.getKey());
			pars.put("lastLatitude", String.valueOf(SymeZaUtil.userModel
					.getMyLatitude()));

			pars.put("lastLongitude", String.valueOf(SymeZaUtil.userModel
					.getMyLongitude()));

			// params[0] must be supplied to execute; calling it with no arguments throws, the
			// catch below swallows the exception, and the empty response is treated as a failure.
			pars.put("isPersistent", params[0]);
			
			//设置国家、城市、省
			pars.put("country", StringUtil.isEmpty(SymeZaUtil.userModel.getCountry()) ? "" : SymeZaUtil.userModel.getCountry());
			pars.put("city", StringUtil.isEmpty(SymeZaUtil.userModel.getCity()) ? "" : SymeZaUtil.userModel.getCity());
			pars.put("state", StringUtil.isEmpty(SymeZaUtil.userModel.getState()) ? "" : SymeZaUtil.userModel.getState());

			FormPostRequest request = new FormPostRequest();
			// If any step throws, response stays as the empty string, which onPostExecute sends
			// down the error branch.
			response = request.sendRequest(url, pars, 40000);

		} catch (Exception e) {
			Log.e(TAG, "update location error : ", e);
		}
		return response;
	}

	protected void onPostExecute(String result) {
		if (SymeZaUtil.isDebug)
			Log.e(TAG, result);
		// This runs before the branch, so the flag is cleared whether the upload succeeds or
		// fails.
		receiever.setUpdateLocation(false);
		if (this.SUCCESS.equals(result)) {
			SymeZaUtil.userModel.setMyOldLatitude(SymeZaUtil.userModel
					.getMyLatitude());
			SymeZaUtil.userModel.setMyOldLongitude(SymeZaUtil.userModel
					.getMyLongitude());
			StaticUtil.lastTimeForUpdateLocationError = (new Date()).getTime();
			receiever.updateLastTimeNotify();
			if (receiever.isPersistentRequest()) {
				receiever.setPersistentRequest(false);
				receiever.setShouldPersistent(false);
			}
		} else {
			receiever.alertLocationUpdateError();
		}

	}

	public TaxiAutoWorkAutoLoginReceiever getReceiever() {
		return receiever;
	}

	public void setReceiever(TaxiAutoWorkAutoLoginReceiever receiever) {
		this.receiever = receiever;
	}

}
