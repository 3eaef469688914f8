/*
 * Runs the taxi auto-work flow end to end against an HTTP service at localhost:8088 that this test
 * does not start. Boot schedules four alarms. The taxi alarm's service first fetches and caches
 * the settings, and a second alarm performs the auto login and stores a key. The GPS service then
 * takes a simulated location, and the location loop reports it until the service's /state JSON
 * shows those coordinates. Robolectric records service start requests without running them, so
 * each service is built from the intent the app asked to start.
 */
package com.symeza.symeza.cn_zsdc_10298.taxtautowork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.symeza.symeza.cn_zsdc_10298.SymeZaUtil;
import com.symeza.symeza.cn_zsdc_10298.TestSupport;
import com.symeza.symeza.cn_zsdc_10298.base.GPSService;
import com.symeza.symeza.cn_zsdc_10298.dao.SymeZaDaoHelper;

import java.io.InputStream;
import java.net.URL;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * The auto work end to end against the server stand-in (stubs/server, started by .ci/run): boot alarms,
 * the taxi alarm, settings, auto login, GPS and the location loop, until the server holds the fix.
 */
@RunWith(RobolectricTestRunner.class)
public class AutoWorkChainTest {
	/**
	 * The base URL for both the app and the state query; the trailing slash lets paths be appended
	 * directly.
	 */
	private static final String SERVER = "http://localhost:8088/";
	private Application app;

	@Before
	public void setUp() {
		TestSupport.resetState();
		SymeZaUtil.appUrl = SERVER;
		app = RuntimeEnvironment.getApplication();
	}

	@Test
	public void bootToLocationOnTheServer() throws Exception {
		SymeZaDaoHelper dao = new SymeZaDaoHelper(app);
		// These credentials drive the auto login, and the same email keys the service's positions
		// map.
		dao.saveUserInfo("taxi@example.com", "taxi123");
		dao.close();

		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		TestSupport.settle(50);
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		// Boot must schedule four alarms; the taxi one is found by the action of its saved intent.
		assertEquals(4, alarms.getScheduledAlarms().size());
		PendingIntent taxiAlarm = null;
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
			if ("com.symeza.symeza.cn_zsdc_10298.taxiautowork".equals(
					shadowOf(alarm.operation).getSavedIntent().getAction())) {
				taxiAlarm = alarm.operation;
			}
		}
		assertNotNull(taxiAlarm);

		// first alarm: no cached settings yet, so they are fetched from the server
		fireAndRunService(taxiAlarm);
		// The first run has no cached settings, so it fetches them. It is done when the "czcawf"
		// cache holds itemvalidate "true", with up to 10 s allowed.
		TestSupport.waitFor(() -> "true".equals(app.getSharedPreferences("czcawf", 0).getString("itemvalidate", "")), 10000);

		// next alarm: inside the work window, the auto login runs
		fireAndRunService(taxiAlarm);
		TestSupport.waitFor(() -> {
			// Each poll opens a fresh helper and closes it at once. The login counts as done when
			// a status exists with a non-empty key.
			SymeZaDaoHelper helper = new SymeZaDaoHelper(app);
			Map<String, String> status = helper.getLoginStatus();
			helper.close();
			return status != null && !status.get("key").isEmpty();
		}, 10000);
		// A successful login also stores the agreement flag "y".
		assertEquals("y", app.getSharedPreferences("syn_contacts_file", 0).getString("is_agree", ""));

		// The app asked to start GPSService during the login flow; that request is taken from the
		// queue and the service is run.
		Intent gps = nextStarted(GPSService.class);
		Robolectric.buildService(GPSService.class, gps).create().startCommand(0, 1);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(29.98);
		fix.setLongitude(122.2);
		fix.setTime(System.currentTimeMillis());
		// The simulated location goes to the listeners that GPSService registered, which must copy
		// it into the cached user.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		TestSupport.settle(50);
		assertEquals(29.98, SymeZaUtil.userModel.getMyLatitude(), 1e-9);

		// the 30 s loop reports the fix over HTTP (the socket service is not running)
		TestSupport.waitFor(() -> {
			// The 45 s timeout covers one full 30 s loop period plus the request.
			JSONObject position = serverState().getJSONObject("positions").optJSONObject("taxi@example.com");
			return position != null && position.getDouble("latitude") == 29.98 && position.getDouble("longitude") == 122.2;
		}, 45000);
		SymeZaUtil.userModel = null; // ends the loop at its next run
	}

	/**
	 * Sending the PendingIntent and settling lets its receiver ask for the service. The service is
	 * then built and started by hand, and onDestroy ends it before the next alarm.
	 */
	private void fireAndRunService(PendingIntent alarm) throws Exception {
		alarm.send();
		TestSupport.settle(50);
		Intent start = nextStarted(TaxiAutoworkService.class);
		Service service = Robolectric.buildService(TaxiAutoworkService.class, start).create().startCommand(0, 1).get();
		TestSupport.settle(50);
		service.onDestroy();
	}

	/**
	 * Pops recorded start requests until one names the given class; the others are discarded. An
	 * empty queue fails the test.
	 */
	private Intent nextStarted(Class<?> service) {
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			if (service.getName().equals(intent.getComponent().getClassName())) {
				return intent;
			}
		}
		throw new AssertionError(service.getSimpleName() + " was not started");
	}

	/**
	 * Reads the external service's /state JSON, whose positions object is keyed by user email.
	 */
	private static JSONObject serverState() throws Exception {
		InputStream in = new URL(SERVER + "state").openStream();
		String text = new String(in.readAllBytes(), "UTF-8");
		in.close();
		return new JSONObject(text);
	}
}
