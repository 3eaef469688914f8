/*
 * Tests the contacts recommendation screen against a ContentProvider registered under the contacts
 * authority, and the service rule for when to recommend. The provider answers queries whose path
 * starts with /contacts with two named rows. Other queries get the phone numbers that match the
 * exact selection text, so the screen should list one row per number, three in all. The UI test
 * drives single selection, select-all and the SMS intent. The rule test branches on today's day of
 * month.
 */
package com.symeza.symeza.cn_zsdc_10298.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.symeza.symeza.cn_zsdc_10298.R;
import com.symeza.symeza.cn_zsdc_10298.SymeZa;
import com.symeza.symeza.cn_zsdc_10298.TestSupport;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The contacts recommendation screen on a contacts provider the test registers, and
 * the rule of when to recommend.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactsRecommendTest {

	/** The device's contacts: 张三 with two numbers, 李四 with one. */
	public static class Contacts extends ContentProvider {
		@Override
		public boolean onCreate() {
			// Returning true marks the provider as ready to answer queries.
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// The path alone tells the contact list from the phone-number queries; projection,
			// args and order are ignored.
			if (uri.getPath().startsWith("/contacts")) {
				MatrixCursor contacts = new MatrixCursor(new String[] { "_id", "display_name" });
				contacts.addRow(new Object[] { "1", "张三" });
				contacts.addRow(new Object[] { "2", "李四" });
				return contacts;
			}
			MatrixCursor phones = new MatrixCursor(new String[] { "data1" });
			// The selection is compared as an exact string, so any other form of the same filter
			// yields an empty cursor.
			if ("contact_id=1".equals(selection)) {
				phones.addRow(new Object[] { "13800000001" });
				phones.addRow(new Object[] { "13800000002" });
			} else if ("contact_id=2".equals(selection)) {
				phones.addRow(new Object[] { "13900000003" });
			}
			return phones;
		}

		@Override
		public String getType(Uri uri) {
			// The screen only reads, so type, insert, delete and update are inert.
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void listsEveryNumberSelectsThemAndSendsTheRecommendationBySms() throws Exception {
		TestSupport.resetState();
		// The authority "com.android.contacts" routes the app's resolver queries to this class.
		Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");
		// the contacts read in the background reach the list only when the task ends, on the main thread
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		ActivityController<ShowContactsActivity> controller = Robolectric.buildActivity(ShowContactsActivity.class).create();
		ShowContactsActivity screen = controller.get();
		ListView list = (ListView) screen.findViewById(R.id.show_contacts_listview);
		// After create alone the list is still empty; loading happens later in the lifecycle.
		assertEquals(0, list.getAdapter().getCount());
		controller.start().resume().visible();
		// 3 rows means two numbers for the first contact plus one for the second.
		TestSupport.waitFor(() -> list.getAdapter().getCount() == 3, 5000);
		View verifyLayout = screen.findViewById(R.id.show_contacts_verify_button_layout);
		Button verify = (Button) screen.findViewById(R.id.show_contacts_verify_button);
		Button selectAll = (Button) screen.findViewById(R.id.header_item_right_btn);

		// Position 1 is the first contact's second number, 13800000002. Selecting it shows the
		// confirm bar with a count of 1, and clicking the same position again deselects it and
		// hides the bar as INVISIBLE.
		list.performItemClick(null, 1, 0);
		assertEquals(View.VISIBLE, verifyLayout.getVisibility());
		assertEquals("确认(1)", verify.getText().toString());
		// getView is called directly to check how a selected row renders: the checked image
		// resource, its phone number and a white background.
		View row = list.getAdapter().getView(1, null, list);
		assertEquals(R.drawable.v2checkbox_select,
				shadowOf(((ImageView) row.findViewById(R.id.show_contacts_adapter_image)).getDrawable()).getCreatedFromResId());
		assertEquals("13800000002", ((android.widget.TextView) row.findViewById(R.id.show_contacts_adapter_phone_text)).getText().toString());
		assertEquals(screen.getResources().getColor(R.color.white_color),
				((ColorDrawable) row.findViewById(R.id.show_contacts_adapter_layout).getBackground()).getColor());
		list.performItemClick(null, 1, 0);
		assertEquals(View.INVISIBLE, verifyLayout.getVisibility());

		// Select-all marks all 3 rows and changes the button's label. The confirm then starts
		// ACTION_SENDTO with an smsto: URI that joins the numbers with ';' in list order.
		selectAll.performClick();
		assertEquals("确认(3)", verify.getText().toString());
		assertEquals("取消全选", selectAll.getText().toString());
		verify.performClick();
		Intent sms = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:13800000001;13800000002;13900000003", sms.getData().toString());
		assertEquals(screen.getString(R.string.recommend_sms_mes), sms.getStringExtra("sms_body"));

		// A second select-all press clears the selection, hides the confirm bar and restores the
		// label.
		selectAll.performClick();
		assertEquals(View.INVISIBLE, verifyLayout.getVisibility());
		assertEquals("全选", selectAll.getText().toString());
	}

	@Test
	public void recommendsFromThe20thOnceEvery11Days() {
		ShowContactsAlertService service = new ShowContactsAlertService();
		// Before setMSymeZa is called the service has no activity, and isAlert is false.
		assertFalse(service.isAlert());
		// The activity is built but not created; it serves only for its application context and
		// preferences.
		SymeZa symeZa = Robolectric.buildActivity(SymeZa.class).get();
		service.setMSymeZa(symeZa);
		SharedPreferences stored = symeZa.getApplicationContext()
				.getSharedPreferences(ShowContactsAlertService.SHOW_CONTACTS_ALERT_FILE, 0);
		// The branch depends on the real date, so only one side runs on a given day.
		if (Calendar.getInstance().get(Calendar.DAY_OF_MONTH) >= 20) {
			// On or after the 20th, the first call recommends and stores "true". An immediate
			// second call does not. Back-dating the last time by 12 days (1,036,800,000 ms) passes
			// the 11-day gap, so the next call recommends again.
			assertTrue(service.isAlert());
			assertEquals("true", stored.getString(ShowContactsAlertService.SHOW_CONTACTS_ALERT_HAS_ALERT, ""));
			assertFalse(service.isAlert());
			stored.edit().putLong(ShowContactsAlertService.SHOW_CONTACTS_ALERT_LAST_TIME,
					System.currentTimeMillis() - 12L * 24 * 3600 * 1000).commit();
			assertTrue(service.isAlert());
		} else {
			// before the 20th of the month nothing is recommended, nor stored
			assertFalse(service.isAlert());
			assertFalse(stored.contains(ShowContactsAlertService.SHOW_CONTACTS_ALERT_HAS_ALERT));
		}
	}
}
