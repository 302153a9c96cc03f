package com.zenvotec.unicampus.regency;

// TMP placeholder
public class CalendarFragment extends android.support.v4.app.Fragment {
	public static final String MONTH = "month", YEAR = "year", ENABLE_SWIPE = "enableSwipe", SIX_WEEKS_IN_CALENDAR = "sixWeeksInCalendar";
	public void setCaldroidListener(com.calendar.shared.CalendarListener l) {}
	public void setMinDate(java.util.Date d) {}
	public void setMaxDate(java.util.Date d) {}
	public void setBackgroundResourceForDate(int res, java.util.Date d) {}
	public void refreshMonthTitleTextView(String s, android.graphics.Typeface t) {}
	public void refreshView() {}
	public void saveStatesToKey(android.os.Bundle b, String k) {}
	public void restoreStatesFromKey(android.os.Bundle b, String k) {}
}
