/*
 * Base class with static helpers that drive the app. startServer makes AsyncTasks run inline and
 * starts a SchoolServer, signIn fills in and submits the Login form, and open taps a menu label.
 * next builds whatever activity the previous one started. Each helper ends with idle, so requests
 * and their results are done before it returns.
 */
package com.zenvotec.unicampus;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvotec.unicampus.regency.Home;
import com.zenvotec.unicampus.regency.Login;
import com.zenvotec.unicampus.regency.R;

import java.io.IOException;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import schoolstub.SchoolServer;

/**
 * Drives the app as a person would, from its start, against the school server's stand-in; a test
 * class that extends it gets a fresh server for each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class TestApp {

	/**
	 * Static so the static helpers and StartApp share one server; setUpServer replaces it for each
	 * test.
	 */
	public static SchoolServer server;

	/** A fresh stand-in server; AsyncTasks run at once on the calling thread from here on. */
	public static SchoolServer startServer() throws IOException {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// Port 0 rather than a fixed one; signIn types server.url() into the form, so the tests
		// never name the port.
		server = SchoolServer.start(0);
		return server;
	}

	@Before
	public void setUpServer() throws IOException {
		startServer();
	}

	@After
	public void tearDownServer() {
		server.stop();
	}

	/** Signs in from the launcher and returns the home it shows. */
	public static Home signIn(String strUser, String strPassword) {
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		((TextView) login.findViewById(R.id.et_url)).setText(server.url());
		((TextView) login.findViewById(R.id.et_username)).setText(strUser);
		((TextView) login.findViewById(R.id.et_password)).setText(strPassword);
		login.findViewById(R.id.btn_login).performClick();
		idle();
		// Null when no activity was started; ClassCastException when the one started is not Home.
		return (Home) next(login);
	}

	/** Taps the label in the home list (or an open side menu) and returns the screen it starts. */
	public static Activity open(Activity from, int nLabel) {
		// Home's own list is listView1, and every other screen's side menu list is list1.
		ListView list = from.findViewById(from instanceof Home ? R.id.listView1 : R.id.list1);
		ListAdapter adapter = list.getAdapter();
		String strLabel = from.getString(nLabel);
		for (int i = 0; i < adapter.getCount(); i++) {
			if (strLabel.equals(adapter.getItem(i))) {
				// A null view is enough, since ClickItemListener reads only the parent and the
				// position.
				list.performItemClick(null, i, i);
				idle();
				// Null when the tap started nothing, such as a tap on the screen's own label.
				return next(from);
			}
		}
		throw new AssertionError("No menu label " + strLabel);
	}

	/** Builds the next activity that the given one started, set up and with its requests answered. */
	public static Activity next(Activity from) {
		// Each call consumes the recorded intent, so a started activity is built only once.
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null) {
			return null;
		}
		Activity activity;
		try {
			// Built from the started intent itself, so its extras and flags reach the new
			// activity.
			activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
					.asSubclass(Activity.class), intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
		idle();
		return activity;
	}

	/** Runs the main looper until nothing is pending. */
	public static void idle() {
		// A fixed 20 rounds, so work posted during an earlier round, such as a result that starts
		// another request, is run too.
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** The message of the latest dialog shown (AlertClass's custom_alert), or null. */
	public static String lastAlert() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Null when there is no dialog, or when the latest one has no textView1.
		TextView message = dialog == null ? null : dialog.findViewById(R.id.textView1);
		return message == null ? null : message.getText().toString();
	}

	public static String lastToast() {
		return ShadowToast.getTextOfLatestToast();
	}
}
