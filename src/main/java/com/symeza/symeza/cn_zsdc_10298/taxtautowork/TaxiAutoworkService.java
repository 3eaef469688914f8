/*
 * Decides on each start whether to broadcast a pre-auto-login request or a request to refresh the
 * taxi settings. startService backs off if either location loop ran within two minutes. It then
 * reads the saved credentials and compares the user with the one stored in the czcawf preferences.
 * For the same user with validated settings less than a day old, it builds the shift window into
 * TaxiAutoWorkStaticValue. If the user did not log out inside that window and now falls within it,
 * it sends the pre-auto-login broadcast. A different user, or stale or unreadable settings, send
 * the update broadcast instead, which TaxiUpdateSettingReceiever answers by rewriting those
 * preferences.
 */
package com.symeza.symeza.cn_zsdc_10298.taxtautowork;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.symeza.symeza.cn_zsdc_10298.SymeZaUtil;
import com.symeza.symeza.cn_zsdc_10298.StringUtil;
import com.symeza.symeza.cn_zsdc_10298.dao.SymeZaDaoHelper;
import com.symeza.symeza.cn_zsdc_10298.util.StaticUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

/**
 * 
 * 出租车自动上班服务
 *
 */
public class TaxiAutoworkService extends Service{
	/**
	 * Set to true by TaxiUpdateSettingReceiever when a settings fetch starts and back to false
	 * when it ends. While it is true, no update broadcast is sent.
	 */
	public static boolean isGetTaxiSetting = false;
	public static boolean isPreAutoLogin = false;
	public static boolean isRealAutoLogin = false;
	
	/**
	 * Opened in onCreate and closed in endService. startService uses its own helper instead.
	 */
	public SymeZaDaoHelper dao;
	
	private String TAG = TaxiAutoworkService.class.getSimpleName();
	private TaxiAutoworkServiceBinder myBinder = new TaxiAutoworkServiceBinder();
	
	@Override
	public void onCreate() {
		if (SymeZaUtil.isDebug) {
			Log.e(TAG, "TaxiAutoworkService onCreate");
		}
		
		dao = new SymeZaDaoHelper(getApplicationContext());
	}

	@Override
	public void onDestroy() {
		endService();
		if (SymeZaUtil.isDebug) {
			Log.v(TAG, "TaxiAutoworkService onDestroy");
		}
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		startService();
		// startService does not read the intent, so the null intent passed when the system
		// recreates a sticky service does not matter.
		return START_STICKY;
	}

	public void startService() {
		
		if (SymeZaUtil.isDebug) {
			Log.e(TAG, "TaxiAutoworkService startService");
			
		}
		// 120000 ms is two minutes. If the location update loop ran that recently, this run does
		// nothing. A last time of 0 gives a huge difference and passes.
		if(120000L >= new Date().getTime() - StaticUtil.lastTimeOfUpdateLocationLoopExecute) {
			if (SymeZaUtil.isDebug) {
				Log.e(TAG, "have background work");
			}
			
			return;
		}
		
		if(120000L >= (new Date().getTime() - StaticUtil.lastTimeOfAutoworkUpdateLocationLoopExecute)) {
			if (SymeZaUtil.isDebug) {
				Log.e(TAG, "have autowork work");
			}
			
			return;
		}
		
		SharedPreferences sharePreferences = getApplicationContext().getSharedPreferences("autologin_shared_pre", Context.MODE_PRIVATE);
		// Here a missing flag counts as "n", while the alarm receiver defaults it to "y".
		String isAutoLogin = sharePreferences.getString("isAutologin", "n"); // y = allow autologin n = not allow
		String lastLogoutTime = sharePreferences.getString("lastlogouttime", "1");
		
		boolean canLogin = true;
		SymeZaDaoHelper ph = new SymeZaDaoHelper(getApplicationContext());
		Map<String, String> userInfo = ph.getUserInfo();
		if (userInfo != null 
				&& !StringUtil.isEmpty(userInfo.get("userName"))
				&& !StringUtil.isEmpty(userInfo.get("password"))) {
			canLogin = true;
		} else {
			canLogin = false;
		}
		// The map has already been read, so the helper can be closed before its values are used
		// below.
		ph.close();
		
		if (!canLogin) {
			if (SymeZaUtil.isDebug) {
				Log.e(TAG, "no user email on device");
			}
			return;
		}
		
		String currentUserEmail = userInfo.get("userName");
		String currentUserPassword = userInfo.get("password");
		
		//先从shared properties里面读取出租车设置的数据，如果用户帐号没有变且更新数据时间不超过一天的话，就用shared properties里面的数据
		//，如果超过一天或者shared properties里面根本没有数据的话，就发广播更新shared properties
		SharedPreferences taxiSharePref = getApplicationContext().getSharedPreferences("czcawf", Context.MODE_PRIVATE);
		if (taxiSharePref == null) {
			if (SymeZaUtil.isDebug) {
				Log.e(TAG, "no TAXI_AUTO_WORK_FILE_KEY file");
			}
			return;
		}
			
		boolean callUpdateFile = false;
		String userEmail = taxiSharePref.getString("username", "1");
		
		// Copied before the user check, so the settings fetch started by the update broadcast
		// posts this account's email.
		TaxiAutoWorkStaticValue.userEmail = currentUserEmail;
		TaxiAutoWorkStaticValue.userPassword = currentUserPassword;
		
		
		if (currentUserEmail.equals(userEmail)) {
			boolean needUpdateFile = false;
			// The default "1" parses to 1 ms after the epoch. A missing time is therefore more
			// than 86400000 ms (one day) old and forces a refresh.
			String itemupdatetime = taxiSharePref.getString("itemupdatetime", "1");
			if (StringUtil.isEmpty(itemupdatetime)) {
				needUpdateFile = true;
			} else {
				try {
					long updateTime = Long.valueOf(itemupdatetime);
					if (new Date().getTime() - updateTime >= 86400000l) {
						needUpdateFile = true;
					} else {
						String itemvalidateStr = taxiSharePref.getString("itemvalidate", "1");
						if (!"true".equals(itemvalidateStr)) {
							// Settings saved as not valid end the run with no broadcast until they
							// are a day old.
							return;
						}
						String startTime = taxiSharePref.getString("items", "08:00");
						String endTime = taxiSharePref.getString("iteme", "16:00");
						
						//debug模式下，下班时间改为18:00
						if (SymeZaUtil.isDebug) {
							endTime = "18:00";
						}
						
						if (StringUtil.isEmpty(startTime) || StringUtil.isEmpty(endTime)) {
							needUpdateFile = true;
						} else {
							SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
							// A value that does not parse, such as "none" stored for an empty
							// server time, throws and lands in the catch, which asks for a
							// refresh.
							Date sTime = sdf.parse(startTime);
							Date eTime = sdf.parse(endTime);
							int startH = sTime.getHours();
							int startM = sTime.getMinutes();
							int endH = eTime.getHours();
							int endM = eTime.getMinutes();
							
							//判断是否是夜班
							boolean isNightWork = false;
							// A start at or after the end means a night shift, such as 22:00 to
							// 06:00. Equal hours compare the minutes: 08:00 to 08:30 is a day shift.
							if (startH > endH || (startH == endH && startM >= endM)) {
								isNightWork = true;
							}
							
							// Both calendars start at the current instant. Only the hour and
							// minute are replaced, so the window is anchored to today; a night
							// shift before today's end began yesterday, else it ends tomorrow.
							Calendar calS = Calendar.getInstance();
							Calendar calE = Calendar.getInstance();
							
							calS.set(Calendar.HOUR_OF_DAY, startH);
							calS.set(Calendar.MINUTE, startM);
							TaxiAutoWorkStaticValue.startTime = calS.getTime();
							
							if (isNightWork) {
								calE.set(Calendar.HOUR_OF_DAY, endH);
								calE.set(Calendar.MINUTE, endM);
								// Example for 22:00 to 06:00: at 03:00, today's 06:00 is still
								// ahead, so the window runs from yesterday 22:00 to today 06:00.
								// At 23:00 or at 12:00 it runs from today 22:00 to tomorrow 06:00,
								// so 12:00 falls outside it.
								if (calE.after(Calendar.getInstance())) {
									calS.add(Calendar.DAY_OF_MONTH, -1);
									TaxiAutoWorkStaticValue.startTime = calS.getTime();
								} else {
									calE.add(Calendar.DAY_OF_MONTH, 1);
								}
							} else {
								calE.set(Calendar.HOUR_OF_DAY, endH);
								calE.set(Calendar.MINUTE, endM);
							}
							
							TaxiAutoWorkStaticValue.endTime = calE.getTime();
							
							
						}
					}
				} catch (Exception e) {
					needUpdateFile = true;
				}
			}
			
			
			if (needUpdateFile) {
				callUpdateFile = true;
			} else {
				if (TaxiAutoWorkStaticValue.startTime == null || TaxiAutoWorkStaticValue.endTime == null) {
					if (SymeZaUtil.isDebug) {
						Log.e(TAG, "no start time or end time");
					}
					return;
				}
				
				
				//通过自动登录文件中用户是否注销，来判断是否自动上班
				if (!"y".equals(isAutoLogin)) {
					if (StringUtil.isEmpty(lastLogoutTime)) {
						canLogin = true;
					} else {
						
						try {
							// Example with an 08:00 to 16:00 window: a logout at 10:00 blocks the
							// start. A logout at 07:00, or the default "1" (the epoch), does not,
							// and a value that fails to parse also allows it.
							long logouttime = Long.valueOf(lastLogoutTime);
							Date date = new Date(logouttime);
							if (date == null) {
								canLogin = true;
							} else { 
								if (date.after(TaxiAutoWorkStaticValue.startTime) && date.before(TaxiAutoWorkStaticValue.endTime)) {
									canLogin = false;
									if (SymeZaUtil.isDebug) {
										Log.e(TAG, "logout time in work time");
									}
									
								} else {
									canLogin = true;
								}
							}
						} catch (Exception e) {
							canLogin = true;
						}
					}
				}
				
				if (!canLogin) {
					if (SymeZaUtil.isDebug) {
						Log.e(TAG, "logout today");
					}
				} else {
					
					//判断当前时间是否在上班时间内
					boolean isInTime = false;
					Date now = Calendar.getInstance().getTime();
					// after and before are strict, so an instant equal to either bound counts as
					// outside the window.
					if (now.after(TaxiAutoWorkStaticValue.startTime) && now.before(TaxiAutoWorkStaticValue.endTime)) {
						isInTime = true;
					} else {
						Log.e(TAG, "time outline");
					}
					
					// No broadcast goes out while isPreAutoLogin or isRealAutoLogin is true.
					if (isInTime && !isPreAutoLogin && !isRealAutoLogin) {
						if (SymeZaUtil.isDebug) {
							Log.e(TAG, "send auto login broadcase");
						}
						
						Intent updateSettingIntent = new Intent("com.symeza.symeza.cn_zsdc_10298.taxipreautologin.action");
						if (Build.VERSION.SDK_INT > 7) {
							updateSettingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						}
						sendBroadcast(updateSettingIntent);
						
					}
				}
			}
		} else {
			// A stored username that differs always asks for a refresh. This includes the default
			// "1" when no settings have been saved.
			callUpdateFile = true;
		}
		
		
		if (callUpdateFile) {
		
			// That receiver checks the same flag again before starting its task.
			if (!isGetTaxiSetting) {
				if (SymeZaUtil.isDebug) {
					Log.e(TAG, "send update file broadcase");
					
				}
				
				Intent updateSettingIntent = new Intent("com.symeza.symeza.cn_zsdc_10298.taxiupdatesetting.action");
				sendBroadcast(updateSettingIntent);
			}
			
		}
		
		
	}

	/**
	 * Called from onDestroy. Setting dao to null makes a second call do nothing.
	 */
	public void endService() {
		if (SymeZaUtil.isDebug) {
			Log.e(TAG, "TaxiAutoworkService endService");
		}
		
		if(dao != null) {
			dao.close();
			dao = null;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return myBinder;
	}
	
	public class TaxiAutoworkServiceBinder extends Binder {
		/**
		 * Lets a component bound through onBind reach this service instance. It is visible only
		 * inside this package.
		 */
		TaxiAutoworkService getService() {
			return TaxiAutoworkService.this;
		}
	}
}
