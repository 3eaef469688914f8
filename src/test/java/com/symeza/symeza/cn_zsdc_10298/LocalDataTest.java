/*
 * Robolectric tests of the device-side stores and helpers, each starting from
 * TestSupport.resetState. They check that SymeZaDaoHelper data survives a new instance and that
 * logout clears only the login row. The driver-order alarm broadcast must restart
 * DriverGetOrderService only during day hours and only when no login key is stored.
 * CommonAddressDaoHelper must filter by province and city. DefaultStringRequestTask must deliver
 * replies from a local TestSupport.ReplyServer through its delegate, with and without gzip.
 */
package com.symeza.symeza.cn_zsdc_10298;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.symeza.symeza.cn_zsdc_10298.base.HttpRequestDelegate;
import com.symeza.symeza.cn_zsdc_10298.commonaddress.CommonAddressDaoHelper;
import com.symeza.symeza.cn_zsdc_10298.commonaddress.CommonAddressData;
import com.symeza.symeza.cn_zsdc_10298.dao.SymeZaDaoHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The device's stores and helpers: the dao, the driver-order alarm, the common addresses
 * and the form request task.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalDataTest {
	private Application app;

	@Before
	public void setUp() {
		TestSupport.resetState();
		app = RuntimeEnvironment.getApplication();
	}

	@Test
	public void daoKeepsUserAndLoginStatusAcrossInstancesAndLogoutClearsTheStatus() {
		SymeZaDaoHelper dao = new SymeZaDaoHelper(app);
		// A fresh store has no login row and an empty, non-null settings map.
		assertNull(dao.getLoginStatus());
		assertTrue(dao.getUserSetting().isEmpty());
		dao.saveUserInfo("taxi@example.com", "old");
		// Saving twice keeps only the second password, since each save replaces the single row.
		dao.saveUserInfo("taxi@example.com", "taxi123");
		dao.saveLoginStatusWithUserId("1001", "e", "k1", "2", "1");
		// Closing and opening a new helper shows the values were written to the database, not held
		// in the object.
		dao.close();

		dao = new SymeZaDaoHelper(app);
		assertEquals("taxi123", dao.getUserInfo().get("password"));
		assertEquals("k1", dao.getLoginStatus().get("key"));
		assertEquals("2", dao.getLoginStatus().get("userType"));
		// logout removes only the login status; the saved user name must survive it.
		dao.logout();
		assertNull(dao.getLoginStatus());
		assertEquals("taxi@example.com", dao.getUserInfo().get("userName"));
		dao.close();
	}

	@Test
	public void driverOrderAlarmRestartsTheServiceInTheDayWhenNoKeyIsStored() throws Exception {
		// The expected outcome depends on the clock: a restart only when the hour is 7 to 19
		// inclusive, i.e. from 7:00 through 19:59.
		int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		assertEquals(hour >= 7 && hour <= 19, driverAlarmRestartsService());
		SymeZaDaoHelper dao = new SymeZaDaoHelper(app);
		// With a stored login key the broadcast must not start the service at any hour.
		dao.saveLoginStatusWithUserId("1001", "e", "k1", "2", "1");
		dao.close();
		assertFalse(driverAlarmRestartsService());
	}

	@Test
	public void commonAddressesAreSavedFilteredByProvinceAndCityAndDeleted() {
		CommonAddressDaoHelper helper = new CommonAddressDaoHelper(app);
		helper.saveCommonPlace(address("客运中心", "浙江", "舟山"));
		// The entry with an empty name is absent from the result, so only one Zhoushan address
		// comes back.
		helper.saveCommonPlace(address("", "浙江", "舟山"));
		helper.saveCommonPlace(address("西湖", "浙江", "杭州"));
		List<CommonAddressData> zhoushan = helper.getCommonPlace("浙江", "舟山");
		assertEquals(1, zhoushan.size());
		assertEquals("客运中心", zhoushan.get(0).placeName);
		// deleteRecord removes only the rows it is given; the Hangzhou address remains.
		helper.deleteRecord(zhoushan);
		assertTrue(helper.getCommonPlace("浙江", "舟山").isEmpty());
		assertEquals(1, helper.getCommonPlace("浙江", "杭州").size());
		helper.close();
	}

	@Test
	public void requestTaskHandsAReplyToFinishedAndAnEmptyOneToFail() throws Exception {
		TestSupport.ReplyServer server = new TestSupport.ReplyServer();
		try {
			server.replies.put("/form.do", "你好");
			// The Chinese reply and the Chinese form value both round-trip, checking UTF-8 in each
			// direction.
			assertEquals("finished evt 你好", request(server, false));
			assertEquals("城市", server.forms.get(0).get("city"));
			// With gzip on, the server compresses its reply and the task must decompress it to the
			// same text.
			server.gzip = true;
			assertEquals("finished evt 你好", request(server, true));
			server.gzip = false;
			// An empty reply body counts as a failure, so requestFail is called instead of
			// requestFinished.
			server.replies.put("/form.do", "");
			assertEquals("fail evt", request(server, false));
		} finally {
			server.stop();
		}
	}

	/**
	 * Runs one task and returns the first delegate call as text, e.g. "finished evt 你好" or "fail
	 * evt", waiting up to 5000 ms for it.
	 */
	private String request(TestSupport.ReplyServer server, boolean gzip) throws Exception {
		final List<String> results = new ArrayList<String>();
		Map<String, String> form = new HashMap<String, String>();
		form.put("city", "城市");
		DefaultStringRequestTask task = new DefaultStringRequestTask(server.url() + "form.do", form, "evt", gzip);
		task.delegate = new HttpRequestDelegate() {
			@Override
			public void requestFinished(String event, String result) {
				results.add("finished " + event + " " + result);
			}

			@Override
			public void requestFail(String event) {
				results.add("fail " + event);
			}
		};
		task.execute();
		TestSupport.waitFor(() -> !results.isEmpty(), 5000);
		return results.get(0);
	}

	private boolean driverAlarmRestartsService() throws Exception {
		// Drains services already recorded as started, so the next one read is one the broadcast
		// started.
		while (shadowOf(app).getNextStartedService() != null) {
		}
		app.sendBroadcast(new Intent("com.symeza.symeza.cn_zsdc_10298.alarm.driverorder"));
		// Gives the broadcast's receiver time to run before the started service is read.
		TestSupport.settle(30);
		Intent started = shadowOf(app).getNextStartedService();
		// True only when the next started service is DriverGetOrderService.
		return started != null && DriverGetOrderService.class.getName().equals(started.getComponent().getClassName());
	}

	private static CommonAddressData address(String name, String province, String city) {
		CommonAddressData data = new CommonAddressData();
		data.placeName = name;
		data.province = province;
		data.city = city;
		return data;
	}
}
