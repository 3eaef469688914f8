/*
 * Checks each rule of the taxi auto-work on its own, against a ReplyServer whose replies the test
 * sets per path. The rules covered are: boot and screen broadcasts scheduling alarms; the alarm
 * starting the service by stored user type; the service choosing between a settings fetch and the
 * pre-login broadcast from cached settings and the work window; the handling of settings and
 * pre-login replies; and the location loop and task. Jobs are triggered as the device would
 * trigger them, by broadcasts, alarm actions or service lifecycle calls. Results are read from
 * Robolectric's records of broadcasts, started and stopped services, alarms and notifications, or
 * from the server's request log. Each test gets fresh statics and a new server, which is stopped
 * afterwards.
 */
package com.symeza.symeza.cn_zsdc_10298.taxtautowork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.symeza.symeza.cn_zsdc_10298.BackgroundService;
import com.symeza.symeza.cn_zsdc_10298.SymeZaUtil;
import com.symeza.symeza.cn_zsdc_10298.TestSupport;
import com.symeza.symeza.cn_zsdc_10298.base.GPSService;
import com.symeza.symeza.cn_zsdc_10298.dao.SymeZaDaoHelper;
import com.symeza.symeza.cn_zsdc_10298.user.UserModel;
import com.symeza.symeza.cn_zsdc_10298.util.StaticUtil;
import com.symeza.symeza.cn_zsdc_10298.websocket.CoreService;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * The rules of the taxi auto work, each job started as the device starts it, against
 * replies served by the test.
 */
@RunWith(RobolectricTestRunner.class)
public class AutoWorkRulesTest {
	private static final String PACKAGE = "com.symeza.symeza.cn_zsdc_10298";
	/**
	 * These paths match ReplyServer's normalized keys: a leading slash with the /app/ prefix
	 * removed.
	 */
	private static final String SETTINGS = "/showTaxiCommuterInfo.do";
	private static final String PRE_LOGIN = "/preSignInNew.do";
	private static final String SIGN_IN = "/signIn.do";
	private static final String LOCATION = "/mobileapp/updateUserLocationForTaxi.do";
	private static final String XML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
	/**
	 * SUCCESS is the reply the app takes as success; replies with other message text are treated
	 * as failures.
	 */
	private static final String SUCCESS = XML + "<Messages><message type=\"success\">global.success</message></Messages>";

	private Application app;
	private TestSupport.ReplyServer server;

	@Before
	public void setUp() throws Exception {
		TestSupport.resetState();
		app = RuntimeEnvironment.getApplication();
		server = new TestSupport.ReplyServer();
		// Every request the app makes in these tests goes to this server's /app/ prefix.
		SymeZaUtil.appUrl = server.url();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void bootSchedulesTheFourAlarmsOnce() throws Exception {
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		TestSupport.settle(30);
		// The first boot schedules four alarms. After they are cancelled, a second boot adds none,
		// so scheduling happens only once per process.
		assertEquals(4, alarms().getScheduledAlarms().size());
		cancelAlarms();
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		TestSupport.settle(30);
		assertEquals(0, alarms().getScheduledAlarms().size());
	}

	@Test
	public void screenEventsSetTheTaxiAlarmOnce() throws Exception {
		// BackgroundService is created and started before the screen broadcasts, which must then
		// set the taxi alarm.
		Robolectric.buildService(BackgroundService.class).create().startCommand(0, 1);
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		TestSupport.settle(30);
		assertEquals(1, alarms().getScheduledAlarms().size());
		assertEquals(PACKAGE + ".taxiautowork",
				shadowOf(alarms().getScheduledAlarms().get(0).operation).getSavedIntent().getAction());
		// The alarm's PendingIntent must be immutable.
		assertTrue(shadowOf(alarms().getScheduledAlarms().get(0).operation).isImmutable());
		cancelAlarms();
		// After cancelling, a screen-off event adds no alarm, so the alarm is set only once.
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		TestSupport.settle(30);
		assertEquals(0, alarms().getScheduledAlarms().size());
	}

	@Test
	public void taxiAlarmStartsTheServiceUnlessTheUserIsARiderOrUnknown() throws Exception {
		// Type "2" starts the service; "1" and an empty stored type do not.
		assertTrue(alarmStartsService("2"));
		assertFalse(alarmStartsService("1"));
		assertFalse(alarmStartsService(""));
	}

	@Test
	public void serviceAsksForSettingsWhenTheCacheIsStaleOrAnotherUsers() throws Exception {
		saveUser("taxi@example.com");
		// A cache written for another user triggers a settings fetch even though it is fresh.
		cacheSettings("other@example.com", "true", System.currentTimeMillis(), "00:00", "00:00");
		runService();
		assertTrue(broadcastSent(".taxiupdatesetting.action"));

		// A cache for this user that is exactly one day old (86,400,000 ms) also triggers a fetch,
		// and no pre-login is sent while refetching.
		cacheSettings("taxi@example.com", "true", System.currentTimeMillis() - 86400000L, "00:00", "00:00");
		runService();
		assertTrue(broadcastSent(".taxiupdatesetting.action"));
		assertFalse(broadcastSent(".taxipreautologin.action"));
	}

	@Test
	public void serviceSendsTheLoginOnlyInsideTheWorkWindowAndNotAfterALogout() throws Exception {
		saveUser("taxi@example.com");
		// night shift: 00:00 today to 00:00 tomorrow
		cacheSettings("taxi@example.com", "true", System.currentTimeMillis(), "00:00", "00:00");
		runService();
		assertTrue(broadcastSent(".taxipreautologin.action"));
		// An end of "00:00" that is not after a start of "00:00" rolls over to the next day. The
		// day-of-year check shows the end time was placed tomorrow.
		Calendar end = Calendar.getInstance();
		end.setTime(TaxiAutoWorkStaticValue.endTime);
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DAY_OF_MONTH, 1);
		assertEquals(tomorrow.get(Calendar.DAY_OF_YEAR), end.get(Calendar.DAY_OF_YEAR));

		// An autologin flag of "n" with a logout one second ago keeps the service from sending the
		// pre-login.
		app.getSharedPreferences("autologin_shared_pre", 0).edit().putString("isAutologin", "n")
				.putString("lastlogouttime", String.valueOf(System.currentTimeMillis() - 1000)).commit();
		runService();
		assertFalse(broadcastSent(".taxipreautologin.action"));

		// Clearing the logout state keeps it from blocking the next case.
		app.getSharedPreferences("autologin_shared_pre", 0).edit().clear().commit();
		// a night shift in its morning part: it began yesterday and ends in two minutes
		SimpleDateFormat hhmm = new SimpleDateFormat("HH:mm");
		Calendar soon = Calendar.getInstance();
		soon.add(Calendar.MINUTE, 2);
		String nightEnd = hhmm.format(soon.getTime());
		soon.add(Calendar.MINUTE, 1);
		// Start is now+3 min and end is now+2 min, so the window runs overnight and now lies
		// inside it. For example, at 10:00 the shift runs from 10:03 yesterday to 10:02 today.
		cacheSettings("taxi@example.com", "true", System.currentTimeMillis(), hhmm.format(soon.getTime()), nightEnd);
		runService();
		assertTrue(broadcastSent(".taxipreautologin.action"));

		// Picks a one-hour window at least about 11 hours from the current half of the day.
		// Outside it, no pre-login is sent, and no settings fetch happens either, since the cache
		// is fresh and for this user.
		boolean morning = Calendar.getInstance().get(Calendar.HOUR_OF_DAY) < 12;
		cacheSettings("taxi@example.com", "true", System.currentTimeMillis(), morning ? "13:00" : "01:00",
				morning ? "14:00" : "02:00");
		runService();
		assertFalse(broadcastSent(".taxipreautologin.action"));
		assertFalse(broadcastSent(".taxiupdatesetting.action"));
	}

	@Test
	public void settingsReplyIsCachedAsItsVerifiedAndTaxiFlagsSay() throws Exception {
		// The settings request must post this email in encrypted form, which fetchSettings checks.
		TaxiAutoWorkStaticValue.userEmail = "taxi@example.com";
		// A verified taxi reply caches "true" with start "07:00", end "19:00" and the user name.
		fetchSettings("<Taxi><verified>true</verified><startTime>07:00</startTime><endTime>19:00</endTime><isTaxi>true</isTaxi></Taxi>");
		SharedPreferences cache = app.getSharedPreferences("czcawf", 0);
		assertEquals("true", cache.getString("itemvalidate", null));
		assertEquals("07:00", cache.getString("items", null));
		assertEquals("19:00", cache.getString("iteme", null));
		assertEquals("taxi@example.com", cache.getString("username", null));

		// Unverified and not a taxi caches "false".
		fetchSettings("<Taxi><verified>false</verified><isTaxi>false</isTaxi></Taxi>");
		assertEquals("false", cache.getString("itemvalidate", null));

		// Unverified but a taxi writes nothing. The cache was cleared beforehand, so the null
		// shows no write happened.
		fetchSettings("<Taxi><verified>false</verified><isTaxi>true</isTaxi></Taxi>");
		assertNull(cache.getString("itemvalidate", null));

		// A message reply instead of settings caches "false".
		fetchSettings("<Messages><message>x</message></Messages>");
		assertEquals("false", cache.getString("itemvalidate", null));
	}

	@Test
	public void preLoginGoesOnToSignInOnlyForVersionOneAndAnAgreedUser() throws Exception {
		TaxiAutoWorkStaticValue.userEmail = "taxi@example.com";
		TaxiAutoWorkStaticValue.userPassword = "taxi123";
		// The sign-in reply is error text, so completing the sign-in must store no login status.
		server.replies.put(SIGN_IN, XML + "<Messages><message>website.login.signIn.incorrect.unkonwn</message></Messages>");
		// Only version "1.0" with readAgreement "1" goes on to sign in. Version 2.0, an unread
		// agreement or a message reply stop after the pre-login.
		assertFalse(preLoginSignsIn("<User><versionNumber>2.0</versionNumber><readAgreement>1</readAgreement></User>"));
		assertFalse(preLoginSignsIn("<User><versionNumber>1.0</versionNumber><readAgreement>0</readAgreement></User>"));
		assertFalse(preLoginSignsIn("<Messages><message>error</message></Messages>"));
		assertTrue(preLoginSignsIn("<User><userID>7</userID><versionNumber>1.0</versionNumber><readAgreement>1</readAgreement><key>k</key></User>"));
		// lastIndexOf finds the latest sign-in in the parallel lists, and therefore its form; the
		// user name must be sent encrypted.
		assertEquals(SymeZaUtil.encrypt("taxi@example.com"), server.forms.get(server.paths.lastIndexOf(SIGN_IN)).get("userName"));
		// 200 ms lets the sign-in reply be handled before the database is checked.
		TestSupport.settle(200);
		// the sign-in's error text stores no login status
		SymeZaDaoHelper dao = new SymeZaDaoHelper(app);
		assertNull(dao.getLoginStatus());
		// The stored user info still holds the password.
		assertEquals("taxi123", dao.getUserInfo().get("password"));
		dao.close();
	}

	@Test
	public void locationLoopStopsForAMissingKeyANonDriverOrAPastEndAndSendsOnlyANewFix() throws Exception {
		// The receiver is left in the state the pre-login broadcast produces.
		TaxiAutoWorkAutoLoginReceiever receiver = startedReceiver();
		// A blank user with no key stops GPS.
		SymeZaUtil.userModel = new UserModel();
		assertTrue(loopStopsGps(receiver));

		SymeZaUtil.userModel = taxiUser();
		// A user of type 1 also stops GPS.
		SymeZaUtil.userModel.setUserType(1);
		assertTrue(loopStopsGps(receiver));

		SymeZaUtil.userModel = taxiUser();
		// An end time a minute in the past stops GPS, and it also stops CoreService, which is
		// recorded after the GPS stop.
		TaxiAutoWorkStaticValue.endTime = new Date(System.currentTimeMillis() - 60000);
		assertTrue(loopStopsGps(receiver));
		assertEquals(CoreService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());

		// With a future end the loop keeps running. Zero coordinates, or a position equal to the
		// old one, send no request, so the count stays 0.
		TaxiAutoWorkStaticValue.endTime = new Date(System.currentTimeMillis() + 3600000);
		SymeZaUtil.userModel.setMyLatitude(0);
		SymeZaUtil.userModel.setMyLongitude(0);
		assertFalse(loopStopsGps(receiver));
		SymeZaUtil.userModel.setMyLatitude(30.1);
		SymeZaUtil.userModel.setMyLongitude(122.1);
		SymeZaUtil.userModel.setMyOldLatitude(30.1);
		SymeZaUtil.userModel.setMyOldLongitude(122.1);
		assertFalse(loopStopsGps(receiver));
		assertEquals(0, server.count(LOCATION));

		// Moving the latitude from 30.1 to 30.2 sends exactly one request with lastLatitude "30.2"
		// and starts CoreService.
		server.replies.put(LOCATION, SUCCESS);
		SymeZaUtil.userModel.setMyLatitude(30.2);
		assertFalse(loopStopsGps(receiver));
		TestSupport.waitFor(() -> server.count(LOCATION) == 1, 5000);
		assertEquals("30.2", server.forms.get(server.paths.indexOf(LOCATION)).get("lastLatitude"));
		assertEquals(CoreService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void locationTaskSuccessMovesThePositionToOldAndNotifiesElseNot() throws Exception {
		TaxiAutoWorkAutoLoginReceiever receiver = startedReceiver();
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		SymeZaUtil.userModel = taxiUser();
		// An unlogon reply leaves the old position unchanged and posts no notification.
		server.replies.put(LOCATION, XML + "<Messages><message>mobileapp.user.unlogon</message></Messages>");
		runLocationTask(receiver);
		assertEquals(0, SymeZaUtil.userModel.getMyOldLatitude(), 0);
		assertEquals(0, shadowOf(notifications).size());

		// A success reply copies 30.1 and 122.1 into the old position and posts notification id 1.
		server.replies.put(LOCATION, SUCCESS);
		runLocationTask(receiver);
		assertEquals(30.1, SymeZaUtil.userModel.getMyOldLatitude(), 0);
		assertEquals(122.1, SymeZaUtil.userModel.getMyOldLongitude(), 0);
		assertNotNull(shadowOf(notifications).getNotification(1));
	}

	private void runLocationTask(TaxiAutoWorkAutoLoginReceiever receiver) throws Exception {
		int before = server.count(LOCATION);
		// The flag is set before execute, and the task clears it when done. The wait therefore
		// needs both a new request and the cleared flag.
		receiver.setUpdateLocation(true);
		UpdateLocationTaskForTaxi task = new UpdateLocationTaskForTaxi();
		task.setReceiever(receiver);
		task.execute("n");
		TestSupport.waitFor(() -> server.count(LOCATION) > before && !receiver.isUpdateLocation(), 5000);
	}

	private UserModel taxiUser() {
		UserModel user = new UserModel();
		// Key "k1", type 2 and vehicle "7" pass the loop's checks. Only the current position is
		// set, so the old position stays as UserModel leaves it.
		user.setKey("k1");
		user.setUserType(2);
		user.setVehicleType("7");
		user.setMyLatitude(30.1);
		user.setMyLongitude(122.1);
		return user;
	}

	/** A receiver as the pre-auto-login broadcast leaves it (its login fails on an empty reply). */
	private TaxiAutoWorkAutoLoginReceiever startedReceiver() throws Exception {
		TaxiAutoWorkAutoLoginReceiever receiver = new TaxiAutoWorkAutoLoginReceiever();
		receiver.onReceive(app, new Intent(PACKAGE + ".taxipreautologin.action"));
		// Done once one pre-login has been logged and the service flag is false again. The empty
		// default reply makes the login fail.
		TestSupport.waitFor(() -> server.count(PRE_LOGIN) == 1 && !TaxiAutoworkService.isPreAutoLogin, 5000);
		return receiver;
	}

	private boolean loopStopsGps(TaxiAutoWorkAutoLoginReceiever receiver) throws Exception {
		// Drains earlier stop records so that only stops from this run are examined.
		while (shadowOf(app).getNextStoppedService() != null) {
		}
		// Zeroing the timestamp and waiting until the loop writes it proves at least one pass ran.
		// The settle then lets that pass finish its stops.
		StaticUtil.lastTimeOfAutoworkUpdateLocationLoopExecute = 0;
		receiver.startUpdateLocationForTaxi();
		TestSupport.waitFor(() -> StaticUtil.lastTimeOfAutoworkUpdateLocationLoopExecute != 0, 5000);
		TestSupport.settle(100);
		// The loop is stopped before reading, and only the first stop recorded after the drain is
		// compared with GPSService.
		receiver.stopUpdateLocationForTaxi();
		Intent stopped = shadowOf(app).getNextStoppedService();
		return stopped != null && GPSService.class.getName().equals(stopped.getComponent().getClassName());
	}

	private boolean preLoginSignsIn(String reply) throws Exception {
		// Counts taken before the broadcast let the later comparison see only requests from this
		// call.
		int signIns = server.count(SIGN_IN);
		int preLogins = server.count(PRE_LOGIN);
		server.replies.put(PRE_LOGIN, XML + reply);
		app.sendBroadcast(new Intent(PACKAGE + ".taxipreautologin.action"));
		TestSupport.waitFor(() -> server.count(PRE_LOGIN) > preLogins && !TaxiAutoworkService.isPreAutoLogin, 5000);
		// 300 ms gives a possible sign-in time to reach the server before the count is compared.
		TestSupport.settle(300);
		return server.count(SIGN_IN) > signIns;
	}

	private void fetchSettings(String reply) throws Exception {
		// Clearing the cache first means a missing key afterwards shows the reply wrote nothing.
		app.getSharedPreferences("czcawf", 0).edit().clear().commit();
		int before = server.count(SETTINGS);
		server.replies.put(SETTINGS, XML + reply);
		app.sendBroadcast(new Intent(PACKAGE + ".taxiupdatesetting.action"));
		TestSupport.waitFor(() -> server.count(SETTINGS) > before && !TaxiAutoworkService.isGetTaxiSetting, 5000);
		// Takes the last logged form, assuming the settings request was the most recent one.
		assertEquals(SymeZaUtil.encrypt("taxi@example.com"), server.forms.get(server.forms.size() - 1).get("emailAddress"));
	}

	private void saveUser(String email) {
		SymeZaDaoHelper dao = new SymeZaDaoHelper(app);
		dao.saveUserInfo(email, "secret");
		dao.close();
	}

	private void cacheSettings(String user, String valid, long updated, String start, String end) {
		// itemupdatetime is stored as milliseconds in a string, which the service compares with
		// the current time for staleness.
		app.getSharedPreferences("czcawf", 0).edit().putString("username", user).putString("itemvalidate", valid)
				.putString("itemupdatetime", String.valueOf(updated)).putString("items", start).putString("iteme", end)
				.commit();
	}

	private void runService() throws Exception {
		// Clearing the broadcast record lets broadcastSent see only what this run sent.
		shadowOf(app).clearBroadcastIntents();
		// Reset so every run starts with the settings flag false.
		TaxiAutoworkService.isGetTaxiSetting = false;
		// Each call runs a new service instance through create, start and destroy.
		Robolectric.buildService(TaxiAutoworkService.class).create().startCommand(0, 1).destroy();
	}

	private boolean broadcastSent(String action) {
		for (Intent intent : shadowOf(app).getBroadcastIntents()) {
			if ((PACKAGE + action).equals(intent.getAction())) {
				return true;
			}
		}
		return false;
	}

	private boolean alarmStartsService(String userType) throws Exception {
		app.getSharedPreferences("autologin_shared_pre", 0).edit().putString("usertype", userType).commit();
		// Drains earlier start records so only a start caused by this broadcast is counted.
		while (shadowOf(app).getNextStartedService() != null) {
		}
		app.sendBroadcast(new Intent(PACKAGE + ".taxiautowork"));
		TestSupport.settle(30);
		Intent started = shadowOf(app).getNextStartedService();
		return started != null && TaxiAutoworkService.class.getName().equals(started.getComponent().getClassName());
	}

	private ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
	}

	private void cancelAlarms() {
		AlarmManager manager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
			// Cancelling each scheduled PendingIntent empties the shadow's record before the next
			// broadcast.
			manager.cancel((PendingIntent) alarm.operation);
		}
	}
}
