/*
 * Map-screen base activity built on the Baidu MapActivity, carrying the same logout handling,
 * keep-screen-on rules and UI helpers as the plain base activity. onCreate initializes the map
 * manager, locks portrait, registers the socket-logout receiver and loads the cached province and
 * city into Content.myAddressModel. A logout broadcast sets mReceievedUnlogin, and a relogin
 * dialog appears once the activity is resumed; confirming it disconnects the static socket, logs
 * out through SymeZaDaoHelper and returns to SymeZa. Its progress helpers close any earlier dialog
 * before showing a new one, and it adds empty address and POI search callbacks that do nothing
 * unless overridden.
 */
package com.symeza.symeza.cn_zsdc_10298.base;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

import com.baidu.mapapi.MKPoiResult;
import com.baidu.mapapi.MapActivity;
import com.baidu.mapapi.MapView;
import com.symeza.symeza.cn_zsdc_10298.SymeZa;
import com.symeza.symeza.cn_zsdc_10298.SymeZaApplication;
import com.symeza.symeza.cn_zsdc_10298.SymeZaUtil;
import com.symeza.symeza.cn_zsdc_10298.R;
import com.symeza.symeza.cn_zsdc_10298.dao.SymeZaDaoHelper;
import com.symeza.symeza.cn_zsdc_10298.main.Content;
import com.symeza.symeza.cn_zsdc_10298.main.MyAddressModel;
import com.symeza.symeza.cn_zsdc_10298.websocket.CoreService;

import java.util.Date;

public class BaseMapActivity extends MapActivity implements View.OnTouchListener {

	public MapView mapView;

	/**
	 * Latest progress dialog; both show methods close the previous one through
	 * hiddenProgressDialog before replacing this reference.
	 */
	public ProgressDialog progressDialog;

	/**
	 * Alert shown by the showAlertWithMessage overloads, which dismiss it before building the next
	 * one; the relogin and timeout dialogs are not stored here.
	 */
	public AlertDialog mBaseAlertDialog;

	public boolean hasPaused;

	public String TAG = getClass().getSimpleName();

	/**
	 * Null whenever no lock is held, so acquireWakeLock creates at most one lock until
	 * releaseWakeLock runs.
	 */
	private PowerManager.WakeLock mWakeLock;

	public int defaultMapSize = 16;

	/**
	 * True between onPause and onResume; while it is true, the relogin dialog is deferred rather
	 * than shown.
	 */
	private boolean isOnPaused = false;

	/**
	 * Set by the logout broadcast and cleared once the relogin dialog is shown, either at once or
	 * on the next onResume.
	 */
	private boolean mReceievedUnlogin = false;// 将要收到登陆过期的广播

	/**
	 * Lives only inside deleteLoginStatus, which opens, uses, closes and nulls it in one pass.
	 */
	private SymeZaDaoHelper dao;

	// 删除登錄信息
	private void deleteLoginStatus() {

		// The socket is disconnected before the stored login is removed through a fresh DAO on the
		// application context.
		CoreService.socketStatic.disconnect();

		dao = new SymeZaDaoHelper(getApplicationContext());

		if (dao != null) {

			dao.logout();

			dao.close();

			dao = null;

		}

	}

	/**
	 * MapActivity requires this override; it always reports that no route is displayed.
	 */
	@Override
	protected boolean isRouteDisplayed() {

		return false;

	}

	/**
	 * The logout receiver registered here stays active until onDestroy, so broadcasts arriving
	 * while paused still set the pending flag.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// 初始化地图管理
		((SymeZaApplication) getApplication()).initMapManager();

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		initLogoutEventReceiever();

		getMyAddressFromLocalCache();

	}

	/**
	 * isOnPaused is cleared before showLoginTimeoutAlert so that a deferred relogin dialog appears
	 * now. Keep-screen-on is set only for user type 2 with isAuthenticationTaxi true; every other
	 * case, including no user, clears it.
	 */
	@Override
	protected void onResume() {

		super.onResume();

		isOnPaused = false;

		showLoginTimeoutAlert();

		if (SymeZaUtil.userModel == null) {

			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		} else {

			if (2 == SymeZaUtil.userModel.getUserType()) {

				if (SymeZaUtil.isAuthenticationTaxi()) {

					getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

				} else {

					getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

				}

			} else {

				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

			}

		}

	}

	@Override
	protected void onPause() {

		// Set first, so a logout broadcast from here on only marks the dialog as pending. Type 1
		// always clears keep-screen-on; other types clear it unless isAuthenticationTaxi is true.
		isOnPaused = true;

		if (SymeZaUtil.userModel == null) {

			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		} else {

			if (1 == SymeZaUtil.userModel.getUserType()) {

				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

			} else if (!SymeZaUtil.isAuthenticationTaxi()) {

				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

			}

		}

		// Milliseconds since the epoch, stored in a static field that all activities share.
		SymeZaUtil.last_in_app_time = new Date().getTime();

		super.onPause();
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();

		// Clears keep-screen-on whatever the user type, then unregisters the logout receiver.
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		removeLogoutEventReceiever();
	}

	private void initLogoutEventReceiever() {

		IntentFilter intentFilter = new IntentFilter();

		intentFilter.addAction("com.symeza.symeza.cn_zsdc_10298.socket_logout");

		mLogoutSocketEventReceiever = new LogoutSocketEventReceiever();

		// Only senders holding the given permission can reach this receiver; the null handler runs
		// onReceive on the main thread, so it may show dialogs directly.
		registerReceiver(mLogoutSocketEventReceiever, intentFilter, "com.symeza.symeza.cn_zsdc_10298.socketevent", null);

	}

	private void removeLogoutEventReceiever() {

		// The null check and reset make repeated calls harmless instead of an unregister error.
		if (mLogoutSocketEventReceiever != null) {

			unregisterReceiver(mLogoutSocketEventReceiever);

			mLogoutSocketEventReceiever = null;

		}

	}

	private LogoutSocketEventReceiever mLogoutSocketEventReceiever;

	private class LogoutSocketEventReceiever extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent != null) {

				String action = intent.getAction();

				if (SymeZaUtil.isDebug) {

					Log.i(TAG, "LogoutSocketEventReceiever event : " + action);

				}

				if ("com.symeza.symeza.cn_zsdc_10298.socket_logout".equals(action)) {

					// Set before the call so that a paused activity keeps the request for
					// onResume.
					mReceievedUnlogin = true;

					showLoginTimeoutAlert();

				}

			}

		}

	}

	/**
	 * Non-cancelable, so the only way out is confirm, which clears the login and restarts SymeZa;
	 * when paused nothing is shown and the flag stays set.
	 */
	private void showLoginTimeoutAlert() {

		if (mReceievedUnlogin && !isOnPaused) {

			AlertDialog.Builder builder = new AlertDialog.Builder(this);

			builder.setTitle(R.string.remind);

			builder.setMessage(R.string.unlogin_relogin_tip);

			builder.setCancelable(false);

			builder.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {

					dialog.dismiss();

					deleteLoginStatus();

					startSymeZa();

				}

			});

			builder.create().show();

			// Shown once per logout broadcast, so a later resume adds no second dialog.
			mReceievedUnlogin = false;

			return;

		}

	}

	/**
	 * SCREEN_DIM_WAKE_LOCK keeps the screen on but dimmable, tagged with the runtime class name;
	 * it stays held until releaseWakeLock.
	 */
	public void acquireWakeLock() {

		if (mWakeLock == null) {

			PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);

			// FULL_WAKE_LOCK：保持屏幕调亮，键盘调亮。
			// SCREEN_BRIGHT_WAKE_LOCK：保持屏幕调亮，键盘可以关闭以节约电量。
			// SCREEN_DIM_WAKE_LOCK：保持屏幕可见，但可以降低亮度以节约电量。
			// PARTIAL_WAKE_LOCK：保持cpu运作。这个进程可能在你屏幕关闭掉之后。
			mWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, getClass().getSimpleName());

			mWakeLock.acquire();
		}
	}

	/**
	 * Acts only on a held lock and nulls the field afterwards, so a later acquire creates a new
	 * lock.
	 */
	public void releaseWakeLock() {

		if (mWakeLock != null && mWakeLock.isHeld()) {

			mWakeLock.release();

			mWakeLock = null;
		}
	}

	public void startSymeZa() {

		Intent intent = new Intent();

		intent.setClass(getApplicationContext(), SymeZa.class);

		// CLEAR_TOP removes activities above an existing SymeZa instance instead of stacking a
		// new one.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		startActivity(intent);

	}

	/**
	 * 从指定地址页面获取选中的地址
	 */
	public void setMyAddressFromSearchListener(String addressName) {

	}

	/**
	 * 搜索到地址列表后进行回调
	 */
	public void getPoiFromSearchListener(MKPoiResult poiResult, int flag, int iError) {

	}

	/**
	 * Closes any earlier progress dialog first, then shows an indeterminate, non-cancelable one
	 * built from string resource ids.
	 */
	public void showProgressDialogWithMessage(int title, int detail) {

		hiddenProgressDialog();

		progressDialog = ProgressDialog.show(this, getResources().getString(title), getResources().getString(detail), true, false);

	}

	/**
	 * Same as showProgressDialogWithMessage, except the user can cancel it with the back key.
	 */
	public void showProgressDialogWithMessageCancelable(int title, int detail) {

		hiddenProgressDialog();

		progressDialog = ProgressDialog.show(this, getResources().getString(title), getResources().getString(detail), true, true);

	}

	/**
	 * Calls hide and then dismiss inside a try, so any exception is only logged; the reference is
	 * kept afterwards.
	 */
	public void hiddenProgressDialog() {

		if (progressDialog != null) {

			try {

				progressDialog.hide();

				progressDialog.dismiss();

			} catch (Exception e) {

				Log.e(TAG, e.getMessage());

			}

		}

	}

	/**
	 * The duration is passed straight through as the Toast duration, and the toast is centered.
	 */
	public void showMessage(int messageId, int time) {

		Toast t = Toast.makeText(getApplicationContext(), messageId, time);

		t.setGravity(Gravity.CENTER, 0, 0);

		t.show();

	}

	/**
	 * ACTION_CALL dials at once; no NEW_TASK flag is needed because it starts from this activity,
	 * and any failure is only logged.
	 */
	public void callToTarget(String phone) {

		try {

			Intent i = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));

			startActivity(i);

		} catch (Exception e) {

			Log.e(TAG, e.getMessage());

		}

	}

	/**
	 * Fades the button to alpha 150 on ACTION_DOWN and back to 250 on every other action; it
	 * returns false so clicks are still delivered. An ImageButton uses its image, or its
	 * background when there is no image.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {

		if (v instanceof Button) {

			Button b = (Button) v;

			if (b.getBackground() != null) {

				if (event.getAction() == MotionEvent.ACTION_DOWN) {

					b.getBackground().setAlpha(150);

				} else {

					b.getBackground().setAlpha(250);

				}

				b.invalidate();

			}

		} else if (v instanceof ImageButton) {

			ImageButton ib = (ImageButton) v;

			if (ib.getDrawable() != null) {

				try {

					if (event.getAction() == MotionEvent.ACTION_DOWN) {

						ib.getDrawable().setAlpha(150);

					} else {

						ib.getDrawable().setAlpha(250);

					}

					ib.invalidate();

				} catch (Exception e) {

					Log.e(TAG, "image button press effect error : " + e.getMessage());

				}

			} else {

				if (ib.getBackground() != null) {

					try {

						if (event.getAction() == MotionEvent.ACTION_DOWN) {

							ib.getBackground().setAlpha(150);

						} else {

							ib.getBackground().setAlpha(250);

						}

						ib.invalidate();

					} catch (Exception e) {

						Log.e(TAG, "image button press effect error : " + e.getMessage());

					}

				}

			}

		}

		return false;

	}

	/*
	 * 檢查是否過期,是否再登陸
	 */
	public boolean checkHasExpire(String s) {

		// The marker counts wherever it stands, at position 0 too; null input throws.
		return s.indexOf("mobileapp.user.unlogon") >= 0;

	}

	/**
	 * 从本地缓存中获取我的地址
	 */
	public void getMyAddressFromLocalCache() {
		// 将上次缓存中的城市及省名称读入
		try {
			// Missing keys read as empty strings; Content.myAddressModel is created if absent and
			// both fields are always overwritten.
			SharedPreferences sp = getSharedPreferences("PROVINCE_AND_CITY_SHARED_PREFERENCE", Context.MODE_PRIVATE);
			if (sp != null) {

				String province = sp.getString("province", "");
				String city = sp.getString("city", "");
				if (Content.myAddressModel == null) {
					Content.myAddressModel = new MyAddressModel();
				}
				Content.myAddressModel.province = province;
				Content.myAddressModel.city = city;
				if (SymeZaUtil.isDebug) {
					Log.i(TAG, "Content.myAddressModel.province : " + Content.myAddressModel.province + ", Content.myAddressModel.city : " + Content.myAddressModel.city);
				}
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}

	}

	/**
	 * Not kept in mBaseAlertDialog, so repeated calls stack separate dialogs.
	 */
	public void showTimeoutOrSystemError() {

		AlertDialog.Builder builder = new AlertDialog.Builder(BaseMapActivity.this);
		builder.setTitle(R.string.remind);
		builder.setMessage(R.string.request_time_out_or_system_error);
		builder.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// 关闭外部对话框
				dialog.dismiss();

			}

		});
		AlertDialog upDateDialog = builder.create();
		upDateDialog.show();

	}

	/**
	 * Dismisses the previous base alert, then creates and stores the new one.
	 */
	public void showAlertWithMessage(int messageId) {
		if (mBaseAlertDialog != null) {
			mBaseAlertDialog.dismiss();
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(BaseMapActivity.this);
		builder.setTitle(R.string.remind);
		builder.setMessage(messageId);
		builder.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// 关闭外部对话框
				dialog.dismiss();
			}

		});
		mBaseAlertDialog = builder.create();
		mBaseAlertDialog.show();
	}

	/**
	 * Same as the resource-id overload but with literal message text.
	 */
	public void showAlertWithMessage(String message) {

		if (mBaseAlertDialog != null) {

			mBaseAlertDialog.dismiss();

		}

		AlertDialog.Builder builder = new AlertDialog.Builder(BaseMapActivity.this);

		builder.setTitle(R.string.remind);

		builder.setMessage(message);

		builder.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				// 关闭外部对话框
				dialog.dismiss();

			}

		});

		mBaseAlertDialog = builder.create();

		mBaseAlertDialog.show();

	}

}
