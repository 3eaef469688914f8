/*
 * Robolectric test that builds the launcher through its lifecycle, prints its visible view tree
 * and checks the root screen. It expects the buttons' texts and BackgroundService being started.
 * It also expects a press to dim the login button and the contacts recommendation from day 20 of
 * the month. Finally, the login and join buttons must open their screens, with the join click
 * clearing SymeZaUtil.joininModel.
 */
package com.symeza.symeza.cn_zsdc_10298;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Calendar;

import com.symeza.symeza.cn_zsdc_10298.contacts.ShowContactsActivity;
import com.symeza.symeza.cn_zsdc_10298.joinin.JoinInController;
import com.symeza.symeza.cn_zsdc_10298.joinin.JoinInModel;
import com.symeza.symeza.cn_zsdc_10298.login.LoginController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The launcher shows the root screen; also the README's start command, which prints what the
 * screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class SymeZaTest {

	@Test
	public void launcherShowsRootScreenAndItsButtonsOpenTheirScreens() {
		// setup runs create, start and resume, so the service and activity starts from onCreate
		// are recorded.
		SymeZa activity = Robolectric.buildActivity(SymeZa.class).setup().get();
		View root = activity.findViewById(android.R.id.content);
		System.out.println("SymeZa shows:");
		print((ViewGroup) root, "  ");

		assertEquals("注册", ((TextView) activity.findViewById(R.id.root_join_in_button)).getText().toString());
		assertEquals("登录", ((TextView) activity.findViewById(R.id.root_login_button)).getText().toString());
		assertEquals(BackgroundService.class.getName(),
				shadowOf(activity).getNextStartedService().getComponent().getClassName());

		// a pressed button is dimmed until the press ends (cancelled here, so no click)
		View login = activity.findViewById(R.id.root_login_button);
		login.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		// Pressed alpha is 150; the cancel restores 250 without firing a click, so no activity is
		// started here.
		assertEquals(150, login.getBackground().getAlpha());
		login.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 1, 1, 0));
		assertEquals(250, login.getBackground().getAlpha());

		// the contacts recommendation opens first when it is due
		Intent recommend = shadowOf(activity).getNextStartedActivity();
		// If due, the recommendation is the first started activity, before the button clicks below
		// add others.
		assertEquals(Calendar.getInstance().get(Calendar.DAY_OF_MONTH) >= 20,
				recommend != null && ShowContactsActivity.class.getName().equals(recommend.getComponent().getClassName()));

		activity.findViewById(R.id.root_login_button).performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(LoginController.class.getName(), next.getComponent().getClassName());

		// A model is set first so that the join click's clearing of it can be seen.
		SymeZaUtil.joininModel = new JoinInModel();
		activity.findViewById(R.id.root_join_in_button).performClick();
		assertEquals(JoinInController.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertNull(SymeZaUtil.joininModel);
	}

	/**
	 * Prints visible children depth-first, two more spaces per level, with TextView text in
	 * quotes, e.g. Button "登录". An invisible child is skipped with its whole subtree.
	 */
	private static void print(ViewGroup group, String indent) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (child.getVisibility() != View.VISIBLE) {
				continue;
			}
			String text = child instanceof TextView ? " \"" + ((TextView) child).getText() + "\"" : "";
			System.out.println(indent + child.getClass().getSimpleName() + text);
			if (child instanceof ViewGroup) {
				print((ViewGroup) child, indent + "  ");
			}
		}
	}
}
