/*
 * Keeps a Socket.IO connection to the server open and turns what the server pushes into
 * notifications, sounds, vibration, screen wake-ups, app broadcasts and activity launches. The
 * socket and the login flags are static and shared. onCreate registers the receivers, builds the
 * one reused Notification and calls startService. From there the flow runs connectSocket, then the
 * library's onConnect, then sendLoginPackage, and finally a "loginCallBack" reply sets isLogined.
 * Every other event comes through on() into serverPushMessageToMe, which routes it by event name.
 * A partial wake lock is held from the start of a connect attempt until onError, onDisconnect, the
 * next connect or onDestroy.
 */
package com.symeza.symeza.cn_zsdc_10298.websocket;

import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.Vibrator;
import android.util.Log;

import com.symeza.symeza.cn_zsdc_10298.SymeZa;
import com.symeza.symeza.cn_zsdc_10298.SymeZaUtil;
import com.symeza.symeza.cn_zsdc_10298.R;
import com.symeza.symeza.cn_zsdc_10298.StringUtil;
import com.symeza.symeza.cn_zsdc_10298.base.EmptyService;
import com.symeza.symeza.cn_zsdc_10298.main.Content;
import com.symeza.symeza.cn_zsdc_10298.main.ordertaxi.AppointCallCarActivity;
import com.symeza.symeza.cn_zsdc_10298.main.ordertaxi.OrderTaxiForDriverOrderListActivity;
import com.symeza.symeza.cn_zsdc_10298.main.realtime.rider.RealTimeRiderRateForDriverActivity;
import com.symeza.symeza.cn_zsdc_10298.main.realtime.rider.RealTimeRiderWaitingGrabedMapActivity;
import com.symeza.symeza.cn_zsdc_10298.main.realtime.rider.RealTimeRiderWaittingDriverMapActivity;
import com.symeza.symeza.cn_zsdc_10298.main.taxi.realtime.RealTimeTaxiNewDispatchActivity;
import com.symeza.symeza.cn_zsdc_10298.util.StaticUtil;

import io.socket.IOAcknowledge;
import io.socket.IOCallback;
import io.socket.SocketIO;
import io.socket.SocketIOException;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A long-lived Android Service that doubles as the socket's IOCallback, so the socket library
 * calls back into this same instance. The two MediaPlayer listener methods at the end have empty
 * bodies.
 */
public class CoreService extends Service implements MediaPlayer.OnCompletionListener,
		MediaPlayer.OnErrorListener, IOCallback {
	/**
	 * Used as the log tag and also as the tag of the partial wake lock taken in connectSocket.
	 */
	private static final String TAG = CoreService.class.getSimpleName();
	/**
	 * Action that ReconnectSocketListener reacts to by calling connectSocket. The listener is
	 * registered with a permission, so only senders holding that permission reach it.
	 */
	public static final String RE_CONNECT_SOCKET_BROADCAST = "com.symeza.symeza.cn_zsdc_10298.reconnectsocket";
	/**
	 * Notification id for the last-location-update notice only. Push events use their own fixed
	 * ids from 100 to 110, so each event kind replaces only its own earlier notification.
	 */
	private static final int ID_NOTIFICATION = 1;
	/**
	 * Minimum gap, in milliseconds, between two sounds in playSound. Example: a sound at 0 s
	 * blocks one at 20 s, and one at 30 s plays, because the check is >=.
	 */
	private static final long SOUND_PLAY_GAP = 30000;

	/**
	 * The one shared socket for the process. onError and onDisconnect set it to null, and
	 * connectSocket replaces it; senders check it for null and for isConnected before emitting.
	 */
	public static SocketIO socketStatic = null;
	/**
	 * True while a connect or login attempt is under way. While it is true, connectSocket does
	 * nothing, so a second caller cannot tear down a socket that is still logging in.
	 */
	public static boolean isLogining = false;
	/**
	 * Set true only by a "global.success" login reply. It is cleared by sendLoginPackage, onError,
	 * onDisconnect, endService and the unlogon messageType push.
	 */
	public static boolean isLogined = false;
	/**
	 * Wait in milliseconds before resending the login when the reply message is "0" or
	 * "global.socket.exception".
	 */
	private static final int RECONNECT_TIMEOUT = 30000;
	/**
	 * Formats the current time as month-day hour:minute:second; the result is used as the second
	 * text line of notifications.
	 */
	private static SimpleDateFormat dateformat = new SimpleDateFormat(
			"MM-dd HH:mm:ss");

	/**
	 * Created and registered once in onCreate, and unregistered and set to null in onDestroy.
	 */
	private ReconnectSocketListener mReconnectListener;
	/**
	 * One Notification object reused for every notice. Each handler overwrites the ticker, when
	 * and event info before notify, so any field a handler does not set keeps the value from the
	 * previous event.
	 */
	public NotificationManager notificationManager;
	public Notification notification;
	/**
	 * Static, so code outside the service can see whether it is running. onCreate and
	 * onStartCommand set it true, and onDestroy sets it false.
	 */
	public static boolean CoreServiceIsAlive = false;

	/** KeepAlive status **/
	public static final int STATUS_ON_PROGRESS = 0;
	/**
	 * Compared with the value progressStatus returns, to choose the tap target and whether a
	 * refresh broadcast is sent.
	 */
	public static final int STATUS_BACKGROUND = 1;
	public static final int STATUS_FRONT = 2;

	/**
	 * Epoch milliseconds of the last sound played by playSound. It starts at 0, so the first event
	 * always passes the gap check.
	 */
	private static long last_sound_play_time = 0;
	/**
	 * One timestamp shared by the three NEW_REAL_TIME_* branches, so within 30 s only one refresh
	 * broadcast goes out across all three types together.
	 */
	private static long last_get_arround_person_time = 0;
	private static long last_get_order_taxi_time = 0;

	/**
	 * Gap in milliseconds between refresh broadcasts for nearby taxis, drivers or riders.
	 */
	private static final long GET_ARROUND_PERSON_GAP = 30000;
	private static final long GET_ORDER_TAXI_TIME = 30000;

	/**
	 * Keeps the CPU awake while a connection is being made. Only one is held at a time:
	 * connectSocket releases any old one before taking a new one.
	 */
	private PowerManager.WakeLock mWakeLock;
	/**
	 * Returned from every onBind call, so each bound client gets the same binder and through it
	 * this service instance.
	 */
	private final IBinder mBinder = new CoreServiceBinder();
	/** The keyguard that a push turns off; it is turned on again when the screen goes off. */
	private KeyguardManager.KeyguardLock mKeyguardLock;
	/**
	 * Registered for ACTION_SCREEN_OFF in onCreate. Turning the screen off is what ends the
	 * keyguard suspension started by a push.
	 */
	private final BroadcastReceiver mScreenOffListener = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Null until the first push has created the keyguard lock, so a screen-off before any
			// push does nothing.
			if (mKeyguardLock != null) {
				mKeyguardLock.reenableKeyguard();
			}
		}
	};
	/**
	 * Created lazily by progressNewDispatchEvent, reused for later dispatches, and released in
	 * onDestroy.
	 */
	private MediaPlayer mV2NewDispatchSound;

	/**
	 * Connects only when there is no socket or the user is not logged in. Example: a socket exists
	 * but login is still pending; connectSocket is called and returns at once because isLogining
	 * is true.
	 */
	public void startService() {
		if (SymeZaUtil.isDebug)
			Log.i(TAG, "CoreService startService");
		if (socketStatic == null || !isLogined) {
			connectSocket();
		}
	}

	public void connectSocket() {
		// Without a user model or a non-empty key there is nothing to log in with, so no socket is
		// made. Nothing here retries later; startService or the reconnect broadcast has to call
		// again.
		if (SymeZaUtil.userModel == null
				|| StringUtil.isEmpty(SymeZaUtil.userModel.getKey())) {
			if (SymeZaUtil.isDebug)
				Log.i(TAG, "Usermodel is null or key is null");
			return;
		}
		if (SymeZaUtil.isDebug)
			Log.i(TAG, "connectSocket");
		// Guards against overlapping attempts. The flag is reset by a login reply, onError,
		// onDisconnect, or a failure to create or connect the socket.
		if (!isLogining) {
			// The old lock is released before a new one is taken, so repeated connects never hold
			// more than one lock.
			if (mWakeLock != null) {
				mWakeLock.release();
				mWakeLock = null;
			}
			PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
			mWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
	                TAG);
			// Acquired with no timeout. It is held until onError, onDisconnect, the next connect
			// or onDestroy releases it.
			mWakeLock.acquire();

			// Set before the socket is created, so a call that comes in during creation or connect
			// returns at the guard above.
			isLogining = true;

			try {
				// try to stop socket
				if (socketStatic != null) {
					socketStatic.disconnect();
					socketStatic = null;
				}
				// create socket
				socketStatic = new SocketIO(SymeZaUtil.socketUrl);

			} catch (final Exception e) {
				// Resetting the flag lets a later startService or reconnect broadcast try again.
				// socketStatic stays null in this case, because the old socket was cleared before
				// the constructor ran.
				isLogining = false;
				Log.e(TAG, "create socket error : " + e.getMessage());
			}

			// Skipped when creation failed, since socketStatic is then null.
			if (socketStatic != null) {
				try {
					// Passing this as the callback routes onConnect, on, onError and onDisconnect
					// for this socket back into this service.
					socketStatic.connect(this);
				} catch (Exception e2) {
					isLogining = false;
					Log.e(TAG, "socket connect error : " + e2.getMessage()
							+ ", socket : " + socketStatic);
				}
			}

		}
	}

	/**
	 * Plain JSON messages are only logged. All events the app acts on arrive through on().
	 */
	public void onMessage(JSONObject json, IOAcknowledge ack) {
		if (SymeZaUtil.isDebug)
			Log.e(TAG, "onMessage:" + json.toString());
	}

	/**
	 * Plain string messages are likewise only logged.
	 */
	public void onMessage(String data, IOAcknowledge ack) {
		if (SymeZaUtil.isDebug)
			Log.e(TAG, "onMessage:" + data);
	}

	/**
	 * Resets all connection state and drops the wake lock so that a later connectSocket starts
	 * fresh. No reconnect is started from here.
	 */
	public void onError(final SocketIOException socketIOException) {
		Log.e(TAG,
				"socket connect error : " + socketIOException.getMessage()
						+ ", socket : " + socketStatic);
		isLogined = false;
		socketStatic = null;
		isLogining = false;
		if (mWakeLock != null) {
			mWakeLock.release();
			mWakeLock = null;
		}
	}

	/**
	 * Same reset as onError. After a disconnect, the next startService or reconnect broadcast
	 * opens a new socket.
	 */
	public void onDisconnect() {
		if (SymeZaUtil.isDebug)
			Log.e(TAG, "Socket disconnect!!!");
		isLogining = false;
		isLogined = false;
		socketStatic = null;
		if (mWakeLock != null) {
			mWakeLock.release();
			mWakeLock = null;
		}
	}

	/**
	 * Sends the login as soon as the transport is up. isLogining stays true until the server's
	 * loginCallBack reply arrives.
	 */
	public void onConnect() {
		isLogining = true;
		sendLoginPackage();
	}

	/**
	 * Only the first event argument is handled. Any exception from handling it is logged and
	 * swallowed, including a ClassCastException when that argument is not a String.
	 */
	public void on(String event, IOAcknowledge ack, Object... args) {
		if (SymeZaUtil.isDebug)
			Log.e(TAG, "on:" + Arrays.toString(args));
		if (args != null && args.length > 0) {
			try {
				serverPushMessageToMe(event, args[0]);
			} catch (Exception e) {
				Log.e(TAG, "string to json error : " + e.getMessage());
			}
		}
	}

	/**
	 * Does nothing when there is no socket or it is not connected, so messages emitted before
	 * login completes are not queued. The static version below behaves the same way.
	 */
	public void sendMessage(String event, JSONObject buf) {
		if (socketStatic != null && socketStatic.isConnected()) {
			socketStatic.emit(event, buf);
		}
	}

	public static void sendMessageStatic(String event, JSONObject buf) {
		if (socketStatic != null && socketStatic.isConnected()) {
			socketStatic.emit(event, buf);
		}
	}

	/**
	 * Routes pushes by event name. "loginCallBack" handles the login result, "UUL_CB" is a
	 * location-update result, and any other event name is parsed as a JSON array of push items.
	 */
	private void serverPushMessageToMe(String event, Object object) {
		if ("loginCallBack".equals(event)) {
			String msg = (String) object;
			// indexOf > 0 needs the marker after the first character. Example:
			// {"msg":"global.socket.exception"} finds it at index 8, so the login is resent after
			// 10 s without touching isLogining.
			if (!StringUtil.isEmpty(msg) && msg.indexOf("global.socket.exception") > 0) {
				try {
					// Blocks the thread that delivered the event for 10 s before sending the login
					// again.
					Thread.sleep(10000);
					sendLoginPackage();
				} catch (Exception e) {
					Log.e(TAG, "get login result json error : " + e.getMessage());
				}
			} else {
				// Any other reply ends the login-in-progress state first, whatever the outcome
				// turns out to be.
				isLogining = false;
				try {
					JSONObject json = new JSONObject((String) object);
				// login result
				if (json.has("msg") || json.has("message")) {
					try {
						String msg1 = "";
						if (json.has("message")) {
							msg1 = json.getString("message");
						} else if (json.has("msg")) {
							msg1 = json.getString("msg");
						}
						if (SymeZaUtil.isDebug)
							Log.e(TAG, msg1);
						if ("global.success".equals(msg1)) {
							if (SymeZaUtil.isDebug)
								Log.e(TAG, "socket login success!!!");
							// The only place that marks the socket as logged in.
							isLogined = true;
						} else if ("0".equals(msg1)) {
							// isLogining was set false above; sendLoginPackage sets it true again
							// after the 30 s wait.
							Thread.sleep(RECONNECT_TIMEOUT);
							sendLoginPackage();
						} else if ("global.socket.exception".equals(msg1)) {
							Thread.sleep(RECONNECT_TIMEOUT);
							sendLoginPackage();
						} else if ("mobileapp.user.unlogon".equals(msg1)
								|| "global.key.invalid".equals(msg1)) {
							// The key is cleared and the model dropped, so connectSocket and
							// sendLoginPackage both return early until a new user model with a key
							// is set.
							SymeZaUtil.userModel.setKey("");
							SymeZaUtil.userModel = null;
							Intent i = new Intent();
							i.setAction("com.symeza.symeza.cn_zsdc_10298.socket_logout");
							// The flag is set only when the SDK level is above 7. The broadcast
							// reaches only receivers that hold the socketevent permission.
							if (Build.VERSION.SDK_INT > 7) {
								i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							}
							sendBroadcast(i,
									"com.symeza.symeza.cn_zsdc_10298.socketevent");
						}
					} catch (Exception e) {
						Log.e(TAG, "get login result json error : "
								+ e.getMessage());
					}
				} else if (json.has("messageType")) {
					try {
						String msg1 = "";
						if (json.has("message")) {
							msg1 = json.getString("message");
						} else if (json.has("msg")) {
							msg1 = json.getString("msg");
						}
						if (SymeZaUtil.isDebug)
							Log.e(TAG, msg1);
						if ("mobileapp.user.unlogon".equals(msg1)) {
							isLogined = false;
							socketStatic.disconnect();
							SymeZaUtil.userModel.setKey("");
						}
					} catch (Exception e) {
						Log.e(TAG, "get login result json error : "
								+ e.getMessage());
					}
				}
				} catch (Exception e) {
					Log.e(TAG, "string to json erro : "
							+ e.getMessage());
				}
			}
		} else if ("UUL_CB".equals(event)) {
			try {
				JSONObject json = new JSONObject((String) object);
				updateLocationPush(json);
			} catch (Exception e) {
				Log.e(TAG, "string to json erro : "
						+ e.getMessage());
			}
		} else if ("UUL_CB".equals(event)) {
			try {
				JSONObject json = new JSONObject((String) object);
				updateLocationPush(json);
			} catch (Exception e) {
				Log.e(TAG, "string to json erro : "
						+ e.getMessage());
			}
		} else {
			try {
				// Vibration runs once per received batch, not once per item, and only when the
				// array is not empty.
				JSONArray array = new JSONArray((String) object);
				if(SymeZaUtil.isDebug)Log.i(TAG, "serverPushMessageToMe : " + array.toString());
				if (array != null && array.length() > 0) {
					// Items are handled from last to first. Example: with 3 items the order is
					// index 2, then 1, then 0.
					int index = array.length() - 1;
					Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
					// The pattern alternates off and on, starting with a 100 ms delay, giving
					// three 1000 ms buzzes separated by 200 ms and 300 ms pauses. The -1 means no
					// repeat.
					long pattern[] = { 100, 1000, 200, 1000, 300, 1000 };
					vibrator.vibrate(pattern, -1);
					JSONObject o = null;
					for (; index >= 0; index--) {
						o = (JSONObject) array.get(index);
						// An item that has both "type" and "msg" always goes to showNotification.
						// The NEW_DELIVERY_TASK check is reached only when "msg" is missing.
						if (o.has("type") && o.has("msg")) {
							showNotification(o.getString("type"),
									o.getString("msg"), o);
						}else if(o.has("type") && "NEW_DELIVERY_TASK".equals(o.getString("type"))){
							progressNewDispatchEvent(o);
						}
					}
				}
			} catch (Exception e) {
				Log.e(TAG, "string to json array : "
						+ e.getMessage());
			}
		}
	}

	/**
	 * "1" counts as success. The unlogon and invalid-key messages clear the key and broadcast a
	 * logout, but unlike the login path they keep the user model. Any other message, or a reply
	 * with no message key, raises the location error alert.
	 */
	private void updateLocationPush(JSONObject json) {
		if (json.has("msg") || json.has("message")) {
			try {
				String msg1 = "";
				if (json.has("message")) {
					msg1 = json.getString("message");
				} else if (json.has("msg")) {
					msg1 = json.getString("msg");
				}
				if (SymeZaUtil.isDebug)
					Log.i(TAG, "updateLocationPush result : " + msg1);
				if ("1".equals(msg1)) {
					// 更新位置成功
					updateLocationSuccess();
				} else if ("mobileapp.user.unlogon".equals(msg1)
						|| "global.key.invalid".equals(msg1)) {
					SymeZaUtil.userModel.setKey("");
					Intent i = new Intent();
					i.setAction("com.symeza.symeza.cn_zsdc_10298.socket_logout");
					if (Build.VERSION.SDK_INT > 7) {
						i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					}
					sendBroadcast(i,
							"com.symeza.symeza.cn_zsdc_10298.socketevent");
				} else {
					alertLocationUpdateError();
				}
			} catch (Exception e) {
				Log.e(TAG, "update location error : " + e.getMessage());
			}
		} else {
			alertLocationUpdateError();
		}
	}

	/**
	 * Copies the current coordinates into the old ones and restarts the error-alert clock, so the
	 * next alert waits 10 minutes from this success.
	 */
	private void updateLocationSuccess() {
		SymeZaUtil.userModel.setMyOldLatitude(SymeZaUtil.userModel
				.getMyLatitude()); // old=new
		SymeZaUtil.userModel.setMyOldLongitude(SymeZaUtil.userModel
				.getMyLongitude());
		StaticUtil.lastTimeForUpdateLocationError = (new Date()).getTime();

		updateLastTimeNotify();
	}

	// 更新最后位置时间
	private void updateLastTimeNotify() {
		// Only user type 2 with vehicle type "7" gets this notice; for every other user the method
		// does nothing.
		if (2 == SymeZaUtil.userModel.getUserType()
				&& "7".equals(SymeZaUtil.userModel.getVehicleType())) {
			String s1 = dateformat.format(new Date());
			notification.tickerText = "最后位置更新: " + s1;
			notification.defaults = 0;
			notification.when = new Date().getTime();
			PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
					new Intent(this, EmptyService.class), 0);
			notification.setLatestEventInfo(this, "最后位置更新", s1, contentIntent);
			// Posting under the fixed id replaces the previous last-update notice, so only the
			// newest time is shown.
			notificationManager.notify(ID_NOTIFICATION, notification);
		}
	}

	/**
	 * Ten minutes in milliseconds: 10 × 60 × 1000 = 600000.
	 */
	private static final long GET_ORDER_TAXI_TIME_ERROR = 10 * 60 * 1000;
	/**
	 * Created lazily on the first alert, reused afterwards, and released in onDestroy.
	 */
	private MediaPlayer locationUpdateFailedSound = null;

	private void alertLocationUpdateError() {
		Calendar cal = Calendar.getInstance();
		int hour = cal.get(Calendar.HOUR_OF_DAY);
		// Hours 2 to 7 are skipped. Example: 01:59 gives hour 1 and alerts, 02:00 does not alert,
		// and 08:00 alerts again.
		if (hour > 1 && hour < 8) {
			return;
		}

		// Alerts only while the shared counter is below 3, and each alert that plays adds one to
		// it.
		if (StaticUtil.update_location_error_sound_played_count < 3) {
			if (2 == SymeZaUtil.userModel
					.getUserType()
					&& "7".equals(SymeZaUtil.userModel.getVehicleType())) {
				// Needs more than 10 minutes since the last success or last alert. Example: last
				// at 12:00:00 and now 12:10:01 gives 601000 > 600000, so the alert plays.
				if ((new Date()).getTime()
						- StaticUtil.lastTimeForUpdateLocationError > GET_ORDER_TAXI_TIME_ERROR) {
					// notify

					if (locationUpdateFailedSound == null) {
						locationUpdateFailedSound = MediaPlayer.create(this,
								R.raw.location_updated_sound);
					}

					// A sound that is still playing is not restarted, and nothing is counted for
					// it.
					if (locationUpdateFailedSound != null && !locationUpdateFailedSound.isPlaying()) {
						AudioManager mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
						// In silent ringer mode the method returns before the time or the counter
						// is updated, so the next error can try again at once.
						boolean playFlag = (mAudioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT);
						if (playFlag) {
							// 静音情况下不进行播放
							if (SymeZaUtil.isDebug)
								Log.e(TAG, "not play sound");
							return;
						} else {
							locationUpdateFailedSound.start();
							StaticUtil.lastTimeForUpdateLocationError = (new Date())
									.getTime();
							StaticUtil.update_location_error_sound_played_count++;
							if (SymeZaUtil.isDebug)
								Log.e(TAG, "play error sound");
						}
					}

				}
			}
		}
	}

	/**
	 * Wakes the screen and lifts the keyguard, prepares the shared notification, plays the type's
	 * sound, then branches by type. Each branch picks a tap target from the status, may send a
	 * refresh broadcast, and posts under that type's own id.
	 */
	private void showNotification(String type, String msg, JSONObject o) {
		try {
			PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
			// The screen wake lock only turns the screen on. It is released right away; the
			// keyguard stays disabled until the screen goes off (mScreenOffListener).
			PowerManager.WakeLock wl = pm
					.newWakeLock(
							PowerManager.SCREEN_DIM_WAKE_LOCK
									| PowerManager.ACQUIRE_CAUSES_WAKEUP,
							"bright");
			wl.acquire();

			KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
			if (mKeyguardLock == null) {
				mKeyguardLock = km.newKeyguardLock("unLock");
			}
			// The keyguard is disabled before the screen lock is released. It stays disabled until
			// mScreenOffListener re-enables it when the screen goes off.
			mKeyguardLock.disableKeyguard();
			wl.release();
		} catch (Exception e) {
			// A wake or keyguard failure is only logged; the notification is still posted.
			Log.e(TAG, e.getMessage());
		}

		// s1 is the current time and becomes the second text line of the notification.
		String s1 = dateformat.format(new Date());
		notification.tickerText = msg;
		// With defaults set to 0 the notification adds no sound or vibration of its own; playSound
		// handles the audio.
		notification.defaults = 0;
		notification.when = new Date().getTime();

		// 播放声音
		playSound(type);
		// Types not listed in progressStatus get Content.CONTENT_STATUS, the same status the four
		// real-time types get.
		int status = progressStatus(type);
		if (SymeZaUtil.isDebug)
			Log.e(TAG, "progressStatus : " + status);
		if ("SYSTEM_NOTIFY".equals(type)) {
			// 系统消息
			processSystemMessage(o);
		} else if ("NEW_REAL_TIME_TAXI".equals(type)) {
			PendingIntent contentIntent = null;
			// The status picks what a tap opens: SymeZa when in progress, Content brought forward
			// when in background, and the EmptyService placeholder plus a refresh broadcast when
			// in front. Any other status leaves contentIntent null.
			switch (status) {
			case STATUS_ON_PROGRESS:
				contentIntent = PendingIntent.getActivity(this, 0, new Intent(
						this, SymeZa.class), 0);
				break;
			case STATUS_BACKGROUND:
				contentIntent = PendingIntent.getActivity(this, 0, new Intent(
						this, Content.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP),
						0);
				break;
			case STATUS_FRONT:
				contentIntent = PendingIntent.getActivity(this, 0, new Intent(
						this, EmptyService.class), 0);
				// 重新获取附近的出租车
				if ((new Date()).getTime() - last_get_arround_person_time > GET_ARROUND_PERSON_GAP) {
					// 发广播，重新获取附近的出租车
					Intent i1 = new Intent(
							"com.symeza.symeza.cn_zsdc_10298.newrealtimetaxi");
					i1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					sendBroadcast(i1,
							"com.symeza.symeza.cn_zsdc_10298.socketevent");

					last_get_arround_person_time = (new Date()).getTime();

				}
				break;
			default:
				break;
			}
			// Cancelling first and then notifying under the same id shows the ticker again instead
			// of updating silently.
			notificationManager.cancel(106);
			notification.setLatestEventInfo(this, msg, s1, contentIntent);
			notificationManager.notify(106, notification);
		} else if ("NEW_REAL_TIME_DRIVER".equals(type)) {
			PendingIntent contentIntent = null;
			switch (status) {
			case STATUS_ON_PROGRESS:
				contentIntent = PendingIntent.getActivity(this, 0, new Intent(
						this, SymeZa.class), 0);
				break;
			case STATUS_BACKGROUND:
				contentIntent = PendingIntent.getActivity(this, 0, new Intent(
						this, Content.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP),
						0);
				break;
			case STATUS_FRONT:
				contentIntent = PendingIntent.getActivity(this, 0, new Intent(
						this, EmptyService.class), 0);
				// 重新获取附近的司机
				if ((new Date()).getTime() - last_get_arround_person_time > GET_ARROUND_PERSON_GAP) {
					// 发广播，重新获取附近的司机
					Intent i1 = new Intent(
							"com.symeza.symeza.cn_zsdc_10298.newrealtimedriver");
					i1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					sendBroadcast(i1,
							"com.symeza.symeza.cn_zsdc_10298.socketevent");

					last_get_arround_person_time = (new Date()).getTime();
				}
				break;
			default:
				break;
			}
			notificationManager.cancel(105);
			notification.setLatestEventInfo(this, msg, s1, contentIntent);
			notificationManager.notify(105, notification);
		} else if ("NEW_REAL_TIME_RIDER".equals(type)) {
			PendingIntent contentIntent = null;
			switch (status) {
			case STATUS_ON_PROGRESS:
				contentIntent = PendingIntent.getActivity(this, 0, new Intent(
						this, SymeZa.class), 0);
				break;
			case STATUS_BACKGROUND:
				contentIntent = PendingIntent.getActivity(this, 0, new Intent(
						this, Content.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP),
						0);
				break;
			case STATUS_FRONT:
				contentIntent = PendingIntent.getActivity(this, 0, new Intent(
						this, EmptyService.class), 0);
				// 重新获取附近的乘客
				if ((new Date()).getTime() - last_get_arround_person_time > GET_ARROUND_PERSON_GAP) {
					// 发广播，重新获取附近的乘客
					Intent i1 = new Intent(
							"com.symeza.symeza.cn_zsdc_10298.newrealtimerider");
					i1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					sendBroadcast(i1,
							"com.symeza.symeza.cn_zsdc_10298.socketevent");

					last_get_arround_person_time = (new Date()).getTime();
				}
				break;
			default:
				break;
			}
			notificationManager.cancel(104);
			notification.setLatestEventInfo(this, msg, s1, contentIntent);
			notificationManager.notify(104, notification);
		} else if ("NEW_RIDE_CALL".equals(type)) {
			// 个体司机，呼叫中
			PendingIntent contentIntent = null;
			switch (status) {
			case STATUS_ON_PROGRESS:
				contentIntent = PendingIntent.getActivity(this, 0, new Intent(
						this, SymeZa.class), 0);
				break;
			case STATUS_BACKGROUND:
				Intent toLaunch;
					toLaunch = new Intent(getApplicationContext(),
						Content.class);
				// The background tap target uses the MAIN action with FLAG_UPDATE_CURRENT, so
				// extras on an existing matching PendingIntent are replaced.
				toLaunch.setAction("android.intent.action.MAIN");

				contentIntent = PendingIntent.getActivity(this, 0,
						toLaunch,
						PendingIntent.FLAG_UPDATE_CURRENT);
				break;
			case STATUS_FRONT:
				contentIntent = PendingIntent.getActivity(this, 0, new Intent(
						this, EmptyService.class), 0);
				// 发广播
				Intent i1 = new Intent();
				i1.setAction("com.symeza.symeza.cn_zsdc_10298.newridecall");
				i1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				sendBroadcast(i1,
						"com.symeza.symeza.cn_zsdc_10298.socketevent");
				break;
			default:
				break;
			}
			notificationManager.cancel(103);
			notification.setLatestEventInfo(this, msg, s1, contentIntent);
			notificationManager.notify(103, notification);
		} else if ("NEW_RESERVE".equals(type)) {
			// O2V乘客预单
			PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
					new Intent(this, EmptyService.class), 0);
			// The broadcast goes out only when more than GET_ORDER_TAXI_TIME has passed since
			// last_get_order_taxi_time. The notification is posted either way.
			if ((new Date()).getTime() - last_get_order_taxi_time > GET_ORDER_TAXI_TIME) {
				// 交由service发广播，更新界面(预单)
				Intent i1 = new Intent();
				i1.setAction("com.symeza.symeza.cn_zsdc_10298.ridercreateorder");
				if (Build.VERSION.SDK_INT > 7) {
					i1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				sendBroadcast(i1,
						"com.symeza.symeza.cn_zsdc_10298.socketevent");
			}
			notificationManager.cancel(100);
			notification.setLatestEventInfo(this, msg, s1, contentIntent);
			notificationManager.notify(100, notification);
		} else if ("RESERVE_TASK_CREATED".equals(type)) {
			// O2V司机接单（预单）
			PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
					new Intent(this, EmptyService.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP),
					0);
			if ((new Date()).getTime() - last_get_order_taxi_time > GET_ORDER_TAXI_TIME) {
				// 交由service发广播，更新界面(预单)
				Intent i1 = new Intent();
				i1.setAction("com.symeza.symeza.cn_zsdc_10298.drivergradorder");
				if (Build.VERSION.SDK_INT > 7) {
					i1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				sendBroadcast(i1,
						"com.symeza.symeza.cn_zsdc_10298.socketevent");
			}
			notificationManager.cancel(107);
			notification.setLatestEventInfo(this, msg, s1, contentIntent);
			notificationManager.notify(107, notification);
		} else if ("RESERVE_TASK_CANCELED".equals(type)) {
			// O2V乘客取消预单/司机清理预单
			PendingIntent contentIntent = null;
			// User type 2 gets the ridercancelorder broadcast and any other type gets
			// drivercancelorder. Both use the same placeholder tap target.
			if (2 == SymeZaUtil.userModel
					.getUserType()) {
				contentIntent = PendingIntent.getActivity(this, 0, new Intent(
						this, EmptyService.class), 0);
				if ((new Date()).getTime() - last_get_order_taxi_time > GET_ORDER_TAXI_TIME) {
					// 交由service发广播，更新界面(预单)
					Intent i1 = new Intent();
					i1.setAction("com.symeza.symeza.cn_zsdc_10298.ridercancelorder");
					if (Build.VERSION.SDK_INT > 7) {
						i1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					}
					sendBroadcast(i1,
							"com.symeza.symeza.cn_zsdc_10298.socketevent");
				}
			} else {
				contentIntent = PendingIntent.getActivity(this, 0, new Intent(
						this, EmptyService.class),
						0);
				if ((new Date()).getTime() - last_get_order_taxi_time > GET_ORDER_TAXI_TIME) {
					// 交由service发广播，更新界面(预单)
					Intent i1 = new Intent();
					i1.setAction("com.symeza.symeza.cn_zsdc_10298.drivercancelorder");
					if (Build.VERSION.SDK_INT > 7) {
						i1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					}
					sendBroadcast(i1,
							"com.symeza.symeza.cn_zsdc_10298.socketevent");
				}
			}
			notificationManager.cancel(101);
			notification.setLatestEventInfo(this, msg, s1, contentIntent);
			notificationManager.notify(101, notification);
		} else if("DELIVERY_TASK_ACCEPTED".equals(type)){ //外卖被抢
			progressDeliveryTaskAcceptedEvent(status, msg, s1);
		}else if("DELIVERY_TASK_ROBBED".equals(type)){
			progressTaskGrabedByOtherEvent(status, msg, s1, o);
		}else if("TASK_CANCELED".equals(type)){
			//外卖任务取消
			progressTaskCanceledEvent(status, msg, s1);
		}else if("TASK_FINISHED".equals(type)){
			progressTaskFinishedEvent(status, msg, s1, o);
		}else if("TASK_ARRIVED_START_POINT".equals(type)){
			progressTaskDriverAtRiderFromPlaceEvent(status, msg, s1, o);
		}else if("TASK_STARTED".equals(type)){
			progressTaskRiderOnCar(status, msg, s1, o);
		}else if("TASK_RESUME_WAITING_RIDER".equals(type)){
			progressTaskDriverWrongPressRiderOnCar(status, msg, s1, o);
		}else if("NEW_EVENT".equals(type)){
			progressNewEvent(status, msg, s1, o);
		}
	}
	
	/**
	 * Re-reads "msg" from the item. An empty message posts nothing; otherwise the notice goes
	 * under id 110 with the placeholder tap target.
	 */
	private void processSystemMessage(JSONObject o){
		if(o != null && o.has("msg")){
			try {
				String msg = o.getString("msg");
				if (!StringUtil.isEmpty(msg)) {
					Intent toLaunch = new Intent(getApplicationContext(),
							   EmptyService.class);
					toLaunch.setAction("android.intent.action.MAIN");
					PendingIntent contentIntent = PendingIntent.getActivity(CoreService.this, 0,
					   toLaunch, PendingIntent.FLAG_UPDATE_CURRENT);

					String s1 = dateformat.format(new Date());
					notificationManager.cancel(110);
					notification.setLatestEventInfo(this, msg, s1, contentIntent);
					notificationManager.notify(110, notification);
				}
			} catch (Exception e) {
				Log.e(TAG,"get system notification message error : " + e.getMessage());
			}
		}
	}
	
	/**
	 * Resets the task status to "0" and tells the UI, posts the notice under id 109, and then
	 * sends a separate new_event broadcast. A failure partway stops the remaining steps.
	 */
	private void progressNewEvent(int status,String msg, String time, JSONObject data){
		if(data != null){
			try {
				Intent toLaunch = new Intent(getApplicationContext(),
						EmptyService.class);
				toLaunch.setAction("android.intent.action.MAIN");
				PendingIntent contentIntent = PendingIntent.getActivity(CoreService.this, 0,
				   toLaunch, PendingIntent.FLAG_UPDATE_CURRENT);
				
				SymeZaUtil.userModel.setV2TaskStatus("0");
				// 发广播，更新界面状态
				Intent i1 = new Intent();
				i1.setAction("com.symeza.symeza.cn_zsdc_10298.v2_task_resume");
				if (Build.VERSION.SDK_INT > 7) {
					i1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				sendBroadcast(i1,
						"com.symeza.symeza.cn_zsdc_10298.socketevent");

				notificationManager.cancel(109);
				notification.setLatestEventInfo(this, msg, time, contentIntent);
				notificationManager.notify(109, notification);
				
				Intent i2 = new Intent();
				i2.setAction("com.symeza.symeza.cn_zsdc_10298.new_event");
				if (Build.VERSION.SDK_INT > 7) {
					i2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				sendBroadcast(i2,
						"com.symeza.symeza.cn_zsdc_10298.socketevent");
			} catch (Exception e) {
				Log.e(TAG, e.getMessage());
			}
		}
	}
	
	/**
	 * The task notices share id 108, so the newest task event replaces the previous one. Here the
	 * task status goes back to "0".
	 */
	private void progressTaskDriverWrongPressRiderOnCar(int status,String msg, String time, JSONObject data){
		if(data != null){
			try {
				Intent toLaunch = new Intent(getApplicationContext(),
						RealTimeRiderWaittingDriverMapActivity.class);
				toLaunch.setAction("android.intent.action.MAIN");
				PendingIntent contentIntent = PendingIntent.getActivity(CoreService.this, 0,
				   toLaunch, PendingIntent.FLAG_UPDATE_CURRENT);
				
				SymeZaUtil.userModel.setV2TaskStatus("0");
				// 发广播，更新界面状态
				Intent i1 = new Intent();
				i1.setAction("com.symeza.symeza.cn_zsdc_10298.v2_task_resume");
				if (Build.VERSION.SDK_INT > 7) {
					i1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				sendBroadcast(i1,
						"com.symeza.symeza.cn_zsdc_10298.socketevent");

				notificationManager.cancel(108);
				notification.setLatestEventInfo(this, msg, time, contentIntent);
				notificationManager.notify(108, notification);
			} catch (Exception e) {
				Log.e(TAG, e.getMessage());
			}
		}
	}
	
	/**
	 * Marks the task as started (status "1") before broadcasting, so receivers read the updated
	 * model.
	 */
	private void progressTaskRiderOnCar(int status,String msg, String time, JSONObject data){
		if(data != null){
			try {
				Intent toLaunch = new Intent(getApplicationContext(),
						RealTimeRiderWaittingDriverMapActivity.class);
				toLaunch.setAction("android.intent.action.MAIN");
				PendingIntent contentIntent = PendingIntent.getActivity(CoreService.this, 0,
				   toLaunch, PendingIntent.FLAG_UPDATE_CURRENT);
				
				SymeZaUtil.userModel.setV2TaskStatus("1");
				// 发广播，更新界面状态
				Intent i1 = new Intent();
				i1.setAction("com.symeza.symeza.cn_zsdc_10298.v2_task_start");
				if (Build.VERSION.SDK_INT > 7) {
					i1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				sendBroadcast(i1,
						"com.symeza.symeza.cn_zsdc_10298.socketevent");

				notificationManager.cancel(108);
				notification.setLatestEventInfo(this, msg, time, contentIntent);
				notificationManager.notify(108, notification);
			} catch (Exception e) {
				Log.e(TAG, e.getMessage());
			}
		}
	}

	/**
	 * Changes no model state; it only informs the UI and posts under id 108.
	 */
	private void progressTaskDriverAtRiderFromPlaceEvent(int status,String msg, String time, JSONObject data){
		if(data != null){
			try {
				Intent toLaunch = new Intent(getApplicationContext(),
						RealTimeRiderWaittingDriverMapActivity.class);
				toLaunch.setAction("android.intent.action.MAIN");
				PendingIntent contentIntent = PendingIntent.getActivity(CoreService.this, 0,
				   toLaunch, PendingIntent.FLAG_UPDATE_CURRENT);
					
				Intent i1 = new Intent();
				i1.setAction("com.symeza.symeza.cn_zsdc_10298.v2_task_arrived_start_point");
				if (Build.VERSION.SDK_INT > 7) {
					i1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				sendBroadcast(i1,
						"com.symeza.symeza.cn_zsdc_10298.socketevent");

				notificationManager.cancel(108);
				notification.setLatestEventInfo(this, msg, time, contentIntent);
				notificationManager.notify(108, notification);
			} catch (Exception e) {
				Log.e(TAG, e.getMessage());
			}
		}
	}
	
	/**
	 * Posts no notification. The associateID is forwarded as the "requirementID" extra. A missing
	 * key throws and is logged, and an empty value sends nothing.
	 */
	private void progressTaskGrabedByOtherEvent(int status,String msg, String time, JSONObject data){
		if(data != null){
			try {
				String requirementID = data.getString("associateID");
				if(!StringUtil.isEmpty(requirementID)){
					Intent i1 = new Intent();
					i1.setAction("com.symeza.symeza.cn_zsdc_10298.newdispatchgrabedbyother");
					i1.putExtra("requirementID", requirementID);
					if (Build.VERSION.SDK_INT > 7) {
						i1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					}
					sendBroadcast(i1,
							"com.symeza.symeza.cn_zsdc_10298.socketevent");
				}
			} catch (Exception e) {
				Log.e(TAG,"DELIVERY_TASK_ROBBED error : " + e.getMessage());
			}
		}
	}
	
	/**
	 * data is used without a null check. The task fields are set only for a non-empty associateID,
	 * but the broadcast and the notice, whose tap opens the rating screen, are sent even when
	 * reading the id failed.
	 */
	private void progressTaskFinishedEvent(int status,String msg, String time, JSONObject data){
		try {
			if(data.has("associateID")){
				String taskid = data.getString("associateID");
				if(!StringUtil.isEmpty(taskid)){
					SymeZaUtil.userModel.setV2TaskID(taskid);
					SymeZaUtil.userModel.setV2TaskType("1");
					SymeZaUtil.userModel.setV2TaskStatus("5");
				}
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
		Intent toLaunch = new Intent(getApplicationContext(),
				RealTimeRiderRateForDriverActivity.class);
		toLaunch.setAction("android.intent.action.MAIN");
		PendingIntent contentIntent = PendingIntent.getActivity(CoreService.this, 0,
		   toLaunch, PendingIntent.FLAG_UPDATE_CURRENT);

		// 发广播
		Intent i1 = new Intent();
		i1.setAction("com.symeza.symeza.cn_zsdc_10298.v2_task_finished");
		if (Build.VERSION.SDK_INT > 7) {
			i1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		sendBroadcast(i1,
				"com.symeza.symeza.cn_zsdc_10298.socketevent");

		notificationManager.cancel(108);
		notification.setLatestEventInfo(this, msg, time, contentIntent);
		notificationManager.notify(108, notification);
	}
	
	private MediaPlayer mTaskCanceledSound = null;
	/**
	 * This sound is not checked against SOUND_PLAY_GAP or silent mode, so it plays on every cancel
	 * event.
	 */
	private void progressTaskCanceledEvent(int status,String msg, String time){
		// playsound
		if(mTaskCanceledSound == null){
			mTaskCanceledSound = MediaPlayer.create(this, R.raw.v2_real_time_cancel);
		}
		
		if(mTaskCanceledSound != null){
			mTaskCanceledSound.start();
		}
		
		SymeZaUtil.userModel.clearV2Status();
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				new Intent(this, EmptyService.class), 0);
		
		Intent i1 = new Intent();
		i1.setAction("com.symeza.symeza.cn_zsdc_10298.v2_task_canceled");
		if (Build.VERSION.SDK_INT > 7) {
			i1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		sendBroadcast(i1,
				"com.symeza.symeza.cn_zsdc_10298.socketevent");

		notificationManager.cancel(108);
		notification.setLatestEventInfo(this, msg, time, contentIntent);
		notificationManager.notify(108, notification);
	}
	
	/**
	 * A dispatch already sounding is stopped and prepared again first. The isPlaying check further
	 * down then allows the new one to start.
	 */
	private void progressNewDispatchEvent(JSONObject data){
		// A stopped MediaPlayer must be prepared before it can start again. After that, the
		// isPlaying check further down lets the new dispatch play.
		if(mV2NewDispatchSound != null && mV2NewDispatchSound.isPlaying()){
			mV2NewDispatchSound.stop();
			try {
				mV2NewDispatchSound.prepare();
			} catch (Exception e) {
				Log.e(TAG, "prepare new dispatch sound error : " + e.getMessage());
			}
		}

		// Wakes the screen and lifts the keyguard the same way showNotification does.
		try {
			PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
			PowerManager.WakeLock wl = pm
					.newWakeLock(
							PowerManager.SCREEN_DIM_WAKE_LOCK
									| PowerManager.ACQUIRE_CAUSES_WAKEUP,
							"bright");
			wl.acquire();

			KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
			if (mKeyguardLock == null) {
				mKeyguardLock = km.newKeyguardLock("unLock");
			}
			mKeyguardLock.disableKeyguard();
			wl.release();
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
		
		try {
			// getString throws when a key is missing, which skips the whole handler through the
			// outer catch. All three values must also be non-empty before anything plays or
			// launches.
			String tip = data.getString("tip");
			String amount = data.getString("amount");
			String deliveryTaskID = data.getString("deliveryTaskID");
			if(!StringUtil.isEmpty(tip) && !StringUtil.isEmpty(amount) && !StringUtil.isEmpty(deliveryTaskID)){
				if(mV2NewDispatchSound == null){
					mV2NewDispatchSound = MediaPlayer.create(CoreService.this, R.raw.v2_new_dispatch_sound);
				}
				
				if(mV2NewDispatchSound != null && !mV2NewDispatchSound.isPlaying()){
					AudioManager mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
					// Silent mode only skips the sound; the dispatch screen is still launched.
					boolean playFlag = (mAudioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT);
					if (playFlag) {
						// 静音情况下不进行播放
						if (SymeZaUtil.isDebug)
							Log.e(TAG, "not play sound, is RINGER_MODE_SILENT");
						
					} else {
						try {
							mV2NewDispatchSound.start();
							// Uses the same time and counter as the location-error alert, so a
							// played dispatch sound also delays and counts toward that alert.
							StaticUtil.lastTimeForUpdateLocationError = (new Date())
									.getTime();
							StaticUtil.update_location_error_sound_played_count++;
							if (SymeZaUtil.isDebug)
								Log.e(TAG, "play new dispatch sound");
							
						} catch (Exception e) {
							Log.e(TAG, "play new dispatch sound erro : " + e.getMessage());
						}
					}
				}
				
				// An empty commission is sent as "0", but a missing "commission" key throws and
				// cancels the launch.
				String commissionString = data.getString("commission");
				if(StringUtil.isEmpty(commissionString)){
					commissionString = "0";
				}
				Intent intent = new Intent(getApplicationContext(), RealTimeTaxiNewDispatchActivity.class);
				// A Service has no task of its own, so FLAG_ACTIVITY_NEW_TASK is needed; CLEAR_TOP
				// drops activities above an existing instance of the dispatch screen.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("amount", data.getString("amount"));
				intent.putExtra("deliveryTaskID", data.getString("deliveryTaskID"));
				intent.putExtra("requirementID", data.getString("requirementID"));
				intent.putExtra("fromaddress", data.getString("fromAddress"));
				intent.putExtra("gotoaddress", data.getString("toAddress"));
				intent.putExtra("tip", data.getString("tip"));
				intent.putExtra("currency", data.getString("currency"));
				intent.putExtra("latitude", data.getString("latitude"));
				intent.putExtra("longitude", data.getString("longitude"));
				intent.putExtra("commission", commissionString);
				
				String avgRiderStar = data.getString("avgRiderStar");
				int star = 0;
				try {
					// The average star is doubled and truncated. Example: "4.3" gives 8.6, which
					// becomes 8. A parse failure leaves 0.
					star = (int)(SymeZaUtil.stringToDouble(avgRiderStar) * 2.0);
				} catch (Exception e) {
					Log.e(TAG, "avgRiderStar, string to int error : " + e.getMessage());
				}
				intent.putExtra("credit", star);
				
				String callTaxiRate = data.getString("callTaxiRate");
				double r = 0;
				try {
					// The rate is scaled to a percentage and truncated when passed on. Example:
					// "0.756" gives 75.6, sent as 75. A parse failure leaves 0.
					r = SymeZaUtil.stringToDouble(callTaxiRate) * 100;
				} catch (Exception e) {
					Log.e(TAG, "avgRiderStar, string to int error : " + e.getMessage());
				}
				intent.putExtra("callsuccess", (int)r);
				
				startActivity(intent);
			}else{
				Log.e(TAG, "progressNewDispatchEvent have field null : " + String.format("%s, %s, %s", tip,amount,deliveryTaskID));
			}
		} catch (Exception e) {
			Log.e(TAG,"progressNewDispatchEvent error : " + e.getMessage());
		}
	}
	
	/**
	 * The in-progress and background states both open the waiting map on tap, while the front
	 * state uses the placeholder. The broadcast is sent in every state.
	 */
	private void progressDeliveryTaskAcceptedEvent(int status,String msg, String time){
		Intent toLaunch = new Intent(getApplicationContext(),
				   RealTimeRiderWaitingGrabedMapActivity.class);
		toLaunch.setAction("android.intent.action.MAIN");
		PendingIntent contentIntent = null;
		switch (status) {
		case STATUS_ON_PROGRESS:
			contentIntent = PendingIntent.getActivity(CoreService.this, 0,
			   toLaunch, PendingIntent.FLAG_UPDATE_CURRENT);
			break;
		case STATUS_BACKGROUND:
			contentIntent = PendingIntent.getActivity(CoreService.this, 0,
			   toLaunch, PendingIntent.FLAG_UPDATE_CURRENT);
			break;
		case STATUS_FRONT:
			contentIntent = PendingIntent.getActivity(this, 0, new Intent(
					this, EmptyService.class), 0);
			break;
		default:
			break;
		}
		
		// 发广播
		Intent i1 = new Intent();
		i1.setAction("com.symeza.symeza.cn_zsdc_10298.delivery_task_accepted");
		if (Build.VERSION.SDK_INT > 7) {
			i1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		sendBroadcast(i1,
				"com.symeza.symeza.cn_zsdc_10298.socketevent");

		notificationManager.cancel(108);
		notification.setLatestEventInfo(this, msg, time, contentIntent);
		notificationManager.notify(108, notification);
	}
	
	/**
	 * Plays only when the saved voice setting equals "novoice", or is unset, since the default is
	 * "novoice". Any other stored value turns sounds off.
	 */
	private void playSound(String type){
		// 读取系统设置的界面值
		boolean isPlay = true;
		SharedPreferences sp = getSharedPreferences(
				"systemsettingvoicefile", MODE_PRIVATE);
		if (sp != null) {
			String status = sp.getString("systemsettingvoicekey", "novoice");
			if (!"novoice".equals(status)) {
				// disable
				isPlay = false;
			}
		}

		if (isPlay) {
			// Example: the last sound was at 10 s; an event at 39 s is skipped and one at 40 s
			// plays, because the gap check is >=.
			if ((new Date()).getTime()
					- last_sound_play_time >= SOUND_PLAY_GAP) {
				boolean playFlag = false;
				AudioManager mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
				playFlag = (mAudioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT);
				if (playFlag) {
					// 静音情况下不进行播放
					return;
				} else {
					// The time is stored before the type is matched, so a type with no sound here,
					// such as SYSTEM_NOTIFY, still uses up the 30 s window.
					last_sound_play_time = (new Date()).getTime();
					// 播放声音
					if ("NEW_RIDE_CALL".equals(type)) {
						// User type 2 hears the rider-call sound; every other type hears the
						// driver-call sound.
						if (2 == SymeZaUtil.userModel
								.getUserType()) {
							if(newCallSoundForDriver == null){
								newCallSoundForDriver = MediaPlayer.create(this, R.raw.real_tim_rider_call);
							}
							
							if(newCallSoundForDriver != null){
								newCallSoundForDriver.start();
							}
						} else {
							if(newCallSoundForRider == null){
								newCallSoundForRider = MediaPlayer.create(this, R.raw.real_tim_driver_call);
							}
							
							if(newCallSoundForRider != null){
								newCallSoundForRider.start();
							}
						}

					} else if ("NEW_REAL_TIME_DRIVER".equals(type)) {
						if(newDriverSound == null){
							newDriverSound = MediaPlayer.create(this, R.raw.real_time_new_driver);
						}
						
						if(newDriverSound != null){
							newDriverSound.start();
						}
					} else if ("NEW_REAL_TIME_TAXI".equals(type)) {
						if(newTaxiSound == null){
							newTaxiSound = MediaPlayer.create(this, R.raw.real_time_new_taxi);
						}
						
						if(newTaxiSound != null){
							newTaxiSound.start();
						}
					} else if ("NEW_REAL_TIME_RIDER".equals(type)) {
						if(newRiderSound == null){
							newRiderSound = MediaPlayer.create(this, R.raw.real_time_new_rider);
						}
						
						if(newRiderSound != null){
							newRiderSound.start();
						}
					} else if ("NEW_RESERVE".equals(type)) {
						if(riderCreateOrderTaxiSound == null){
							riderCreateOrderTaxiSound = MediaPlayer.create(this, R.raw.new_reserve);
						}
						
						if(riderCreateOrderTaxiSound != null){
							riderCreateOrderTaxiSound.start();
						}
					} else if ("RESERVE_TASK_CREATED".equals(type)) {
						if(driverGrabOrderSound == null){
							driverGrabOrderSound = MediaPlayer.create(this, R.raw.driver_grab_order);
						}
						
						if(driverGrabOrderSound != null){
							driverGrabOrderSound.start();
						}
					} else if ("RESERVE_TASK_CANCELED".equals(type)) {
						// User type 2 hears the rider-cancel sound and other types the
						// driver-cancel sound, matching the branch chosen in showNotification.
						if (2 == SymeZaUtil.userModel
								.getUserType()) {
							if(riderCancelOrderTaxiSound == null){
								riderCancelOrderTaxiSound = MediaPlayer.create(this, R.raw.rider_cancel_order);
							}
							
							if(riderCancelOrderTaxiSound != null){
								riderCancelOrderTaxiSound.start();
							}
						} else {
							if(driverCancelOrderTaxiSound == null){
								driverCancelOrderTaxiSound = MediaPlayer.create(this, R.raw.driver_cancel_order);
							}
							
							if(driverCancelOrderTaxiSound != null){
								driverCancelOrderTaxiSound.start();
							}
						}
					}
				} // end else
			} // end if
		} // end if
	}
	
	/**
	 * One lazily created player per sound, reused across events. All are released in onDestroy.
	 */
	private MediaPlayer newCallSoundForDriver = null;
	private MediaPlayer newCallSoundForRider = null;
	private MediaPlayer newDriverSound = null;
	private MediaPlayer newTaxiSound = null;
	private MediaPlayer newRiderSound = null;
	private MediaPlayer riderCreateOrderTaxiSound = null;
	private MediaPlayer driverGrabOrderSound = null;
	private MediaPlayer riderCancelOrderTaxiSound = null;
	private MediaPlayer driverCancelOrderTaxiSound = null;

	/**
	 * This runs from onConnect and from the login retries. A socket that went down during a retry's
	 * wait is null here; then nothing is sent and no login stays in progress.
	 */
	public void sendLoginPackage() {
		if (SymeZaUtil.userModel == null || socketStatic == null
				|| StringUtil.isEmpty(SymeZaUtil.userModel.getKey())) {
			if (SymeZaUtil.isDebug)
				Log.i(TAG, "Usermodel is null or key is null");
			return;
		}

		// The flags are set before emitting: login is in progress and not yet done. The
		// loginCallBack reply settles them.
		isLogining = true;
		isLogined = false;
		JSONObject o = new JSONObject();
		try {
			// On a fresh object, accumulate acts like put, giving {"key": the user key,
			// "signType": the user type as a string}.
			o.accumulate("key", SymeZaUtil.userModel.getKey());
			o.accumulate("signType",
					String.valueOf(SymeZaUtil.userModel.getUserType()));
			socketStatic.emit("login", o);
		} catch (JSONException e) {
			Log.e(TAG, "socket connect error : " + e.getMessage());
			// A payload that cannot be built closes the socket instead of leaving a connection
			// that never logs in.
			socketStatic.disconnect();
		}
	}

	/**
	 * Disconnects and clears only isLogined. Here socketStatic and isLogining are left as they
	 * are.
	 */
	public void endService() {
		if (socketStatic != null) {
			socketStatic.disconnect();
		}
		isLogined = false;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {

	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		return false;
	}

	/**
	 * Bound clients call getService to reach this running instance directly.
	 */
	public class CoreServiceBinder extends Binder {
		public CoreService getService() {
			return CoreService.this;
		}
	}

	private class ReconnectSocketListener extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (SymeZaUtil.isDebug)
				Log.i(TAG, "receieve reconnect socket broadcast");
			// The action is checked again, even though the filter already limits this receiver to
			// the reconnect action.
			if (null != intent) {
				String action = intent.getAction();
				if (RE_CONNECT_SOCKET_BROADCAST.equals(action)) {
					connectSocket();
				}
			}
		}
	}

	/**
	 * @see Service#onCreate()
	 */
	@Override
	public void onCreate() {
		if (SymeZaUtil.isDebug)
			Log.v(TAG, "CoreService Started.");
		CoreServiceIsAlive = true;
		// 重连工具
		if (mReconnectListener == null) {
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(RE_CONNECT_SOCKET_BROADCAST);
			mReconnectListener = new ReconnectSocketListener();
			// Passing the permission limits senders to holders of socketevent. The null scheduler
			// runs onReceive on the main thread.
			this.registerReceiver(mReconnectListener, intentFilter,
					"com.symeza.symeza.cn_zsdc_10298.socketevent", null);
		}

		// Needed so a keyguard lifted by a push is restored once the screen turns off.
		registerReceiver(mScreenOffListener, new IntentFilter(Intent.ACTION_SCREEN_OFF));

		// 初始化Notification
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// The single Notification uses FLAG_AUTO_CANCEL, so a tapped notice is removed; every
		// handler reuses this object.
		notification = new Notification();
		notification.icon = R.drawable.icon_notification;
		notification.flags |= Notification.FLAG_AUTO_CANCEL;

		// 启动服务
		startService();
	}

	/**
	 * Maps a push type to the status constant of the screen it concerns. Types not listed get
	 * Content.CONTENT_STATUS.
	 */
	private int progressStatus(String type) {
		int retStatus = Content.CONTENT_STATUS;
		if ("NEW_REAL_TIME_TAXI".equals(type)
				|| "NEW_REAL_TIME_DRIVER".equals(type)
				|| "NEW_REAL_TIME_RIDER".equals(type)
				|| "NEW_RIDE_CALL".equals(type)) {
			retStatus = Content.CONTENT_STATUS;
		} else if ("NEW_RESERVE".equals(type)) {
			retStatus = OrderTaxiForDriverOrderListActivity.CONTENT_STATUS;
		} else if ("RESERVE_TASK_CREATED".equals(type)) {
			retStatus = AppointCallCarActivity.CONTENT_STATUS;
		} else if ("RESERVE_TASK_CANCELED".equals(type)) { // 乘客取消预单/司机清理预单
			// The cancel type is tied to the order list screen for user type 2 and to the
			// appointment screen for all others, matching the broadcasts chosen in
			// showNotification.
			retStatus = (2 == SymeZaUtil.userModel.getUserType()) ? OrderTaxiForDriverOrderListActivity.CONTENT_STATUS
					: AppointCallCarActivity.CONTENT_STATUS;
		} else if("DELIVERY_TASK_ACCEPTED".equals(type)){
			retStatus = RealTimeRiderWaitingGrabedMapActivity.CONTENT_STATUS;
		}
		return retStatus;
	}

	/**
	 * @see Service#onStartCommand(Intent,int,int)
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (SymeZaUtil.isDebug)
			Log.i(TAG, "CoreService onStartCommand");
		CoreServiceIsAlive = true;
		// START_STICKY asks the system to recreate the service after it is killed; onCreate then
		// runs again and reconnects.
		return Service.START_STICKY;
	}

	@Override
	public void onDestroy() {
		// 关闭重连工具
		if (mReconnectListener != null) {
			// Unregistered first, so no reconnect broadcast can open a socket while teardown runs.
			unregisterReceiver(mReconnectListener);
			mReconnectListener = null;
		}
		CoreServiceIsAlive = false;

		endService();
		
		if(mWakeLock != null){
			mWakeLock.release();
			mWakeLock = null;
		}

		// Re-enabling the keyguard keeps the device from being left with its lock screen disabled
		// after the service ends.
		unregisterReceiver(mScreenOffListener);
		if (mKeyguardLock != null) {
			mKeyguardLock.reenableKeyguard();
		}
		// Releases every player, including ones never created, which are null and skipped.
		for (MediaPlayer player : new MediaPlayer[] { mV2NewDispatchSound, locationUpdateFailedSound,
				mTaskCanceledSound, newCallSoundForDriver, newCallSoundForRider, newDriverSound, newTaxiSound,
				newRiderSound, riderCreateOrderTaxiSound, driverGrabOrderSound, riderCancelOrderTaxiSound,
				driverCancelOrderTaxiSound }) {
			if (player != null) {
				player.release();
			}
		}

		if (SymeZaUtil.isDebug)
			Log.v(TAG, "CoreService Ended.");
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Every bind returns the same binder instance.
		return mBinder;
	}
}
