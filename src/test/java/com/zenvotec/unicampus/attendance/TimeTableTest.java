/*
 * Checks the time table screen against the JSON data that School loads. For a picked date, the
 * screen must list exactly the data's timetable periods for that weekday, and a Sunday or holiday
 * must bring an alert and an empty list. The test signs in, opens the screen, moves its date
 * picker through pick and reads the list back through rows. periods builds the expected strings in
 * the same joined form, so the two lists compare entry by entry. The helpers share only TestApp's
 * server and the screen that is passed in.
 */
package com.zenvotec.unicampus.attendance;

import static org.junit.Assert.*;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvotec.unicampus.TestApp;
import com.zenvotec.unicampus.regency.Home;
import com.zenvotec.unicampus.regency.R;
import com.zenvotec.unicampus.regency.TimeTable;
import com.zenvotec.unicampus.shared.AppSettings;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import schoolstub.School;

/** The time table from the home as S1001 (class 1, section 11), on the stub's data. */
public class TimeTableTest extends TestApp {

	@Test
	public void periodsOfThePickedWeekdayNoneOnSundayOrAHoliday() throws Exception {
		School school = TestApp.server.data();
		JSONObject data = school.load("attendance.json");
		Home home = TestApp.signIn("S1001", "pass1");
		// The academic year's dates are read whatever the device's language.
		Locale locale = Locale.getDefault();
		Locale.setDefault(Locale.FRANCE);
		TimeTable screen;
		// The open sits in try/finally so that the default locale is restored even if opening
		// throws, and cannot leak into later tests.
		try {
			screen = (TimeTable) TestApp.open(home, R.string.txt_dash_tt);
		} finally {
			Locale.setDefault(locale);
		}
		// Right after opening, the screen shows the periods of school.today.
		assertEquals(periods(data, school.today), rows(screen));

		List<LocalDate> holidays = new ArrayList<LocalDate>();
		JSONArray holidayRows = data.getJSONArray("holidays");
		for (int i = 0; i < holidayRows.length(); i++) {
			holidays.add(school.day(holidayRows.getJSONObject(i).getInt("day")));
		}
		LocalDate weekday = school.today;
		// Steps forward from today to the first day that is neither a Sunday nor a listed holiday;
		// if today is a Saturday and Monday is a holiday, weekday ends on Tuesday.
		do {
			weekday = weekday.plusDays(1);
		} while (weekday.getDayOfWeek() == DayOfWeek.SUNDAY || holidays.contains(weekday));
		pick(screen, weekday);
		// Without this check, two empty lists would pass the next assertion trivially.
		assertFalse(rows(screen).isEmpty());
		assertEquals(periods(data, weekday), rows(screen));

		// Takes the first holiday unless it falls on a Sunday, and then the second, because a
		// Sunday gives the Sunday alert rather than the holiday's Reason.
		int nHoliday = holidays.get(0).getDayOfWeek() == DayOfWeek.SUNDAY ? 1 : 0;
		pick(screen, holidays.get(nHoliday));
		assertEquals("Selected date is " + holidayRows.getJSONObject(nHoliday).getString("Reason"), TestApp.lastAlert());
		assertEquals(0, rows(screen).size());

		// Back to the school day last shown, after a holiday and after a Sunday: its periods again.
		pick(screen, weekday);
		assertEquals(periods(data, weekday), rows(screen));
		// with(SUNDAY) stays inside the ISO week, Monday to Sunday, so it gives the Sunday on or
		// after weekday, never one before it.
		pick(screen, weekday.with(DayOfWeek.SUNDAY));
		assertEquals("Selected date is Sunday", TestApp.lastAlert());
		assertEquals(0, rows(screen).size());
		pick(screen, weekday);
		assertEquals(periods(data, weekday), rows(screen));

		// A month without holidays asks for them on every pick: the day shown, picked again, keeps its periods.
		LocalDate monday = weekday.plusMonths(3).with(DayOfWeek.MONDAY);
		pick(screen, monday);
		// Picking the same Monday a second time must not empty the list.
		pick(screen, monday);
		assertEquals(periods(data, monday), rows(screen));
		// Section B has periods on Mondays and Tuesdays only: a Wednesday after a Monday shows none.
		new AppSettings(home).setAppSetting("SectionId", "12");
		// A new screen is opened after the setting changes, so its periods come from section 12;
		// the old screen is dropped.
		screen = (TimeTable) TestApp.open(home, R.string.txt_dash_tt);
		pick(screen, monday);
		assertEquals(1, rows(screen).size());
		// Two days after the Monday is the Wednesday.
		pick(screen, monday.plusDays(2));
		assertEquals(0, rows(screen).size());
	}

	/** Closes the alert shown, taps the date and sets the day in the picker it shows. */
	static void pick(TimeTable screen, LocalDate day) {
		// Closes whatever dialog is latest, such as a holiday alert, so that after the tap the
		// latest dialog is the date picker.
		if (ShadowDialog.getLatestDialog() != null) {
			ShadowDialog.getLatestDialog().dismiss();
		}
		screen.findViewById(R.id.tv_Date).performClick();
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePickerDialog months are zero-based, so March (getMonthValue 3) is passed as 2.
		dialog.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the work the confirmation posted, so the list is refreshed before the caller reads
		// it.
		TestApp.idle();
	}

	/** The rows the list was told of: period, time, faculty. */
	static List<String> rows(TimeTable screen) {
		ListView list = (ListView) screen.findViewById(R.id.listView1);
		ListAdapter adapter = list.getAdapter();
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++) {
			// Each row is built through the adapter with no recycled view, so the text read does
			// not depend on which rows are on screen.
			View row = adapter.getView(i, null, list);
			rows.add(text(row, R.id.textView1) + " " + text(row, R.id.textView2) + " " + text(row, R.id.textView3));
		}
		return rows;
	}

	static String text(View row, int nId) {
		return ((TextView) row.findViewById(nId)).getText().toString();
	}

	/** The stub's periods of class 1 section 11 on that day's weekday, as the screen shows them. */
	static List<String> periods(JSONObject data, LocalDate day) throws Exception {
		List<String> periods = new ArrayList<String>();
		for (JSONObject p : School.where(data.getJSONArray("timetable"), "ClassId", "1", "SectionId", "11",
				"Day", day.getDayOfWeek().getDisplayName(TextStyle.FULL, Locale.US))) {
			// The teacher's name comes from the staff row whose UserID equals the period's
			// Teacher.
			String strTeacher = TestApp.server.data().find("staff", "UserID", p.getString("Teacher")).getString("Name");
			// The times are joined by "to" with no spaces, as the screen shows them.
			periods.add(p.getString("PeriodID") + " " + p.getString("FromTime") + "to" + p.getString("ToTime") + " "
					+ p.getString("Subject") + " - " + strTeacher);
		}
		return periods;
	}
}
