/*
 * Decides whether to show the contacts recommendation prompt, and stores its state in one private
 * preferences file through the application context of the supplied SymeZa. Each isAlert call that
 * returns true also records the current time. Two successive calls on the same day therefore never
 * both return true.
 */
package com.symeza.symeza.cn_zsdc_10298.contacts;

import android.content.Context;
import android.content.SharedPreferences;

import com.symeza.symeza.cn_zsdc_10298.SymeZa;

import java.util.Calendar;
import java.util.Date;

/**
 * 联系人推荐提示: 每月20日之后提示, 两次提示间隔超过11天
 * 
 */
public class ShowContactsAlertService {
	public static final String SHOW_CONTACTS_ALERT_FILE = "showcontactsalertfile";
	public static final String SHOW_CONTACTS_ALERT_HAS_ALERT = "showcontactsalerthasalert";
	public static final String SHOW_CONTACTS_ALERT_LAST_TIME = "showcontactsalertlasttime";
	/**
	 * 1000*60*60*24*11 = 950,400,000 ms, the minimum gap between two prompts.
	 */
	private static final  long OVER_TIME = 1000*60*60*24*11;
	private SharedPreferences showContacts;
	private SymeZa mSymeZa;
	
	public SymeZa getMSymeZa() {
		return mSymeZa;
	}

	public void setMSymeZa(SymeZa symeZa) {
		mSymeZa = symeZa;
	}

	public boolean isAlert() {
		boolean result = false;
		if (mSymeZa != null) {
			showContacts = mSymeZa.getApplicationContext().getSharedPreferences(SHOW_CONTACTS_ALERT_FILE, Context.MODE_PRIVATE);
		} else {
			// Without a SymeZa instance there is no context for the preferences, so no prompt is
			// shown.
			return result;
		}
		// Before the 20th of the month, the method returns false without reading or writing
		// anything.
		int date = Calendar.getInstance().get(Calendar.DAY_OF_MONTH); //获取天
		if (date >= 20) {//是否是这个范围
			String hasalert = showContacts.getString(SHOW_CONTACTS_ALERT_HAS_ALERT, "false");//是否已经提示过
			long lasttime = showContacts.getLong(SHOW_CONTACTS_ALERT_LAST_TIME, 0);//上次提示的时间
			long now = (new Date()).getTime();
			// The first qualifying call sets the flag and the time together. Later calls then use
			// the 11-day gap.
			if ("false".equals(hasalert)) {//根本没提示过
				try {
					SharedPreferences.Editor showcontactsalert = showContacts.edit();
		    		showcontactsalert.putString(SHOW_CONTACTS_ALERT_HAS_ALERT, "true");
		    		showcontactsalert.putLong(SHOW_CONTACTS_ALERT_LAST_TIME, now);
		    		showcontactsalert.commit();
		    		result = true;
				} catch (Exception e) {
				}
			} else {//判断上次提示的时间是否已超过11天
				// Example: a prompt on the 20th allows the next one after eleven days. That falls
				// early next month, so it is held back until the 20th of that month.
				if ((now - lasttime) > OVER_TIME) {
					try {
						SharedPreferences.Editor showcontactsalert = showContacts.edit();
			    		showcontactsalert.putLong(SHOW_CONTACTS_ALERT_LAST_TIME, now);
			    		showcontactsalert.commit();
			    		result = true;
					} catch (Exception e) {
					}
				}
			}
		}
		return result;
	}

}
