/*
 * Signs a taxi driver in automatically when the taxi pre-auto-login broadcast arrives, then runs a
 * timed location-reporting loop. LoginTask posts the stored credentials to a pre-login endpoint
 * and parses the XML reply. Its onPostExecute then starts UserTypeLoginTask, which signs in and
 * fills the static SymeZaUtil.userModel. After that it saves the session, starts the GPS and
 * socket services, and schedules the 30-second loop. On each tick the loop sends the position over
 * the socket or hands it to UpdateLocationTaskForTaxi. State is shared through static fields in
 * TaxiAutoworkService, StaticUtil, SocketEvent and SymeZaUtil, and through this receiver's flags,
 * which its public setters expose.
 */
package com.symeza.symeza.cn_zsdc_10298.taxtautowork;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.util.Log;
import android.util.Xml;

import com.symeza.symeza.cn_zsdc_10298.DateUtil;
import com.symeza.symeza.cn_zsdc_10298.SymeZaUtil;
import com.symeza.symeza.cn_zsdc_10298.R;
import com.symeza.symeza.cn_zsdc_10298.StringUtil;
import com.symeza.symeza.cn_zsdc_10298.base.EmptyService;
import com.symeza.symeza.cn_zsdc_10298.base.GPSService;
import com.symeza.symeza.cn_zsdc_10298.dao.SymeZaDaoHelper;
import com.symeza.symeza.cn_zsdc_10298.user.UserModel;
import com.symeza.symeza.cn_zsdc_10298.util.StaticUtil;
import com.symeza.symeza.cn_zsdc_10298.websocket.CoreService;
import com.symeza.symeza.cn_zsdc_10298.websocket.SocketEvent;

import java.io.ByteArrayInputStream;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

/**
 * Each instance keeps the context it was handed plus its own timer, notification and loop flags;
 * the user data lives in the static SymeZaUtil.userModel, so it outlasts any one receiver.
 */
public class TaxiAutoWorkAutoLoginReceiever extends BroadcastReceiver {

	private static final String TAG = TaxiAutoWorkAutoLoginReceiever.class
			.getSimpleName();
	private Context receiverContext;
	/**
	 * Filled from the key element of the pre-login reply; the sign-in and loop checks read the key
	 * from SymeZaUtil.userModel instead.
	 */
	private String key;
	/**
	 * Copy of the needToDo element from the sign-in reply, also stored in the user model.
	 */
	private String needToDo;
	/**
	 * True while a location task started by the loop is outstanding; the loop starts no new task
	 * while it is set and resets it itself only when the loop restarts, so otherwise it must be
	 * cleared through setUpdateLocation.
	 */
	private boolean isUpdateLocation = false;

	/**
	 * Formats month-day hour:minute:second text for the notification ticker and body.
	 */
	private static SimpleDateFormat dateformat = new SimpleDateFormat(
			"MM-dd HH:mm:ss");

	// Update location timer for taxi driver
	private Timer updateLocationTimerForTaxi;
	// notification
	private NotificationManager notificationManager;
	/**
	 * Fixed id, so each notify call replaces the previous notification instead of adding another.
	 */
	private static final int ID_NOTIFICATION = 1;
	/**
	 * Created in onReceive and reused; updateLastTimeNotify changes its text and time and reposts
	 * it.
	 */
	private Notification notification;

	private MediaPlayer locationUpdatedSound = null;
	private MediaPlayer locationUpdateFailedSound = null;

	/**
	 * Becomes true after this receiver's first location task, so the first request is sent with
	 * "n" and later ones with "y".
	 */
	private boolean shouldPersistent = false;
	/**
	 * Records the argument of the latest location task: true when it was sent with "y".
	 */
	private boolean persistentRequest = false;

	/**
	 * Only the taxi pre-auto-login action is handled; a null intent or any other action does
	 * nothing.
	 */
	public void onReceive(Context context, Intent intent) {
		if (intent != null) {
			String action = intent.getAction();
			if ("com.symeza.symeza.cn_zsdc_10298.taxipreautologin.action"
					.equals(action)) {
				// The static flags in TaxiAutoworkService mark a login phase already in flight, so
				// a repeated broadcast during either phase starts nothing.
				if (TaxiAutoworkService.isPreAutoLogin
						|| TaxiAutoworkService.isRealAutoLogin) {
					return;
				}
				if (SymeZaUtil.isDebug) {
					Log.e(TAG, "receieve taxi login");
				}

				Log.e(TAG, "receieve taxi login");
				// Stored first because both async tasks and the timer use this context for
				// preferences, the database and services.
				this.receiverContext = context;
				this.sendPreLoginRequest();

				// Notification objects used later by updateLastTimeNotify; FLAG_AUTO_CANCEL
				// removes the notification when the user taps it.
				notificationManager = (NotificationManager) context
						.getSystemService(Context.NOTIFICATION_SERVICE);
				notification = new Notification();
				notification.icon = R.drawable.icon;
				notification.flags |= Notification.FLAG_AUTO_CANCEL;
			}
		}
	}

	/**
	 * Starts the first phase on a background thread; the chain continues from
	 * LoginTask.onPostExecute.
	 */
	private void sendPreLoginRequest() {
		LoginTask loginTask = new LoginTask();
		loginTask.execute("");
	}

	/**
	 * Second phase, reached only after a successful pre-login; the isRealAutoLogin check keeps it
	 * from starting while a real auto-login is marked as running.
	 */
	private void sendRealLoginRequest() {
		if (TaxiAutoworkService.isRealAutoLogin) {
			return;
		}
		UserTypeLoginTask userTypeLoginTask = new UserTypeLoginTask();
		userTypeLoginTask.execute(Integer.valueOf(1));
	}

	/**
	 * Restarts the socket service through bindCoreService.
	 */
	private void bindSocket() {
		this.bindCoreService();
	}

	/**
	 * Records in autologin_shared_pre that auto-login is on, with the given user type and a fixed
	 * sub user type of 1; commit writes synchronously, and a failure is only logged so the sign-in
	 * flow goes on.
	 */
	private void saveAutoLogin(int userType) {
		SharedPreferences autoLoginShared = this.receiverContext
				.getSharedPreferences("autologin_shared_pre",
						Context.MODE_PRIVATE);
		try {
			SharedPreferences.Editor autoLoginEditor = autoLoginShared.edit();
			autoLoginEditor.putString("isAutologin", "y");
			autoLoginEditor.putString("usertype", String.valueOf(userType));
			autoLoginEditor.putString("subusertype",
					String.valueOf(1));
			autoLoginEditor.commit();
		} catch (Exception e) {
			Log.e(TAG, "save autologin shared preferences error : ", e);
		}
	}

	/**
	 * Stops CoreService before starting it, so a running instance is stopped first and then
	 * started afresh.
	 */
	private void bindCoreService() {
		this.unBindSocket();
		Intent intent = new Intent(this.receiverContext, CoreService.class);
		this.receiverContext.startService(intent);
	}

	/**
	 * Also called by the loop once the work period has ended.
	 */
	private void unBindSocket() {
		Intent intent = new Intent(this.receiverContext, CoreService.class);
		this.receiverContext.stopService(intent);
	}

	// asy for login
	private class LoginTask extends AsyncTask<String, Integer, String> {

		/**
		 * Marks the pre-login as running, then posts the encrypted email and password to
		 * preSignInNew.do with a 30-second connect timeout; a non-200 status or any exception
		 * leaves the result empty, and the finally block shuts the client's connections down in
		 * every case.
		 */
		@Override
		protected String doInBackground(String... params) {
			TaxiAutoworkService.isPreAutoLogin = true;
			String result = "";
			String email = TaxiAutoWorkStaticValue.userEmail;
			String password = TaxiAutoWorkStaticValue.userPassword;
			String emailEncoded = SymeZaUtil.encrypt(email);
			String passwordEncoded = SymeZaUtil.encrypt(password);
			HttpPost httpRequest = new HttpPost(SymeZaUtil.appUrl
					+ "/preSignInNew.do" + "?");
			List<NameValuePair> params2 = new ArrayList<NameValuePair>();
			params2.add(new BasicNameValuePair("userName", emailEncoded));
			params2.add(new BasicNameValuePair("password", passwordEncoded));
			params2.add(new BasicNameValuePair("appKey",
					"YOUR_APP_KEY"));

			HttpClient httpClient = null;
			try {
				httpRequest.setEntity(new UrlEncodedFormEntity(params2,
						"UTF-8"));
				HttpParams httpParameters = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(httpParameters, 30000);
				httpClient = new DefaultHttpClient(httpParameters);
				HttpResponse httpResponse = httpClient.execute(httpRequest);
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					result = EntityUtils.toString(httpResponse.getEntity());
				}
			} catch (Exception e) {
				Log.e(TAG, "Login fail : ", e);
			} finally {
				if (httpClient != null) {
					httpClient.getConnectionManager().shutdown();
				}
			}

			return result;
		}

		/**
		 * Clears the running flag whatever the outcome; only a reply that passes checkLoginResult
		 * saves the credentials to the database and moves on to the real sign-in, otherwise the
		 * chain stops here.
		 */
		@Override
		protected void onPostExecute(String result) {
			TaxiAutoworkService.isPreAutoLogin = false;

			if (SymeZaUtil.isDebug) {
				Log.e(TAG, "taxi login result : " + result);
			}
			Log.e(TAG, "taxi login returned");

			if (this.checkLoginResult(result)) {
				SymeZaDaoHelper symeZaDaoHelper = new SymeZaDaoHelper(
						receiverContext);
				if (symeZaDaoHelper != null) {
					symeZaDaoHelper.saveUserInfo(
							TaxiAutoWorkStaticValue.userEmail,
							TaxiAutoWorkStaticValue.userPassword);
					if (SymeZaUtil.isDebug) {
						Log.e(TAG, "db save");
					}
					symeZaDaoHelper.close();
				}

				sendRealLoginRequest();
			}
		}

		/**
		 * Parses the pre-login XML: the first start tag is the root and must be User, which
		 * creates a fresh user model holding the stored email; any other root stops the loop with
		 * false. Example:
		 * <User><versionNumber>1.0</versionNumber><readAgreement>1</readAgreement></User> gives
		 * true, while versionNumber 2.0 or readAgreement 0 gives false.
		 */
		private boolean checkLoginResult(String result) {
			boolean resultB = false;
			boolean hasERROR = false;
			// An empty reply, from a failed or non-200 request, counts as a failed login without
			// parsing.
			if (StringUtil.isEmpty(result)) {
				return resultB;
			}

			try {
				XmlPullParser xpp = Xml.newPullParser();
				xpp.setInput(new ByteArrayInputStream(result.getBytes()),
						"UTF-8");
				int eventType = xpp.getEventType();
				boolean isStart = false;
				boolean isAgreeProtocol = true;
				while (eventType != XmlPullParser.END_DOCUMENT && !hasERROR) {
					switch (eventType) {
					case XmlPullParser.START_TAG:
						// The child checks are separate ifs because nextText leaves the parser on
						// the element's own end tag, whose name matches only the same check, so at
						// most one branch acts per element.
						if (isStart) {
							if ("versionNumber".equals(xpp.getName())) {
								String versionNumber = xpp.nextText();
								// Any version other than exactly 1.0 ends parsing with failure.
								if (!"1.0".equals(versionNumber)) {
									hasERROR = true;
									resultB = false;
								}
							}
							if ("userID".equals(xpp.getName())) {
								SymeZaUtil.userModel.setUserId(xpp.nextText());
							}
							if ("vehicleType".equals(xpp.getName())) {
								String vehicleType = xpp.nextText();
								if (!StringUtil.isEmpty(vehicleType)) {
									SymeZaUtil.userModel
											.setVehicleType(vehicleType);
								}
							}
							if ("readAgreement".equals(xpp.getName())) {
								String readAgreeString = xpp.nextText();
								// A value other than 1 does not stop parsing but turns the result
								// false once the loop ends; a reply without readAgreement leaves
								// the result unaffected.
								if (!"1".equals(readAgreeString)) {
									isAgreeProtocol = false;
								}
							}
							if ("key".equals(xpp.getName())) {
								// Stored on the receiver, not in the user model.
								key = xpp.nextText();
							}
							if ("verified".equals(xpp.getName())) {
								SymeZaUtil.userModel.setVerified(xpp
										.nextText());
							}
						} else {
							isStart = true;
							if ("User".equals(xpp.getName())) {
								resultB = true;
								SymeZaUtil.userModel = new UserModel();
								SymeZaUtil.userModel.setEmail(TaxiAutoWorkStaticValue.userEmail);
							} else if ("Messages".equals(xpp.getName())) {
								hasERROR = true;
							} else {
								hasERROR = true;
							}
						}
						break;

					default:
						break;
					}
					eventType = xpp.next();
				}
				if (!isAgreeProtocol) {
					resultB = false;
				}
			} catch (Exception e) {
				Log.e(TAG, "Parse xml fail : ", e);
			}
			return resultB;
		}
	}

	// asy for selecting user type
	private class UserTypeLoginTask extends AsyncTask<Integer, Integer, String> {

		/**
		 * Posts the real sign-in form to signIn.do: encrypted credentials, zh_CN language, the GMT
		 * timezone, client OS and versions, logonType 0, signType 2 and module 1, with a 40-second
		 * connect timeout; a non-200 status or an exception leaves the result empty.
		 */
		@Override
		protected String doInBackground(Integer... params) {
			String result = "";
			HttpPost httpRequest = new HttpPost(SymeZaUtil.appUrl
					+ "/signIn.do");
			List<NameValuePair> params2 = new ArrayList<NameValuePair>();
			params2.add(new BasicNameValuePair("userName", SymeZaUtil
					.encrypt(TaxiAutoWorkStaticValue.userEmail)));
			params2.add(new BasicNameValuePair("password", SymeZaUtil
					.encrypt(TaxiAutoWorkStaticValue.userPassword)));
			params2.add(new BasicNameValuePair("language", "zh_CN"));
			params2.add(new BasicNameValuePair("timezone", DateUtil
					.getTimezoneWithGMT()));
			params2.add(new BasicNameValuePair("clientOs", "android"));
			params2.add(new BasicNameValuePair("clientVersion", SymeZaUtil
					.getClientAppVersion()));
			params2.add(new BasicNameValuePair("clientOsVersion", SymeZaUtil
					.getAndroidOsVersion()));
			params2.add(new BasicNameValuePair("logonType", "0"));
			params2.add(new BasicNameValuePair("signType", String
					.valueOf(2)));
			params2.add(new BasicNameValuePair("module", String
					.valueOf(1)));
			HttpClient httpClient = null;

			try {
				httpRequest.setEntity(new UrlEncodedFormEntity(params2,
						"UTF-8"));

				HttpParams httpParameters = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(httpParameters, 40000);
				httpClient = new DefaultHttpClient(httpParameters);
				HttpResponse httpResponse = httpClient.execute(httpRequest);
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					result = EntityUtils.toString(httpResponse.getEntity());
				}
			} catch (Exception e) {
				Log.e(TAG, "select usertype login fail : ", e);
			} finally {
				if (httpClient != null) {
					httpClient.getConnectionManager().shutdown();
				}
			}

			return result;
		}

		/**
		 * Stops on an empty reply or one containing the incorrect-login marker; otherwise a reply
		 * that parses is saved, and services and the loop start only if the parsed model carries a
		 * key.
		 */
		@Override
		protected void onPostExecute(String result) {
			if (SymeZaUtil.isDebug) {
				Log.e(TAG, "Select sub user result : " + result);
			}
			if (StringUtil.isEmpty(result)
					|| result.indexOf("website.login.signIn.incorrect.unkonwn") > 0) {
				return;
			}

			if (checkSelectSubUsertypeResultForAutoLogin(result)) {
				SymeZaDaoHelper symeZaDaoHelper = new SymeZaDaoHelper(
						receiverContext);
				String defaultDistMeasure = "";
				String defaultCurrency = "";
				if (symeZaDaoHelper != null) {
					// save to database
					if (SymeZaUtil.isDebug) {
						Log.e(TAG, "db save, sub user type");
					}
					// Persists id, encoded email, key and both types; saveAutoLogin then records
					// user type 2, the same value sent as signType.
					symeZaDaoHelper.saveLoginStatusWithUserId(
							SymeZaUtil.userModel.getUserId(),
							SymeZaUtil.userModel.getEmailEncoded(),
							SymeZaUtil.userModel.getKey(),
							String.valueOf(SymeZaUtil.userModel.getUserType()),
							String.valueOf(SymeZaUtil.userModel.getSubUserType()));
					saveAutoLogin(2);

					Map<String, String> userSettings = symeZaDaoHelper
							.getUserSetting();
					// Stored settings fill the model's defaults: an empty distance measure becomes
					// 1 and an empty currency 0; a stored value that is not a whole number makes
					// Integer.valueOf throw NumberFormatException.
					defaultDistMeasure = userSettings.get("distMeasure");
					defaultCurrency = userSettings.get("currency");
					if (StringUtil.isEmpty(defaultDistMeasure)) {
						SymeZaUtil.userModel.setDefaultDistMeasure(1);
					} else {
						SymeZaUtil.userModel.setDefaultDistMeasure(Integer
								.valueOf(defaultDistMeasure));
					}
					if (StringUtil.isEmpty(defaultCurrency)) {
						SymeZaUtil.userModel.setDefaultCurrency(0);
					} else {
						SymeZaUtil.userModel.setDefaultCurrency(Integer
								.valueOf(defaultCurrency));
					}

					symeZaDaoHelper.close();
				}

				// The key comes from the sign-in reply; without it no service or loop starts. The
				// defaults are set again here, with 0 for an empty distance measure.
				if (SymeZaUtil.userModel != null
						&& !StringUtil.isEmpty(SymeZaUtil.userModel.getKey())) {
						if (StringUtil.isEmpty(defaultDistMeasure)) {
							SymeZaUtil.userModel.setDefaultDistMeasure(0);
						} else {
							SymeZaUtil.userModel
									.setDefaultDistMeasure(Integer
											.valueOf(defaultDistMeasure));
						}
						if (StringUtil.isEmpty(defaultCurrency)) {
							SymeZaUtil.userModel.setDefaultCurrency(0);
						} else {
							SymeZaUtil.userModel.setDefaultCurrency(Integer.valueOf(defaultCurrency));
						}		

					// Order: GPS service, restarted socket service, contacts flag, then the
					// 30-second loop, whose first tick runs without delay.
					Intent intent = new Intent(receiverContext, GPSService.class);
					receiverContext.startService(intent);
					bindSocket();
					openSynContacts();
					startUpdateLocation();

				}

			}

		}

	}

	/**
	 * Writes is_agree "y" into syn_contacts_file through the application context; failures are
	 * only logged, and the null checks return early without writing.
	 */
	private void openSynContacts() {
		try {
			SharedPreferences synContactsShared = this.receiverContext
					.getApplicationContext().getSharedPreferences(
							"syn_contacts_file",
							Context.MODE_PRIVATE);
			if (synContactsShared == null) {
				return;
			}
			SharedPreferences.Editor synContactsEditor = null;
			try {
				synContactsEditor = synContactsShared.edit();
				if (synContactsEditor == null) {
					return;
				}
				synContactsEditor.putString(
						"is_agree",
						"y");
				synContactsEditor.commit();
			} catch (Exception ex) {
				Log.e(TAG, ex.getMessage());
			}

		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}

	}
	
	/**
	 * Cancels any timer this receiver already holds before creating a new one, so restarting
	 * through here never leaves the old loop running.
	 */
	private void startUpdateLocation() {
		stopUpdateLocationForTaxi();
		startUpdateLocationForTaxi();
	}
	
	/**
	 * Runs the tick on a non-daemon timer thread, first with no delay and then 30 seconds after
	 * each previous run, since Timer.schedule uses fixed delay; isUpdateLocation is cleared first
	 * so the new loop can start a task on its first tick.
	 */
	public void startUpdateLocationForTaxi() {
		updateLocationTimerForTaxi = new Timer(false);
		isUpdateLocation = false;
		updateLocationTimerForTaxi.schedule(new TimerTask() {
			@Override
			public void run() {
				// Stamped on every tick, including those that return early below.
				StaticUtil.lastTimeOfAutoworkUpdateLocationLoopExecute = new Date()
						.getTime();

				PowerManager powerManager = (PowerManager) receiverContext
						.getSystemService(Context.POWER_SERVICE);
				// The timeout lets the partial wake lock release itself after 60 seconds even
				// though no release call is made.
				WakeLock wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "TAXI DRIVER");
				wakeLock.acquire(60000); // released after 60 seconds

				// Without a signed-in user or key, the loop and GPS service stop; cancelling the
				// timer inside its own task lets this run finish but schedules no more.
				if (SymeZaUtil.userModel == null
						|| StringUtil.isEmpty(SymeZaUtil.userModel.getKey())) {
					stopUpdateLocationForTaxi();
					Intent stopIntent = new Intent(receiverContext,
							GPSService.class);
					receiverContext.stopService(stopIntent);
					return;
				}
				// Only user type 2 keeps reporting.
				if (SymeZaUtil.userModel.getUserType() != 2) {
					stopUpdateLocationForTaxi();
					Intent stopIntent = new Intent(receiverContext,
							GPSService.class);
					receiverContext.stopService(stopIntent);
					return;
				}

				// If the other update loop stamped lastTimeOfUpdateLocationLoopExecute less than
				// 120 seconds ago, this tick sends nothing. Example: stamp at t, a tick at t+90 s
				// skips, a tick at t+150 s goes on.
				if (new Date().getTime()
						- StaticUtil.lastTimeOfUpdateLocationLoopExecute < 120000L) {
					if (SymeZaUtil.isDebug) {
						Log.e(TAG,
								"stop taxi update location, has app update front");
					}
					return;
				}

				// A missing or past endTime ends the work period: timer, GPS service and socket
				// service are all stopped.
				if (TaxiAutoWorkStaticValue.endTime == null
						|| TaxiAutoWorkStaticValue.endTime.before(new Date())) {
					if (SymeZaUtil.isDebug) {
						Log.e(TAG, "stop taxi update location");
					}

					stopUpdateLocationForTaxi();
					Intent stopIntent = new Intent(receiverContext,
							GPSService.class);
					receiverContext.stopService(stopIntent);

					unBindSocket();
					return;
				}

				// A task from an earlier tick is still outstanding.
				if (isUpdateLocation) {
					return;
				}

				if (SymeZaUtil.userModel != null) {
					// Both coordinates at 0 means no position yet, so nothing is sent.
					if ((SymeZaUtil.userModel.getMyLatitude() == 0)
							&& (SymeZaUtil.userModel.getMyLongitude() == 0)) {
						return;
					} else if (SymeZaUtil.userModel.getMyLatitude() == SymeZaUtil.userModel
							.getMyOldLatitude()
							&& SymeZaUtil.userModel.getMyLongitude() == SymeZaUtil.userModel
									.getMyOldLongitude()) {
						// An unchanged position is skipped and the old latitude set to 0; unless
						// the old values change meanwhile, the next tick at the same position no
						// longer matches and is sent, so a stationary position goes out at most
						// every other tick.
						SymeZaUtil.userModel.setMyOldLatitude(0);
						return;
					}
				} else {
					return;
				}

				SymeZaUtil.last_in_app_time = new Date().getTime();

				if (SymeZaUtil.isDebug) {
					Log.e(TAG, "taxi update location");
				}
				// update by socket

				if (CoreService.CoreServiceIsAlive) {

					if (CoreService.isLogined) {
						if (SymeZaUtil.isDebug) {
							Log.i(TAG, "socket auto taxi update location");
						}

						JSONObject jsonObj = new JSONObject();
						try {
							// The sequence stays in a fixed band: at 1900 or above it resets to
							// 1000 and is then incremented, so after a wrap values run from 1001
							// to 1900.
							if (SocketEvent.updatelocationtaxi_seq >= 1900) {
								SocketEvent.updatelocationtaxi_seq = 1000;
							}
							SocketEvent.updatelocationtaxi_seq++;

							jsonObj.accumulate("seq",
									String.valueOf(SocketEvent.updatelocationtaxi_seq));

							// Locale.US keeps a dot as the decimal separator; %f gives six
							// decimals, e.g. latitude 31.2 and longitude 121.5 become
							// "31.200000,121.500000".
							jsonObj.accumulate(
									"latlng",
									String.format(Locale.US,
											"%f,%f",
											SymeZaUtil.userModel
													.getMyLatitude(),
											SymeZaUtil.userModel
													.getMyLongitude()));
							// Every tenth sequence number asks for a database write: 1010, 1020
							// and so on send toDB 1, the rest 0.
							if (SocketEvent.updatelocationtaxi_seq
									% 10 == 0) {
								jsonObj.accumulate("toDB", "1");
							} else {
								jsonObj.accumulate("toDB", "0");
							}

							CoreService.sendMessageStatic("UULT", jsonObj);
							return;
						} catch (JSONException e) {
							Log.e(TAG, "socket update location error : "
									+ e.getMessage());
							return;
						}
					} else if (!CoreService.isLogining) {
						// Socket alive but neither logged in nor logging in: a reconnect broadcast
						// goes out, limited to receivers holding the socketevent permission, and
						// the tick falls through to the HTTP task.
						if (SymeZaUtil.isDebug) {
							Log.e(TAG, "send reconnect socket broadcase");
						}

						Intent intent = new Intent();
						intent.setAction("com.symeza.symeza.cn_zsdc_10298.reconnectsocket");
						receiverContext.sendBroadcast(intent,
								"com.symeza.symeza.cn_zsdc_10298.socketevent");

					}

				} else {
					// No socket service: start it, and still fall through to the HTTP task.
					if (SymeZaUtil.isDebug) {
						Log.e(TAG, "start coreservice");
					}

					Intent intent = new Intent(
							receiverContext.getApplicationContext(),
							CoreService.class);
					receiverContext.startService(intent);
				}
				// Set before the task starts so later ticks wait until it is cleared.
				isUpdateLocation = true;

				UpdateLocationTaskForTaxi task = new UpdateLocationTaskForTaxi();
				// The task is given this receiver, which gives it access to the public flag
				// setters and the notification and alert methods.
				task.setReceiever(TaxiAutoWorkAutoLoginReceiever.this);
				// The first request of this receiver is marked "n" and later ones "y";
				// persistentRequest records which was sent.
				if (shouldPersistent) {
					persistentRequest = true;
					task.execute("y");
				} else {
					shouldPersistent = true;
					persistentRequest = false;
					task.execute("n");
				}
			}

		}, 0, 30 * 1000);
	}

	/**
	 * cancel stops further runs and purge drops cancelled tasks from the queue; the field is kept,
	 * so a later call cancels the same timer again, which Timer permits.
	 */
	public void stopUpdateLocationForTaxi() {
		if (updateLocationTimerForTaxi != null) {
			updateLocationTimerForTaxi.cancel();
			updateLocationTimerForTaxi.purge();
		}
	}
	
	/**
	 * Parses the sign-in reply into the shared user model and returns false only when the root is
	 * not User or parsing throws. An existing model is reused, so fields absent from the reply
	 * keep their earlier values, apart from clearV2Status and the emptied requirement ID at the
	 * root.
	 */
	private boolean checkSelectSubUsertypeResultForAutoLogin(String result) {
		boolean hasERROR = false;
		try {
			XmlPullParser xpp = Xml.newPullParser();
			xpp.setInput(new ByteArrayInputStream(result.getBytes()), "UTF-8");
			int eventType = xpp.getEventType();
			boolean isStart = false;
			while (eventType != XmlPullParser.END_DOCUMENT && !hasERROR) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					if (isStart) {
						// nextText leaves the parser on the element's end tag, so at most one
						// branch of this chain handles each element.
						if ("userID".equals(xpp.getName())) {
							SymeZaUtil.userModel.setUserId(xpp.nextText());
						} else if ("signType".equals(xpp.getName())) {
							// signType and module go through a default-locale NumberFormat into
							// user type and sub user type; an unparsable value throws, and the
							// whole reply then counts as failed.
							SymeZaUtil.userModel.setUserType(NumberFormat
									.getInstance().parse(xpp.nextText())
									.intValue());
						} else if ("module".equals(xpp.getName())) {
							SymeZaUtil.userModel.setSubUserType(NumberFormat
									.getInstance().parse(xpp.nextText())
									.intValue());
						} else if ("key".equals(xpp.getName())) {
							SymeZaUtil.userModel.setKey(xpp.nextText());
						} else if ("emailAddress".equals(xpp.getName())) {
							SymeZaUtil.userModel.setEmailEncoded(xpp
									.nextText());
						} else if ("isShowReserveTaxi".equals(xpp.getName())) {
							SymeZaUtil.userModel.setIsShowReserveTaxi(xpp
									.nextText());
						} else if ("isArrears".equals(xpp.getName())) {
							// Only the exact text false clears the arrears flag; anything else, an
							// empty value included, sets it.
							if ("false".equals(xpp.nextText())) {
								SymeZaUtil.userModel.setArrears(false);
							} else {
								SymeZaUtil.userModel.setArrears(true);
							}
						} else if ("isShowPayment".equals(xpp.getName())) {
							SymeZaUtil.userModel.setIsShowPayment(xpp
									.nextText());
						} else if ("totalDriverScore".equals(xpp.getName())) {
							SymeZaUtil.userModel.setTotalDriverScore(xpp
									.nextText());
						} else if ("totalRiderScore".equals(xpp.getName())) {
							SymeZaUtil.userModel.setTotalRiderScore(xpp
									.nextText());
						} else if ("ridesTaken".equals(xpp.getName())) {
							SymeZaUtil.userModel
									.setRidesTaken(xpp.nextText());
						} else if ("ridesGiven".equals(xpp.getName())) {
							SymeZaUtil.userModel
									.setRidesGiven(xpp.nextText());
						} else if ("cargoRidesTaken".equals(xpp.getName())) {
							SymeZaUtil.userModel.setCargoRidesTaken(xpp
									.nextText());
						} else if ("cargoRidesGiven".equals(xpp.getName())) {
							SymeZaUtil.userModel.setCargoRidesGiven(xpp
									.nextText());
						} else if ("callerYieldRate".equals(xpp.getName())) {
							SymeZaUtil.userModel.setCallerYieldRate(xpp
									.nextText());
						} else if ("cargoCallerYieldRate".equals(xpp.getName())) {
							SymeZaUtil.userModel.setCargoCallerYieldRate(xpp
									.nextText());
						} else if ("needToDo".equals(xpp.getName())) {
							String infoString = xpp.nextText();
							SymeZaUtil.userModel.setNeedToDo(infoString);
							needToDo = infoString;
						} else if ("taskID".equals(xpp.getName())) {
							// The one taskID element carries the V2 task ID too; the later
							// taskID branch below is never reached.
							String taskID = xpp.nextText();
							SymeZaUtil.userModel.setTaskID(taskID);
							SymeZaUtil.userModel.setV2TaskID(taskID);
						} else if ("firstName".equals(xpp.getName())) {
							SymeZaUtil.userModel.setFirstName(xpp.nextText());
						} else if ("lastName".equals(xpp.getName())) {
							SymeZaUtil.userModel.setLastName(xpp.nextText());
						} else if ("photo".equals(xpp.getName())) {
							SymeZaUtil.userModel.setPhoto(xpp.nextText());
						} else if ("gender".equals(xpp.getName())) {
							SymeZaUtil.userModel.setGender(xpp.nextText());
						} else if ("lastLongitude".equals(xpp.getName())) {
							// Coordinates use Locale.US so a dot separator parses; a bad value
							// becomes 0 instead of failing the reply, and two zero coordinates
							// make the loop treat the position as unknown.
							try {
								SymeZaUtil.userModel.setMyLongitude(NumberFormat
										.getInstance(Locale.US).parse(xpp.nextText())
										.doubleValue());
							} catch (Exception e) {
								SymeZaUtil.userModel.setMyLongitude(0);
								Log.e(TAG, "parse lastLongitude fail", e);
							}
						} else if ("lastLatitude".equals(xpp.getName())) {
							try {
								SymeZaUtil.userModel.setMyLatitude(NumberFormat
										.getInstance(Locale.US).parse(xpp.nextText())
										.doubleValue());
							} catch (Exception e) {
								SymeZaUtil.userModel.setMyLatitude(0);
								Log.e(TAG, "parse lastLatitude fail", e);
							}
						} else if ("riderID".equals(xpp.getName())) {
							// rider and driver details are ignored
						} else if ("riderFirstName".equals(xpp.getName())) {
						} else if ("riderLastName".equals(xpp.getName())) {
						} else if ("driverID".equals(xpp.getName())) {
						} else if ("driverFirstName".equals(xpp.getName())) {
						} else if ("driverLastName".equals(xpp.getName())) {
						} else if ("vehicleType".equals(xpp.getName())) {
							String vehicleType = xpp.nextText();
							if (!StringUtil.isEmpty(vehicleType)) {
								SymeZaUtil.userModel
										.setVehicleType(vehicleType);
							}
						} else if ("vehicleMake".equals(xpp.getName())) {
							String vehicleMake = xpp.nextText();
							if (!StringUtil.isEmpty(vehicleMake)) {
								SymeZaUtil.userModel
										.setVehicleMake(vehicleMake);
							}
						} else if ("plateNumber".equals(xpp.getName())) {
							String plateNumber = xpp.nextText();
							if (!StringUtil.isEmpty(plateNumber)) {
								SymeZaUtil.userModel
										.setVehicleNumber(plateNumber);
							}
						} else if ("vehicleColor".equals(xpp.getName())) {
							String vehicleColor = xpp.nextText();
							if (!StringUtil.isEmpty(vehicleColor)) {
								SymeZaUtil.userModel
										.setVechileColor(vehicleColor);
							}
						} else if ("isSettingHomeOffice".equals(xpp.getName())) {
							String isSetHomeOffice = xpp.nextText();
							// True only when the text equals StringUtil.getTrueString().
							if (StringUtil.getTrueString().equals(
									isSetHomeOffice)) {
								SymeZaUtil.userModel
										.setSettingHomeOffice(true);
							} else {
								SymeZaUtil.userModel
										.setSettingHomeOffice(false);
							}
						} else if ("phone".equals(xpp.getName())) {
							SymeZaUtil.userModel.setPhone(xpp.nextText());
						} else if ("taskID".equals(xpp.getName())) {
							String v2TaskID = xpp.nextText();
							if (StringUtil.isEmpty(v2TaskID)) {
								SymeZaUtil.userModel.setV2TaskID("");
							} else {
								SymeZaUtil.userModel.setV2TaskID(v2TaskID);
							}
						} else if ("status".equals(xpp.getName())) {
							String v2TaskStatus = xpp.nextText();
							if (StringUtil.isEmpty(v2TaskStatus)) {
								SymeZaUtil.userModel.setV2TaskStatus("");
							} else {
								SymeZaUtil.userModel
										.setV2TaskStatus(v2TaskStatus);
							}
						} else if ("taskType".equals(xpp.getName())) {
							String v2TaskType = xpp.nextText();
							// Reset to empty first, then set to the reply's value when it has one.
							SymeZaUtil.userModel.setV2TaskType("");
							if (StringUtil.isEmpty(v2TaskType)) {
								SymeZaUtil.userModel.setV2TaskType("");
							} else {
								SymeZaUtil.userModel
										.setV2TaskType(v2TaskType);
							}
						} else if ("payStatus".equals(xpp.getName())) {
							String v2PayResult = xpp.nextText();
							if (StringUtil.isEmpty(v2PayResult)) {
								SymeZaUtil.userModel.setV2PayStatus("");
							} else {
								SymeZaUtil.userModel
										.setV2PayStatus(v2PayResult);
							}
						}
					} else {
						// The first start tag is the root; anything but User fails the reply.
						isStart = true;
						if ("User".equals(xpp.getName())) {

							// A model from the pre-login is kept and refreshed; only when none
							// exists is a new one created.
							if (SymeZaUtil.userModel == null) {
								SymeZaUtil.userModel = new UserModel();
							} else {
								// clear V2 task status
								SymeZaUtil.userModel.clearV2Status();
								// clear requirement id
								SymeZaUtil.userModel.setRequirementID("");
							}
						} else {
							hasERROR = true;
						}
					}
					break;
				default:
					break;
				}
				eventType = xpp.next();
			}
		} catch (Exception e) {
			hasERROR = true;
			Log.e(TAG, "parse xml fail : ", e);
		}

		if (hasERROR) {
			return false;
		} else {
			return true;
		}

	}
	
	/**
	 * Reposts the shared notification with the current time as ticker and body text, only for user
	 * type 2 with vehicle type 7; defaults set to 0 turn off default sound, vibration and lights
	 * for the post.
	 */
	public void updateLastTimeNotify() {
		// if usertype is not taxi, do not update notification
		if(2 != SymeZaUtil.userModel.getUserType()
				|| !"7".equals(SymeZaUtil.userModel.getVehicleType())) {
			return;
		}
		String updateText = dateformat.format(new Date());
		notification.tickerText = "最后位置更新: " + updateText;
		notification.defaults=0;
		notification.when = new Date().getTime();
		
		PendingIntent emptyPendingIntent = PendingIntent
		.getActivity(receiverContext, 0, new Intent(receiverContext ,EmptyService.class),
		0);
		
		notification.setLatestEventInfo(receiverContext, "最后位置更新", updateText,
				emptyPendingIntent);
		notificationManager.notify(ID_NOTIFICATION, notification);
	}
	
	/**
	 * Plays the failure sound only within several limits: outside hours 2 to 7, at most three
	 * plays counted in StaticUtil, and more than ten minutes after the last play.
	 */
	public void alertLocationUpdateError() {		
		int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		// Hour 1 passes, hours 2 through 7 return, hour 8 passes; the play count is never reset
		// here.
		if((hour > 1 && hour < 8)
				|| StaticUtil.update_location_error_sound_played_count >= 3) { //only alert 3 times for update location error
			return;
		}
		// if usertype is not taxi, do not play sound
		if(2 != SymeZaUtil.userModel.getUserType()
				|| !"7".equals(SymeZaUtil.userModel.getVehicleType())) {
			return;
		}
		//only play sound if more than 10 minutes no play
		if((new Date().getTime() - StaticUtil.lastTimeForUpdateLocationError) <= 10 * 60 * 1000) {
			return;
		}
		// The player is created once and reused; MediaPlayer.create returns null when it cannot
		// prepare the sound, and then nothing plays.
		if(locationUpdateFailedSound == null) {
			locationUpdateFailedSound = MediaPlayer.create(this.receiverContext,
					R.raw.location_updated_sound);
		}
		if (locationUpdateFailedSound == null) {
			return;
		}
		if(locationUpdateFailedSound.isPlaying()) {
			return;
		}
		AudioManager mAudioManager = (AudioManager) this.receiverContext.getSystemService(Context.AUDIO_SERVICE);
		
		// In silent mode nothing plays and neither the timestamp nor the count advances, so a
		// later call may still play; vibrate mode still plays.
		if(mAudioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT) {
			
		} else {
			locationUpdateFailedSound.start();
			StaticUtil.lastTimeForUpdateLocationError = new Date().getTime();
			StaticUtil.update_location_error_sound_played_count++;
		}		
	}

	/**
	 * Public accessors for the loop flags, reachable by the location task through the receiver it
	 * is given.
	 */
	public boolean isUpdateLocation() {
		return isUpdateLocation;
	}

	public void setUpdateLocation(boolean isUpdateLocation) {
		this.isUpdateLocation = isUpdateLocation;
	}

	public boolean isShouldPersistent() {
		return shouldPersistent;
	}

	public void setShouldPersistent(boolean shouldPersistent) {
		this.shouldPersistent = shouldPersistent;
	}

	public boolean isPersistentRequest() {
		return persistentRequest;
	}

	public void setPersistentRequest(boolean persistentRequest) {
		this.persistentRequest = persistentRequest;
	}
}
