/*
 * Builds a month grid entirely in code and redraws it for the month held in m_month. onCreateView
 * reads the arguments, sets up a fling detector and creates the title row, the weekday header and
 * 42 day cells in six week rows. onViewCreated then calls changeMonth(0), which titles the month,
 * runs refreshView and tells the listener. refreshView tags each cell with its Date, and the click
 * and long-click listeners pass that Date on. Min/max dates and day backgrounds are only stored in
 * fields and apply on the next refresh; saveStatesToKey and restoreStatesFromKey carry the shown
 * month through a Bundle as new arguments.
 */
package com.zenvotec.unicampus.regency;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calendar.shared.CalendarListener;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

/**
 * A month calendar: the month's title between previous/next arrows (and a swipe when enableSwipe),
 * the weekday header and six weeks of day cells from Sunday. Arguments: month (1-based), year,
 * enableSwipe, sixWeeksInCalendar. The listener hears onChangeMonth when the view is first shown
 * and on every month change, onSelectDate on a tap of a day inside the min/max dates.
 */
public class CalendarFragment extends Fragment {
	CalendarListener m_listener;
	Date m_minDate, m_maxDate;
	/**
	 * Keyed by the date's yyyyMMdd text, so any time of day on the same date maps to one entry. A
	 * second call for the same date replaces the earlier colour.
	 */
	HashMap<String, Integer> m_hshBackgrounds = new HashMap<String, Integer>();
	SimpleDateFormat m_keyFormat = new SimpleDateFormat("yyyyMMdd");
	/**
	 * First day of the shown month at midnight. It stays null until onCreateView, and refreshView
	 * checks for that.
	 */
	Calendar m_month;
	boolean m_bSwipe, m_bSixWeeks;
	TextView m_tvTitle;
	/**
	 * Cell i sits in week row i / 7 and column i % 7; 42 cells are six weeks of seven days.
	 */
	TextView[] m_tvDays = new TextView[42];
	LinearLayout[] m_llWeeks = new LinearLayout[6];
	GestureDetector m_detector;

	public void setCaldroidListener(CalendarListener listener) {
		m_listener = listener;
	}

	public void setMinDate(Date date) {
		m_minDate = date;
	}

	public void setMaxDate(Date date) {
		m_maxDate = date;
	}

	/** Takes effect on the next refreshView. */
	public void setBackgroundResourceForDate(int nColorRes, Date date) {
		m_hshBackgrounds.put(m_keyFormat.format(date), nColorRes);
	}

	public void refreshMonthTitleTextView(String strTitle, Typeface typeFace) {
		m_tvTitle.setText(strTitle);
		m_tvTitle.setTypeface(typeFace);
	}

	public void saveStatesToKey(Bundle outState, String strKey) {
		// Copies the arguments and overrides month and year with the month now shown. After
		// restoreStatesFromKey, the next view therefore reopens that month rather than the one
		// first passed. The month is stored 1-based, like the arguments.
		Bundle states = getArguments() != null ? new Bundle(getArguments()) : new Bundle();
		if (m_month != null) {
			states.putInt("month", m_month.get(Calendar.MONTH) + 1);
			states.putInt("year", m_month.get(Calendar.YEAR));
		}
		outState.putBundle(strKey, states);
	}

	public void restoreStatesFromKey(Bundle savedState, String strKey) {
		// Replaces the arguments only when the key exists; the view reads them on its next
		// onCreateView.
		if (savedState.getBundle(strKey) != null) {
			setArguments(savedState.getBundle(strKey));
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Bundle args = getArguments() != null ? getArguments() : new Bundle();
		Calendar today = Calendar.getInstance();
		m_month = Calendar.getInstance();
		// clear() drops the current time of day, so m_month and every day derived from it sit at
		// midnight. The min/max comparisons and the date tags rely on that.
		m_month.clear();
		// Arguments hold a 1-based month while Calendar uses a 0-based one, hence the -1: month 3
		// becomes Calendar.MARCH (2). Missing values default to today's month and year.
		m_month.set(args.getInt("year", today.get(Calendar.YEAR)), args.getInt("month", today.get(Calendar.MONTH) + 1) - 1, 1);
		m_bSwipe = args.getBoolean("enableSwipe", true);
		m_bSixWeeks = args.getBoolean("sixWeeksInCalendar", true);
		m_detector = new GestureDetector(getActivity(), new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float fVelocityX, float fVelocityY) {
				float fDX = e2.getX() - e1.getX();
				// Ignores a fling that moves more vertically than horizontally, and any fling when
				// swipe is off; returning false leaves the touch to the cells.
				if (!m_bSwipe || Math.abs(fDX) < Math.abs(e2.getY() - e1.getY())) {
					return false;
				}
				// A swipe to the left (fDX < 0) shows the next month, and a swipe to the right
				// shows the previous one.
				changeMonth(fDX < 0 ? 1 : -1);
				return true;
			}
		});
		// Sees the touches its day cells take, and takes a fling from them as a month change.
		LinearLayout root = new LinearLayout(getActivity()) {
			@Override
			public boolean onInterceptTouchEvent(MotionEvent event) {
				// When the detector reports an event as handled, such as a completed fling,
				// intercepting takes the gesture away from the day cell, so a swipe does not also
				// count as a tap.
				return m_detector.onTouchEvent(event);
			}

			@Override
			public boolean onTouchEvent(MotionEvent event) {
				m_detector.onTouchEvent(event);
				// Always returns true, so the root keeps receiving a gesture's later events when
				// the touch did not start on a cell.
				return true;
			}
		};
		root.setOrientation(LinearLayout.VERTICAL);
		LinearLayout titleRow = row(root);
		TextView tvPrevious = cell(titleRow, "<");
		m_tvTitle = cell(titleRow, "");
		((LinearLayout.LayoutParams) m_tvTitle.getLayoutParams()).weight = 5;
		TextView tvNext = cell(titleRow, ">");
		tvPrevious.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changeMonth(-1);
			}
		});
		tvNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changeMonth(1);
			}
		});
		LinearLayout weekdays = row(root);
		// getShortWeekdays is indexed by the Calendar day constants, SUNDAY = 1 to SATURDAY = 7,
		// with index 0 unused; that is why the loop runs over those bounds.
		String[] weekdayNames = new DateFormatSymbols().getShortWeekdays();
		for (int i = Calendar.SUNDAY; i <= Calendar.SATURDAY; i++) {
			cell(weekdays, weekdayNames[i].toUpperCase());
		}
		View.OnClickListener dayClick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (m_listener != null) {
					// The tag is the Date set by refreshView. Cells disabled by refreshView
					// because they fall outside min/max get no clicks or long clicks.
					m_listener.onSelectDate((Date) v.getTag(), v);
				}
			}
		};
		View.OnLongClickListener dayLongClick = new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if (m_listener != null) {
					m_listener.onLongClickDate((Date) v.getTag(), v);
				}
				return true;
			}
		};
		for (int i = 0; i < 42; i++) {
			if (i % 7 == 0) {
				m_llWeeks[i / 7] = row(root);
			}
			m_tvDays[i] = cell(m_llWeeks[i / 7], "");
			m_tvDays[i].setOnClickListener(dayClick);
			m_tvDays[i].setOnLongClickListener(dayLongClick);
		}
		return root;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		if (m_listener != null) {
			m_listener.onCaldroidViewCreated();
		}
		// A move of zero months only titles, draws and reports the month read in onCreateView.
		// This is how the listener first hears onChangeMonth.
		changeMonth(0);
	}

	/** Moves by so many months, titles and draws the month, then tells the listener. */
	void changeMonth(int nMonths) {
		// Calendar.add rolls the year over: December plus 1 gives January of the next year, and
		// January minus 1 gives December of the year before.
		m_month.add(Calendar.MONTH, nMonths);
		m_tvTitle.setText(new SimpleDateFormat("MMMM yyyy").format(m_month.getTime()).toUpperCase());
		refreshView();
		if (m_listener != null) {
			m_listener.onChangeMonth(m_month.get(Calendar.MONTH) + 1, m_month.get(Calendar.YEAR));
		}
	}

	/** Redraws the day cells: backgrounds, and grey days outside the month or the min/max dates. */
	public void refreshView() {
		if (m_month == null) {
			return;
		}
		Calendar day = (Calendar) m_month.clone();
		// Steps back to the Sunday on or before the 1st. DAY_OF_WEEK runs from SUNDAY = 1 to
		// SATURDAY = 7, so a month starting on a Wednesday (4) moves back 3 days.
		day.add(Calendar.DAY_OF_MONTH, Calendar.SUNDAY - day.get(Calendar.DAY_OF_WEEK));
		for (int i = 0; i < 42; i++) {
			Date date = day.getTime();
			boolean bThisMonth = day.get(Calendar.MONTH) == m_month.get(Calendar.MONTH);
			// Both bounds are inclusive, and each is skipped when null. The comparison is by
			// instant, so a min date with a time after midnight leaves that day's cell, stamped at
			// midnight, disabled.
			boolean bEnabled = (m_minDate == null || !date.before(m_minDate)) && (m_maxDate == null || !date.after(m_maxDate));
			if (i % 7 == 0) {
				// Decided at each week's first cell. With sixWeeksInCalendar false, a week whose
				// Sunday falls after the month is hidden; week 0 always shows.
				m_llWeeks[i / 7].setVisibility(m_bSixWeeks || i == 0 || bThisMonth ? View.VISIBLE : View.GONE);
			}
			TextView tvDay = m_tvDays[i];
			tvDay.setTag(date);
			tvDay.setText(String.valueOf(day.get(Calendar.DAY_OF_MONTH)));
			tvDay.setEnabled(bEnabled);
			tvDay.setTextColor(getResources().getColor(bThisMonth && bEnabled ? R.color.black : R.color.gray));
			Integer nColorRes = m_hshBackgrounds.get(m_keyFormat.format(date));
			// Cells are reused from month to month, so a day with no entry is reset to transparent
			// instead of keeping an earlier colour.
			tvDay.setBackgroundResource(nColorRes != null ? nColorRes : R.color.transparent);
			day.add(Calendar.DAY_OF_MONTH, 1);
		}
	}

	LinearLayout row(LinearLayout parent) {
		LinearLayout row = new LinearLayout(getActivity());
		parent.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		return row;
	}

	TextView cell(LinearLayout row, String strText) {
		TextView tv = new TextView(getActivity());
		tv.setText(strText);
		tv.setGravity(Gravity.CENTER);
		tv.setTextColor(getResources().getColor(R.color.black));
		// 10 dp of vertical padding converted to pixels by the screen density, for example 20 px
		// at density 2.
		int nPadding = (int) (10 * getResources().getDisplayMetrics().density);
		tv.setPadding(0, nPadding, 0, nPadding);
		// Zero width with weight 1 shares the row evenly among its cells.
		row.addView(tv, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		return tv;
	}
}
