/*
 * Signs in against a fresh SchoolServer through TestApp. Each test checks stored AppSettings and
 * Robolectric's record of started and stopped services and activities: what sign-in stores, that a
 * refusal stores nothing, when a menu tap starts, finishes or stays, and what logout clears.
 */
package com.zenvotec.unicampus;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.zenvotec.unicampus.regency.Feedback;
import com.zenvotec.unicampus.regency.Home;
import com.zenvotec.unicampus.regency.Login;
import com.zenvotec.unicampus.regency.MessengerService;
import com.zenvotec.unicampus.regency.R;
import com.zenvotec.unicampus.regency.TimeTable;
import com.zenvotec.unicampus.shared.AppSettings;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The start: sign-in, the home, the side menu and logout. */
public class StartTest extends TestApp {

	@Test
	public void signInStoresTheSessionAndStartsTheService() {
		Home home = TestApp.signIn("S1001", "pass1");
		assertNotNull(home);
		// A new AppSettings on the application context reads back what sign-in stored.
		AppSettings settings = new AppSettings(RuntimeEnvironment.getApplication());
		assertEquals("S1001", settings.getAppSetting("USERNAME"));
		assertEquals(0, settings.getModule("MODULE"));
		// The URL that signIn typed into the login form is the one saved.
		assertEquals(TestApp.server.url(), settings.getAppSetting("SettingURL"));
		// The user's module list is kept under the user name followed by _MODULES.
		assertTrue(settings.getAppSetting("S1001_MODULES").contains("Feed Back"));
		assertEquals(MessengerService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void wrongPasswordAndEmptyUserAreRefused() {
		assertNull(TestApp.signIn("S1001", "wrong"));
		// The server's answer text is shown as is, quotes included.
		assertEquals("\"Invalid User Name or Password\"", TestApp.lastAlert());
		assertNull(TestApp.signIn("", "pass1"));
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.login_empty), TestApp.lastAlert());
		// Neither refusal stores a user name.
		assertEquals("", new AppSettings(RuntimeEnvironment.getApplication()).getAppSetting("USERNAME"));
	}

	@Test
	public void menuOpensScreensAndLogoutEndsTheSession() {
		Home home = TestApp.signIn("S1001", "pass1");
		Activity feedback = TestApp.open(home, R.string.txt_dash_fb);
		assertTrue(feedback instanceof Feedback);
		// From Home the new screen is started without finishing Home.
		assertFalse(home.isFinishing());
		// From a screen's side menu: its own label, and one whose screen is not in the app, only close
		// the menu; another opens its screen and finishes this one.
		assertNull(TestApp.open(feedback, R.string.txt_dash_fb));
		// txt_dash_ex has no entry in ClickItemListener's table.
		assertNull(TestApp.open(feedback, R.string.txt_dash_ex));
		assertFalse(feedback.isFinishing());
		Activity timeTable = TestApp.open(feedback, R.string.txt_dash_tt);
		assertTrue(timeTable instanceof TimeTable);
		// Opening another label finishes the screen the label was tapped on.
		assertTrue(feedback.isFinishing());
		Activity login = TestApp.open(timeTable, R.string.txt_dash_lg);
		assertTrue(login instanceof Login);
		// The sign-in screen is left alone in a new task: back leads to no signed-out screen.
		int nClearTask = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
		assertEquals(nClearTask, login.getIntent().getFlags() & nClearTask);
		assertEquals("", new AppSettings(RuntimeEnvironment.getApplication()).getAppSetting("USERNAME"));
		Intent stopped = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
		// Logout also stopped MessengerService.
		assertEquals(MessengerService.class.getName(), stopped.getComponent().getClassName());
	}
}
