/*
 * Drives MessengerService through Robolectric after a test sign-in and watches the location posts
 * that TestApp.server records, read through LocationApi.sent. Connectivity is toggled by swapping
 * the active NetworkInfo saved in setUp with null, broadcasting CONNECTIVITY_ACTION and then
 * idling the main looper. The service's background worker threads are found by class name, so a
 * test can wait until the new worker sleeps. The last test drives a UnicampusJobManager directly
 * to check that startJob is not blocked by a stopJobs call that is already waiting.
 */
package com.zenvotec.unicampus.location;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.zenvotec.unicampus.TestApp;
import com.zenvotec.unicampus.regency.MessengerService;
import com.zenvotec.unicampus.shared.UnicampusJobManager;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import schoolstub.LocationApi;

/** The background job MessengerService runs after sign-in: SendNotificationByLocation. */
public class LocationNotificationTest extends TestApp {

	Application m_app;
	NetworkInfo m_network;
	ServiceController<MessengerService> m_service;

	@Before
	public void setUp() throws Exception {
		m_app = RuntimeEnvironment.getApplication();
		// The active network as setUp finds it; setOnline(true) puts this same object back after
		// setOnline(false) has cleared it.
		m_network = connectivity().getActiveNetworkInfo();
	}

	@After
	public void tearDown() {
		// Null when the test ended before startService ran.
		if (m_service != null) {
			m_service.destroy();
		}
	}

	@Test
	public void postsWhenSignedInAndOnlineAndAgainWhenWoken() throws Exception {
		TestApp.signIn("S1001", "pass1");
		setOnline(false);
		// Taken before the service starts, so awaitWait can tell the service's new worker from any
		// worker already running.
		Set<Thread> others = workers();
		startService();
		// With the network off nothing may be posted; posts(0) always waits its full second before
		// returning the list.
		assertEquals(0, posts(0).size());
		setOnline(true);
		// Going online must bring exactly one post, carrying the signed-in user's route, location,
		// partner and academic-year IDs.
		List<JSONObject> sent = posts(1);
		assertEquals(1, sent.size());
		assertEquals("3", sent.get(0).getString("RouteId"));
		assertEquals("7", sent.get(0).getString("LocationId"));
		assertEquals("1", sent.get(0).getString("PartnerID"));
		assertEquals("12", sent.get(0).getString("AcademicYearID"));

		// woken in its two-minute wait, it posts again at once
		awaitWait(others);
		// awaitWait first makes sure the worker sits in its wait, so this reconnect reaches it
		// there; the second post must then arrive within the 10 s of posts(2), far short of the
		// two minutes.
		setOnline(false);
		setOnline(true);
		assertEquals(2, posts(2).size());
	}

	@Test
	public void aUserWithoutRouteAndLocationPostsNothing() throws Exception {
		// This user has no route and location, so no post appears within the second that posts(0)
		// waits.
		TestApp.signIn("T201", "pass1");
		startService();
		assertEquals(0, posts(0).size());
	}

	@Test
	public void aStopWaitingForTheNextStartLetsTheStartIn() throws Exception {
		TestApp.signIn("T201", "pass1");
		startService();
		// A second job manager on the service's context, with its own worker thread, so the test
		// makes both calls itself.
		UnicampusJobManager jobs = new UnicampusJobManager(m_service.get());
		jobs.startWorkerThread(m_app);
		// stopJobs runs on a daemon thread, so if it never returns it cannot keep the JVM alive
		// after the test.
		Thread stop = new Thread(jobs::stopJobs);
		stop.setDaemon(true);
		stop.start();
		long end = System.currentTimeMillis() + 10000;
		// Polls until stopJobs blocks in a wait, or 10 s pass; only then is startJob begun, so the
		// case under test is a stop that is already waiting.
		while (stop.getState() != Thread.State.WAITING && System.currentTimeMillis() < end) {
			Thread.sleep(10);
		}
		Thread start = new Thread(jobs::startJob);
		start.setDaemon(true);
		start.start();
		// If startJob is still alive after 10 s, it is stuck behind the waiting stop and the
		// assertion fails.
		start.join(10000);
		assertFalse("startJob hangs behind stopJobs", start.isAlive());
	}

	/** Starts the service Login asked for, as the system would. */
	void startService() {
		// Takes the intent queued when sign-in asked to start MessengerService, removing it from
		// the queue; create followed by startCommand mirrors the system's start sequence.
		Intent intent = shadowOf(m_app).getNextStartedService();
		m_service = Robolectric.buildService(MessengerService.class, intent).create().startCommand(0, 1);
	}

	void setOnline(boolean bOnline) {
		// Offline means no active network at all; the broadcast lets receivers re-read it, and
		// idle runs them on the main looper before returning.
		shadowOf(connectivity()).setActiveNetworkInfo(bOnline ? m_network : null);
		m_app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		TestApp.idle();
	}

	ConnectivityManager connectivity() {
		return (ConnectivityManager) m_app.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	/** The background worker threads now running. */
	static Set<Thread> workers() {
		Set<Thread> workers = new HashSet<Thread>();
		// Every live thread in the JVM is scanned, so workers left by other tests are included
		// too.
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread.getClass().getSimpleName().equals("WorkerThreadUnicap")) {
				workers.add(thread);
			}
		}
		return workers;
	}

	/** Waits (at most 10 s) until the service's worker, the one not among the others, is in its wait. */
	static void awaitWait(Set<Thread> others) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			for (Thread worker : workers()) {
				// Either wait state counts, because the worker's wait may or may not have a
				// time-out.
				if (!others.contains(worker) && (worker.getState() == Thread.State.WAITING || worker.getState() == Thread.State.TIMED_WAITING)) {
					return;
				}
			}
			Thread.sleep(10);
		}
		// Reached only when 10 s pass with no new worker waiting.
		fail("The worker never waited");
	}

	/** The posts the stub recorded, once there are nCount of them (at most 10 s); with 0, after 1 s. */
	List<JSONObject> posts(int nCount) throws InterruptedException {
		// Zero means making sure nothing arrives, so the wait is a fixed 1 s; any other count
		// returns as soon as that many posts exist, or after 10 s with fewer.
		long end = System.currentTimeMillis() + (nCount == 0 ? 1000 : 10000);
		List<JSONObject> sent = LocationApi.sent(TestApp.server);
		// Re-reads the recorded list every 50 ms; with nCount 0 the loop ends only on time-out.
		// For example, posts(2) with one post so far keeps polling until the second one lands.
		while ((nCount == 0 || sent.size() < nCount) && System.currentTimeMillis() < end) {
			Thread.sleep(50);
			sent = LocationApi.sent(TestApp.server);
		}
		return sent;
	}
}
