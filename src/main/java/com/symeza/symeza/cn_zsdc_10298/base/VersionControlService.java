/*
 * Decides whether to offer an app update, checking only when more than a day has passed since the
 * last recorded check and more than two days since the last prompt. checkVersion reads both
 * timestamps from one private preferences file and, if both intervals have passed, starts
 * GetVersionTask. The task's onPostExecute compares the version string in SymeZaUtil.userModel
 * with SymeZaUtil.getVersionNumbers() part by part. A newer version opens an UpdateManager notice
 * dialog; otherwise MoreAboutSymezaAvtivity shows an up-to-date message. The activity field must
 * be set before checkVersion is called.
 */
package com.symeza.symeza.cn_zsdc_10298.base;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.symeza.symeza.cn_zsdc_10298.SymeZaUtil;
import com.symeza.symeza.cn_zsdc_10298.R;
import com.symeza.symeza.cn_zsdc_10298.StringUtil;
import com.symeza.symeza.cn_zsdc_10298.UpdateManager;
import com.symeza.symeza.cn_zsdc_10298.main.options.MoreAboutSymezaAvtivity;

import java.util.Date;
import java.util.HashMap;

public class VersionControlService {
	
	private final static String TAG = "VersionControlService";
	/**
	 * Supplies the application context for the preferences file, receives the update dialog, and
	 * decides by its type whether the up-to-date message is shown.
	 */
	public Activity activity;
	
	private final static String EN_US = "en_US";
	private final static String ZH_CN = "zh_CN";
	private final static String TEST = "test";
	
	public final static String VERSION_CONTROL_SERVICE = "version_control_service_file";
	
	public final static String VERSION_CONTROL_SERVICE_LAST_CHECK_KEY = "last_check_key";
	/**
	 * 1000*60*60*24 = 86,400,000 ms, one day between version checks.
	 */
	public final static long CHECK_VERSION_INTERVAL = 1000*60*60*24;
	
	private final static String VERSION_CONTROL_SERVICE_LAST_SHOW_KEY = "last_show_key";
	/**
	 * 1000*60*60*24*2 = 172,800,000 ms, two days after a shown prompt during which no check
	 * starts.
	 */
	public final static long VERSION_REMIND_INTERVAL = 1000*60*60*24*2;
	
	public void checkVersion() {
		// Stops a second task from starting while one is running. The flag is set here and
		// cleared when the task ends.
		if (isProgressing) {
			return;
		}
		SharedPreferences sharedPre = activity.getApplicationContext().getSharedPreferences(VERSION_CONTROL_SERVICE, Context.MODE_PRIVATE);
		if (sharedPre != null) {
			String lastShow = sharedPre.getString(VERSION_CONTROL_SERVICE_LAST_SHOW_KEY, "0");
			long lastShowTime = SymeZaUtil.stringToLong(lastShow);
			// The reminder gate comes first, so for two days after a prompt the check time is not
			// even read. When a key is absent, the stored string defaults to "0".
			if ((new Date().getTime() - lastShowTime) > VERSION_REMIND_INTERVAL) {		
				String lastCheck = sharedPre.getString(VERSION_CONTROL_SERVICE_LAST_CHECK_KEY, "0");
				long lastCheckTime = SymeZaUtil.stringToLong(lastCheck);
				if ((new Date().getTime() - lastCheckTime) > CHECK_VERSION_INTERVAL) {
					GetVersionTask task = new GetVersionTask();
					this.isProgressing = true;
					task.execute("");
				}
			}
		}
	}
	
	public boolean isProgressing;
	
	private class GetVersionTask extends AsyncTask<String, Integer, String> {
		
		@Override
    	protected String doInBackground(String... params) {
    		// No background work; the version to compare comes from SymeZaUtil.userModel in
    		// onPostExecute on the UI thread.
    		return "";
		}
    
    	@Override
    	protected void onPostExecute(String result) {
    		isProgressing = false;
    		String version = SymeZaUtil.userModel.getClientVersionNumber();
    		if (SymeZaUtil.isDebug) Log.e(TAG, result);
    		if (!StringUtil.isEmpty(version)) {
    			int[] lastVersions = new int[3];
    			lastVersions[0] = 1;
    			lastVersions[1] = 1;
    			lastVersions[2] = 1;
    			try {
    				// The split is on literal dots. A version with fewer than three parts throws
    				// ArrayIndexOutOfBoundsException, which is caught below. In that case neither
    				// timestamp is written, so the next checkVersion starts a task again.
    				String[] strings = version.split("\\.");
    				lastVersions[0] = SymeZaUtil.stringToInt(strings[0]);
    				lastVersions[1] = SymeZaUtil.stringToInt(strings[1]);
    				lastVersions[2] = SymeZaUtil.stringToInt(strings[2]);
    			
    				// 记录本次更新时间
    				SharedPreferences sharedPre = activity.getApplicationContext().getSharedPreferences(VERSION_CONTROL_SERVICE, Context.MODE_PRIVATE);
    				SharedPreferences.Editor editor = sharedPre.edit();
        			// The check time is stored before the comparison, so the one-day wait applies
        			// whether or not an update is found.
        			editor.putString(VERSION_CONTROL_SERVICE_LAST_CHECK_KEY, String.valueOf(new Date().getTime()));
        			editor.commit();
        		
        			int[] selfVersions = SymeZaUtil.getVersionNumbers();
        		
        			boolean shouldShowUpdateAlert = false;
        		
        			// Compares major, then minor, then patch, and moves to the next part only when
        			// the earlier ones are equal. Example: remote 1.2.0 against local 1.1.9 shows
        			// the alert at the minor part. Remote 1.1.9 against local 1.2.0 does not, and
        			// equal versions do not.
        			if (lastVersions[0] > selfVersions[0]) {
        				shouldShowUpdateAlert = true;
        			} else if (lastVersions[0] == selfVersions[0]) {
        				if (lastVersions[1] > selfVersions[1]) {
            				shouldShowUpdateAlert = true;
            			} else if (lastVersions[1] == selfVersions[1]) {
            				if (lastVersions[2] > selfVersions[2]) {
                				shouldShowUpdateAlert = true;
                			}
            			}
        			}
        		
        			if (shouldShowUpdateAlert) {
        				// 记录显示时间            		
        				SharedPreferences shared = activity.getApplicationContext().getSharedPreferences(VERSION_CONTROL_SERVICE, Context.MODE_PRIVATE);
        				SharedPreferences.Editor edit = shared.edit();
            			// Writing the show time makes checkVersion skip for the next two days.
            			edit.putString(VERSION_CONTROL_SERVICE_LAST_SHOW_KEY, String.valueOf(new Date().getTime()));
            			edit.commit();
            		            		            		
            			UpdateManager manager = new UpdateManager(activity);
            			manager.mHashMap = new HashMap<String, String>();
            			// The dialog title is a fixed prefix followed by the remote version
            			// string, and the download address is the upgrade URL from userModel.
            			String title = "舟山打车"+version;
            			manager.mHashMap.put("name", title);
            			manager.mHashMap.put("url", SymeZaUtil.userModel.getUpgradeUrl());
            			manager.showNoticeDialog();
        			} else {
        				// 弹出已经是最新版的提示框
        				if (activity instanceof MoreAboutSymezaAvtivity) {
        					((MoreAboutSymezaAvtivity) activity).showAlertWithMessage(R.string.update_akp_last_app);
        				}
        			}
    			} catch(Exception e) {
    				// getMessage() can be null, which Log.e would not accept alone as a message.
    				Log.e(TAG, "check version error : " + e.getMessage());
    			}
    		}
    		
    	}
	}
}
