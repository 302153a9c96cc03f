/*
 * Shows a class's daily timetable and lets the user pick another day, fetching the periods from
 * the server through the shared async task manager. On start it requests today's timetable. A
 * picked date is first checked against Sundays and a per-month holiday list, which is loaded from
 * the attendance service when the picked month has no cached holidays. Requests go through
 * setupTask, and onTaskComplete branches on the case number: 8 fills the period rows shown by the
 * inner list adapter, while 13 builds the month's holiday map and then either reports the holiday
 * or requests the timetable. The date fields, the last-requested date and the in-flight flag are
 * shared between the picker listener and the completion handler to skip repeated requests.
 */
package com.zenvotec.unicampus.regency;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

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
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Passes itself to AsyncTaskManager as both context and listener, so every finished request comes
 * back through onTaskComplete.
 */
public class TimeTable extends Activity implements ITaskCompleteListener{
	ListView m_lvTimeTable;
	Typeface m_TypeFace;
	String m_strURL;
	/**
	 * Sent as the timetable request's "date" parameter; after onCreate it is always in "dd/MM/yy"
	 * form, e.g. "05/03/24".
	 */
	String m_strDate="";
	private TextView m_tv_class;
	private TextView m_tv_Date;
	/**
	 * Indexed by zero-based Calendar month, 0 = "Jan"; used for the visible date text, the holiday
	 * date keys and the holiday cache keys.
	 */
	String[] months=new String[] {"Jan","Feb","Mar","Apr","May","Jun","Jul","Aug","Sep","Oct","Nov","Dec"};
	private SimpleDateFormat df;
	String m_strUserName="";
	private String m_strPartnerID;
	private String m_strAcademicYearID;
	/**
	 * year, month and day seed the date picker and track the last pick; month values are
	 * zero-based like Calendar.MONTH, and nSelectedMonth selects the holiday cache entry.
	 */
	int nSelectedMonth,day,month,year,nCurrentMonth;
	/**
	 * Timetable rows, each stored as "PeriodID|FromTime|ToTime|FacultyInfo" and split again by
	 * ListAdapter.
	 */
	List<String> m_lstValues;
	ListAdapter m_Adapter;
	private DrawerGarment mDrawerGarment;
	private String m_strClassId="";
	private String m_strSectionId="";
	/**
	 * Set just before a timetable request is issued from a pick or a holiday check, and cleared
	 * when any task completes, so a second pick cannot start a duplicate request.
	 */
	boolean b_RecordsFetched=false;
	AlertClass m_alert;
	AppSettings m_appSettings;
	AsyncTaskManager mAsyncTaskManager=null;
    Date m_FromDate,m_ToDate;
    KYCTask m_task;
    String m_strToDate="";
    String m_strFromDate="";
    /**
     * Last date whose timetable was requested; reset to empty when the rows are cleared for a
     * holiday or Sunday, so that the same date can be requested again later.
     */
    String m_strPreviousDate="";
    String m_strTTURL;
    /**
     * Picked date as zero-padded "dd-MMM-yyyy", e.g. "05-Mar-2024", matched against holiday keys
     * when the attendance reply arrives.
     */
    String m_strSelectedDate="";
    List<String> m_LstUserModules;
    /**
     * Holiday cache keyed by month abbreviation, e.g. "Mar", mapping each "dd-MMM-yyyy" holiday
     * date to its reason; a month is stored only if it had at least one holiday.
     */
    HashMap<String,HashMap<String,String>> m_hshHolidays;
    HashMap<String,String> m_hshHolidaysMap;
    static final int DATE_PICKER_ID = 1111; 
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.timetable);
		mAsyncTaskManager = new AsyncTaskManager(this, this);
		// Reattaches a task kept across a configuration change by
		// onRetainNonConfigurationInstance.
		mAsyncTaskManager.handleRetainedTask(getLastNonConfigurationInstance());
		m_alert = new AlertClass(this);
		m_appSettings=new AppSettings(this);
		m_hshHolidays=new HashMap<String, HashMap<String,String>>();
		m_strUserName=m_appSettings.getAppSetting("USERNAME");
		m_strURL=m_appSettings.getAppSetting("SettingURL");
		m_strPartnerID=m_appSettings.getAppSetting("PartnerID");
    	m_strAcademicYearID=m_appSettings.getAppSetting("AcademicYearID");
    	m_strClassId=m_appSettings.getAppSetting("ClassId");
    	m_strSectionId=m_appSettings.getAppSetting("SectionId");
    	m_strToDate=m_appSettings.getAppSetting("ToDate");
    	m_strFromDate=m_appSettings.getAppSetting("FromDate");
    	m_FromDate = convertStringToDate(m_strFromDate);
        m_ToDate = convertStringToDate(m_strToDate);
		TextView tv_title=(TextView)findViewById(R.id.title);
	    tv_title.setText(getString(R.string.time_table));
		m_tv_class=(TextView)findViewById(R.id.tv_class);
		m_tv_Date=(TextView)findViewById(R.id.tv_Date);
		m_tv_class.setText(m_appSettings.getAppSetting("ClassName"));
		Calendar c=Calendar.getInstance();
		// The first format gives the visible date, e.g. "05-Mar-2024"; df is then replaced with
		// "dd/MM/yy", which the picker listener keeps using for request dates.
		df = new SimpleDateFormat("dd-MMM-yyyy");
		m_strDate = df.format(c.getTime());
		m_tv_Date.setText(m_strDate);
		year = c.get(Calendar.YEAR);
		month = c.get(Calendar.MONTH);
		day = c.get(Calendar.DAY_OF_MONTH);
		nCurrentMonth=c.get(Calendar.MONTH);
		df = new SimpleDateFormat("dd/MM/yy");
		m_strDate = df.format(c.getTime());
		// Marks today as already requested, so picking today again does not send a second request.
		m_strPreviousDate=m_strDate;
		m_tv_Date.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// showDialog builds the dialog through onCreateDialog on first use and reuses it
				// after that.
				showDialog(DATE_PICKER_ID);
		}
	});
		m_lstValues=new ArrayList<String>();
	    m_lvTimeTable=(ListView)findViewById(R.id.listView1);
	    // Requests today's timetable at once; the reply arrives in onTaskComplete as case 8.
	    TimeTableDetails();
	    mDrawerGarment = new DrawerGarment(this, R.layout.menuslide);
	    ListView listView_slider=(ListView)findViewById(R.id.list1);
		int nModule=m_appSettings.getModule("MODULE");
		List<String> strMenuItems=new ArrayList<String>();
		List<Integer> menuIcons=new ArrayList<Integer>();
		// The list must exist before getUserModules, which adds to it without creating it.
		m_LstUserModules=new ArrayList<String>();
		getUserModules();
		if(m_LstUserModules!=null) {
			// Module type 0 gets the module-gated items plus My Account, Transport and Logout;
			// type 6 gets Events, Attendance, My Account and Logout; any other type gets Events,
			// Fee Management, Transport and Logout. Icons are added in step with labels, so index
			// i of both lists describes the same item.
			if(nModule==0) {
				if(m_LstUserModules.contains("Alerts")) {
				strMenuItems.add(getString(R.string.txt_dash_al));
				menuIcons.add(R.drawable.alerts_ic);
				}
				if(m_LstUserModules.contains("Home Work")) {
				strMenuItems.add(getString(R.string.txt_dash_hw));
				menuIcons.add(R.drawable.home_work_ic);
				}
				if(m_LstUserModules.contains("Fee Details")) {
				strMenuItems.add(getString(R.string.txt_dash_fd));
				menuIcons.add(R.drawable.fee_ic);
				}
				if(m_LstUserModules.contains("Events")) {
				strMenuItems.add(getString(R.string.txt_dash_ev));
				menuIcons.add(R.drawable.events_ic);
				}
				if(m_LstUserModules.contains("Attendance")) {
				strMenuItems.add(getString(R.string.txt_dash_at));
				menuIcons.add(R.drawable.attendance_ic);
				}
				if(m_LstUserModules.contains("Time Table")) {
				strMenuItems.add(getString(R.string.txt_dash_tt));
				menuIcons.add(R.drawable.time_table_ic);
				}
				if(m_LstUserModules.contains("Examination")) {
				strMenuItems.add(getString(R.string.txt_dash_ex));
				menuIcons.add(R.drawable.exams_ic);
				}
				if(m_LstUserModules.contains("Feed Back")) {
				strMenuItems.add(getString(R.string.txt_dash_fb));
				menuIcons.add(R.drawable.feedback_ic);
				}
				strMenuItems.add(getString(R.string.txt_dash_ma));
				menuIcons.add(R.drawable.my_account_ic);
				strMenuItems.add(getString(R.string.transport));
				menuIcons.add(R.drawable.transport_32x32);
				strMenuItems.add(getString(R.string.txt_dash_lg));
				menuIcons.add(R.drawable.logout_ic);
			}
			else if(nModule==6) {
				if(m_LstUserModules.contains("Events")) {
				strMenuItems.add(getString(R.string.txt_dash_ev));
				menuIcons.add(R.drawable.events_ic);
				}
				
				if(m_LstUserModules.contains("Attendance")) {
				strMenuItems.add(getString(R.string.txt_dash_sat));
				menuIcons.add(R.drawable.attendance_ic);
				}
				
				strMenuItems.add(getString(R.string.txt_dash_ma));
				menuIcons.add(R.drawable.my_account_ic);
				
				strMenuItems.add(getString(R.string.txt_dash_lg));
				menuIcons.add(R.drawable.logout_ic);
			}
			else{
				if(m_LstUserModules.contains("Events")) {
				strMenuItems.add(getString(R.string.txt_dash_ev));
				menuIcons.add(R.drawable.events_ic);
				}
				if(m_LstUserModules.contains("Fee Management")) {
				strMenuItems.add(getString(R.string.txt_dash_fm));
				menuIcons.add(R.drawable.fee_ic);
				}
				strMenuItems.add(getString(R.string.transport));
				menuIcons.add(R.drawable.transport_32x32);
				
				strMenuItems.add(getString(R.string.txt_dash_lg));
				menuIcons.add(R.drawable.logout_ic);
			}
		}
		listView_slider.setAdapter(new ImageAndTextAdapter(this, R.layout.custom_listview, strMenuItems, menuIcons));
        listView_slider.setOnItemClickListener(new ClickItemListener (this, false, mDrawerGarment, 4,getString(R.string.txt_dash_tt)));
		View tabBar = findViewById(R.id.tabBar);
		ViewGroup headerGroup = (ViewGroup) tabBar.findViewById(R.id.header);
		ImageView btnSlide=(ImageView) headerGroup.findViewById(R.id.menu);
		TextView tv_menu=(TextView) findViewById(R.id.options);
		m_TypeFace=Typeface.createFromAsset(getAssets(),"fonts/Roboto-Light_1.ttf");
		tv_menu.setTypeface(m_TypeFace);
		tv_title.setTypeface(m_TypeFace);
	    m_tv_class.setTypeface(m_TypeFace);
		m_tv_Date.setTypeface(m_TypeFace);
		TextView tv1=(TextView)findViewById(R.id.textView1);
	    tv1.setTypeface(m_TypeFace);
	    TextView tv2=(TextView)findViewById(R.id.textView2);
	    tv2.setTypeface(m_TypeFace);
	    TextView tv3=(TextView)findViewById(R.id.textView3);
	    tv3.setTypeface(m_TypeFace);
	    ImageView iv_home=(ImageView)findViewById(R.id.home);
	    iv_home.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
			}
		});
		btnSlide.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View v) {
				mDrawerGarment.openDrawer();
			}
		});
    }
	
	
	@Override
	protected void onStop() {
		if(mDrawerGarment != null && mDrawerGarment.isDrawerOpened())
			mDrawerGarment.closeDrawer();
		super.onStop();
	}
	/**
	 * Rebuilds the module list from the setting named after the user plus "_MODULES". A value
	 * containing ":" is split and each part trimmed, e.g. "Alerts: Events" gives "Alerts" and
	 * "Events"; a value without ":" is added whole, and a null or empty setting leaves the list
	 * empty.
	 */
	public void getUserModules() {
		if(m_LstUserModules!=null)
			m_LstUserModules.clear();
		String strInput=m_appSettings.getAppSetting(m_strUserName+"_MODULES");
		if(strInput!=null && !strInput.equalsIgnoreCase("")) {
			if(strInput.contains(":")) {
				String[] values = strInput.trim().split(":");
				if(values!=null && values.length>0){
					for(String str:values)
						m_LstUserModules.add(str.trim());
				}
			}
			else
				m_LstUserModules.add(strInput);
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    boolean ret = false;

	    // Back closes an open drawer first and finishes the activity only when none is open; any
	    // other key returns false here without reaching the superclass.
	    if (keyCode == KeyEvent.KEYCODE_BACK){
	    	  if(mDrawerGarment != null && mDrawerGarment.isDrawerOpened()){
	              mDrawerGarment.closeDrawer();
	          } else {
	        	  finish();
	        	  overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	              ret = super.onKeyDown(keyCode, event);
	          }
	    }

	    return ret;
	}
	
	/**
	 * Parses "dd MMM yyyy" with English month names, e.g. "05 Mar 2024"; any exception is printed
	 * and null is returned.
	 */
	public Date convertStringToDate(String dateString)
    {
		Date date=null;
		 SimpleDateFormat df = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);
		try {
			date = df.parse(dateString);
		} catch (Exception ex) {

			System.out.println(ex);
		}
		return date;
    }
	
	@Override
    protected Dialog onCreateDialog(int id) {
        DatePickerDialog dialog=null;
        SimpleDateFormat formatter;
        String strDate="";
        switch (id) {
        case DATE_PICKER_ID:
        	formatter = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);
            // The picker opens on the stored year, month and day; month stays zero-based as
            // DatePickerDialog expects.
            dialog=new DatePickerDialog(this, pickerListener, year, month,day);
            strDate=day+" "+months[month]+" "+year;
            try {
				formatter.parse(strDate); 
			} catch (ParseException e) {
				e.printStackTrace();
			}
            // Both bounds come from the "ToDate" and "FromDate" settings, parsed as "dd MMM yyyy",
            // and are set before the dialog opens; a setting that did not parse sets no bound.
            if (m_ToDate != null && m_FromDate != null) {
                dialog.getDatePicker().setMaxDate(m_ToDate.getTime());
                dialog.getDatePicker().setMinDate(m_FromDate.getTime());
            }
            break;
        }
        return dialog;
    }
	
	private OnDateSetListener pickerListener=new OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int selectedyear,int selectedMonth, int selectedDay) { 
			
			// The date sent to the server is the picked day formatted with df, so m_strDate is
			// always in "dd/MM/yy" form, whichever mode the picker shows.
			long timeStamp = new GregorianCalendar(selectedyear, selectedMonth, selectedDay).getTimeInMillis();
			m_strDate = df.format(new Date(timeStamp));
			String dayOfWeek="";
			
			try {
		
				// The weekday comes from re-parsing the pick with a one-based month, e.g. year
				// 2024, month index 2, day 5 gives "2024-3-5", a Tuesday; on any failure dayOfWeek
				// stays empty and the day is treated as not a Sunday.
				String dateString = String.format("%d-%d-%d", selectedyear,(selectedMonth + 1),selectedDay);
				Date parsedDate = new SimpleDateFormat("yyyy-M-d").parse(dateString);
				dayOfWeek = new SimpleDateFormat("EEEE", Locale.ENGLISH).format(parsedDate);
			
			} catch (Exception e) {
			}
			nSelectedMonth=selectedMonth;
	    	year=selectedyear;
		    month=selectedMonth;
		    day=selectedDay;
			// The visible date is not zero-padded, e.g. "5-Mar-2024 ".
			m_tv_Date.setText(day+"-"+months[month]+"-"+year+" ");
			if(NetWorkStatus.getNetWorkStatus()) {
			if(!dayOfWeek.equalsIgnoreCase("Sunday")) {
				// With no cached holidays for the picked month, the attendance service is asked
				// for that month, and its case 13 reply decides between a holiday alert and a
				// timetable request. Since only months with holidays are cached, a month without
				// any sends this request on each pick.
				if(m_hshHolidays!=null && !m_hshHolidays.containsKey(months[nSelectedMonth])) { 
					year=selectedyear;
			    	month=selectedMonth;
				    day=selectedDay;
					// Zero-padded to match the holiday keys built from the attendance reply, e.g.
					// "05-Mar-2024".
					if(selectedDay < 10)
				    	m_strSelectedDate="0"+selectedDay+"-"+months[selectedMonth]+"-"+selectedyear;
				    else
				    	m_strSelectedDate=selectedDay+"-"+months[selectedMonth]+"-"+selectedyear;
					// The month is sent one-based, e.g. March as "3".
					AttendanceDetails(String.valueOf(selectedMonth+1),String.valueOf(selectedyear));
				}
				else {
					if(m_hshHolidays!=null && m_hshHolidays.containsKey(months[nSelectedMonth])) {
						m_hshHolidaysMap=m_hshHolidays.get(months[nSelectedMonth]);
					}
					year=selectedyear;
		        	month=selectedMonth;
			        day=selectedDay;
			        String strD="";
			        if(selectedDay < 10)
			        	strD="0"+selectedDay+"-"+months[selectedMonth]+"-"+selectedyear;
			        else
			        	strD=selectedDay+"-"+months[selectedMonth]+"-"+selectedyear;
			        
			        if(m_hshHolidaysMap==null)
			        	m_hshHolidaysMap=new HashMap<String, String>();
			        // A cached holiday clears the rows and resets m_strPreviousDate, so picking a
			        // working day afterwards requests again even if it was the last date shown.
			        if(m_hshHolidaysMap.containsKey(strD)) {
				    	if(m_lstValues!=null)
				        	m_lstValues.clear();	
				    	m_strPreviousDate="";
					    if(m_Adapter!=null)
					    	m_Adapter.notifyDataSetChanged();
				        String strReason=m_hshHolidaysMap.get(strD);
				        if(strReason==null || strReason.equalsIgnoreCase(""))
				        	strReason="Holiday";
				        if(!m_alert.getAlertShowing())
							m_alert.showAlert("", "Selected date is "+strReason);
				    }
				    else {
				    	// Skips the request when there is no date, a timetable request is still
				    	// running, or this date was the last one requested.
				    	if (m_strDate.equalsIgnoreCase("") || b_RecordsFetched || m_strPreviousDate.equalsIgnoreCase(m_strDate))
				        	return;
					    b_RecordsFetched = true;
					    m_strPreviousDate=m_strDate;
					    TimeTableDetails();
			        }
			   }
			}
			else {
				// Sundays send no request; the rows are cleared as for a holiday.
				if(m_lstValues!=null)
		        	m_lstValues.clear();	
				m_strPreviousDate="";
			    if(m_Adapter!=null)
			    	m_Adapter.notifyDataSetChanged();
			    if(!m_alert.getAlertShowing())
					m_alert.showAlert("", "Selected date is Sunday");
			}
		}
			else
				m_alert.ShowToast(getString(R.string.netwrk_alert));
	}
	};
	
	/**
	 * Requests one month's attendance data as case 13; the parameters travel as the HashMap's
	 * toString text, e.g. "{Month=3, Year=2024, ...}", with entry order not fixed. It does not
	 * check the network itself; the picker listener does so before calling it.
	 */
	public void AttendanceDetails(String nMonth,String nYear){
    	HashMap<String, String> params = new HashMap<String, String>();
    	params.put("UserId",m_strUserName);
        params.put("PartnerID",m_strPartnerID);
        params.put("acdemicId", m_strAcademicYearID);
        params.put("Month", nMonth);
        params.put("Year", nYear);
        String[] strArr = {"13",m_appSettings.getAppSetting("SettingURL")+"LoadAttendance/?",params.toString()};
    	setupTask(strArr);
    }
	
	/**
	 * Requests the periods for m_strDate as case 8, or shows the network toast when offline.
	 */
	public void TimeTableDetails(){
		if(NetWorkStatus.getNetWorkStatus()) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("ClassId",m_strClassId);
        params.put("SectionId",m_strSectionId);
        params.put("PartnerID",m_strPartnerID);
        params.put("acdemicId", m_strAcademicYearID);
        params.put("date",m_strDate);
        String[] strArr = {"8",m_appSettings.getAppSetting("SettingURL")+"LoadTimeTable/?",params.toString()};
        setupTask(strArr);
		}
		else
			m_alert.ShowToast(getString(R.string.netwrk_alert));
    }
	
	@Override
    public Object onRetainNonConfigurationInstance() {
        return mAsyncTaskManager.retainTask();
    }
    /**
     * Resets the manager's previous task before starting the new one; m_task keeps the latest
     * task, whose case onTaskComplete reads.
     */
    public void setupTask(String[] strArr) {
    	mAsyncTaskManager.resetTask();
    	m_task=new KYCTask(getResources() , strArr);
    	mAsyncTaskManager.setupTask(m_task);
        
    }
    public void onTaskComplete(TaskBase<?, ?> task) {
    	// A cancelled task clears the in-flight flag so later picks can request again.
    	if (task.isCancelled()) {
    		b_RecordsFetched=false;
    		m_alert.ShowToast(getString(R.string.task_cancelled));
    		return;
    	}
    	try{
    		// The case is read from m_task, the most recently set up task, and the flag is cleared
    		// before branching so the holiday check below can start a timetable request.
    		int nCase=m_task.m_nCase;
    		b_RecordsFetched=false;
    		String strResult = m_appSettings.convertStandardJSONString(task.get().toString());
    		// The previous rows are cleared before parsing a timetable reply. A failed or empty reply
    		// therefore leaves the list empty rather than showing stale periods. A holiday list
    		// leaves them to its own branch, which clears them for a holiday or fetches the day.
    		if(nCase==8 || !m_appSettings.isJSONValid(strResult))
    			m_lstValues.clear();
    		if(strResult==null || strResult.equalsIgnoreCase("")) {
    			if(m_Adapter!=null)
    				m_Adapter.notifyDataSetChanged();
    			if(!m_alert.getAlertShowing())
    				m_alert.showAlert("Alert", "Server Problem");
    			 return;
    		}
    		if(m_appSettings.isJSONValid(strResult)) {
    			 final JSONObject jObj = new JSONObject(strResult);
    			 if(nCase==8){
    				 JSONArray jArr = jObj.getJSONArray("Table");
    			        // Each entry of "Table" becomes one row string, e.g. PeriodID 1, FromTime
    			        // "09:00", ToTime "09:45", FacultyInfo "Maths" give "1|09:00|09:45|Maths".
    			        for(int i=0;i<jArr.length();i++) {
    			        	JSONObject jsonObj = jArr.getJSONObject(i);
    			        	m_lstValues.add(jsonObj.getString("PeriodID")+"|"+jsonObj.getString("FromTime")+"|"+jsonObj.getString("ToTime")+"|"+jsonObj.getString("FacultyInfo"));
    			        	
    			        }
    			        // A new adapter is bound only when at least one period came back; otherwise
    			        // the bound one is told that its rows are gone.
    			        if(m_lstValues.size()>0){
    			            m_Adapter=new ListAdapter();
    			            m_lvTimeTable.setAdapter(m_Adapter);
    			        }
    			        else if(m_Adapter!=null)
    			            m_Adapter.notifyDataSetChanged();
    			        return;
    			 }
    			 else if(nCase==13){
 		        	// Only entries whose Type is "H", ignoring case, enter the holiday map; spaces
 		        	// in the date become dashes, so "05 Mar 2024" matches the key "05-Mar-2024"
 		        	// built in the picker listener.
 		        	JSONArray jArr = jObj.getJSONArray("Table");
 		        	m_hshHolidaysMap=new HashMap<String, String>();
 		        	for(int i=0;i<jArr.length();i++) {
 		        		JSONObject jsonObj = jArr.getJSONObject(i);
 		        		String strDate=jsonObj.getString("Date").trim().replace(" ", "-");
 		        		if(jsonObj.getString("Type")!=null && jsonObj.getString("Type").equalsIgnoreCase("H"))
 		        			m_hshHolidaysMap.put(strDate,jsonObj.getString("Reason"));
 		        	}
 		        	// The map is cached under the picked month only when it holds at least one
 		        	// holiday.
 		        	if(m_hshHolidaysMap.size()>0)
 		        		m_hshHolidays.put(months[nSelectedMonth],m_hshHolidaysMap);
 		        	if(m_hshHolidaysMap==null)
 		        		m_hshHolidaysMap=new HashMap<String, String>();
 		        	// The rows are cleared and the alert raised only when no alert is already
 		        	// showing; an empty reason is shown as "Holiday".
 		        	if(m_hshHolidaysMap.containsKey(m_strSelectedDate)) {
 		        		if(!m_alert.getAlertShowing()) {
 		        			if(m_lstValues!=null)
 		        				m_lstValues.clear();
 		        				m_strPreviousDate="";
 		        			if(m_Adapter!=null)
 		        				m_Adapter.notifyDataSetChanged();
 		        			String strReason=m_hshHolidaysMap.get(m_strSelectedDate);
 		        			if(strReason!=null && strReason.equalsIgnoreCase(""))
 		        				strReason="Holiday";
 		        			m_alert.showAlert("", "Selected date is "+strReason);
 		        		}
 		        	}
 		        	else {
 		        		// Not a holiday: the date text is refreshed and the picker listener's
 		        		// guard applies again; b_RecordsFetched was cleared above, so only an
 		        		// empty or already-requested date stops the request.
 		        		m_tv_Date.setText(day+"-"+months[month]+"-"+year+" ");
 		        		if(m_strDate.equalsIgnoreCase("") || b_RecordsFetched || m_strPreviousDate.equalsIgnoreCase(m_strDate))
 		        			return;
 		        		if(NetWorkStatus.getNetWorkStatus()) {
 		        			b_RecordsFetched = true;
 		        			m_strPreviousDate=m_strDate;
 		        			TimeTableDetails();
 		        		}
 		        		else
 		        			m_alert.ShowToast(getString(R.string.netwrk_alert));
 		        	}
 		        	return;
 				        			 
 			 }
    			
    		}
    		else {
    			// A reply that is not valid JSON is shown to the user as the alert message.
    			if(m_Adapter!=null)
    				m_Adapter.notifyDataSetChanged();
    			if(!m_alert.getAlertShowing())
    				m_alert.showAlert("Alert", strResult);
    		}
    	}
    	catch(Exception e){
    		// JSON errors such as a missing key are only printed; no alert is shown.
    		e.printStackTrace();
    	}
    }
	
	/**
	 * Reads m_lstValues at call time, so notifyDataSetChanged is enough after the list changes in
	 * place.
	 */
	public class ListAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return m_lstValues.size();
		}

		@Override
		public Object getItem(int position) {
			// Items are identified by their position alone.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call; convertView is not reused.
			View v=getLayoutInflater().inflate(R.layout.time_table_row, null,true);
			TextView tv1=(TextView)v.findViewById(R.id.textView1);
			TextView tv2=(TextView)v.findViewById(R.id.textView2);
			TextView tv3=(TextView)v.findViewById(R.id.textView3);
			// Odd positions get a grey background, giving alternating row shading.
			if(position%2==1){
				tv1.setBackgroundColor(Color.parseColor("#EAEAEA"));
				tv2.setBackgroundColor(Color.parseColor("#EAEAEA"));
				tv3.setBackgroundColor(Color.parseColor("#EAEAEA"));
			}
			// The pipe is escaped because split takes a regex; the time column reads e.g.
			// "09:00to09:45".
			String[] data = m_lstValues.get(position).trim().split("\\|");
			tv1.setText(data[0]);
			tv1.setTypeface(m_TypeFace);
			tv2.setText(data[1]+"to"+data[2]);
			tv2.setTypeface(m_TypeFace);
			tv3.setText(data[3]);
			tv3.setTypeface(m_TypeFace);
			return v;
		}
		
	}

}
