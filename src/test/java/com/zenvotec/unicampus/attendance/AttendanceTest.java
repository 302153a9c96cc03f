/*
 * Opens both attendance screens from a signed-in Home and checks the CalendarFragment against
 * attendance.json from the server's data. checkMonth rebuilds every day's expected type from
 * marks, holidays, the academic year's start and today. It then compares each cell's colour, each
 * holiday's reason and the three counters. Paging clicks the previous arrow, and one test
 * recreates the activity. Another sets the year's dates through AppSettings under a French locale.
 */
package com.zenvotec.unicampus.attendance;

import static org.junit.Assert.*;

import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenvotec.unicampus.TestApp;
import com.zenvotec.unicampus.regency.Attendance;
import com.zenvotec.unicampus.regency.CalendarFragment;
import com.zenvotec.unicampus.regency.Home;
import com.zenvotec.unicampus.regency.R;
import com.zenvotec.unicampus.shared.AppSettings;

import java.sql.Date;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import schoolstub.School;

/** The attendance calendars (Attendance, Attendance1) from the home as S1001, on the stub's data. */
public class AttendanceTest extends TestApp {

	@Test
	public void monthsLoadColouredAndCountedAndPagingStopsAtTheAcademicYear() throws Exception {
		Home home = TestApp.signIn("S1001", "pass1");
		// Both labels open a screen holding a CalendarFragment, and both must give the same
		// results.
		for (int nLabel : new int[] { R.string.txt_dash_at, R.string.txt_dash_at1 }) {
			FragmentActivity screen = (FragmentActivity) TestApp.open(home, nLabel);
			CalendarFragment calendar = calendar(screen);
			// The first day of today's month, also passed as the start, so no unmarked day of it
			// is blank.
			LocalDate month = TestApp.server.data().today.withDayOfMonth(1);
			checkMonth(screen, calendar.getView(), month, month);
			// Six months back are the academic year's; the seventh is outside it and loads nothing.
			for (int i = 1; i <= 7; i++) {
				prev(calendar);
				month = month.minusMonths(1);
				// Only the first step back is checked day by day; the later steps only move the
				// calendar.
				if (i == 1) {
					checkMonth(screen, calendar.getView(), month, month);
				}
			}
			// After the seventh step the fragment refuses the month with this alert.
			assertEquals("Oops! Present Date Out of Academic year", TestApp.lastAlert());
			assertEquals("Present: 0", text(screen, R.id.tv_present));
			// month.plusDays(5) is that month's 6th; its cell exists but is disabled.
			assertFalse(calendar.getView().findViewWithTag(Date.valueOf(month.plusDays(5))).isEnabled());
		}
	}

	@Test
	public void aRecreatedCalendarLoadsTheMonthItShowed() throws Exception {
		TestApp.signIn("S1001", "pass1");
		// Built directly with the session that signIn stored, not opened from Home.
		ActivityController<Attendance> controller = Robolectric.buildActivity(Attendance.class).setup();
		TestApp.idle();
		prev(calendar(controller.get()));
		// recreate destroys and rebuilds the activity and its fragment, and the month shown must
		// survive the rebuild.
		controller.recreate();
		TestApp.idle();
		LocalDate month = TestApp.server.data().today.withDayOfMonth(1).minusMonths(1);
		checkMonth(controller.get(), calendar(controller.get()).getView(), month, month);
	}

	/**
	 * On a French device, with an academic year that starts today (the 3rd early in a month) and
	 * no end date set, the month loads; days before the start are neither filled nor counted.
	 */
	@Test
	@Config(qualifiers = "fr")
	public void aYearStartingThisMonthWithNoEndDateOnAFrenchDevice() throws Exception {
		Home home = TestApp.signIn("S1001", "pass1");
		LocalDate today = TestApp.server.data().today;
		// For example, today the 1st gives the 3rd, which is after today; today the 17th gives the
		// 17th, so days 1 to 16 fall before the start.
		LocalDate from = today.withDayOfMonth(Math.max(today.getDayOfMonth(), 3));
		new AppSettings(home).setAppSetting("FromDate", School.format(from, "dd MMM yyyy"));
		new AppSettings(home).setAppSetting("ToDate", "");
		for (int nLabel : new int[] { R.string.txt_dash_at, R.string.txt_dash_at1 }) {
			FragmentActivity screen = (FragmentActivity) TestApp.open(home, nLabel);
			// The whole current month is expected, with from as the year's start.
			checkMonth(screen, calendar(screen).getView(), today.withDayOfMonth(1), from);
		}
	}

	static CalendarFragment calendar(FragmentActivity screen) {
		return (CalendarFragment) screen.getSupportFragmentManager().findFragmentById(R.id.calendar1);
	}

	/** Taps the calendar's previous-month arrow, the first view of its title row. */
	static void prev(CalendarFragment calendar) {
		((ViewGroup) ((ViewGroup) calendar.getView()).getChildAt(0)).getChildAt(0).performClick();
		TestApp.idle();
	}

	static String text(FragmentActivity screen, int nId) {
		return ((TextView) screen.findViewById(nId)).getText().toString();
	}

	/**
	 * The month's days as the stub's data mark them (holidays over marks); unmarked days are
	 * present from the academic year's first day up to today, later ones not yet counted, earlier
	 * ones blank.
	 */
	void checkMonth(FragmentActivity screen, View calendar, LocalDate month, LocalDate from) throws Exception {
		JSONObject data = TestApp.server.data().load("attendance.json");
		Map<LocalDate, String> types = new HashMap<LocalDate, String>();
		Map<LocalDate, String> reasons = new HashMap<LocalDate, String>();
		JSONArray marks = data.getJSONArray("marks");
		for (int i = 0; i < marks.length(); i++) {
			// Only S1001's marks apply, and each mark's day number becomes a date through
			// data().day.
			if (marks.getJSONObject(i).getString("UserID").equals("S1001")) {
				types.put(TestApp.server.data().day(marks.getJSONObject(i).getInt("day")), marks.getJSONObject(i).getString("Type"));
			}
		}
		JSONArray holidays = data.getJSONArray("holidays");
		for (int i = 0; i < holidays.length(); i++) {
			LocalDate day = TestApp.server.data().day(holidays.getJSONObject(i).getInt("day"));
			// Holidays are put after marks, so a holiday replaces a mark on the same day and
			// records the reason its tap must show.
			types.put(day, "H");
			reasons.put(day, holidays.getJSONObject(i).getString("Reason"));
		}
		// Day cells are tagged with their day at local midnight, as java.sql.Date.valueOf gives it.
		Map<String, Integer> counts = new HashMap<String, Integer>();
		// L, for days after today, is titletextcolor, and the empty type, for days before the
		// start, is transparent.
		Map<String, Integer> colours = Map.of("P", R.color.lightgreen, "A", R.color.lightbrown, "H", R.color.lightyellow, "L", R.color.titletextcolor, "", R.color.transparent);
		// Walks from the given first day until the month changes.
		for (LocalDate day = month; day.getMonth() == month.getMonth(); day = day.plusDays(1)) {
			// Marks and holidays win. Otherwise, with today the 17th and the start the 3rd, day 2
			// is "", day 10 is P and day 20 is L.
			String strType = types.getOrDefault(day, day.isBefore(from) ? "" : day.isAfter(TestApp.server.data().today) ? "L" : "P");
			counts.merge(strType, 1, Integer::sum);
			View cell = calendar.findViewWithTag(Date.valueOf(day));
			// The cell's background must be a ColorDrawable; a failure message names the day and
			// the expected type.
			assertEquals(day + " " + strType, screen.getResources().getColor(colours.get(strType)), ((ColorDrawable) cell.getBackground()).getColor());
			if (reasons.containsKey(day)) {
				// A tap on a holiday cell shows its reason as the latest alert.
				cell.performClick();
				assertEquals(reasons.get(day), TestApp.lastAlert());
			}
		}
		// Only P, A and H are displayed; L and blank days are counted but never compared.
		assertEquals("Present: " + counts.getOrDefault("P", 0), text(screen, R.id.tv_present));
		assertEquals("Absent: " + counts.getOrDefault("A", 0), text(screen, R.id.tv_abscent));
		assertEquals("Holiday: " + counts.getOrDefault("H", 0), text(screen, R.id.tv_holiday));
	}
}
