/*
 * Shows a student's attendance one month at a time on a calendar fragment, colouring each day and
 * counting present, absent and holiday days. onCreate reads the user and academic-year settings,
 * builds the side menu from the user's modules and attaches the calendar. The calendar calls
 * onChangeMonth with a 1-based month; it checks that month against the FromDate–ToDate range and,
 * when online, asks the server through AttendanceDetails and setupTask. onTaskComplete turns the
 * returned "Table" rows into datesList, LoadList fills the days the server left out, and
 * setCustomResourceForDates paints and counts them. iYear, iMonth, iDay, datesList and the three
 * counters are shared by these steps, so they run in that order.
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
 * The "dd MMM yyyy" formats here use English month names ("Jan", "MARCH"), as the FromDate and
 * ToDate settings, the server's dates and LoadList write them, whatever the device's locale.
 */
@SuppressLint("SimpleDateFormat")
public class Attendance extends FragmentActivity implements ITaskCompleteListener{
	private CalendarFragment caldroidFragment;
	private CalendarFragment dialogCaldroidFragment;
	AlertClass m_alert;
	AppSettings m_appSettings;
	TextView m_tvPresent,m_tvAbscent,m_tvHoliday;String m_strURL;KYCTask m_task;
	private String  m_strUserName,m_strPartnerID,m_strAcademicYearID;
	private DrawerGarment mDrawerGarment;
	AsyncTaskManager   mAsyncTaskManager = null;
	/**
	 * datesList is keyed by two-digit day ("01" to "31"); each inner map holds that day's fields
	 * with the day appended to the name, such as Date05 and Type05. m_hshAllItems is keyed by
	 * 0-based month index as text, and m_hshHolidaysMap maps a date string to its reason.
	 */
	HashMap<String,HashMap<String,String>> datesList; HashMap<String, HashMap<String, HashMap<String,String>>> m_hshAllItems;HashMap<String, String> m_hshHolidaysMap;
	/**
	 * iYear and iMonth (0-based) follow the month shown on the calendar; iDay is the last day
	 * LoadList counts as present, and daysInMonth is the length of the month LoadList last built.
	 */
	Typeface m_TypeFace;Resources resources;Calendar myCal = null;int daysInMonth;int iYear,iMonth;String m_strToDate = "",m_strFromDate = "",m_strCurrentDate = "";int iDay = 1;int m_nPresentCount = 0;int m_nAbscentCount = 0;int m_nHolidayCount = 0;
	/**
	 * Both arrays are indexed by 0-based month (0 = January). shortMonths builds "dd MMM yyyy" strings
	 * for convertStringToDate; months feeds the calendar title and the dates built by LoadList.
	 */
	String shortMonths[] = {"Jan", "Feb", "Mar","Apr", "May", "Jun", "Jul", "Aug","Sep", "Oct", "Nov", "Dec"};
	String months[] = {"JANUARY", "FEBRUARY", "MARCH","APRIL", "MAY", "JUNE", "JULY", "AUGUST","SEPTEMBER", "OCTOBER", "NOVEMBER", "DECEMBER"};
	List<String> m_LstUserModules;private HashMap<String, String> hshMap;
	/**
	 * The nFrom and nTo values hold the day, 0-based month and year of the academic range;
	 * nCurrentMonth and nCurrentYear hold today's month and year.
	 */
	Date m_FromDate,m_ToDate,m_CurrentDate;int nFromDay,nFromMonth,nFromYear,nToDay,nToMonth,nToYear;int nCurrentMonth,nCurrentYear;
	/**
	 * Walks days 1 to daysInMonth and colours each day found in datesList by its Type: H is yellow
	 * and counted as a holiday, A is brown and counted as absent, P is green and counted as
	 * present, and anything else, such as LoadList's L, gets the title colour. The counters only
	 * grow here, so callers zero them first. Days with no entry are neither painted nor counted.
	 */
	private void setCustomResourceForDates() {
		Date date = null;
		SimpleDateFormat formatter = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);
		for(int i = 1;i <= daysInMonth;i++){
			if(caldroidFragment != null){
				String strDK = "";
				// Pads the day to two digits (7 becomes "07") to match the keys that
				// onTaskComplete and LoadList store.
				if(i < 10)
					strDK = "0"+i;
				else
					strDK = ""+i;
				HashMap<String,String> map = datesList.get(strDK);
				if(map != null){
					String strDate = map.get("Date"+ strDK);
				
					try {
						date = formatter.parse(strDate);
					} catch (ParseException e) {
						e.printStackTrace();
					}
					
					if(map.get("Type"+ strDK).equalsIgnoreCase("H")){
						m_nHolidayCount++;
						caldroidFragment.setBackgroundResourceForDate(R.color.lightyellow,date);
					}else if(map.get("Type"+ strDK).equalsIgnoreCase("A")){
						m_nAbscentCount++;
						caldroidFragment.setBackgroundResourceForDate(R.color.lightbrown,date);
					}else if(map.get("Type"+ strDK).equalsIgnoreCase("P")){
						m_nPresentCount++;
						caldroidFragment.setBackgroundResourceForDate(R.color.lightgreen,date);
					}else{
						caldroidFragment.setBackgroundResourceForDate(R.color.titletextcolor,date);
					}
				}
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.attendance);
		TextView tv_title = (TextView) findViewById(R.id.title);
		tv_title.setText(getString(R.string.attendance));
		resources = getResources();
		m_hshAllItems = new HashMap<String, HashMap<String,HashMap<String,String>>>();
		mAsyncTaskManager = new AsyncTaskManager(this, this);
		mAsyncTaskManager.handleRetainedTask(getLastNonConfigurationInstance());
		m_alert = new AlertClass(this);
		m_appSettings = new AppSettings(this);
		m_TypeFace = Typeface.createFromAsset(getAssets(),"fonts/Roboto-Light_1.ttf");
		m_tvPresent = (TextView) findViewById(R.id.tv_present);
		m_tvPresent.setTypeface(m_TypeFace);
		m_tvAbscent = (TextView) findViewById(R.id.tv_abscent);
		m_tvAbscent.setTypeface(m_TypeFace);
		m_tvHoliday = (TextView) findViewById(R.id.tv_holiday);
		m_tvHoliday.setTypeface(m_TypeFace);
		m_strURL = m_appSettings.getAppSetting("SettingURL");
		m_strAcademicYearID = m_appSettings.getAppSetting("AcademicYearID");
		m_strPartnerID =  m_appSettings.getAppSetting("PartnerID");
		m_strUserName = m_appSettings.getAppSetting("USERNAME");
		m_strURL += "LoadAttendance1/?UserId="+m_strUserName+"&PartnerID="+m_strPartnerID+"&acdemicId="+m_strAcademicYearID+"&Month=05&Year=2015";
		m_strToDate =  m_appSettings.getAppSetting("ToDate");
		m_strFromDate = m_appSettings.getAppSetting("FromDate");
		// convertStringToDate returns null for a missing or unparseable setting; InitializeValues
		// skips null dates, and a null date sets no bound to the months shown.
		m_FromDate = convertStringToDate(m_strFromDate);
		m_ToDate = convertStringToDate(m_strToDate);			
		InitializeValues();
		mDrawerGarment = new DrawerGarment(this, R.layout.menuslide);
		ListView listView_slider = (ListView) findViewById(R.id.list1);
		// nModule picks the menu: 0 and 6 each have their own list, and any other value gets a
		// third. An entry tied to a module appears only when the user's module list names it, and
		// the closing entries of each list are added regardless.
		int nModule = m_appSettings.getModule("MODULE");
		// Text and icon are added in pairs, so position i in one list matches position i in the
		// other for ImageAndTextAdapter.
		List<String> strMenuItems = new ArrayList<String>();
		List<Integer> menuIcons = new ArrayList<Integer>();
        m_LstUserModules = new ArrayList<String>();
		// Needs the list created just above and m_strUserName already read, since the setting's
		// key is built from the user name.
		getUserModules();
		if(m_LstUserModules != null){
			if(nModule == 0){
				if(m_LstUserModules.contains("Alerts")){
					strMenuItems.add(getString(R.string.txt_dash_al));menuIcons.add(R.drawable.alerts_ic);
				}
				if(m_LstUserModules.contains("Home Work")){
					strMenuItems.add(getString(R.string.txt_dash_hw));menuIcons.add(R.drawable.home_work_ic);
				}
				if(m_LstUserModules.contains("Fee Details")){
					strMenuItems.add(getString(R.string.txt_dash_fd));menuIcons.add(R.drawable.fee_ic);
				}
				if(m_LstUserModules.contains("Events")){
					strMenuItems.add(getString(R.string.txt_dash_ev));menuIcons.add(R.drawable.events_ic);
				}
				if(m_LstUserModules.contains("Attendance")){
					strMenuItems.add(getString(R.string.txt_dash_at));menuIcons.add(R.drawable.attendance_ic);
				}
				if(m_LstUserModules.contains("Time Table")){
					strMenuItems.add(getString(R.string.txt_dash_tt));menuIcons.add(R.drawable.time_table_ic);
				}
				if(m_LstUserModules.contains("Examination")){
					strMenuItems.add(getString(R.string.txt_dash_ex));menuIcons.add(R.drawable.exams_ic);
				} 
				if(m_LstUserModules.contains("Feed Back")){
					strMenuItems.add(getString(R.string.txt_dash_fb));menuIcons.add(R.drawable.feedback_ic);
				}
				strMenuItems.add(getString(R.string.txt_dash_ma));menuIcons.add(R.drawable.my_account_ic);
				strMenuItems.add(getString(R.string.transport));menuIcons.add(R.drawable.transport_32x32);
				strMenuItems.add(getString(R.string.txt_dash_lg));menuIcons.add(R.drawable.logout_ic);
			}else if(nModule == 6){
				if(m_LstUserModules.contains("Events")){
					strMenuItems.add(getString(R.string.txt_dash_ev));menuIcons.add(R.drawable.events_ic);
				}
				if(m_LstUserModules.contains("Attendance")){
					strMenuItems.add(getString(R.string.txt_dash_sat));menuIcons.add(R.drawable.attendance_ic);
				}
				strMenuItems.add(getString(R.string.txt_dash_ma));menuIcons.add(R.drawable.my_account_ic);
				strMenuItems.add(getString(R.string.txt_dash_lg));menuIcons.add(R.drawable.logout_ic);	
			}else{
				if(m_LstUserModules.contains("Events")){
					strMenuItems.add(getString(R.string.txt_dash_ev));menuIcons.add(R.drawable.events_ic);
				}
				if(m_LstUserModules.contains("Fee Management")){
					strMenuItems.add(getString(R.string.txt_dash_fm));menuIcons.add(R.drawable.fee_ic);
				}
				strMenuItems.add(getString(R.string.transport));menuIcons.add(R.drawable.transport_32x32);
				strMenuItems.add(getString(R.string.txt_dash_lg));menuIcons.add(R.drawable.logout_ic);	
			}

		}
		listView_slider.setAdapter(new ImageAndTextAdapter(this, R.layout.custom_listview, strMenuItems, menuIcons));
		listView_slider.setOnItemClickListener(new ClickItemListener(this, false, mDrawerGarment,1,getString(R.string.txt_dash_at)));	
		View headerxml = findViewById(R.id.tabBar);
		ViewGroup tabBar = (ViewGroup) headerxml.findViewById(R.id.header);
		ImageView btnSlide = (ImageView) tabBar.findViewById(R.id.menu);
		TextView tv_menu = (TextView) findViewById(R.id.options);
		tv_menu.setTypeface(m_TypeFace);
		tv_title.setTypeface(m_TypeFace);
		ImageView iv_home = (ImageView) findViewById(R.id.home);
		iv_home.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_right);
			}
		});
		btnSlide.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDrawerGarment.openDrawer();
			}
		});
		datesList = new HashMap<String, HashMap<String,String>>();
		final SimpleDateFormat formatter = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);
		caldroidFragment = new CalendarFragment();
		if (savedInstanceState != null) {
			caldroidFragment.restoreStatesFromKey(savedInstanceState,"CALDROID_SAVED_STATE");
		}
		else {
			Bundle args = new Bundle();
			Calendar cal = Calendar.getInstance();
			// The calendar takes a 1-based month (January is 1); onChangeMonth receives months in
			// the same form.
			args.putInt("month", cal.get(Calendar.MONTH) + 1);
			args.putInt("year", cal.get(Calendar.YEAR));
			args.putBoolean("enableSwipe", true);
			args.putBoolean("sixWeeksInCalendar", true);
			caldroidFragment.setArguments(args);
		}
		// Today's date is split from a "dd MM yyyy" string: "10 05 2016" gives year 2016 and month
		// 4. nCurrentMonth and nCurrentYear keep these values, while iYear and iMonth later follow
		// the month shown.
		Date d = Calendar.getInstance().getTime();
		String s = new SimpleDateFormat("dd MM yyyy").format(d);
		String dd[] = s.split(" ");
		iYear = Integer.parseInt(dd[2]);iMonth = Integer.parseInt(dd[1])-1;nCurrentMonth = Integer.parseInt(dd[1])-1;nCurrentYear = Integer.parseInt(dd[2]);
		myCal = new GregorianCalendar(iYear, iMonth,iDay);
		daysInMonth = myCal.getActualMaximum(Calendar.DAY_OF_MONTH);
		FragmentTransaction t = getSupportFragmentManager().beginTransaction();
		t.replace(R.id.calendar1, caldroidFragment);
		t.commit();

		final CalendarListener listener = new CalendarListener() {
			@Override
			public void onSelectDate(Date date, View view) {
				// Tapping a date shows a reason only when the last server reply had a row whose
				// trimmed Date text equals this date in "dd MMM yyyy" form and whose Reason is not
				// empty.
				if(m_hshHolidaysMap != null){
					String strReason = m_hshHolidaysMap.get(formatter.format(date));
					if(m_hshHolidaysMap.containsKey(formatter.format(date))){ 
						if (strReason != null && !strReason.equalsIgnoreCase("")){
							m_alert.showAlert("", strReason);
						}
					}
				}
			}
			// Stores the month 0-based in iMonth so that LoadList and onTaskComplete work on the
			// month now shown.
			@Override
			public void onChangeMonth(int month, int year) {
				iYear = year;iMonth = month-1;
				// Counters and labels are zeroed at once, so the previous month's totals do not
				// stay on screen while a reply is pending or when no request is sent.
				m_nPresentCount = 0;
				m_nAbscentCount = 0;
				m_nHolidayCount = 0;
				String str = String.format(resources.getString(R.string.txt_p),""+m_nPresentCount);
				m_tvPresent.setText(str);
				str = String.format(resources.getString(R.string.txt_a),""+m_nAbscentCount);
				m_tvAbscent.setText(str);
				str = String.format(resources.getString(R.string.txt_h),""+m_nHolidayCount);
				m_tvHoliday.setText(str);
				// The range check uses the first of the month, except in the FromDate or ToDate
				// month, where that setting's day is used instead. With FromDate "15 Mar 2016",
				// "01 Mar 2016" becomes "15 Mar 2016", which equals m_FromDate and so passes; a
				// month wholly outside the range fails.
				m_strCurrentDate = "01 "+ shortMonths[(month-1)] +" "+ year;
				Date current = convertStringToDate(m_strCurrentDate);
				if(m_FromDate != null && (current.getMonth() == m_FromDate.getMonth())&&(current.getYear() == m_FromDate.getYear())){
					m_strCurrentDate = DayFromDate(m_strFromDate) +" "+ shortMonths[(month-1)] +" "+ year;
					current = convertStringToDate(m_strCurrentDate);
				}
				if(m_ToDate != null && (current.getMonth() == m_ToDate.getMonth())&&(current.getYear() == m_ToDate.getYear())){
					m_strCurrentDate = DayFromDate(m_strToDate) +" "+ shortMonths[(month-1)] +" "+ year;
					current = convertStringToDate(m_strCurrentDate);
				}
				// An out-of-range month sets the title to the ToDate month name with the shown
				// year, raises an alert and sends no request; the next branch does the same for
				// FromDate.
				if(m_ToDate != null && current.compareTo(m_ToDate)>0){
					String strMonth = months[m_ToDate.getMonth()] +" "+ iYear;
					caldroidFragment.refreshMonthTitleTextView(strMonth,m_TypeFace);
					m_alert.showAlert("","Oops! Present Date Out of Academic year");
				}else if(m_FromDate != null && current.compareTo(m_FromDate)<0){
					String strMonth = months[m_FromDate.getMonth()] +" "+ iYear;
					caldroidFragment.refreshMonthTitleTextView(strMonth,m_TypeFace);
					m_alert.showAlert("","Oops! Present Date Out of Academic year");
				}else{
					String strMonth = months[month-1] +" "+ iYear;
					caldroidFragment.refreshMonthTitleTextView(strMonth,m_TypeFace);
					// Only an in-range month is requested, and only when the network is up; the
					// month goes out 1-based as text, such as "5".
					if(NetWorkStatus.getNetWorkStatus()){
						AttendanceDetails(String.valueOf(month),String.valueOf(year));
					}else
						m_alert.ShowToast(getString(R.string.netwrk_alert));
				}
			}
			@Override
			public void onLongClickDate(Date date, View view) {
			}
			@Override
			public void onCaldroidViewCreated() {
			}
		};			
		// Setup Caldroid
		caldroidFragment.setCaldroidListener(listener);
		// Both limits come from the same settings as the range check and are null when a setting
		// is missing or unparseable.
		caldroidFragment.setMaxDate(m_ToDate);
		caldroidFragment.setMinDate(m_FromDate);
	}

	@Override
	protected void onStop() {
		if (mDrawerGarment != null && mDrawerGarment.isDrawerOpened()) {
			mDrawerGarment.closeDrawer();
		}
		super.onStop();
	}
	/**
	 * Refills m_LstUserModules from the setting named by the user name plus "_MODULES", a
	 * colon-separated list such as "Events:Attendance", trimming each part. A value with no colon
	 * is added whole and untrimmed, and a null or empty value leaves the list empty. The list must
	 * exist before this is called.
	 */
	public void getUserModules(){
		if(m_LstUserModules != null){
			m_LstUserModules.clear();
		}
		String strInput = m_appSettings.getAppSetting(m_strUserName+"_MODULES");
		if(strInput != null && !strInput.equalsIgnoreCase("")){
			if(strInput.contains(":")){
				String[] values = strInput.trim().split(":");
				if(values != null && values.length >0){
					for(String str : values){
						m_LstUserModules.add(str.trim());
					}
				}
			}else{
				m_LstUserModules.add(strInput);
			}
		}
	}
	/**
	 * Splits m_FromDate and m_ToDate into day, 0-based month and year: 15 March 2016 gives 15, 2
	 * and 2016. onTaskComplete compares these with the shown month to choose a LoadList form. A
	 * null date leaves its fields at 0.
	 */
	public void InitializeValues(){
		if(m_FromDate != null){
			SimpleDateFormat format = new SimpleDateFormat("dd MM yyyy");
			String dd[] = format.format(m_FromDate).split(" ");
			if(dd.length > 2){
				nFromDay = Integer.parseInt(dd[0]);
				nFromMonth = Integer.parseInt(dd[1])-1;
				nFromYear = Integer.parseInt(dd[2]);
			}
		}
		if(m_ToDate != null){
			SimpleDateFormat format = new SimpleDateFormat("dd MM yyyy");
			String dd[] = format.format(m_ToDate).split(" ");
			if(dd.length > 2){
				nToDay = Integer.parseInt(dd[0]);
				nToMonth = Integer.parseInt(dd[1])-1;
				nToYear = Integer.parseInt(dd[2]);
			}
		}
	}
	/**
	 * Returns the text before the first space ("15" from "15 Mar 2016") without checking that it
	 * is a number; null or empty input gives "0".
	 */
	public String DayFromDate(String dateString ){
		String str ="";
		if(dateString != null && dateString.length() > 0){
			str=dateString.split(" ")[0];
		}else{
			return "0";
		}
		return str;
	}
	/**
	 * Any failure, including null input, is printed and gives null, so callers test the result for
	 * null.
	 */
	public Date convertStringToDate(final String dateString ) {
		Date date = null ;
		SimpleDateFormat df = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);
		try {
			date = df.parse(dateString);
		} catch( Exception ex ){
			System.out.println(ex);
		}
		return date;
	}
	/**
	 * onTaskComplete acts only on a task whose m_nCase is 13, the number put first here. The
	 * parameters are passed as HashMap.toString text, in "{key=value, ...}" form with no fixed
	 * order.
	 */
	public void AttendanceDetails(String strMonth,String strYear) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("UserId", m_strUserName);
		params.put("PartnerID", m_strPartnerID);
		params.put("acdemicId", m_strAcademicYearID);
		params.put("Month", strMonth);
		params.put("Year", strYear);			
		String[] strArr = new String[] {"13",m_appSettings.getAppSetting("SettingURL") +"LoadAttendance/?",params.toString()};
		setupTask(strArr);
	}
	/**
	 * Resets the manager before creating the new task and keeps it in m_task, which onTaskComplete
	 * reads for the case number instead of using its own argument.
	 */
	public void setupTask(String[] strArr){
		mAsyncTaskManager.resetTask();
		// create a new task
		m_task = new KYCTask(getResources(), strArr);
		// set the pending task
		mAsyncTaskManager.setupTask(m_task);
	}
	/**
	 * Back with the drawer open only closes the drawer and reports the key as not handled.
	 * Otherwise the activity finishes with a slide animation and the key goes to the superclass.
	 * Other keys return false without reaching the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bBack = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mDrawerGarment != null && mDrawerGarment.isDrawerOpened()) {
				mDrawerGarment.closeDrawer();
				return bBack;
			} else {
				finish();overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_right);
				bBack = super.onKeyDown(keyCode, event);
			}
		}
		return bBack;
	}
	/**
	 * Adds each day of the shown month that datesList lacks, so server rows take precedence. iDay
	 * becomes the last day counted as present: the whole month for a past month, today for the
	 * current month, and none for a future month. With today 10 May 2016 and May 2016 shown, days
	 * 1 to 10 get Type P and days 11 to 31 get L.
	 */
	public void LoadList() {
		Calendar cal = Calendar.getInstance();
		iDay = 1;
		Calendar mycal = new GregorianCalendar(iYear, iMonth,iDay);
		daysInMonth = mycal.getActualMaximum(Calendar.DAY_OF_MONTH);
		if(iYear == nCurrentYear){
			if(iMonth < nCurrentMonth){
				iDay = daysInMonth;
			}else if(iMonth == nCurrentMonth){
				iDay = cal.get(Calendar.DAY_OF_MONTH);
			}else if(iMonth > nCurrentMonth){ 
				iDay = 0;
			}
		}else if(iYear < nCurrentYear){
			iDay = daysInMonth;
		}else{
			iDay = 0;
		}
		String strDK,strDate;
		for(int i = 1;i <= daysInMonth;i++){
			if(i < 10){
				strDK = "0"+i;
			}else{
				strDK = ""+i;
			}
			HashMap<String, String> map = new HashMap<String, String>();
			// The date uses the full upper-case month name ("05 MAY 2016"), and both keys carry
			// the day suffix that setCustomResourceForDates looks up.
			strDate = strDK +" "+ months[iMonth] +" "+ iYear;
			map.put("Date"+strDK, strDate);
			if(i <= iDay)
				map.put("Type"+strDK, "P");
			else
				map.put("Type"+strDK, "L");
			if(!datesList.containsKey(strDK)){
				datesList.put(strDK, map);
			}
		}
	}
	/**
	 * Fills only part of the month, as LoadList() does for the whole: with fromDay set, it adds
	 * days from fromDay to the end; otherwise, with toDay set, it adds days 1 to toDay; with both
	 * -1 it adds nothing. Days left out get no colour and no count.
	 */
	public void LoadList(int fromDay,int toDay) {
		iDay = 1;
		Calendar cal = Calendar.getInstance();
		Calendar mycal = new GregorianCalendar(iYear, iMonth,iDay);
		daysInMonth = mycal.getActualMaximum(Calendar.DAY_OF_MONTH);
		// Here iDay depends mainly on the month: an earlier month counts fully, the current month
		// counts up to today, and a later month counts fully only when its year is earlier,
		// otherwise not at all.
		if(iMonth < nCurrentMonth){
			iDay = daysInMonth;
		}else if(iMonth == nCurrentMonth){
			iDay = cal.get(Calendar.DAY_OF_MONTH);
		}else if((iMonth > nCurrentMonth)&&(iYear < nCurrentYear)){
			iDay = daysInMonth;
		}else if(iMonth > nCurrentMonth){
			iDay = 0;
		}
		String strDK,strDate;
		for(int i = 1;i <= daysInMonth;i++){
			if(i < 10){
				strDK = "0"+i;
			}else{
				strDK = ""+i;
			}
			HashMap<String, String> map = new HashMap<String, String>();
			strDate = strDK +" "+ months[iMonth] +" "+ iYear;
			map.put("Date"+strDK, strDate);
			if(i <= iDay)
				map.put("Type"+strDK, "P");
			else
				map.put("Type"+strDK, "L");
			if(!datesList.containsKey(strDK)){
				if((fromDay != -1)&&(i >= fromDay)){
					datesList.put(strDK, map);
				}else if((toDay != -1) && (i <= toDay)){
					datesList.put(strDK, map);
				}	
			}
		}
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (caldroidFragment != null) {
			caldroidFragment.saveStatesToKey(outState,"CALDROID_SAVED_STATE");
		}
		if (dialogCaldroidFragment != null) {
			dialogCaldroidFragment.saveStatesToKey(outState,"DIALOG_CALDROID_SAVED_STATE");
		}
	}
	/**
	 * A cancelled task only shows a toast. Otherwise the reply is converted and handled in one of
	 * three ways: empty gives an alert, valid JSON with case 13 rebuilds the month from its
	 * "Table" rows, and invalid JSON fills the month with defaults only. Any exception is printed,
	 * leaving the update unfinished.
	 */
	@Override
	public void onTaskComplete(TaskBase<?, ?> task) {
		// check if the task has been cancelled first
		if (task.isCancelled()) {
			m_alert.ShowToast(getString(R.string.task_cancelled));
		}
		else {
			try {
				String strResult;
				int nCase = m_task.m_nCase;
				// A new holiday map is made for each reply, so reasons are found only for the
				// latest month received.
				m_hshHolidaysMap = new HashMap<String, String>();
				strResult = m_appSettings.convertStandardJSONString(task.get().toString());
				// An empty reply only raises an alert; the calendar and datesList keep their
				// previous contents.
				if(strResult == null || strResult.equalsIgnoreCase(""))
				{m_alert.showAlert("Alert", "Server Problem");}
				else{
				if(m_appSettings.isJSONValid(strResult)){
					JSONObject jObj = new JSONObject(strResult);
					if(nCase == 13){
						m_nPresentCount = 0;
						m_nAbscentCount = 0;
						m_nHolidayCount = 0;
						JSONArray jArr  = jObj.getJSONArray("Table");
						// datesList is rebuilt from scratch for the shown month, and the counters
						// are zeroed before setCustomResourceForDates adds to them.
						if(!datesList.isEmpty())datesList.clear();
						for(int i= 0 ; i < jArr.length(); i++){
							JSONObject jsonObj = jArr.getJSONObject(i);
							hshMap = new HashMap<String, String>();
							Iterator<String> itr = jsonObj.keys();
							String key = "";
							String strDK = "";
							// Each field is stored under its name plus the day key, so Type
							// becomes Type05 for a Date starting "05". The key is the first two
							// characters of Date and applies to fields read once Date has been
							// seen.
							while(itr.hasNext()){
								key = itr.next();
								String value = jsonObj.getString(key);
								if(key.equalsIgnoreCase("Date")){
									if (value != null && !value.equalsIgnoreCase("")){
										strDK = value.substring(0, 2);
									}
								}
								hshMap.put(key+strDK, value);
							}
							// Every row records its Date and Reason, whether it is a holiday or
							// not, and onSelectDate ignores empty reasons. A row without Date or
							// Reason throws, and the catch below then drops the rest of the
							// update.
							m_hshHolidaysMap.put(jsonObj.getString("Date").trim(),jsonObj.getString("Reason"));
							datesList.put(strDK, hshMap);
						}
						// The first academic month is filled only from the start day. The last
						// month in the current year is filled only up to the end day.
						if((iMonth == nFromMonth) && (iYear == nFromYear)){
							LoadList(nFromDay,-1);
						}else if((iMonth == nToMonth)&&(iYear == nCurrentYear)){
							LoadList(-1,nToDay);
						}else{
							LoadList();
						}
						setCustomResourceForDates();
						if(m_hshAllItems != null){
							// Only the first result for a month index is stored; the key does not
							// include the year.
							if(!m_hshAllItems.containsKey(iMonth+"")){
								m_hshAllItems.put(iMonth+"", datesList);
							}
						}
						String str = String.format(resources.getString(R.string.txt_p),""+m_nPresentCount);
						m_tvPresent.setText(str);
						str = String.format(resources.getString(R.string.txt_a),""+m_nAbscentCount);
						m_tvAbscent.setText(str);
						str = String.format(resources.getString(R.string.txt_h),""+m_nHolidayCount);
						m_tvHoliday.setText(str);
						caldroidFragment.refreshView();
					}
				}else{
					// A reply that is not valid JSON is treated as having no rows, so the month
					// shows only LoadList's default P and L days.
					m_nPresentCount = 0;
					m_nAbscentCount = 0;
					m_nHolidayCount = 0;
					if(!datesList.isEmpty())datesList.clear();
					if((iMonth == nFromMonth) && (iYear == nFromYear)){
						LoadList(nFromDay,-1);
					}else if((iMonth == nToMonth)&&(iYear == nCurrentYear)){
						LoadList(-1,nToDay);
					}else{
						LoadList();
					}
					setCustomResourceForDates();
					String str = String.format(resources.getString(R.string.txt_p),""+m_nPresentCount);
					m_tvPresent.setText(str);
					str = String.format(resources.getString(R.string.txt_a),""+m_nAbscentCount);
					m_tvAbscent.setText(str);
					str = String.format(resources.getString(R.string.txt_h),""+m_nHolidayCount);
					m_tvHoliday.setText(str);
					caldroidFragment.refreshView();
				}}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
