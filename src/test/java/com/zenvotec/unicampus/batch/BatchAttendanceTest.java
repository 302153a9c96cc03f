/*
 * Drives batch and college attendance as teacher T201. openBatch picks a semester, batch and
 * period on the module screen and returns the MarkAttendanceBatchRegular activity that Mark
 * starts; the college test picks its six class-year fields instead. Tests mark students by item
 * clicks and save, then read the result two ways: students reads the StudentObjects of the current
 * list, and reopen builds a new activity from the same intent to see what the server kept. pick
 * hands an AutoCompleteTextView's adapter to a spare ListView and calls the field's item listener,
 * so an entry is chosen without showing the dropdown.
 */
package com.zenvotec.unicampus.batch;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MotionEvent;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvotec.unicampus.TestApp;
import com.zenvotec.unicampus.accordattendance.AttendanceDetails;
import com.zenvotec.unicampus.accordattendance.MarkAttendanceBatchRegular;
import com.zenvotec.unicampus.regency.R;
import com.zenvotec.unicampus.shared.AppSettings;
import com.zenvotec.unicampus.shared.StudentObject;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Batch and college attendance, from the teacher's sign-in: marking, saving, resetting, the report. */
public class BatchAttendanceTest extends TestApp {

	@Test
	public void batchFlowMarksSavesAndResets() {
		Activity mark = openBatch();
		// With false every listed id is returned in adapter order; with true only the selected
		// ones, so S1002 starts out absent.
		assertEquals("S1001,S1002,S2001", students(mark, false));
		assertEquals("S1002", students(mark, true));

		// A pending mark dropped with its clear button is not saved.
		ListView list = mark.findViewById(R.id.list_attendance);
		// Row 2 (S2001) becomes a pending mark, and the next line drops it with its own clear
		// button; only S1001 at row 0 is added.
		list.performItemClick(null, 2, 2);
		list.getAdapter().getView(2, null, list).findViewById(R.id.btn_clear).performClick();
		list.performItemClick(null, 0, 0);
		mark.findViewById(R.id.tv_save).performClick();
		TestApp.idle();
		// The alert text carries literal double quotes.
		assertEquals("\"Absent Attendance details Added Successfully.\"", TestApp.lastAlert());
		assertEquals("S1001,S1002", students(mark, true));
		// reopen shows that both absences reached the server, not just this adapter.
		assertEquals("S1001,S1002", students(reopen(mark), true));

		// Right after the save, a saved absence's clear button resets the whole period after its confirmation,
		// pending marks too: Save then has none to send and asks to save all.
		list.performItemClick(null, 2, 2);
		list.getAdapter().getView(0, null, list).findViewById(R.id.btn_clear).performClick();
		assertEquals("Do you want to revert all students attendance", TestApp.lastAlert());
		// textView3 is the view tapped to confirm in these confirmation dialogs.
		ShadowDialog.getLatestDialog().findViewById(R.id.textView3).performClick();
		TestApp.idle();
		assertTrue(TestApp.lastAlert().contains("Attendance is successfully reverted"));
		// After the revert nothing is selected, not even the pending S2001.
		assertEquals("", students(mark, true));
		mark.findViewById(R.id.tv_save).performClick();
		// With nothing selected, Save asks instead of sending; the question is left unanswered
		// here, so the reopened screen still has no absences.
		assertEquals("Do you want to save all students attendance data", TestApp.lastAlert());
		assertEquals("", students(reopen(mark), true));
	}

	@Test
	public void collegeFlowLoadsTheClassYearAndSavesAll() {
		Activity module = TestApp.open(TestApp.signIn("T201", "pass1"), R.string.txt_dash_bat);
		// The college option is chosen before its fields are picked.
		module.findViewById(R.id.rb_college).performClick();
		pick(module, R.id.auto_semister, "Semester 1");
		pick(module, R.id.auto_dept, "Science");
		pick(module, R.id.auto_class, "Class 1");
		pick(module, R.id.auto_year, "A");
		pick(module, R.id.auto_subject, "Physics");
		pick(module, R.id.auto_period, "Period 2");
		module.findViewById(R.id.btn_mark).performClick();
		Activity mark = TestApp.next(module);
		Intent intent = mark.getIntent();
		// The mark screen's intent carries the college flag and the ids of the picked year and
		// subject.
		assertTrue(intent.getBooleanExtra("Department", false));
		assertEquals("11", intent.getStringExtra("YearID"));
		assertEquals("101", intent.getStringExtra("SubjectID"));
		assertEquals("S1001,S1002,S1003,S1010", students(mark, false));
		assertEquals("S1003", students(mark, true));

		// Save with none picked asks, then saves every student absent.
		mark.findViewById(R.id.tv_save).performClick();
		assertEquals("Do you want to save all students attendance data", TestApp.lastAlert());
		// Confirming saves every listed student absent, as the reopened list of all four ids
		// shows.
		ShadowDialog.getLatestDialog().findViewById(R.id.textView3).performClick();
		TestApp.idle();
		assertEquals("S1001,S1002,S1003,S1010", students(reopen(mark), true));

		ListView list = mark.findViewById(R.id.list_attendance);
		// On a saved period, clearing row 0 and confirming reverts all four.
		list.getAdapter().getView(0, null, list).findViewById(R.id.btn_clear).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.textView3).performClick();
		TestApp.idle();
		assertEquals("", students(reopen(mark), true));
	}

	@Test
	public void markNeedsEveryPick() {
		Activity module = TestApp.open(TestApp.signIn("T201", "pass1"), R.string.txt_dash_bat);
		pick(module, R.id.auto_semister, "Semester 1");
		pick(module, R.id.auto_batch, "Physics Lab A");
		// A new semester empties the lists that followed it.
		pick(module, R.id.auto_semister, "Semester 2");
		// With batch and period missing after the new semester, Mark shows the batch_select_all
		// toast and starts nothing.
		module.findViewById(R.id.btn_mark).performClick();
		assertEquals(module.getString(R.string.batch_select_all), TestApp.lastToast());
		assertNull(shadowOf(module).getNextStartedActivity());
	}

	/** On a device in French: the settings' English month names still bound the picker. */
	@Test
	@Config(qualifiers = "fr")
	public void viewTabReportsSubjectAbsencesBetweenTheDates() {
		Activity mark = openBatch();
		// Opens the view tab.
		mark.findViewById(R.id.ll_view).performClick();
		TestApp.idle();
		// The view date starts at today, labelled so.
		assertTrue(((TextView) mark.findViewById(R.id.et_date_view)).getText().toString().startsWith("Today"));
		// From three days back: the seeded absences of today, yesterday and two days ago.
		mark.findViewById(R.id.et_date).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		assertEquals(new AppSettings(mark).getAppSetting("FromDate"),
				new SimpleDateFormat("dd MMM yyyy", Locale.US).format(new Date(dialog.getDatePicker().getMinDate())));
		LocalDate from = LocalDate.now().minusDays(3);
		dialog.updateDate(from.getYear(), from.getMonthValue() - 1, from.getDayOfMonth());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// report picks fields in the view tab's order, each from the list built by the previous
		// pick.
		report(mark, "Science", "Semester 1", "Class 1", "A", "Physics", "Period 1");

		LinearLayout rows = mark.findViewById(R.id.ll_abscentlist);
		// Each row reads as subject text and total, for example "Physics 2".
		assertEquals(2, rows.getChildCount());
		assertEquals("Physics 2", row(rows, 0));
		assertEquals("Chemistry 1", row(rows, 1));

		// A row opens the subject's absences between the dates.
		rows.getChildAt(0).performClick();
		Activity details = TestApp.next(mark);
		assertTrue(details instanceof AttendanceDetails);
		// StartDt is month/day/year without zero padding, so month 3 and day 5 start "3/5/".
		assertEquals(from.getMonthValue() + "/" + from.getDayOfMonth() + "/" + from.getYear(), details.getIntent().getStringExtra("StartDt"));
		ListView absences = details.findViewById(R.id.lv_abscentlist);
		assertEquals(2, absences.getAdapter().getCount());
		// Each absence entry starts with a serial number, then the student's name and admission
		// number.
		assertTrue(((String) absences.getAdapter().getItem(0)).startsWith("1   Asha Rao (ADM1001)"));
		assertTrue(((String) absences.getAdapter().getItem(1)).startsWith("3   Chitra Das (ADM1003)"));

		// A class year with no absences shows none, not the rows before.
		report(mark, "Arts", "Semester 1", "Class 2", "A", "History", "Period 1");
		// The report is rebuilt, so the earlier rows are removed.
		assertEquals(0, rows.getChildCount());
		assertEquals("No Teaching Classes for this Staff", TestApp.lastToast());
	}

	static MarkAttendanceBatchRegular openBatch() {
		Activity module = TestApp.open(TestApp.signIn("T201", "pass1"), R.string.txt_dash_bat);
		pick(module, R.id.auto_semister, "Semester 1");
		pick(module, R.id.auto_batch, "Physics Lab A");
		pick(module, R.id.auto_period, "Period 1");
		module.findViewById(R.id.btn_mark).performClick();
		// The next activity started by the module is cast, so it must be the batch mark screen.
		return (MarkAttendanceBatchRegular) TestApp.next(module);
	}

	/** Picks the named entry of a drop-down field as a tap on its list would. */
	static void pick(Activity activity, int nField, String strName) {
		AutoCompleteTextView auto = activity.findViewById(nField);
		// The new ListView only serves as the parent argument of onItemClick and as a way to walk
		// the adapter.
		ListView list = new ListView(activity);
		list.setAdapter(auto.getAdapter());
		for (int i = 0; i < list.getCount(); i++) {
			// Entries match by equals on the adapter item, so only the first exact match is
			// picked; with no match, the test fails.
			if (strName.equals(list.getItemAtPosition(i))) {
				auto.getOnItemClickListener().onItemClick(list, null, i, i);
				TestApp.idle();
				return;
			}
		}
		fail("No " + strName + " to pick");
	}

	/** Picks the view tab's department, semester, class, section, subject and period, in that order. */
	static void report(Activity mark, String... names) {
		// names are read by index against these fields, so at least six must be given.
		int[] fields = { R.id.auto_dept, R.id.auto_semister, R.id.et_class, R.id.et_section, R.id.auto_subject, R.id.auto_period };
		for (int i = 0; i < fields.length; i++) {
			pick(mark, fields[i], names[i]);
		}
	}

	/** The listed students' ids, or only those marked absent. */
	static String students(Activity mark, boolean bAbsent) {
		ListView list = mark.findViewById(R.id.list_attendance);
		StringBuilder ids = new StringBuilder();
		// With no adapter yet, this returns an empty string; ids are joined by commas with none at
		// the end.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			StudentObject student = (StudentObject) list.getAdapter().getItem(i);
			if (!bAbsent || student.isSelected()) {
				ids.append(ids.length() > 0 ? "," : "").append(student.getId());
			}
		}
		return ids.toString();
	}

	static Activity reopen(Activity mark) {
		// setup runs the activity up to resumed with the same extras, and idle lets its load
		// finish before the caller reads it.
		Activity again = Robolectric.buildActivity(MarkAttendanceBatchRegular.class, mark.getIntent()).setup().get();
		TestApp.idle();
		return again;
	}

	static String row(LinearLayout rows, int i) {
		// A row's text is its tv_getsection text, a space, and its tv_getTotal text.
		return ((TextView) rows.getChildAt(i).findViewById(R.id.tv_getsection)).getText() + " "
				+ ((TextView) rows.getChildAt(i).findViewById(R.id.tv_getTotal)).getText();
	}
}
