package com.zenvotec.unicampus.attendance;

import static org.junit.Assert.*;

import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.calendar.shared.CalendarListener;
import com.zenvotec.unicampus.TestApp;
import com.zenvotec.unicampus.regency.CalendarFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The calendar alone: the month it is first shown, paging by arrows and swipes, its saved month. */
@RunWith(RobolectricTestRunner.class)
public class CalendarFragmentTest {

	final List<String> m_months = new ArrayList<String>();

	CalendarFragment show(CalendarFragment calendar) {
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		calendar.setCaldroidListener(new CalendarListener() {
			@Override
			public void onSelectDate(Date date, View view) {
				m_months.add("tap");
			}

			@Override
			public void onChangeMonth(int nMonth, int nYear) {
				m_months.add(nMonth + "/" + nYear);
			}
		});
		activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, calendar).commitNow();
		TestApp.idle();
		return calendar;
	}

	@Test
	public void pagesFromTheMonthFirstShownAndKeepsItsMonth() {
		Bundle args = new Bundle();
		args.putInt("month", 12);
		args.putInt("year", 2026);
		args.putBoolean("enableSwipe", true);
		CalendarFragment calendar = new CalendarFragment();
		calendar.setArguments(args);
		show(calendar);
		ViewGroup titleRow = (ViewGroup) ((ViewGroup) calendar.getView()).getChildAt(0);
		titleRow.getChildAt(2).performClick();
		calendar.refreshView();
		titleRow.getChildAt(0).performClick();
		titleRow.getChildAt(0).performClick();
		// Over the day cells: a month change, not a tap.
		swipe(calendar.getView(), 300, 20);
		assertEquals(Arrays.asList("12/2026", "1/2027", "12/2026", "11/2026", "12/2026"), m_months);

		Bundle saved = new Bundle();
		calendar.saveStatesToKey(saved, "KEY");
		CalendarFragment restored = new CalendarFragment();
		restored.restoreStatesFromKey(saved, "KEY");
		m_months.clear();
		show(restored);
		assertEquals(Arrays.asList("12/2026"), m_months);
	}

	/** A quick horizontal drag across the view; leftwards shows the next month. */
	static void swipe(View view, float fFromX, float fToX) {
		long nTime = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(nTime, nTime, MotionEvent.ACTION_DOWN, fFromX, 300, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(nTime, nTime + 10, MotionEvent.ACTION_MOVE, (fFromX + fToX) / 2, 300, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(nTime, nTime + 20, MotionEvent.ACTION_UP, fToX, 300, 0));
	}
}
