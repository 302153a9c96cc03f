/*
 * Checks LocationService's three ways of ending a request. Results are read from messages posted
 * to a main-looper Handler and recorded as "what:obj" strings. ShadowLocationManager feeds fixes
 * into the service, and idling the main looper delivers them. The time-out runs on a real timer,
 * so the second part sleeps in real time while idling the looper. A time-out reports the city
 * stored under the CITY app setting.
 */
package com.zenvotec.unicampus.location;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.zenvotec.unicampus.shared.AppSettings;
import com.zenvotec.unicampus.shared.LocationService;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

/** LocationService under the location manager's stand-in; its time-out is a real 15 s timer. */
@RunWith(RobolectricTestRunner.class)
public class LocationServiceTest {

	@Test
	public void staticModeSendsOneFixAndTheTimeOutSendsTheCity() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ShadowLocationManager locations = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
		locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		// The fallback the time-out reports when no fix arrives.
		new AppSettings(app).setAppSetting("CITY", "Warangal");

		List<String> staticResults = new ArrayList<String>();
		// In static mode only the first fix counts: the second fix, sent 11 s later, adds nothing
		// to staticResults.
		new LocationService(app, handler(staticResults), 1).identifyLocation("static", 10);
		locations.simulateLocation(location(17.385, 78.4867));
		// Moves the main looper's clock on 11 s before the second fix is simulated.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
		locations.simulateLocation(location(17.4, 78.5));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("2:17.385, 78.4867"), staticResults);

		// no fix at all: after 15 s the time-out sends the CITY setting
		locations.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, null);
		List<String> results = new ArrayList<String>();
		new LocationService(app, handler(results), 1).identifyLocation("dynamic", 10);
		// Allows up to 20 s of real time, idling the main looper every 100 ms so the message
		// posted from the timer is delivered; the 15 s time-out lands well within this.
		long end = System.currentTimeMillis() + 20000;
		while (results.isEmpty() && System.currentTimeMillis() < end) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// A further pause and idle would catch a second message, so the assertion proves there is
		// exactly one city result.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("2:Warangal"), results);
		// the static request's time-out was cancelled with its fix
		assertEquals(1, staticResults.size());

		// updates removed while the time-out has begun on its timer thread: it still reports
		LocationService stopped = new LocationService(app, handler(results), 1);
		stopped.identifyLocation("dynamic", 10);
		// Removing updates first and then calling TimeUp directly imitates a time-out that is
		// already running when updates stop; it must still post the city, giving a second entry in
		// results.
		stopped.removeUpdates();
		stopped.TimeUp();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("2:Warangal", "2:Warangal"), results);
	}

	static Handler handler(final List<String> results) {
		// Each message becomes "what:obj"; for example, what 2 with the fix text "17.385, 78.4867"
		// gives "2:17.385, 78.4867".
		return new Handler(Looper.getMainLooper(), msg -> results.add(msg.what + ":" + msg.obj));
	}

	static Location location(double lat, double lon) {
		Location location = new Location(LocationManager.NETWORK_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lon);
		// Both timestamps are set to now, so the fix is current by either clock.
		location.setTime(System.currentTimeMillis());
		location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		return location;
	}
}
