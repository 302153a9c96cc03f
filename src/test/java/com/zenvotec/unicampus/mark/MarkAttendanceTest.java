/*
 * Signs in a staff user, opens the attendance module from the dashboard, and drives it along with
 * the MarkAttendance and AttendanceDetails screens it starts, all backed by TestApp.server's data.
 * The helpers read lists back as bracketed strings, so each state is checked with one assertion.
 * pick feeds drop-down choices straight to the AutoCompleteTextView's item listener. Results
 * between screens are delivered by hand with receiveResult, because Robolectric does not return
 * them by itself. Date pickers are opened with showDialog and confirmed through their positive
 * button.
 */
package com.zenvotec.unicampus.mark;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvotec.unicampus.TestApp;
import com.zenvotec.unicampus.accordattendance.AttendanceDetails;
import com.zenvotec.unicampus.accordattendance.AttendanceModule;
import com.zenvotec.unicampus.accordattendance.MarkAttendance;
import com.zenvotec.unicampus.regency.R;
import com.zenvotec.unicampus.shared.StudentObject;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Staff attendance: the module, marking and reverting, bookmarks, the all-classes totals and details. */
public class MarkAttendanceTest extends TestApp {

	AttendanceModule m_module;

	@Before
	public void setUp() throws Exception {
		// Each test starts on the module, opened through its dashboard label after a fresh
		// sign-in.
		m_module = (AttendanceModule) TestApp.open(TestApp.signIn("T201", "pass1"), R.string.txt_dash_sat);
	}

	@Test
	public void marksRevertsSearchesAndBookmarks() {
		// Class 1 A is not bookmarked; today S1002 is a saved absentee.
		pick(m_module, R.id.et_class, "Class 1");
		pick(m_module, R.id.et_section, "A");
		m_module.findViewById(R.id.btn_mark).performClick();
		// peek leaves the intent queued for TestApp.next while keeping it here, so the module's
		// result can be answered later.
		Intent opened = shadowOf(m_module).peekNextStartedActivityForResult().intent;
		MarkAttendance mark = (MarkAttendance) TestApp.next(m_module);
		// "*" marks a selected student; the saved absentee arrives already selected.
		assertEquals("[1 Asha Rao, 2 Bala Krishnan*, 3 Chitra Das, 10 Deepak Nair]", students(mark));

		mark.findViewById(R.id.tv_save).performClick();
		// Saving with no new marks is refused with a toast; the saved absence alone does not
		// count.
		assertEquals("Please Select Students to Mark Absent", TestApp.lastToast());

		ListView list = mark.findViewById(R.id.list_attendance);
		// Rows 0 and 3 are marked, row 2 is marked and then unmarked, and row 1, already absent,
		// stays as it is.
		list.performItemClick(null, 0, 0);
		list.performItemClick(null, 3, 3);
		// A second tap takes a mark back; a tap leaves a saved absence to its clear button.
		list.performItemClick(null, 2, 2);
		list.performItemClick(null, 2, 2);
		list.performItemClick(null, 1, 1);
		assertEquals("[1 Asha Rao*, 2 Bala Krishnan*, 3 Chitra Das, 10 Deepak Nair*]", students(mark));
		mark.findViewById(R.id.tv_save).performClick();
		TestApp.idle();
		assertEquals("Absent Attendance details Added Successfully.", TestApp.lastAlert());

		// The clear button on a saved absentee reverts it on the server.
		list.getAdapter().getView(1, null, list).findViewById(R.id.btn_clear).performClick();
		TestApp.idle();
		assertEquals("Reverted successfully.", TestApp.lastAlert());
		// Only row 1 loses its mark; the two new absences are kept.
		assertEquals("[1 Asha Rao*, 2 Bala Krishnan, 3 Chitra Das, 10 Deepak Nair*]", students(mark));

		((EditText) mark.findViewById(R.id.et_search)).setText("chi");
		// The search is case-insensitive: lower-case "chi" still finds the capitalised name.
		assertEquals("[3 Chitra Das]", students(mark));

		// The star bookmarks the class; going back answers OK and the module's list follows.
		mark.findViewById(R.id.img_bookmark).performClick();
		TestApp.idle();
		assertEquals("Book Mark Added Successfully.", TestApp.lastAlert());
		mark.findViewById(R.id.menu).performClick();
		// The menu button finishes with RESULT_OK; the module gets that result only when it is
		// handed over below.
		assertEquals(Activity.RESULT_OK, shadowOf(mark).getResultCode());
		shadowOf(m_module).receiveResult(opened, Activity.RESULT_OK, null);
		TestApp.idle();
		// The new bookmark is listed after the one the data already had.
		assertEquals("[Class 1 - B, Class 1 - A]", rows(m_module.findViewById(R.id.lv_bookmarks)));

		// Reopened from the bookmark: the saved absences stay; the star removes the bookmark.
		AttendanceModule module = (AttendanceModule) TestApp.next(mark);
		ListView bookmarks = module.findViewById(R.id.lv_bookmarks);
		// Row 1 is the class that was just bookmarked.
		bookmarks.performItemClick(null, 1, 1);
		mark = (MarkAttendance) TestApp.next(module);
		// The absences saved earlier come back from the server, not from the old screen.
		assertEquals("[1 Asha Rao*, 2 Bala Krishnan, 3 Chitra Das, 10 Deepak Nair*]", students(mark));
		mark.findViewById(R.id.img_bookmark).performClick();
		TestApp.idle();
		assertEquals("Book Mark Deleted Successfully.", TestApp.lastAlert());
		mark.findViewById(R.id.menu).performClick();
		// Only the bookmark that existed before remains after the delete.
		assertEquals("[Class 1 - B]", rows(TestApp.next(mark).findViewById(R.id.lv_bookmarks)));
	}

	@Test
	@Config(qualifiers = "fr") // the academic year's English month names read on a French device
	public void moduleOpensMarkingWithItsExtras() {
		// With no class and section picked, the mark button only shows a toast.
		m_module.findViewById(R.id.btn_mark).performClick();
		assertEquals(m_module.getString(R.string.mark_pick_class), TestApp.lastToast());

		// A bookmark opens its class directly, for today.
		Calendar cal = Calendar.getInstance();
		((ListView) m_module.findViewById(R.id.lv_bookmarks)).performItemClick(null, 0, 0);
		// A bookmark row starts MarkAttendance with IsBookmark "true" and today's date as
		// day/month/year without zero padding.
		Intent intent = shadowOf(m_module).getNextStartedActivityForResult().intent;
		assertEquals("1/12/Class 1/B/true/6/" + cal.get(Calendar.DAY_OF_MONTH) + "/" + (cal.get(Calendar.MONTH) + 1) + "/"
				+ cal.get(Calendar.YEAR), extras(intent));

		// The picker allows the academic year up to today; a picked class-section that is no bookmark.
		DatePickerDialog dialog = showPicker(m_module);
		// The upper bound is no later than now, and the lower bound is the data's fromDate.
		assertTrue(dialog.getDatePicker().getMaxDate() <= System.currentTimeMillis());
		assertEquals(TestApp.server.data().fromDate, day(dialog.getDatePicker().getMinDate()));
		// A day two days back is chosen, followed by a class and section that no bookmark holds,
		// so IsBookmark is "false" and DATE is that day.
		cal.add(Calendar.DAY_OF_MONTH, -2);
		choose(dialog, cal);
		pick(m_module, R.id.et_class, "Class 2");
		pick(m_module, R.id.et_section, "A");
		m_module.findViewById(R.id.btn_mark).performClick();
		intent = shadowOf(m_module).getNextStartedActivityForResult().intent;
		assertEquals("2/21/Class 2/A/false/6/" + cal.get(Calendar.DAY_OF_MONTH) + "/" + (cal.get(Calendar.MONTH) + 1)
				+ "/" + cal.get(Calendar.YEAR), extras(intent));
	}

	@Test
	@Config(qualifiers = "fr")
	public void viewListsTeachingClassesTotalsAndOpensDetails() {
		((ListView) m_module.findViewById(R.id.lv_bookmarks)).performItemClick(null, 0, 0);
		// The bookmarked class opens marking for today; ll_view switches to the totals over all
		// classes.
		MarkAttendance mark = (MarkAttendance) TestApp.next(m_module);
		mark.findViewById(R.id.ll_view).performClick();
		TestApp.idle();
		// Class 3 is not taught by T201; today S1002 and S2002 are absent.
		assertEquals("[Class 1 A 4 3 1, Class 1 B 2 2 0, Class 2 A 2 1 1]", totals(mark));

		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DAY_OF_MONTH, -2);
		DatePickerDialog dialog = showPicker(mark);
		assertEquals(TestApp.server.data().fromDate, day(dialog.getDatePicker().getMinDate()));
		choose(dialog, cal);
		// Choosing a date two days back reloads the totals for that day.
		assertEquals("[Class 1 A 4 4 0, Class 1 B 2 1 1, Class 2 A 2 2 0]", totals(mark));
		pick(mark, R.id.et_class, "Class 1");
		// Picking a class narrows the rows to its sections; picking a section then leaves one row.
		assertEquals("[Class 1 A 4 4 0, Class 1 B 2 1 1]", totals(mark));
		pick(mark, R.id.et_section, "B");
		assertEquals("[Class 1 B 2 1 1]", totals(mark));

		((ListView) mark.findViewById(R.id.lv_abscentlist)).performItemClick(null, 0, 0);
		AttendanceDetails details = (AttendanceDetails) TestApp.next(mark);
		// Details for the remaining row repeat its totals and list only the absent student, as
		// roll number, name and admission number.
		assertEquals("Total : 2   Present : 1   Absent : 1", text(details, R.id.tv_getTotal));
		assertEquals("[2   Farhan Ali (ADM1005)]", rows(details.findViewById(R.id.lv_abscentlist)));
		details.findViewById(R.id.home).performClick();
		// The RESULT_OK handed back by hand makes MarkAttendance finish as well.
		shadowOf(mark).receiveResult(new Intent(mark, AttendanceDetails.class), Activity.RESULT_OK, null);
		assertTrue(mark.isFinishing());
	}

	/** Picks an entry of an AutoCompleteTextView's drop-down as a tap would. */
	static void pick(Activity activity, int nId, String strItem) {
		// A fresh ListView over the same adapter serves as the parent, so a listener that reads
		// the item through its parent finds it at that position without the popup ever being
		// shown.
		AutoCompleteTextView auto = activity.findViewById(nId);
		ListAdapter adapter = auto.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (strItem.equals(adapter.getItem(i))) {
				ListView list = new ListView(activity);
				list.setAdapter(adapter);
				auto.getOnItemClickListener().onItemClick(list, null, i, i);
				TestApp.idle();
				return;
			}
		}
		// Lists the adapter's entries, so a wrong or missing name is easy to see in the failure.
		fail("No " + strItem + " in " + items(adapter));
	}

	static DatePickerDialog showPicker(Activity activity) {
		// Opens the activity's dialog with that id and takes the latest dialog shown to be the
		// date picker.
		activity.showDialog(1111);
		return (DatePickerDialog) ShadowDialog.getLatestDialog();
	}

	static void choose(DatePickerDialog dialog, Calendar cal) {
		dialog.updateDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
		// The positive button delivers the date to the activity's listener, and idle runs any load
		// that it starts.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestApp.idle();
	}

	static LocalDate day(long millis) {
		// Turns a picker bound in milliseconds into a date in the device's zone, for comparison
		// with the data's fromDate.
		return Instant.ofEpochMilli(millis).atZone(ZoneId.systemDefault()).toLocalDate();
	}

	static String extras(Intent intent) {
		// Joins, in a fixed order, the extras MarkAttendance is started with; a missing string
		// extra shows as null and a missing MODULE as 0.
		return intent.getStringExtra("ClassId") + "/" + intent.getStringExtra("SectionId") + "/"
				+ intent.getStringExtra("ClassName") + "/" + intent.getStringExtra("SectionName") + "/"
				+ intent.getStringExtra("IsBookmark") + "/" + intent.getIntExtra("MODULE", 0) + "/"
				+ intent.getStringExtra("DATE");
	}

	/** Roll number and name of each listed student, "*" when marked absent. */
	static String students(MarkAttendance mark) {
		ListAdapter adapter = ((ListView) mark.findViewById(R.id.list_attendance)).getAdapter();
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < adapter.getCount(); i++) {
			StudentObject student = (StudentObject) adapter.getItem(i);
			out.append(i > 0 ? ", " : "").append(student.getNumber() + " " + student.getName() + (student.isSelected() ? "*" : ""));
		}
		return "[" + out + "]";
	}

	/** Class, section, total, present and absent of each listed row. */
	static String totals(MarkAttendance mark) {
		ListView list = mark.findViewById(R.id.lv_abscentlist);
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Rows are built through getView instead of being read from the list's children, so
			// rows that are not laid out count too.
			android.view.View row = list.getAdapter().getView(i, null, list);
			out.append(i > 0 ? ", " : "");
			for (int nId : new int[] { R.id.tv_getclass, R.id.tv_getsection, R.id.tv_getTotal, R.id.tv_getPresent, R.id.tv_getAbsent }) {
				out.append(nId == R.id.tv_getclass ? "" : " ").append(((TextView) row.findViewById(nId)).getText());
			}
		}
		// A hidden list yields "hidden" whatever its adapter holds, so an empty list and a hidden
		// one compare differently.
		return list.getVisibility() == android.view.View.VISIBLE ? "[" + out + "]" : "hidden";
	}

	static String rows(ListView list) {
		return items(list.getAdapter());
	}

	static String items(ListAdapter adapter) {
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Each item appears through its toString.
			out.append(i > 0 ? ", " : "").append(adapter.getItem(i));
		}
		return "[" + out + "]";
	}

	static String text(Activity activity, int nId) {
		return ((TextView) activity.findViewById(nId)).getText().toString();
	}
}
