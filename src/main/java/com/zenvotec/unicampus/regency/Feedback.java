/*
 * Shows the user's feedback entries in a list, fetched from the server's LoadFeedBacks endpoint
 * with the user, partner and academic year ids read from AppSettings. onCreate reads those
 * settings, starts the fetch through AsyncTaskManager and builds the slide-out menu from the
 * user's module list. The manager later calls onTaskComplete, which flattens each JSON row into a
 * pipe-joined string in m_lstValues. ListAdapter and the row click handler both split those
 * strings back into fields, so the join order in onTaskComplete and the indexes they read must
 * stay in step. Adding a feedback starts AddFeedback, and its result code decides whether the list
 * reloads or this screen closes.
 */
package com.zenvotec.unicampus.regency;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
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
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Registered as the listener with AsyncTaskManager, so onTaskComplete receives each finished
 * request started through setupTask.
 */
public class Feedback extends Activity implements ITaskCompleteListener {

	ListView m_lvFeedback;
	ListAdapter m_Adapter;
	/**
	 * Each entry is one feedback row joined as Id|ComplaintDescription|CreatedDate|Status|Remarks;
	 * onTaskComplete fills it, and ListAdapter and the row click handler read it.
	 */
	List<String> m_lstValues;
	
	private DrawerGarment mDrawerGarment;
	
	AlertClass m_alert;
	/**
	 * Holds the latest task from setupTask; onTaskComplete reads its m_nCase rather than the task
	 * it is passed, so it must still refer to the request that finished.
	 */
	KYCTask m_task;
	String m_strURL,m_strFeedBackURL;
	AppSettings m_appSettings;
	
	private String m_strUserName,m_strPartnerID,m_strAcademicYearID;
	
	List<String>	 m_LstUserModules;
	
	Dialog m_listDialog;
	Typeface m_TypeFace;
	
	
	TextView m_tv_date;
	static final int DATE_PICKER_ID = 1111;
	/**
	 * Date held for the picker; month is zero-based as Calendar gives it, which is why it indexes
	 * months and monthsNumeric directly.
	 */
	private int year;
	private int month;
	private int day;
	/**
	 * Starts as today in dd-MMM-yyyy form and becomes d/MM/yy after a pick; onActivityResult
	 * writes whichever form it holds back to the date label.
	 */
	String m_strDate = "";
	AsyncTaskManager mAsyncTaskManager = null;
	
	private SimpleDateFormat df;
	/**
	 * Set when a picked date starts a fetch and cleared only when an uncancelled task reaches
	 * onTaskComplete, so later picks are ignored while that request is outstanding.
	 */
	boolean b_RecordsFetched = false;
	
	String months[] = {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};
	String monthsNumeric[] = {"01", "02", "03", "04", "05", "06", "07", "08", "09", "10", "11", "12"};

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
		setContentView(R.layout.feedback);		

		TextView tv_title = (TextView)findViewById(R.id.title);
		tv_title.setText(getString(R.string.feedback));
		
		m_lvFeedback = (ListView)findViewById(R.id.listView1);
		m_lstValues = new ArrayList<String>();
		
		m_appSettings = new AppSettings(Feedback.this);
		m_strURL = m_appSettings.getAppSetting("SettingURL");
		m_strUserName =  m_appSettings.getAppSetting("USERNAME");
	
		m_strPartnerID = m_appSettings.getAppSetting("PartnerID");
		m_strAcademicYearID = m_appSettings.getAppSetting("AcademicYearID");
		
		m_tv_date = (TextView)findViewById(R.id.tv_date);
		
		m_alert = new AlertClass(Feedback.this);
		
		mAsyncTaskManager = new AsyncTaskManager(Feedback.this, this);
		// Hands back whatever onRetainNonConfigurationInstance returned before a configuration
		// change, so the manager can pick up a task that was still running.
		mAsyncTaskManager.handleRetainedTask(getLastNonConfigurationInstance());
		
		Calendar c = Calendar.getInstance();
	    // This default-locale format fills the first label; the picker path builds its text from
	    // the English names in months instead.
	    df = new SimpleDateFormat("dd-MMM-yyyy");
	    m_strDate = df.format(c.getTime());
	    m_tv_date.setText(m_strDate);
	    
		year = c.get(Calendar.YEAR);
		month = c.get(Calendar.MONTH);
		day = c.get(Calendar.DAY_OF_MONTH);
		
		m_tv_date.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showDialog(DATE_PICKER_ID);

			}
		});
		
		// Hidden right after its listener is attached, so the date picker cannot be opened from
		// this label while it stays gone.
		m_tv_date.setVisibility(View.GONE);
		
		// The list loads once here; without a connection only a toast appears, and the list stays
		// empty until a later reload.
		if (NetWorkStatus.getNetWorkStatus()) {
			FeedBack();
		}
		else {
			m_alert.ShowToast(getString(R.string.netwrk_alert));
		}
    	
        mDrawerGarment = new DrawerGarment(this, R.layout.menuslide);
        ListView listView_slider = (ListView) findViewById(R.id.list1);
        
        int nModule = m_appSettings.getModule("MODULE");
		
        List<String> strMenuItems = new ArrayList<String>();
        List<Integer> menuIcons = new ArrayList<Integer>();
        
        m_LstUserModules = new ArrayList<String>();
        // Must follow the allocation above because getUserModules adds into this list; it also
        // means the null check below always passes in this flow.
        getUserModules();
        
        if(m_LstUserModules != null){
        	// Each label is added together with its icon, keeping strMenuItems and menuIcons
        	// index-aligned for ImageAndTextAdapter. Module 0 gets the module-gated entries plus
        	// My Account, Transport and Logout; module 6 gets a shorter set with its own
        	// attendance label; any other value gets Events, Fee Management, Transport and Logout.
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
			
	                strMenuItems.add(getString(R.string.transport));
					menuIcons.add(R.drawable.transport_32x32);
                
					strMenuItems.add(getString(R.string.txt_dash_lg));
					menuIcons.add(R.drawable.logout_ic);
		    }
        	else if (nModule == 6) {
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
		    }
        	else {		
		    
        		if (m_LstUserModules.contains("Events")) {
			
        			strMenuItems.add(getString(R.string.txt_dash_ev));
					menuIcons.add(R.drawable.events_ic);
        		}
        		if (m_LstUserModules.contains("Fee Management")) {
				
        			strMenuItems.add(getString(R.string.txt_dash_fm));
					menuIcons.add(R.drawable.fee_ic);
        		}
		
        		strMenuItems.add(getString(R.string.transport));
        		menuIcons.add(R.drawable.transport_32x32);
        
        		strMenuItems.add(getString(R.string.txt_dash_lg));
        		menuIcons.add(R.drawable.logout_ic);
        	}
        }
        ImageAndTextAdapter adapt = new ImageAndTextAdapter(Feedback.this, R.layout.custom_listview, strMenuItems, menuIcons);
        listView_slider.setAdapter(adapt);
        
        listView_slider.setOnItemClickListener(new ClickItemListener(this, false, mDrawerGarment,7, getString(R.string.txt_dash_fb)));
		
        ViewGroup tabBar 	 = (ViewGroup)findViewById(R.id.tabBar).findViewById(R.id.header);
        ImageView btnSlide   = (ImageView)tabBar.findViewById(R.id.menu);
      
        TextView tv_menu = (TextView)findViewById(R.id.options);
        
		// One typeface loaded from assets is reused for the header, the column headings, every row
		// and the details popup.
		m_TypeFace = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light_1.ttf");
		tv_menu.setTypeface(m_TypeFace);
        
        tv_title.setTypeface(m_TypeFace);
        
        m_tv_date.setTypeface(m_TypeFace);
    	
	        TextView tv1= (TextView)findViewById(R.id.textView1);
			tv1.setTypeface(m_TypeFace);
			
			TextView tv2= (TextView)findViewById(R.id.textView2);
			tv2.setTypeface(m_TypeFace);
			
			TextView tv3= (TextView)findViewById(R.id.textView3);
			tv3.setTypeface(m_TypeFace);
			
			TextView tv4= (TextView)findViewById(R.id.textView4);
			tv4.setTypeface(m_TypeFace);
			
			TextView tv5= (TextView)findViewById(R.id.textView5);
			tv5.setTypeface(m_TypeFace);
		
		
		ImageView iv_home = (ImageView)findViewById(R.id.home);
		iv_home.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			
			        // Home only closes this screen, with the same slide-back animation used by
			        // Back and by result code 2.
			        finish();
			        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
			
			}
		});
		
        btnSlide.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mDrawerGarment.openDrawer();
			}
		});
        
        ImageView img_add = (ImageView)findViewById(R.id.add);
        img_add.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Feedback.this,AddFeedback.class);
				// Request code 1 is sent, but onActivityResult branches on the result code alone.
				startActivityForResult(intent, 1);
				overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);			
			}
		});
        
        m_lvFeedback.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				
				// Rows are split the same way as in ListAdapter. String.split drops trailing empty
				// strings, so an empty Remarks gives four fields and the popup shows "--": for
				// "a|b|c|Open|", data is [a, b, c, Open]. Rows with fewer than four fields open no
				// popup.
				if(m_lstValues!=null && m_lstValues.size()>0)
				{
					String data[] = m_lstValues.get(position).split("\\|");
					if(data.length>0 && data.length==5)
					{
						showDetailsPopup(data[1],data[3],data[4]);
					}else if(data.length>0 && data.length==4)
					{
						showDetailsPopup(data[1],data[3],"--");
					}
				}
			}
		});
        
	}
	 
	 @Override
		protected void onStop() {
			// Closing the drawer here means the screen comes back with it shut after another
			// activity has been on top.
			if (mDrawerGarment != null)
			{
				if (mDrawerGarment.isDrawerOpened()) {
				
					mDrawerGarment.closeDrawer();
			    }
			}	

			super.onStop();
		}
	 
	 /**
	   * Loads the user's modules from the "<user>_MODULES" setting.
	   **/
	public void getUserModules() {
		if (m_LstUserModules != null) {
			m_LstUserModules.clear();
		}
        // The setting holds colon-separated module names under a key built from the user name;
        // "Alerts: Events" becomes [Alerts, Events] after trimming. A value without a colon is
        // stored as one untrimmed entry, and an empty or missing value leaves the list empty.
        String strInput = m_appSettings.getAppSetting(m_strUserName+"_MODULES");
                          
		if (strInput != null && !strInput.equalsIgnoreCase("")) {
			if (strInput.contains(":")) {
				String strArr[] = strInput.trim().split(":");
				if (strArr != null && strArr.length >0 ) {
					for (String s:strArr) {
					m_LstUserModules.add(s.trim());
					}
					return;
				}
			} else {
			  m_LstUserModules.add(strInput);
			}
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Result 1 reloads the list, result 2 closes this screen
		
		if(resultCode == 1) {
			
		
			// Only the label is reset; the reload request itself carries no date.
			m_tv_date.setText(m_strDate);
		
			if (NetWorkStatus.getNetWorkStatus()) {
				FeedBack();
			}
			else {
				m_alert.ShowToast(getString(R.string.netwrk_alert));
			}
		}else if(resultCode == 2) {
			
		
        finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
		
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		
		DatePickerDialog dialog = null;
		
		// showDialog calls this only the first time for an id and reuses that dialog afterwards,
		// so the maximum date comes from the fields as they were at the first call.
		switch (id) {
		case DATE_PICKER_ID:
			
			SimpleDateFormat formatter = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);
						
	        dialog = new DatePickerDialog(this, this.pickerListener, this.year, this.month, this.day);
	           // Rebuilds the held date in English "d MMM yyyy" form, for example day 5 with month
	           // index 2 gives "5 Mar" followed by the year, then parses it to milliseconds as the
	           // picker's upper limit, so no later date can be chosen.
	           String strDate = day+" "+months[month]+" "+year;
	           
	        	   Date date = null; 
				     try {
			 	            date = formatter.parse(strDate);
				  		} catch (ParseException e) {
						e.printStackTrace();
						  }
				      long mills = date.getTime();
				      dialog.setCancelable(false);
				      dialog.getDatePicker().setMaxDate(mills);
	          
	          break;
		default:
			dialog = null;
			break;
		}

		
		return dialog;
	}
	
	/** Date picker listener; reloads the feedback list for the chosen date */
	private DatePickerDialog.OnDateSetListener pickerListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {

				
			year  = selectedYear;
	        month = selectedMonth;
	        day   = selectedDay;
	        
	        m_tv_date.setText(day+"-"+months[month]+"-"+year+" ");
	        
	        // Drops the first two digits of the year, so day 5 with month index 2 gives "5/03/"
	        // plus two year digits; the label uses month names instead.
	        String strYear = (year+"").substring(2);
	        
	        m_strDate = day+"/"+monthsNumeric[month]+"/"+strYear;
	        
	        // m_strDate is never empty at this point, so only b_RecordsFetched decides. It is set
	        // before the fetch, so a second pick before the reply arrives starts no further
	        // request.
	        if (!m_strDate.equalsIgnoreCase("") && !b_RecordsFetched) {
				if (NetWorkStatus.getNetWorkStatus()) {
					 b_RecordsFetched = true;
					FeedBack();
				}
				else {
					m_alert.ShowToast(getString(R.string.netwrk_alert));
				}
			}
		}
	};
	
	public void FeedBack() {
		// HashMap.toString gives "{key=value, ...}" in no fixed order, and that string is sent as
		// the third request element.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("userid", m_strUserName);
		params.put("partnerid", m_strPartnerID);
		params.put("acyrid", m_strAcademicYearID);
		// The leading "7" matches the only case that onTaskComplete parses.
		String request[] = { "7",m_appSettings.getAppSetting("SettingURL")+ "LoadFeedBacks/?", params.toString() };
		setupTask(request);
	}
	
	
	@Override
	public Object onRetainNonConfigurationInstance() {
		// Hands the running task to the platform across a configuration change; onCreate passes it
		// back to handleRetainedTask.
		return mAsyncTaskManager.retainTask();
	}
	
	/**
	 * setupTask() Method for the Execution of Tasks
	 * */
	public void setupTask(String arr[]) {
		// Any previous task is reset before m_task is replaced, since onTaskComplete reads the
		// case from m_task.
		mAsyncTaskManager.resetTask();
		m_task = new KYCTask(getResources(), arr);
		mAsyncTaskManager.setupTask(m_task);
	}

	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bBack = false;
		// The first press of Back only closes an open drawer. Otherwise the screen finishes with
		// the slide-back animation.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mDrawerGarment != null && mDrawerGarment.isDrawerOpened()) {
					mDrawerGarment.closeDrawer();
					return bBack;

			} else {
					finish();
          			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
					bBack = super.onKeyDown(keyCode, event);
			}
			
		}
		return bBack;
	}
	
	@Override
	public void onTaskComplete(TaskBase<?, ?> task) {

		// A cancelled task leaves the list and b_RecordsFetched as they were.
		if (task.isCancelled()) {
			m_alert.ShowToast(getString(R.string.task_cancelled));
		} else {
			try {
							
				b_RecordsFetched = false;
				
				int nCase = m_task.m_nCase;
				
				// The list is emptied before parsing, so an empty reply or an error message leaves
				// no rows, and notifyDataSetChanged clears the rows still on screen.
				m_lstValues.clear();
								
				String strInput = m_appSettings.convertStandardJSONString(task.get().toString());

				if (strInput == null || strInput.equalsIgnoreCase("")) {
					if (m_Adapter != null) {
						m_Adapter.notifyDataSetChanged();
					}

					m_alert.showAlert("Alert", "Server Problem");
				} else if(m_appSettings.isJSONValid(strInput)) {

					JSONObject jObj = new JSONObject(strInput);

					if (nCase == 7) {
						JSONArray jArr = jObj.getJSONArray("Table");
							
						for (int i = 0; i < jArr.length(); i++) {
							
							JSONObject jsonObj = jArr.getJSONObject(i);
							
							// The field order here defines the pipe layout that ListAdapter and
							// the click handler index: 0 Id, 1 description, 2 created date, 3
							// status, 4 remarks. A missing key makes getString throw, and rows
							// parsed before it stay in the list when the catch notifies the
							// adapter.
							m_lstValues.add(jsonObj.getString("Id")+"|"+jsonObj.getString("ComplaintDescription")+"|"+jsonObj.getString("CreatedDate")+"|"+
									jsonObj.getString("Status")+"|"+jsonObj.getString("Remarks"));
							
						}
						
						// A new adapter is attached only when at least one row arrived; with none,
						// an attached adapter is told that its rows are gone.
						if(m_lstValues.size()>0)
						{
							m_Adapter = new ListAdapter();
							m_lvFeedback.setAdapter(m_Adapter);
						}else if (m_Adapter != null) {
							m_Adapter.notifyDataSetChanged();
						}
					  
						return;
					}					
				} else {
					if (m_Adapter != null) {
						m_Adapter.notifyDataSetChanged();
					}

					// A reply that isJSONValid rejects is shown as it is in the alert.
					m_alert.showAlert("Alert", strInput);
				}				
			} catch (Exception e) {
				e.printStackTrace();
				if (m_Adapter != null) {
					m_Adapter.notifyDataSetChanged();
				}
			}
		}		
	}
	
	public class ListAdapter extends BaseAdapter
	{
		
		@Override
		public int getCount() {
			// Reads the shared list directly, so clearing the list in onTaskComplete and then
			// notifying is enough to empty the view.
			return m_lstValues.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}


		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			// A new row is inflated on every call; convertView is not reused.
			View v = getLayoutInflater().inflate(R.layout.feedback_row, null,true);
			
			TextView tv1= (TextView)v.findViewById(R.id.textView1);			
			
			TextView tv2= (TextView)v.findViewById(R.id.textView2);
			
			TextView tv3= (TextView)v.findViewById(R.id.textView3);
			
			TextView tv4= (TextView)v.findViewById(R.id.textView4);
			
			TextView tv5= (TextView)v.findViewById(R.id.textView5);
			 
			// Odd positions get a grey background, which stripes the rows.
			if(position % 2 == 1){
		    	
				tv1.setBackgroundColor(Color.parseColor("#EAEAEA"));
				tv2.setBackgroundColor(Color.parseColor("#EAEAEA"));
				tv3.setBackgroundColor(Color.parseColor("#EAEAEA"));
				tv4.setBackgroundColor(Color.parseColor("#EAEAEA"));
				tv5.setBackgroundColor(Color.parseColor("#EAEAEA"));
		
		    }
			
			String data[] = m_lstValues.get(position).split("\\|");
			
			tv1.setText(data[0]);
			
			tv1.setTypeface(m_TypeFace);
				
		    tv2.setText(data[1]);
			
			tv2.setTypeface(m_TypeFace);
			
			tv3.setText(data[2]);
			
			tv3.setTypeface(m_TypeFace);
			
			// Status is cut to five characters plus ".." when it is longer than seven, so
			// "Resolved" shows as "Resol.."; rows with fewer than four fields show "--".
			if(data.length>=4)
			{
			if(data[3].length()>7)
			{
				tv4.setText(data[3].substring(0, 5)+"..");
			}else {
				tv4.setText(data[3]);
			}
			}else {
				tv4.setText("--");
			}
			tv4.setTypeface(m_TypeFace);
			
			// Remarks longer than ten characters keep the first nine plus "...", so a
			// twelve-character remark shows nine of them. Four fields mean the remarks were empty,
			// and "--" is shown.
			if(data.length==5)
			{
			if(data[4].length()>10)
			{
				tv5.setText(data[4].substring(0, 9)+"...");
			}else {
				tv5.setText(data[4]);
			}
			}else {
				tv5.setText("--");
			}
			tv5.setTypeface(m_TypeFace);
		           
			return v;
		}

	}
	
	public void showDetailsPopup(String strDetails,String strStatus,String strRemarks)
	{
		// Each call builds a fresh dialog into m_listDialog, which the OK handler dismisses.
		m_listDialog = new Dialog(Feedback.this, R.style.LightThemeSelector);
			
		m_listDialog.setCancelable(false);

		m_listDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LayoutInflater factory = (LayoutInflater) getSystemService( Context.LAYOUT_INFLATER_SERVICE );
   	    // The event details layout is reused, and its headings are overwritten with feedback
   	    // labels below.
   	    View view = factory.inflate( R.layout.event_details, null, false );
   	    
   	    // A tap outside closes the popup, as does the OK label.
   	    m_listDialog.setCanceledOnTouchOutside(true); 
		m_listDialog.setContentView(view);                
		m_listDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		

		TextView tv_Name = (TextView) m_listDialog.findViewById(R.id.text_name);
		tv_Name.setText("Feedback Details");
		tv_Name.setTypeface(m_TypeFace);
		
		TextView tv_Name1 = (TextView) m_listDialog.findViewById(R.id.text_name1);
		tv_Name1.setTypeface(m_TypeFace);
		tv_Name1.setText(strDetails);
		
		TextView tv_No = (TextView) m_listDialog.findViewById(R.id.text_no);
		tv_No.setText("Status");
		tv_No.setTypeface(m_TypeFace);
		
		TextView tv_No1 = (TextView) m_listDialog.findViewById(R.id.text_no1);
		tv_No1.setTypeface(m_TypeFace);
		tv_No1.setText(strStatus);
		
		TextView tv_Desc = (TextView) m_listDialog.findViewById(R.id.text_desc);
		tv_Desc.setText("Remarks");
		tv_Desc.setTypeface(m_TypeFace);
		
		TextView tv_Desc1 = (TextView) m_listDialog.findViewById(R.id.text_desc1);
		tv_Desc1.setTypeface(m_TypeFace);
		
		// Remarks are rendered as HTML, so markup in the server text is interpreted; the "--"
		// placeholder passes through as plain text.
		tv_Desc1.setText(Html.fromHtml(strRemarks));
		
		TextView tv_Ok = (TextView) m_listDialog.findViewById(R.id.textView4);
		tv_Ok.setTypeface(m_TypeFace);
	
		tv_Ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				m_listDialog.dismiss();
			}
		});
			
		m_listDialog.show();
	}
	
}
