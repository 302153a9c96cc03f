/*
 * Base class for calendar callbacks. Subclasses must implement onSelectDate; the long-click,
 * month-change and view-created hooks do nothing unless overridden.
 */
package com.calendar.shared;

import android.view.View;

import java.util.Date;

/** Receives the calendar's taps and month changes. */
public abstract class CalendarListener {

	public abstract void onSelectDate(Date date, View view);

	public void onLongClickDate(Date date, View view) {
	}

	/** month is 1-based. */
	public void onChangeMonth(int month, int year) {
	}

	public void onCaldroidViewCreated() {
	}
}
