/*
 * Tests CoreService by creating it with Robolectric and putting a taxi user into the static
 * SymeZaUtil.userModel. Most tests then feed server events straight into on(...) and check the
 * static login flags, the user's fields, posted notifications, broadcasts and started activities.
 * The last test signs in over HTTP to a local server on port 8088 to get a key, connects the real
 * socket, and waits for the same state to change. CoreService.isLogined, Content.CONTENT_STATUS
 * and last_sound_play_time are static, so they outlive each service instance.
 */
package com.symeza.symeza.cn_zsdc_10298.websocket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.symeza.symeza.cn_zsdc_10298.SymeZa;
import com.symeza.symeza.cn_zsdc_10298.SymeZaUtil;
import com.symeza.symeza.cn_zsdc_10298.TestSupport;
import com.symeza.symeza.cn_zsdc_10298.base.EmptyService;
import com.symeza.symeza.cn_zsdc_10298.http.HttpProxy;
import com.symeza.symeza.cn_zsdc_10298.main.Content;
import com.symeza.symeza.cn_zsdc_10298.main.taxi.realtime.RealTimeTaxiNewDispatchActivity;
import com.symeza.symeza.cn_zsdc_10298.user.UserModel;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowKeyguardManager;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The push socket service, driven through its IOCallback with the JSON text the server sends,
 * and once through the io.socket adapter against the server stand-in (stubs/server).
 */
@RunWith(RobolectricTestRunner.class)
public class CoreServiceTest {
	/**
	 * Prefix of the broadcast actions that the service sends, such as socket_logout and
	 * newrealtimetaxi.
	 */
	private static final String PACKAGE = "com.symeza.symeza.cn_zsdc_10298";
	private Application app;
	private ServiceController<CoreService> controller;
	private CoreService service;
	private NotificationManager notifications;

	@Before
	public void setUp() {
		// Clears static state left by an earlier test, because flags such as CoreService.isLogined
		// outlive each service instance.
		TestSupport.resetState();
		app = RuntimeEnvironment.getApplication();
		notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		controller = Robolectric.buildService(CoreService.class).create();
		service = controller.get();
		// Its position, 30.1 and 122.1, is what a location reply of "1" later copies into the old
		// position.
		SymeZaUtil.userModel = taxiUser("k1");
	}

	@After
	public void tearDown() {
		// Destroys the service so that it does not stay running into the next test.
		controller.destroy();
	}

	@Test
	public void loginReplyLogsInOrLogsOut() throws Exception {
		// A reply of global.success marks the service as logged in and ends the login in progress.
		service.on("loginCallBack", null, "{\"msg\":\"global.success\"}");
		assertTrue(CoreService.isLogined);
		assertFalse(CoreService.isLogining);

		// Each refusal message must clear the shared user, blank its key and broadcast
		// socket_logout; clearing the broadcasts first makes get(0) this round's intent.
		for (String refusal : new String[] { "mobileapp.user.unlogon", "global.key.invalid" }) {
			UserModel user = taxiUser("k1");
			SymeZaUtil.userModel = user;
			shadowOf(app).clearBroadcastIntents();
			service.on("loginCallBack", null, "{\"msg\":\"" + refusal + "\"}");
			assertNull(SymeZaUtil.userModel);
			assertEquals("", user.getKey());
			Intent logout = shadowOf(app).getBroadcastIntents().get(0);
			assertEquals(PACKAGE + ".socket_logout", logout.getAction());
		}

		// a retry whose socket went down while it waited leaves no login in progress, so the
		// service can connect again
		SymeZaUtil.userModel = taxiUser("k1");
		// After a disconnect, a login attempt must leave isLogining false instead of hanging in
		// progress.
		service.onDisconnect();
		service.sendLoginPackage();
		assertFalse(CoreService.isLogining);
	}

	@Test
	public void locationReplyOneMovesThePositionToOldAndNotifiesOthersDoNot() throws Exception {
		// A reply of "0" leaves the old latitude at its default of 0 and posts no notification
		// with id 1.
		service.on("UUL_CB", null, "{\"msg\":\"0\"}");
		assertEquals(0, SymeZaUtil.userModel.getMyOldLatitude(), 0);
		assertNull(shadowOf(notifications).getNotification(1));

		service.on("UUL_CB", null, "{\"msg\":\"1\"}");
		assertEquals(30.1, SymeZaUtil.userModel.getMyOldLatitude(), 0);
		assertEquals(122.1, SymeZaUtil.userModel.getMyOldLongitude(), 0);
		assertNotNull(shadowOf(notifications).getNotification(1));
	}

	@Test
	public void pushedEventsPostTheirNotificationsWithTheTargetOfTheScreensStatus() throws Exception {
		// Robolectric keeps the notification object that the service reuses, so each tap target is
		// read right after its own push
		Content.CONTENT_STATUS = CoreService.STATUS_BACKGROUND;
		// One push carries two events: SYSTEM_NOTIFY posts under id 110 and NEW_REAL_TIME_TAXI
		// under id 106.
		service.on("push", null, "[{\"type\":\"SYSTEM_NOTIFY\",\"msg\":\"系统\"},{\"type\":\"NEW_REAL_TIME_TAXI\",\"msg\":\"附近有车\"}]");
		assertNotNull(shadowOf(notifications).getNotification(106));
		assertEquals("系统", shadowOf(notifications).getNotification(110).tickerText.toString());
		assertEquals(EmptyService.class.getName(), target(110));
		String taxi = "[{\"type\":\"NEW_REAL_TIME_TAXI\",\"msg\":\"附近有车\"}]";
		service.on("push", null, taxi);
		// In the background status a taxi notification opens Content, while a system one opens
		// EmptyService.
		assertEquals(Content.class.getName(), target(106));

		Content.CONTENT_STATUS = CoreService.STATUS_ON_PROGRESS;
		service.on("push", null, taxi);
		// While the status is STATUS_ON_PROGRESS, the tap opens SymeZa.
		assertEquals(SymeZa.class.getName(), target(106));

		Content.CONTENT_STATUS = CoreService.STATUS_FRONT;
		shadowOf(app).clearBroadcastIntents();
		service.on("push", null, taxi);
		assertEquals(EmptyService.class.getName(), target(106));
		// In the front status the tap target is EmptyService, and the screen is told through the
		// newrealtimetaxi broadcast instead.
		assertEquals(PACKAGE + ".newrealtimetaxi", shadowOf(app).getBroadcastIntents().get(0).getAction());
	}

	@Test
	public void aPushTurnsTheKeyguardOffOnlyUntilTheScreenGoesOff() throws Exception {
		KeyguardManager keyguard = (KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE);
		// The shadow of this lock is read to see that a push disables it and that screen-off
		// enables it again.
		ShadowKeyguardManager.ShadowKeyguardLock lock = Shadow.extract(keyguard.newKeyguardLock("test"));
		service.on("push", null, "[{\"type\":\"SYSTEM_NOTIFY\",\"msg\":\"系统\"}]");
		assertFalse(lock.isEnabled());
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		// Lets the screen-off broadcast reach the service's receiver before the lock is checked.
		TestSupport.settle(30);
		assertTrue(lock.isEnabled());
	}

	@Test
	public void newDeliveryTaskOpensTheDispatchScreenOnlyWithTipAmountAndTask() throws Exception {
		// Gives each media source a duration of 100 and no preparation delay, so the dispatch
		// sound can prepare and start.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
		List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		JSONObject task = new JSONObject("{\"type\":\"NEW_DELIVERY_TASK\",\"tip\":\"5\",\"amount\":\"30\","
				+ "\"deliveryTaskID\":\"d1\",\"requirementID\":\"r1\",\"fromAddress\":\"A\",\"toAddress\":\"B\","
				+ "\"currency\":\"0\",\"latitude\":\"30\",\"longitude\":\"122\",\"commission\":\"\","
				+ "\"avgRiderStar\":\"4.3\",\"callTaxiRate\":\"0.857\"}");
		service.on("push", null, "[" + task + "]");
		Intent dispatch = shadowOf(app).getNextStartedActivity();
		assertEquals(RealTimeTaxiNewDispatchActivity.class.getName(), dispatch.getComponent().getClassName());
		// The test expects avgRiderStar 4.3 to give credit 8 and callTaxiRate 0.857 to give 85,
		// and an empty commission to arrive as "0".
		assertEquals(8, dispatch.getIntExtra("credit", -1));
		assertEquals(85, dispatch.getIntExtra("callsuccess", -1));
		assertEquals("0", dispatch.getStringExtra("commission"));
		assertEquals("d1", dispatch.getStringExtra("deliveryTaskID"));
		assertEquals("B", dispatch.getStringExtra("gotoaddress"));
		assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());

		// a new dispatch while the last one still sounds sounds again
		players.get(0).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
		service.on("push", null, "[" + task + "]");
		assertNotNull(shadowOf(app).getNextStartedActivity());
		assertEquals(1, players.size());
		assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());

		// With an empty tip, the dispatch screen is not started.
		task.put("tip", "");
		service.on("push", null, "[" + task + "]");
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void taskFinishedSetsAndTaskCanceledClearsTheV2Status() throws Exception {
		service.on("push", null, "[{\"type\":\"TASK_FINISHED\",\"msg\":\"完成\",\"associateID\":\"t9\"}]");
		// TASK_FINISHED sets status "5", type "1" and the task id from associateID, and posts
		// notification 108.
		assertEquals("5", SymeZaUtil.userModel.getV2TaskStatus());
		assertEquals("t9", SymeZaUtil.userModel.getV2TaskID());
		assertEquals("1", SymeZaUtil.userModel.getV2TaskType());
		assertNotNull(shadowOf(notifications).getNotification(108));

		service.on("push", null, "[{\"type\":\"TASK_CANCELED\",\"msg\":\"取消\"}]");
		// TASK_CANCELED blanks the status and id that TASK_FINISHED set.
		assertEquals("", SymeZaUtil.userModel.getV2TaskStatus());
		assertEquals("", SymeZaUtil.userModel.getV2TaskID());
	}

	@Test
	public void aPushSoundsOnlyWhenTheSettingAllowsAndNotWithin30sOfTheLastSound() throws Exception {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
		List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		// Reflection resets the static time of the last sound to 0, so the 30-second window cannot
		// mute the first push.
		Field lastSound = CoreService.class.getDeclaredField("last_sound_play_time");
		lastSound.setAccessible(true);
		lastSound.setLong(null, 0);

		service.on("push", null, "[{\"type\":\"NEW_REAL_TIME_TAXI\",\"msg\":\"附近有车\"}]");
		assertEquals(1, players.size());
		assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
		// A second push inside the window creates no new player.
		service.on("push", null, "[{\"type\":\"NEW_REAL_TIME_DRIVER\",\"msg\":\"附近有司机\"}]");
		assertEquals(1, players.size());

		lastSound.setLong(null, 0);
		// After the timer is reset again, a push with the preference set to "voice" still creates
		// no player.
		app.getSharedPreferences("systemsettingvoicefile", 0).edit().putString("systemsettingvoicekey", "voice").commit();
		service.on("push", null, "[{\"type\":\"NEW_REAL_TIME_DRIVER\",\"msg\":\"附近有司机\"}]");
		assertEquals(1, players.size());
	}

	@Test
	public void socketLogsInWithTheServersKeyReportsAPositionAndShowsAPush() throws Exception {
		// a key issued by the server stand-in, as the sign-in gets it
		Map<String, String> form = new HashMap<String, String>();
		// The server expects the user name and password encrypted with SymeZaUtil.encrypt; the key
		// is then cut out of its <key> element.
		form.put("userName", SymeZaUtil.encrypt("taxi@example.com"));
		form.put("password", SymeZaUtil.encrypt("taxi123"));
		form.put("signType", "2");
		form.put("module", "1");
		Matcher key = Pattern.compile("<key>(.*?)</key>")
				.matcher(HttpProxy.sendRequestByPostMethod("http://localhost:8088/signIn.do", form).getResultString());
		assertTrue(key.find());
		SymeZaUtil.userModel = taxiUser(key.group(1));
		// Latitude 30.5 matches the reported latlng, so the server's reply to UULT moves 30.5 into
		// the old latitude.
		SymeZaUtil.userModel.setMyLatitude(30.5);

		service.connectSocket();
		// Login runs on the socket's own thread, so the test polls the static flag with a time
		// limit.
		TestSupport.waitFor(() -> CoreService.isLogined, 15000);

		JSONObject report = new JSONObject();
		report.put("seq", "1001");
		report.put("latlng", "30.500000,122.100000");
		report.put("toDB", "0");
		CoreService.sendMessageStatic("UULT", report);
		TestSupport.waitFor(() -> SymeZaUtil.userModel.getMyOldLatitude() == 30.5, 10000);

		// Posting a JSON array to the server's push endpoint for this email delivers it over the
		// socket as a push event.
		HttpURLConnection push = (HttpURLConnection) new URL("http://localhost:8088/push?email=taxi@example.com").openConnection();
		push.setDoOutput(true);
		OutputStream out = push.getOutputStream();
		out.write("[{\"type\":\"SYSTEM_NOTIFY\",\"msg\":\"hello\"}]".getBytes("UTF-8"));
		out.close();
		assertEquals(200, push.getResponseCode());
		TestSupport.waitFor(() -> shadowOf(notifications).getNotification(110) != null, 10000);
		assertEquals("hello", shadowOf(notifications).getNotification(110).tickerText.toString());
	}

	/**
	 * Returns the class name of the component that a notification's tap intent opens, read from
	 * the saved intent of its contentIntent.
	 */
	private String target(int id) {
		Notification notification = shadowOf(notifications).getNotification(id);
		return shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName();
	}

	/**
	 * Builds the logged-in taxi user that the tests share, with the given key.
	 */
	private static UserModel taxiUser(String key) {
		UserModel user = new UserModel();
		user.setKey(key);
		user.setUserType(2);
		user.setVehicleType("7");
		user.setMyLatitude(30.1);
		user.setMyLongitude(122.1);
		return user;
	}
}
