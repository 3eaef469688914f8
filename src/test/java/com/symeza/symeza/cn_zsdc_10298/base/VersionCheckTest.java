/*
 * Drives the about screen's version check by setting the server-reported client version on the
 * cached user and opening the screen. A version newer than 1.2.0 in any of its three parts must
 * bring a dialog titled with that version, whose confirm opens the upgrade URL in an ACTION_VIEW
 * intent. An equal version must bring the already-latest message. check clears the check's
 * preferences and the dialog record first, because a new check soon after one shows nothing, as
 * the second test asserts.
 */
package com.symeza.symeza.cn_zsdc_10298.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.symeza.symeza.cn_zsdc_10298.SymeZaUtil;
import com.symeza.symeza.cn_zsdc_10298.TestSupport;
import com.symeza.symeza.cn_zsdc_10298.main.options.MoreAboutSymezaAvtivity;
import com.symeza.symeza.cn_zsdc_10298.user.UserModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The about screen's version check against the app's own version (1.2.0 in the manifest).
 */
@RunWith(RobolectricTestRunner.class)
public class VersionCheckTest {
	private MoreAboutSymezaAvtivity screen;

	@Before
	public void setUp() {
		TestSupport.resetState();
		// The upgrade URL set here is the data the confirm's VIEW intent must carry.
		SymeZaUtil.userModel = new UserModel();
		SymeZaUtil.userModel.setUpgradeUrl("http://localhost/app.apk");
	}

	@Test
	public void aNewerMajorMinorOrPatchShowsTheUpdateNoticeWhoseConfirmOpensTheUrl() throws Exception {
		// Raises the major, minor and patch parts of 1.2.0 in turn.
		for (String version : new String[] { "2.0.0", "1.3.0", "1.2.1" }) {
			AlertDialog notice = check(version);
			assertEquals("舟山打车" + version, shadowOf(notice).getTitle().toString());
			notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			TestSupport.settle(30);
			Intent open = shadowOf(screen).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, open.getAction());
			assertEquals("http://localhost/app.apk", open.getDataString());
		}
	}

	@Test
	public void theSameVersionSaysAlreadyLatestAndAnotherCheckWithinADayDoesNothing() throws Exception {
		assertEquals("已经是最新版本", shadowOf(check("1.2.0")).getMessage().toString());
		ShadowAlertDialog.reset();
		// This newer version is set without clearing the preferences, so the record of the check
		// just made stays in place and no dialog may appear.
		SymeZaUtil.userModel.setClientVersionNumber("1.3.0");
		Robolectric.buildActivity(MoreAboutSymezaAvtivity.class).setup();
		// 300 ms gives any background check time to finish before the test asserts that nothing
		// was shown.
		TestSupport.settle(300);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	private AlertDialog check(String serverVersion) throws Exception {
		// Clearing this file removes the record of the last check, so each call runs a fresh one.
		RuntimeEnvironment.getApplication().getSharedPreferences(VersionControlService.VERSION_CONTROL_SERVICE, 0)
				.edit().clear().commit();
		ShadowAlertDialog.reset();
		SymeZaUtil.userModel.setClientVersionNumber(serverVersion);
		screen = Robolectric.buildActivity(MoreAboutSymezaAvtivity.class).setup().get();
		// The dialog appears only after background work, so the test waits up to 5 s for it.
		TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 5000);
		return ShadowAlertDialog.getLatestAlertDialog();
	}
}
