/*
 * Handles the repeating auto-work alarm broadcast and decides whether to start
 * TaxiAutoworkService. It acts only when no user model is loaded or the loaded user's type is not
 * 1. It then reads the autologin preferences, and the stored user type decides whether the service
 * starts.
 */
package com.symeza.symeza.cn_zsdc_10298.taxtautowork;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.symeza.symeza.cn_zsdc_10298.SymeZaUtil;
import com.symeza.symeza.cn_zsdc_10298.StringUtil;

/**
 * 
 * 出租车自动上班报警接受器
 *
 */
public class TaxiAutoworkAlarmReceiever extends BroadcastReceiver {

	private String TAG = this.getClass().getSimpleName();
	
	@Override
	public void onReceive(Context context, Intent intent) {
		if (SymeZaUtil.isDebug) {
			Log.e(TAG, "receieve taxi autowork alarm");
		}
		
		if (intent == null) {
			return;
		}

		String action = intent.getAction();
		if (StringUtil.isEmpty(action)) {
			return;
		}

		if ("com.symeza.symeza.cn_zsdc_10298.taxiautowork".equals(action)) {
			
			
			if ((SymeZaUtil.userModel == null || SymeZaUtil.userModel.getUserType() != 1)) {
				
				//如果共乘者之前是主动退出则不启动service
				SharedPreferences sharePreferences = context.getSharedPreferences("autologin_shared_pre", Context.MODE_PRIVATE);
				String isAutoLogin = "y"; // y = allow autologin n = not allow
				
				String userType = String.valueOf(2); // riders = 1
				if (sharePreferences != null) {
					isAutoLogin = sharePreferences.getString("isAutologin", "y");
					userType = sharePreferences.getString("usertype", String.valueOf(2));
				}
				
				if (!"y".equals(isAutoLogin) && String.valueOf(1).equals(userType)) {
					
					Log.e(TAG, "===============rider logout, then not auto login");
					return;
				}
				
				// This check also returns for type "1" whatever the autologin flag says. The
				// service therefore starts only for a non-empty type other than "1". With no saved
				// preferences, the defaults "y" and "2" start it.
				if (StringUtil.isEmpty(userType) || String.valueOf(1).equals(userType)) {
					return;
				} 
				
				Intent startServiceIntent = new Intent(context, TaxiAutoworkService.class);
				context.startService(startServiceIntent);
			} 
		}
	}

}
