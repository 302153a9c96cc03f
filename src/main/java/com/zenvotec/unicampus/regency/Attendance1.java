/*
 * Shows one user's attendance as a month calendar, coloring each day by its status and keeping
 * present, absent and holiday totals in three labels. onCreate reads the user, partner, academic
 * year and year bounds from stored settings, builds the slide-out menu from the user's module list
 * and attaches the calendar fragment. onChangeMonth checks each month change against the year
 * bounds, and a month in range starts a background request through AsyncTaskManager.
 * onTaskComplete turns the returned table into datesList, fills the missing days with LoadList,
 * then setCustomResourceForDates colors and counts them. The month on screen lives in the shared
 * iMonth and iYear fields, so LoadList and the counts rely on onChangeMonth having set them before
 * the response arrives.
 */
package com.zenvotec.unicampus.regency;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calendar.shared.CalendarListener;
import com.zenvotec.unicampus.shared.AlertClass;
import com.zenvotec.unicampus.shared.AppSettings;
import com.zenvotec.unicampus.shared.AsyncTaskManager;
import com.zenvotec.unicampus.shared.ClickItemListener;
import com.zenvotec.unicampus.shared.DrawerGarment;
import com.zenvotec.unicampus.shared.ITaskCompleteListener;
import com.zenvotec.unicampus.shared.ImageAndTextAdapter;
import com.zenvotec.unicampus.shared.KYCTask;
import com.zenvotec.unicampus.shared.NetWorkStatus;
import com.zenvotec.unicampus.shared.TaskBase;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Activity that hosts the attendance calendar and receives its own network task's completion
 * through ITaskCompleteListener.
 */
@SuppressLint("SimpleDateFormat")
public class Attendance1 extends FragmentActivity implements
		ITaskCompleteListener{

	/**
	 * Calendar fragment placed in R.id.calendar1; its state is saved and restored under
	 * "CALDROID_SAVED_STATE".
	 */
	private CalendarFragment caldroidFragment;
	private CalendarFragment dialogCaldroidFragment;
	private DrawerGarment mDrawerGarment;
	TextView m_tvPresent, m_tvAbscent, m_tvHoliday;
	AlertClass m_alert;
	AppSettings m_appSettings;
	private String m_strPartnerID, m_strUserName, m_strAcademicYearID;
	String m_strURL;
	AsyncTaskManager mAsyncTaskManager = null;
	KYCTask m_task;
	Typeface m_TypeFace;
	/**
	 * Academic year bounds; onChangeMonth skips the check against a bound that is null.
	 */
	Date m_FromDate, m_ToDate;
	Calendar myCal = null;
	/**
	 * iMonth is 0-based (0 is January) and iYear is the full year of the month on screen; LoadList
	 * reuses iDay as the last day marked present, and daysInMonth is the length of that month.
	 */
	int iMonth, iYear, iDay = 1, daysInMonth;
	/**
	 * onChangeMonth rebuilds m_strCurrentDate as the "dd MMM yyyy" date tested against the bounds.
	 */
	String m_strToDate = "", m_strFromDate = "", m_strCurrentDate = "";
	List<String> m_LstUserModules;
	Resources resources;
	/**
	 * Running totals that setCustomResourceForDates increments; they are reset to zero before each
	 * month is counted.
	 */
	int m_nPresentCount = 0, m_nAbscentCount = 0, m_nHolidayCount = 0;
	/**
	 * Both arrays are indexed by a 0-based month.
	 */
	String[] shortMonths = { "Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul",
			"Aug", "Sep", "Oct", "Nov", "Dec" };
	String[] months = { "JANUARY", "FEBRUARY", "MARCH", "APRIL", "MAY",
			"JUNE", "JULY", "AUGUST", "SEPTEMBER", "OCTOBER", "NOVEMBER",
			"DECEMBER" };
	/**
	 * Day entries of the month on screen, keyed by a two-digit day such as "07"; each inner map
	 * holds that day's fields under names ending in the same key, such as "Date07" and "Type07".
	 */
	HashMap<String, HashMap<String, String>> datesList;
	private HashMap<String, String> hshMap;
	/**
	 * Maps each trimmed "Date" value of the last response to its "Reason" text, which onSelectDate
	 * shows when a day is tapped.
	 */
	HashMap<String, String> m_hshHolidaysMap;
	/**
	 * Parts of m_FromDate and m_ToDate split out by InitializeValues, with 0-based months; they
	 * stay 0 when a bound is null.
	 */
	int nFromMonth, nToMonth, nFromYear, nToYear, nFromDay, nToDay;
	/**
	 * Holds datesList per 0-based month key such as "4"; the first entry put for a month is kept.
	 */
	HashMap<String, HashMap<String, HashMap<String, String>>> m_hshAllItems;
	/**
	 * Today's 0-based month and year, fixed in onCreate and compared with iMonth and iYear by
	 * LoadList.
	 */
	int nCurrentMonth, nCurrentYear;
	Date m_CurrentDate;

	/**
	 * Walks every day of the month on screen and, for each day that has an entry in datesList,
	 * parses its "Date" field and sets a background by its "Type" field, adding to the matching
	 * counter: "H" holiday (light yellow), "A" absent (light brown), "P" present (light green),
	 * any other type the title text color. Days without an entry are left unchanged, and the
	 * counters are not reset here, so the caller must zero them first.
	 */
	private void setCustomResourceForDates() {
		Date date = null;
		SimpleDateFormat formatter = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);

		for (int i = 1; i <= daysInMonth; i++) {
			String strKey;
			// Pads to two digits so day 7 looks up "07", the key form that onTaskComplete and
			// LoadList store.
			if (i < 10)
				strKey = "0" + i;
			else
				strKey = "" + i;
			if (caldroidFragment != null) {
				HashMap<String, String> map = null;
				String strDate;
				map = datesList.get(strKey);
				if (map != null) {
					strDate = map.get("Date" + strKey);
					try {
						date = formatter.parse(strDate);
					} catch (ParseException e) {
						e.printStackTrace();
					}

					if (map.get("Type" + strKey).equalsIgnoreCase("H")) {
						m_nHolidayCount++;
						caldroidFragment.setBackgroundResourceForDate(
								R.color.lightyellow, date);
					} else if (map.get("Type" + strKey).equalsIgnoreCase("A")) {
						m_nAbscentCount++;
						caldroidFragment.setBackgroundResourceForDate(
								R.color.lightbrown, date);
					} else if (map.get("Type" + strKey).equalsIgnoreCase("P")) {
						m_nPresentCount++;
						caldroidFragment.setBackgroundResourceForDate(
								R.color.lightgreen, date);
					} else {
						caldroidFragment.setBackgroundResourceForDate(
								R.color.titletextcolor, date);
					}
				}
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The untitled window has to be requested before setContentView adds content, or the
		// framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.attendance);

		TextView tv_title = (TextView) findViewById(R.id.title);
		tv_title.setText(getString(R.string.attendance));
		resources = getResources();

		m_hshAllItems = new HashMap<String, HashMap<String, HashMap<String, String>>>();
		mAsyncTaskManager = new AsyncTaskManager(Attendance1.this, this);
		// Hands the manager the object kept over the last configuration change, so a task retained
		// there can be picked up again.
		mAsyncTaskManager
				.handleRetainedTask(getLastNonConfigurationInstance());

		m_alert = new AlertClass(this);
		m_appSettings = new AppSettings(this);

		m_tvPresent = (TextView) findViewById(R.id.tv_present);
		m_tvAbscent = (TextView) findViewById(R.id.tv_abscent);
		m_tvHoliday = (TextView) findViewById(R.id.tv_holiday);
		m_strURL = m_appSettings.getAppSetting("SettingURL");
		m_strAcademicYearID = m_appSettings.getAppSetting("AcademicYearID");
		m_strPartnerID = m_appSettings.getAppSetting("PartnerID");
		m_strUserName = m_appSettings.getAppSetting("USERNAME");
		m_strURL = m_strURL + "LoadAttendance1/?UserId=" + m_strUserName
				+ "&PartnerID=" + m_strPartnerID + "&acdemicId="
				+ m_strAcademicYearID + "&Month=05&Year=2015";

		m_strToDate = m_appSettings.getAppSetting("ToDate");
		m_strFromDate = m_appSettings.getAppSetting("FromDate");
		// Both settings must be in "dd MMM yyyy" form, or these dates are null and set no bound.
		m_FromDate = convertStringToDate(m_strFromDate);
		m_ToDate = convertStringToDate(m_strToDate);
		// Must follow the two parses above, since it splits m_FromDate and m_ToDate into day,
		// month and year.
		InitializeValues();

		mDrawerGarment = new DrawerGarment(Attendance1.this,
				R.layout.menuslide);
		ListView listView_slider = (ListView) findViewById(R.id.list1);
		int nModule = m_appSettings.getModule("MODULE");
		List<String> strMenuItems = new ArrayList<String>();
		List<Integer> menuIcons = new ArrayList<Integer>();
		m_LstUserModules = new ArrayList<String>();
		// Fills m_LstUserModules from the "<user>_MODULES" setting, so it needs m_strUserName,
		// which is read above.
		getUserModules();
		if (m_LstUserModules != null) {
			// Module 0 offers whichever of eight named modules the user has, then My Account and
			// Logout; module 6 offers Events and Attendance when present, then My Account and
			// Logout; any other value offers Events and Fee Management when present, then only
			// Logout.
			if (nModule == 0) {
				if (m_LstUserModules.contains("Alerts")) {
					strMenuItems.add(getString(R.string.txt_dash_al));
					menuIcons.add(R.drawable.alerts_ic);
				}
				if (m_LstUserModules.contains("Home Work")) {
					strMenuItems.add(getString(R.string.txt_dash_hw));
					menuIcons.add(R.drawable.home_work_ic);
				}
				if (m_LstUserModules.contains("Fee Details")) {
					strMenuItems.add(getString(R.string.txt_dash_fd));
					menuIcons.add(R.drawable.fee_ic);
				}
				if (m_LstUserModules.contains("Events")) {
					strMenuItems.add(getString(R.string.txt_dash_ev));
					menuIcons.add(R.drawable.events_ic);
				}
				if (m_LstUserModules.contains("Attendance")) {
					strMenuItems.add(getString(R.string.txt_dash_at));
					menuIcons.add(R.drawable.attendance_ic);
				}
				if (m_LstUserModules.contains("Time Table")) {
					strMenuItems.add(getString(R.string.txt_dash_tt));
					menuIcons.add(R.drawable.time_table_ic);
				}
				if (m_LstUserModules.contains("Examination")) {
					strMenuItems.add(getString(R.string.txt_dash_ex));
					menuIcons.add(R.drawable.exams_ic);
				}
				if (m_LstUserModules.contains("Feed Back")) {
					strMenuItems.add(getString(R.string.txt_dash_fb));
					menuIcons.add(R.drawable.feedback_ic);
				}
				strMenuItems.add(getString(R.string.txt_dash_ma));
				menuIcons.add(R.drawable.my_account_ic);

				strMenuItems.add(getString(R.string.txt_dash_lg));
				menuIcons.add(R.drawable.logout_ic);
			} else if (nModule == 6) {
				if (m_LstUserModules.contains("Events")) {
					strMenuItems.add(getString(R.string.txt_dash_ev));
					menuIcons.add(R.drawable.events_ic);
				}
				if (m_LstUserModules.contains("Attendance")) {
					strMenuItems.add(getString(R.string.txt_dash_sat));
					menuIcons.add(R.drawable.attendance_ic);
				}
				strMenuItems.add(getString(R.string.txt_dash_ma));
				menuIcons.add(R.drawable.my_account_ic);

				strMenuItems.add(getString(R.string.txt_dash_lg));
				menuIcons.add(R.drawable.logout_ic);
			} else {
				if (m_LstUserModules.contains("Events")) {
					strMenuItems.add(getString(R.string.txt_dash_ev));
					menuIcons.add(R.drawable.events_ic);
				}
				if (m_LstUserModules.contains("Fee Management")) {
					strMenuItems.add(getString(R.string.txt_dash_fm));
					menuIcons.add(R.drawable.fee_ic);
				}
				strMenuItems.add(getString(R.string.txt_dash_lg));
				menuIcons.add(R.drawable.logout_ic);
			}

		}

		// The text and icon lists are filled in pairs, so position n in one matches position n in
		// the other.
		ImageAndTextAdapter adapter1 = new ImageAndTextAdapter(Attendance1.this, R.layout.custom_listview, strMenuItems, menuIcons);
		listView_slider.setAdapter(adapter1);
		listView_slider.setOnItemClickListener(new ClickItemListener(
				Attendance1.this, false, mDrawerGarment, 1,
				getString(R.string.txt_dash_at)));

		View headerxml = findViewById(R.id.tabBar);
		ViewGroup tabBar = (ViewGroup) headerxml.findViewById(R.id.header);
		ImageView btnSlide = (ImageView) tabBar.findViewById(R.id.menu);
		TextView tv_menu = (TextView) findViewById(R.id.options);
		m_TypeFace = Typeface.createFromAsset(this.getAssets(),
				"fonts/Roboto-Light_1.ttf");
		tv_menu.setTypeface(m_TypeFace);
		tv_title.setTypeface(m_TypeFace);
		ImageView iv_home = (ImageView) findViewById(R.id.home);
		// Home leaves the screen with the same slide animation as the back key.
		iv_home.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
				overridePendingTransition(R.anim.slide_in_left,
						R.anim.slide_out_right);
			}
		});
		btnSlide.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mDrawerGarment.openDrawer();
			}
		});
		// datesList has to exist before the first response, since onTaskComplete clears and
		// refills it.
		datesList = new HashMap<String, HashMap<String, String>>();
		final SimpleDateFormat formatter = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);

		caldroidFragment = new CalendarFragment();

		// Restoring reads the key that onSaveInstanceState writes; a fresh start opens on the
		// current month, passed 1-based because Calendar.MONTH counts from 0.
		if (savedInstanceState != null) {
			caldroidFragment.restoreStatesFromKey(savedInstanceState,
					"CALDROID_SAVED_STATE");
		} else {
			Bundle args = new Bundle();

			Calendar cal = Calendar.getInstance();

			args.putInt("month", cal.get(Calendar.MONTH) + 1);
			args.putInt("year", cal.get(Calendar.YEAR));
			args.putBoolean("enableSwipe", true);
			args.putBoolean("sixWeeksInCalendar", true);

			caldroidFragment.setArguments(args);
		}

		Date d = Calendar.getInstance().getTime();

		// today's date split into day, month and year
		String s = new SimpleDateFormat("dd MM yyyy").format(d);
		// For example "14 03 2016" splits into "14", "03" and "2016", so iMonth becomes 2 and
		// iYear 2016.
		String dd[] = s.split(" ");

		iYear = Integer.parseInt(dd[2]);
		iMonth = Integer.parseInt(dd[1]) - 1;
		nCurrentMonth = Integer.parseInt(dd[1]) - 1;
		nCurrentYear = Integer.parseInt(dd[2]);
		
		// iDay is 1 here, so the calendar points at the first of the month; getActualMaximum then
		// gives 28 to 31, such as 29 for February 2016.
		myCal = new GregorianCalendar(iYear, iMonth, iDay);
		daysInMonth = myCal.getActualMaximum(Calendar.DATE);

		// Puts this fragment instance into R.id.calendar1; the listener and date bounds are
		// attached to the same instance further down.
		FragmentTransaction t = getSupportFragmentManager().beginTransaction();
		t.replace(R.id.calendar1, caldroidFragment);
		t.commit();

		CalendarListener listener = new CalendarListener() {

			@Override
			public void onSelectDate(Date date, View view) {
				// Reasons come from every row of the last response, not only holidays, so tapping
				// any day whose Reason is non-empty shows it; days missing from the map or with an
				// empty reason show nothing.
				String strReason = m_hshHolidaysMap != null ? m_hshHolidaysMap
						.get(formatter.format(date)) : null;
				if (m_hshHolidaysMap != null
						&& m_hshHolidaysMap.containsKey(formatter.format(date))
						&& strReason != null && !strReason.equalsIgnoreCase("")) {
					m_alert.showAlert("", strReason);
				}
			}

			@Override
			public void onLongClickDate(Date date, View view) {

			}

			@Override
			public void onChangeMonth(int month, int year) {
				// The fragment's month is 1-based, as the month - 1 indexing of shortMonths and
				// months shows; iMonth and iYear are set first so the response handled later is
				// placed in this month.
				iYear = year;
				iMonth = month - 1;
				// The labels drop to zero at once, so the previous month's totals are not shown
				// while the new month loads or when it is out of range.
				m_nPresentCount = 0;
				m_nAbscentCount = 0;
				m_nHolidayCount = 0;
				String str = String.format(resources.getString(R.string.txt_p),
						"" + m_nPresentCount);
				m_tvPresent.setText(str);
				str = String.format(resources.getString(R.string.txt_a), ""
						+ m_nAbscentCount);
				m_tvAbscent.setText(str);
				str = String.format(resources.getString(R.string.txt_h), ""
						+ m_nHolidayCount);
				m_tvHoliday.setText(str);
				// Starts from the first of the month, such as "01 Jun 2015" for month 6 of 2015.
				m_strCurrentDate = "01 " + shortMonths[month - 1] + " " + year;
				Date current = convertStringToDate(m_strCurrentDate);
				// In the month holding FromDate the test date moves to that bound's day: with
				// FromDate "10 Jun 2015" it becomes "10 Jun 2015", which is not before the bound,
				// so June still loads instead of being rejected because of its first nine days.
				if (m_FromDate != null && current.getMonth() == m_FromDate.getMonth()
						&& current.getYear() == m_FromDate.getYear()) {
					m_strCurrentDate = DayFromDate(m_strFromDate) + " "
							+ shortMonths[month - 1] + " " + year;
					current = convertStringToDate(m_strCurrentDate);
				}
				// The same adjustment for the month holding ToDate, where the test date becomes
				// ToDate itself.
				if (m_ToDate != null && current.getMonth() == m_ToDate.getMonth()
						&& current.getYear() == m_ToDate.getYear()) {
					m_strCurrentDate = DayFromDate(m_strToDate) + " "
							+ shortMonths[month - 1] + " " + year;
					current = convertStringToDate(m_strCurrentDate);					
				}
				// A month after ToDate or before FromDate loads nothing: the title shows the
				// bound's month name with the requested year, an alert is shown and the counts
				// stay at zero.
				if (m_ToDate != null && current.compareTo(m_ToDate) > 0) {
					String strMonth = months[m_ToDate.getMonth()] + " " + iYear;
					caldroidFragment.refreshMonthTitleTextView(strMonth,
							m_TypeFace);
					m_alert.showAlert("", "Oops! Present Date Out of Academic year");
				} else if (m_FromDate != null && current.compareTo(m_FromDate) < 0) {
					String strMonth = months[m_FromDate.getMonth()] + " " + iYear;
					caldroidFragment.refreshMonthTitleTextView(strMonth,
							m_TypeFace);
					m_alert.showAlert("", "Oops! Present Date Out of Academic year");
				} else {
					String strMonth = months[month - 1] + " " + iYear;
					caldroidFragment.refreshMonthTitleTextView(strMonth,
							m_TypeFace);
					// A month in range is fetched only when NetWorkStatus reports a connection;
					// otherwise a toast appears and the zero counts remain.
					if (NetWorkStatus.getNetWorkStatus()) {
						AttendanceDetails(String.valueOf(month),
								String.valueOf(year));
					} else {
						ShowToast(getString(R.string.netwrk_alert));
					}
				}
			}

			@Override
			public void onCaldroidViewCreated() {

			}
		};
		caldroidFragment.setCaldroidListener(listener);
		// The bounds are applied after the listener, using the dates parsed at the start of
		// onCreate.
		caldroidFragment.setMaxDate(m_ToDate);
		caldroidFragment.setMinDate(m_FromDate);
	}

	@Override
	protected void onStop() {
		// Closing the drawer when the screen stops keeps it from still being open on return.
		if (mDrawerGarment != null && mDrawerGarment.isDrawerOpened())
			mDrawerGarment.closeDrawer();
		super.onStop();
	}

	/**
	 * Rebuilds m_LstUserModules from the setting "<user name>_MODULES": a value with colons is
	 * split on them and each part trimmed, so "Alerts: Events" gives "Alerts" and "Events"; a
	 * value without a colon becomes one entry as stored; a null or empty value leaves the list
	 * empty. Clearing first keeps repeated calls from adding duplicates, and the list must already
	 * exist, as onCreate creates it just before the call.
	 */
	public void getUserModules() {
		if (m_LstUserModules != null)
			m_LstUserModules.clear();
		String strInput = m_appSettings.getAppSetting(m_strUserName
				+ "_MODULES");
		if (strInput != null && !strInput.equalsIgnoreCase("")) {
			if (strInput.contains(":")) {
				String[] values = strInput.trim().split(":");
				if (values != null && values.length > 0) {
					for (String str : values)
						m_LstUserModules.add(str.trim());
				}
			} else
				m_LstUserModules.add(strInput);
		}
	}

	/**
	 * Splits each non-null bound into day, 0-based month and year by formatting it as "dd MM
	 * yyyy", so 10 Jun 2015 gives 10, 5 and 2015; onTaskComplete compares these with iMonth and
	 * iYear to pick the LoadList variant.
	 */
	public void InitializeValues() {
		if (m_FromDate != null) {
			SimpleDateFormat format = new SimpleDateFormat("dd MM yyyy");
			String[] dd = format.format(m_FromDate).split(" ");
			if (dd.length > 2) {
				nFromDay = Integer.parseInt(dd[0]);
				nFromMonth = Integer.parseInt(dd[1]) - 1;
				nFromYear = Integer.parseInt(dd[2]);
			}
		}

		if (m_ToDate != null) {
			SimpleDateFormat format = new SimpleDateFormat("dd MM yyyy");
			String[] dd = format.format(m_ToDate).split(" ");
			if (dd.length > 2) {
				nToDay = Integer.parseInt(dd[0]);
				nToMonth = Integer.parseInt(dd[1]) - 1;
				nToYear = Integer.parseInt(dd[2]);
			}
		}
	}

	/**
	 * Returns the text before the first space, such as "10" for "10 Jun 2015", or "0" for a null
	 * or empty string; onChangeMonth joins it with a month and year to rebuild a date.
	 */
	public String DayFromDate(String dateString) {
		String day = "0";
		if (dateString != null && dateString.length() > 0) {
			String[] parts = dateString.split(" ");
			day = parts[0];
		}
		return day;
	}

	/**
	 * Parses a "dd MMM yyyy" date with English month names, such as "01 Jun 2015"; any exception
	 * is printed and the result is then null.
	 */
	public Date convertStringToDate(String dateString) {
		SimpleDateFormat df = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);
		Date date = null;
		try {
			date = df.parse(dateString);
		} catch (Exception ex) {
			System.out.println(ex);
		}
		return date;
	}

	/**
	 * Starts the fetch of one month: the parameters go to the task as the text of
	 * HashMap.toString, in the form "{Month=6, Year=2015, ...}" with no fixed order, next to the
	 * "LoadAttendance/?" address built from the SettingURL setting. The first element, "13", is
	 * the case number that onTaskComplete checks before handling the response.
	 */
	public void AttendanceDetails(String strMonth, String strYear) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("UserId", m_strUserName);
		params.put("PartnerID", m_strPartnerID);
		params.put("acdemicId", m_strAcademicYearID);
		params.put("Month", strMonth);
		params.put("Year", strYear);
		String[] strArr = {"13",m_appSettings.getAppSetting("SettingURL") + "LoadAttendance/?",params.toString() };
		setupTask(strArr);
	}
	
	/**
	 * Resets the manager's current task before starting the new one, and keeps the new task in
	 * m_task because onTaskComplete reads its case number from there.
	 */
	public void setupTask(String[] strArr) {
		mAsyncTaskManager.resetTask();
		m_task = new KYCTask(getResources(), strArr);
		mAsyncTaskManager.setupTask(m_task);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bBack = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mDrawerGarment != null && mDrawerGarment.isDrawerOpened()) {
				mDrawerGarment.closeDrawer();
			} else {
				finish();
				overridePendingTransition(R.anim.slide_in_left,
						R.anim.slide_out_right);
				return super.onKeyDown(keyCode, event);
			}
		}
		return bBack;
	}

	/**
	 * Adds a default entry for each day of the month on screen that has no entry yet, so server
	 * rows put into datesList first take priority. Days up to iDay get type "P" and the rest "L":
	 * a past month marks every day, the current month the days up to today, and a future month
	 * none. Viewing March on 14 March, days without a row become "P" for 1 to 14 and "L" for 15 to
	 * 31, and setCustomResourceForDates counts those "P" days as present.
	 */
	public void LoadList() {
		Calendar cal = Calendar.getInstance();
		iDay = 1;
		Calendar mycal = new GregorianCalendar(iYear, iMonth, iDay);
		daysInMonth = mycal.getActualMaximum(Calendar.DATE);

		if (iYear == nCurrentYear) {
			if (iMonth < nCurrentMonth) {
				iDay = daysInMonth;
			} else if (iMonth == nCurrentMonth) {
				iDay = cal.get(Calendar.DAY_OF_MONTH);
			} else if (iMonth > nCurrentMonth) {
				iDay = 0;
			}
		} else if (iYear < nCurrentYear) {
			iDay = daysInMonth;
		} else {
			iDay = 0;
		}

		for (int i = 1; i <= daysInMonth; i++) {
			String strKey;
			if (i < 10)
				strKey = "0" + i;
			else
				strKey = "" + i;

			HashMap<String, String> map = new HashMap<String, String>();
			String strDate = strKey + " " + months[iMonth] + " " + iYear;
			map.put("Date" + strKey, strDate);

			if (i <= iDay) {
				map.put("Type" + strKey, "P");
			} else {
				map.put("Type" + strKey, "L");
			}
			if (!datesList.containsKey(strKey)) {
				datesList.put(strKey, map);
			}
		}
	}

	/**
	 * Like LoadList() but for a month holding a bound: with fromDay set only days on or after it
	 * get defaults, with toDay set only days up to it, and -1 switches that side off. With fromDay
	 * 10, days 1 to 9 get no entry, so setCustomResourceForDates neither colors nor counts them.
	 */
	public void LoadList(int fromDay, int toDay) {

		iDay = 1;
		Calendar cal = Calendar.getInstance();
		Calendar mycal = new GregorianCalendar(iYear, iMonth, iDay);
		daysInMonth = mycal.getActualMaximum(Calendar.DATE);

		// Compares months first and consults the year only for a later month number, where an
		// earlier year makes the month count as fully past.
		if (iMonth < nCurrentMonth) {
			iDay = daysInMonth;
		} else if (iMonth == nCurrentMonth) {
			iDay = cal.get(Calendar.DAY_OF_MONTH);
		} else if (iMonth > nCurrentMonth && iYear < nCurrentYear) {
			iDay = daysInMonth;
		} else if (iMonth > nCurrentMonth) {
			iDay = 0;
		}

		for (int i = 1; i <= daysInMonth; i++) {
			String strKey;
			if (i < 10)
				strKey = "0" + i;
			else
				strKey = "" + i;

			HashMap<String, String> map = new HashMap<String, String>();
			String strDate = strKey + " " + months[iMonth] + " " + iYear;
			map.put("Date" + strKey, strDate);

			if (i <= iDay) {
				map.put("Type" + strKey, "P");
			} else {
				map.put("Type" + strKey, "L");
			}
			if (!datesList.containsKey(strKey)) {
				if (fromDay != -1 && i >= fromDay) {
					datesList.put(strKey, map);
				} else if (toDay != -1 && i <= toDay) {
					datesList.put(strKey, map);
				}
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		if (caldroidFragment != null) {
			caldroidFragment.saveStatesToKey(outState, "CALDROID_SAVED_STATE");
		}

		if (dialogCaldroidFragment != null) {
			dialogCaldroidFragment.saveStatesToKey(outState,
					"DIALOG_CALDROID_SAVED_STATE");
		}
	}

	@Override
	public void onTaskComplete(TaskBase<?, ?> task) {
		if (task.isCancelled()) {
			ShowToast(getString(R.string.task_cancelled));
		} else {
			try {
				int nCase = m_task.m_nCase;
				JSONObject jObj;
				String strResult;
				// Replaced on every completion, so only the latest month's reasons remain for
				// onSelectDate.
				m_hshHolidaysMap = new HashMap<String, String>();
				strResult = m_appSettings.convertStandardJSONString(task.get().toString());
				if (strResult == null || strResult.equalsIgnoreCase(""))
					m_alert.showAlert("Alert", "Server Problem");
				else if(m_appSettings.isJSONValid(strResult)) {
					jObj = new JSONObject(strResult);
				 
					if (nCase == 13) {

						// The counters restart here because setCustomResourceForDates only adds to
						// them.
						m_nPresentCount = 0;
						m_nAbscentCount = 0;
						m_nHolidayCount = 0;
						JSONArray jArr = jObj.getJSONArray("Table");
						// The old month's entries must go first, since LoadList skips keys already
						// present and would otherwise leave the previous month's days in place.
						if (!datesList.isEmpty()) {
							datesList.clear();
						}

						for (int i = 0; i < jArr.length(); i++) {
							JSONObject jsonObj = jArr.getJSONObject(i);
							hshMap = new HashMap<String, String>();
							Iterator<String> itr = jsonObj.keys();
							String value, strDK = "";
							while (itr.hasNext()) {
								String key = itr.next();
								value = jsonObj.getString(key);
								// The suffix is the first two characters of the Date value, so a
								// Date of "05 May 2015" stores its fields as "Date05", "Type05"
								// and so on, the same keys setCustomResourceForDates reads.
								if (key.equalsIgnoreCase("Date") && value != null && !value.equalsIgnoreCase("")) {
									strDK = value.substring(0, 2);
								}
								hshMap.put(key + strDK, value);
							}
							// getString throws when a row lacks "Date" or "Reason", which ends the
							// whole handler through the catch below.
							m_hshHolidaysMap.put(jsonObj.getString("Date").trim(), jsonObj.getString("Reason"));
							datesList.put(strDK, hshMap);
						}
						// Runs after the rows above so they win. The start month gets defaults
						// only from the start day on; a month matching the end month, with its
						// year checked against the current year, gets defaults only up to the end
						// day; every other month gets the full LoadList.
						if (iMonth == nFromMonth && iYear == nFromYear)
							LoadList(nFromDay, -1);
						else if (iMonth == nToMonth && iYear == nCurrentYear)
							LoadList(-1, nToDay);
						else
							LoadList();
				
						setCustomResourceForDates();
						// Stores the datesList object itself under the 0-based month, such as "4"
						// for May; a month already present is not replaced.
						if (m_hshAllItems != null
								&& !m_hshAllItems.containsKey("" + iMonth))
							m_hshAllItems.put("" + iMonth, datesList);

						String str = String.format(
								resources.getString(R.string.txt_p), ""
										+ m_nPresentCount);
						m_tvPresent.setText(str);
						str = String.format(resources.getString(R.string.txt_a), ""
								+ m_nAbscentCount);
						m_tvAbscent.setText(str);
						str = String.format(resources.getString(R.string.txt_h), ""
								+ m_nHolidayCount);
						m_tvHoliday.setText(str);
						// Redraws the calendar so the backgrounds set above appear.
						caldroidFragment.refreshView();
					}
				} else {
					String str = String.format(
							resources.getString(R.string.txt_p), ""
									+ m_nPresentCount);
					m_tvPresent.setText(str);
					str = String.format(resources.getString(R.string.txt_a), ""
							+ m_nAbscentCount);
					m_tvAbscent.setText(str);
					str = String.format(resources.getString(R.string.txt_h), ""
							+ m_nHolidayCount);
					m_tvHoliday.setText(str);
					m_alert.showAlert("Alert", strResult);
				}
							
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	public void ShowToast(String strMsg) {
		Toast.makeText(Attendance1.this, strMsg, Toast.LENGTH_SHORT).show();
	}
}
