/*
 * Tests the SMS screen opened by A200. Picking a template fills the message; the audience radio
 * buttons and pickers set tv_usercount; and Send (button1) either reports the recipient count or
 * refuses with a toast or alert. setUp opens a new screen into the screen field before each test,
 * and every helper reads and clicks on that field. After a send, tapping textView2 in the alert
 * leads to a new screen, taken with TestApp.next, so later steps work on it. pick drives a
 * dropdown the way a tap does, and tick drives a dialog list with a confirm button.
 */
package com.zenvotec.unicampus.communication;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Dialog;
import android.view.MotionEvent;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvotec.unicampus.TestApp;
import com.zenvotec.unicampus.regency.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The SMS screen, opened by the administrator from the home list, against the stand-in (20 credits). */
public class CommunicationTest extends TestApp {

	Activity screen;

	@Before
	public void setUp() throws Exception {
		screen = TestApp.open(TestApp.signIn("A200", "pass1"), R.string.communication);
	}

	@Test
	public void editedTemplateIsSavedThenSentToPickedStaff() {
		pick(R.id.auto_message, 1);
		assertEquals("School remains closed tomorrow on account of the festival.", text(R.id.et_sms_desc));
		assertEquals("SMS Count :1", text(R.id.sms_count));
		click(R.id.rb_staff);
		// The staff count narrows as choices are made: all staff 3, one category 2, one person 1.
		assertEquals("3", text(R.id.tv_usercount));
		pick(R.id.auto_staff, 2);
		assertEquals("2", text(R.id.tv_usercount));
		tick(R.id.auto_indi_staff, 1);
		assertEquals("1", text(R.id.tv_usercount));
		((TextView) screen.findViewById(R.id.et_sms_desc)).setText("School closed on Monday.");
		click(R.id.button1);
		assertEquals("SMS sent to 1 recipients", TestApp.lastAlert());

		ShadowDialog.getLatestDialog().findViewById(R.id.textView2).performClick();
		screen = TestApp.next(screen);
		pick(R.id.auto_message, 1);
		assertEquals("School closed on Monday.", text(R.id.et_sms_desc));
	}

	@Test
	public void sendsOnlyWhileCreditsExceedTheRecipients() {
		pick(R.id.auto_message, 2);
		click(R.id.rb_entireschool);
		assertEquals("12", text(R.id.tv_usercount));
		click(R.id.button1);
		// This send uses 12 of the 20 credits.
		assertEquals("SMS sent to 12 recipients", TestApp.lastAlert());

		ShadowDialog.getLatestDialog().findViewById(R.id.textView2).performClick();
		screen = TestApp.next(screen);
		pick(R.id.auto_message, 2);
		click(R.id.rb_entireschool);
		click(R.id.button1);
		// The second send needs 12 but only 8 credits are left, so it is refused; the alert
		// carries literal quotes.
		assertEquals("\"Your SMS credits were low. Please add sms Credits\"", TestApp.lastAlert());
	}

	@Test
	public void studentCountsFollowTypeClassesSectionAndPicks() {
		pick(R.id.auto_message, 1);
		click(R.id.rb_students);
		// All students count 6; std_res narrows this to 3.
		assertEquals("6", text(R.id.tv_usercount));
		click(R.id.std_res);
		assertEquals("3", text(R.id.tv_usercount));
		click(R.id.std_day);
		// Rows 1 and 2 are toggled in one dialog, giving 5; ticking row 2 again toggles it off,
		// giving 4.
		tick(R.id.auto_classes, 1, 2);
		assertEquals("5", text(R.id.tv_usercount));
		tick(R.id.auto_classes, 2);
		assertEquals("4", text(R.id.tv_usercount));
		pick(R.id.auto_Sections, 1);
		assertEquals("3", text(R.id.tv_usercount));
		tick(R.id.auto_students, 1, 2);
		assertEquals("2", text(R.id.tv_usercount));
	}

	@Test
	public void mistakesAreRefused() {
		// The checks come in order: template, then Send To, then text, then title.
		click(R.id.rb_entireschool);
		assertEquals("Please Select Template", TestApp.lastToast());
		pick(R.id.auto_message, 1);
		click(R.id.button1);
		assertEquals("Please select Send To", TestApp.lastToast());
		// Row 0 leaves the message empty and needs a title in et_new before it sends.
		pick(R.id.auto_message, 0);
		click(R.id.rb_staff);
		click(R.id.button1);
		assertEquals("Please enter Text message", TestApp.lastToast());
		((TextView) screen.findViewById(R.id.et_sms_desc)).setText("Bus is late today.");
		click(R.id.button1);
		assertEquals("Please enter Title", TestApp.lastToast());
		((TextView) screen.findViewById(R.id.et_new)).setText("Bus");
		click(R.id.button1);
		// All staff gives the 3 recipients.
		assertEquals("SMS sent to 3 recipients", TestApp.lastAlert());
	}

	/** Picks a row of a drop-down as a tap on it does. */
	void pick(int nId, int nPosition) {
		AutoCompleteTextView auto = screen.findViewById(nId);
		// Each step posts work, so idle runs between showing the list, moving the selection and
		// completing.
		auto.showDropDown();
		TestApp.idle();
		auto.setListSelection(nPosition);
		TestApp.idle();
		auto.performCompletion();
		TestApp.idle();
	}

	/** Opens a multi-select picker by touch, toggles rows (the "All" row is 0) and confirms. */
	void tick(int nId, int... rows) {
		// The picker opens on a touch-down at 0,0, not on a click.
		screen.findViewById(nId).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		TestApp.idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		ListView list = dialog.findViewById(R.id.dlg_list);
		for (int nRow : rows) {
			// Rows are toggled in the order given, with id 0; tapping a row twice undoes it.
			list.performItemClick(null, nRow, 0);
		}
		dialog.findViewById(R.id.dlg_btn).performClick();
		TestApp.idle();
	}

	void click(int nId) {
		screen.findViewById(nId).performClick();
		TestApp.idle();
	}

	String text(int nId) {
		return ((TextView) screen.findViewById(nId)).getText().toString();
	}
}
