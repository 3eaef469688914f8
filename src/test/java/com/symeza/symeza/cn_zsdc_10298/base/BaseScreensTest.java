/*
 * Checks behavior that the app's screens share by launching real activities under Robolectric. A
 * logout broadcast must bring a relogin dialog: shown at once while the screen is in front, or on
 * resume if it was paused. The dialog's confirm must clear the stored login and restart the
 * launcher activity with FLAG_ACTIVITY_CLEAR_TOP. The keep-screen-on window flag depends on the
 * user's type, vehicle type and verified flag. A map screen must load province and city from
 * shared preferences.
 */
package com.symeza.symeza.cn_zsdc_10298.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.WindowManager;

import com.symeza.symeza.cn_zsdc_10298.SymeZa;
import com.symeza.symeza.cn_zsdc_10298.SymeZaUtil;
import com.symeza.symeza.cn_zsdc_10298.TestSupport;
import com.symeza.symeza.cn_zsdc_10298.dao.SymeZaDaoHelper;
import com.symeza.symeza.cn_zsdc_10298.login.LoginController;
import com.symeza.symeza.cn_zsdc_10298.main.Content;
import com.symeza.symeza.cn_zsdc_10298.main.realtime.rider.RealTimeRiderWaittingDriverMapActivity;
import com.symeza.symeza.cn_zsdc_10298.user.UserModel;
import com.symeza.symeza.cn_zsdc_10298.websocket.CoreService;

import io.socket.SocketIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The base screens' logout dialog, keep-screen-on and cached address, on screens of the app.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseScreensTest {
	private static final String PACKAGE = "com.symeza.symeza.cn_zsdc_10298";
	private Application app;

	@Before
	public void setUp() {
		TestSupport.resetState();
		app = RuntimeEnvironment.getApplication();
	}

	@Test
	public void logoutBroadcastShowsTheReloginDialogAtOnceOrOnResumeAndItsConfirmLogsOut() throws Exception {
		// A stored login status gives the confirm something to clear; the later assertNull shows
		// it was removed.
		SymeZaDaoHelper dao = new SymeZaDaoHelper(app);
		dao.saveLoginStatusWithUserId("7", "e", "k1", "2", "1");
		ActivityController<LoginController> screen = Robolectric.buildActivity(LoginController.class).setup();

		// Pausing first shows that a logout received in the background must not open the dialog
		// until resume.
		screen.pause();
		sendLogout();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		screen.resume();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("您的登录已过期，请重新登录", shadowOf(dialog).getMessage().toString());

		// Clearing the shadow's dialog record makes the next getLatestAlertDialog return the new
		// dialog, not the one shown on resume.
		ShadowAlertDialog.reset();
		sendLogout();
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		// The confirm then runs with a socket object in CoreService rather than the null that
		// resetState left.
		CoreService.socketStatic = new SocketIO("http://localhost:1");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.settle(30);
		assertNull(dao.getLoginStatus());
		Intent next = shadowOf(screen.get()).getNextStartedActivity();
		assertEquals(SymeZa.class.getName(), next.getComponent().getClassName());
		// Masking isolates the clear-top bit, so other flags on the intent do not affect the
		// check.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
		dao.close();
	}

	@Test
	public void screenStaysOnOnlyForAVerifiedTaxiDriver() {
		UserModel driver = new UserModel();
		// Type 2 with vehicle "7" and verified "true" keeps the screen on. Setting verified to
		// "false", or type to 1, turns it off.
		driver.setUserType(2);
		driver.setVehicleType("7");
		driver.setVerified("true");
		SymeZaUtil.userModel = driver;
		assertTrue(keepsScreenOn());
		driver.setVerified("false");
		assertFalse(keepsScreenOn());
		driver.setVerified("true");
		driver.setUserType(1);
		assertFalse(keepsScreenOn());
	}

	@Test
	public void mapScreenReadsTheCachedProvinceAndCity() {
		// The preferences file name and keys must match the ones the map activity reads.
		app.getSharedPreferences("PROVINCE_AND_CITY_SHARED_PREFERENCE", 0).edit().putString("province", "浙江")
				.putString("city", "舟山").commit();
		Robolectric.buildActivity(RealTimeRiderWaittingDriverMapActivity.class).setup();
		assertEquals("浙江", Content.myAddressModel.province);
		assertEquals("舟山", Content.myAddressModel.city);
	}

	/**
	 * A new activity is built on each call because the flag is decided at setup from the current
	 * SymeZaUtil.userModel.
	 */
	private boolean keepsScreenOn() {
		LoginController screen = Robolectric.buildActivity(LoginController.class).setup().get();
		return (screen.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
	}

	private void sendLogout() throws Exception {
		// Both the action and the receiver permission carry the package prefix. The settle lets
		// the receivers' main-thread work run before the caller asserts.
		app.sendBroadcast(new Intent(PACKAGE + ".socket_logout"), PACKAGE + ".socketevent");
		TestSupport.settle(30);
	}
}
