/*
 * Runs a staff screen for posting homework to a class section, with an optional file attachment,
 * and for viewing or deleting homework already posted. onCreate builds the form, fills the class
 * dropdown from stored settings and then requests the subject list; that reply loads the subject
 * dropdown and in turn requests the history. Every network call goes through setupTask, which
 * gives AsyncTaskManager a KYCTask tagged with a case number, and onTaskComplete branches on
 * m_task.m_nCase to parse each reply. Choosing a class requests its sections (case 26), submit
 * sends the task (case 14), and delete sends case 13. After a successful save the attachment, if
 * one was chosen, is uploaded on a separate AsyncTask; then the form is cleared and the history is
 * fetched again.
 */
package com.zenvotec.unicampus.regency;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvotec.unicampus.filechooser.FileChooser;
import com.zenvotec.unicampus.shared.AlertClass;
import com.zenvotec.unicampus.shared.AppSettings;
import com.zenvotec.unicampus.shared.AsyncTaskManager;
import com.zenvotec.unicampus.shared.AuditLog;
import com.zenvotec.unicampus.shared.ClickItemListener;
import com.zenvotec.unicampus.shared.DrawerGarment;
import com.zenvotec.unicampus.shared.ITaskCompleteListener;
import com.zenvotec.unicampus.shared.ImageAndTextAdapter;
import com.zenvotec.unicampus.shared.KYCTask;
import com.zenvotec.unicampus.shared.NetWorkStatus;
import com.zenvotec.unicampus.shared.TaskBase;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ITaskCompleteListener so the AsyncTaskManager created in onCreate can hand each
 * finished KYCTask back to onTaskComplete.
 */
public class StaffHomework extends Activity implements ITaskCompleteListener{
	
	/**
	 * nYear, nMonth and nDay start as today's date and are overwritten by the date picker; nMonth
	 * is zero-based, as Calendar returns it.
	 */
	private int year, month, day, nYear, nMonth, nDay, nVYear, nVMonth,
	nVDay;
	static final int DATE_PICKER_ID = 1111; 
	static final int DATE_PICKER_ID_VIEW = 2222;
	 AsyncTaskManager mAsyncTaskManager = null;
	 private DrawerGarment mDrawerGarment;
	 AppSettings m_appSettings = null;
	 KYCTask m_task = null;
	 SimpleDateFormat df = null;
	 String  [] monthsNumeric = {"01","02","03","04","05","06","07","08","09","10","11","12"}; 
	 /**
	  * m_strDate holds the text shown in the due date field, and m_strTodayDate holds today as
	  * d/m/yyyy without zero padding.
	  */
	 String m_strDate = "", m_strPreviousDate = "", m_strTodayDate = "";
	ListView m_lvHomeWork = null;
	Date m_FromDate = null,m_ToDate = null;
	boolean b_RecordsFetched = false;
	AlertClass m_alert;
	String m_strToDate = "", m_strFromDate = "", m_strURL = "";
	Typeface m_TypeFace = null;
	 /**
	  * Scratch map that is replaced by a new instance for each row in LoadTeachingClasses and in
	  * the case 26 parse, so every stored row keeps its own map.
	  */
	 HashMap<String, String > m_hshMap = null;
	 ArrayList<HashMap<String, String>> m_lstArray =  null;
	 TextView m_tv_date = null, m_tv_Homework = null;
	 Dialog m_listDialog = null;
	 String m_strAcademicYearID = "";
	 String m_strPartnerID = "", m_strUserName = "";
	 /**
	  * The class and section ids are set only by dropdown picks and reset to "" by ClearAlldata;
	  * submit treats "" as not chosen.
	  */
	 int nModule; private String m_strClassId = "";
	 List<String > m_lstSectionNames = null;
	 /**
	  * Maps each section name to the full row the server returned for it, including the
	  * "SectionId" key read on selection.
	  */
	 HashMap <String, HashMap<String, String >> m_lstSectionItems = null;
	 /**
	  * Maps each class name to a two-entry map holding "ClassId" and "ClassName", built from the
	  * stored settings.
	  */
	 HashMap<String, HashMap<String, String>> m_lstClassItems = null;
	 List<String > m_lstClassNames = null;
	 AutoCompleteTextView m_autoClass = null;
	 private String m_strSectionId = "";
	 AutoCompleteTextView m_autoSection = null;
	 /**
	  * Module names for the logged-in user, filled by getUserModules and used to decide which
	  * slide menu entries appear.
	  */
	 List<String> m_LstUserModules = null;
	 
	 /**
	  * The attachment path and file name come from the file chooser result; an empty name means
	  * the save is not followed by an upload.
	  */
	 String m_filepath = "";
	 String m_filename = "";
	 String m_strsubjectId = "" ;
	 String m_strtitle = "";
	 String m_strdetails = "" ;
	 String m_strduedate = "";
	 /**
	  * Kept as the strings "True" or "False" because the value goes straight into the SMSRequired
	  * request parameter.
	  */
	 String m_strsmsreq = "False";
	 AutoCompleteTextView m_autosubject = null;
	 /**
	  * Subject rows are keyed by every field value of the row, not only by the subject name (see
	  * case 11 in onTaskComplete).
	  */
	 HashMap<String, HashMap<String,String >> list_subhmap = null;
	 EditText et_duedate,et_title,et_details; 
	 /**
	  * Short month names indexed by the zero-based picker month when the due date strings are
	  * formatted.
	  */
	 String months[] = { "Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul",
				"Aug", "Sep", "Oct", "Nov", "Dec" };
	/**
	 * Remains null until the first history reply, which is why the invalid-reply branch checks it
	 * before clearing.
	 */
	LinearLayout  ll_history = null;	
	 TextView  tv_nochoose = null;
	
	 CheckBox chk_smsreq;
	 
	 @Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The window feature has to be requested before setContentView, because Android refuses
		// feature requests once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.staffhomework);
		TextView tv_title = (TextView) findViewById(R.id.title);
		tv_title.setText(getString(R.string.homework));
		m_alert = new AlertClass(this);
		m_appSettings =  new AppSettings(this);
		m_TypeFace = Typeface.createFromAsset(getAssets(),
				"fonts/Roboto-Light_1.ttf");
		mAsyncTaskManager = new AsyncTaskManager(this,this);
		// Passes AsyncTaskManager the object the previous instance retained across a configuration
		// change; on a fresh start this is null.
		mAsyncTaskManager.handleRetainedTask(getLastNonConfigurationInstance());
		System.out.println("ABCD :"+m_appSettings.getAppSetting("TeachingClassNames"));
		
		final Calendar cal = Calendar.getInstance();
		nYear = cal.get(Calendar.YEAR);
		nMonth = cal.get(Calendar.MONTH);
		nDay = cal.get(Calendar.DAY_OF_MONTH);
		// Adds 1 because Calendar months are zero-based, so March (index 2) is written as 3; no
		// zero padding is applied.
		m_strTodayDate = nDay + "/" + (nMonth + 1) + "/" + nYear;
		
	 tv_nochoose = (TextView) findViewById(R.id.tv_nochoose);		
	 tv_nochoose.setTypeface(m_TypeFace);

//choosing fields
		
		et_title = (EditText)findViewById(R.id.et_title);
		et_title.setTypeface(m_TypeFace);
		et_details = (EditText)findViewById(R.id.et_details);
		et_details.setTypeface(m_TypeFace);
		
	et_duedate  =(EditText)findViewById(R.id.et_duedate);
	et_duedate.setTypeface(m_TypeFace);
	// Each touch opens managed dialog 1 through onCreateDialog. Returning false lets the EditText
	// still handle the touch itself.
	et_duedate.setOnTouchListener(new OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			showDialog(1);
			return false;
		}
	});
	
//choose button	
	Button btn_choose = (Button)findViewById(R.id.btn_choose);
	btn_choose.setOnClickListener(new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			   Intent i = new Intent(StaffHomework.this, FileChooser.class); //Starting FileChooser activity
			  
			     ArrayList<String> extensions = new ArrayList<String>(); //File extensions shown in the chooser
			     extensions.add(".txt");
			     extensions.add(".jpg");
			     i.putStringArrayListExtra("filterFileExtension", extensions); //Assigning extensions in Intent
			     // Request code 10 is the value onActivityResult checks before it reads the chosen
			     // file.
			     startActivityForResult(i, 10);
		}
	});
	
//clear all and submit buttons
	Button btn_clear = (Button)findViewById(R.id.btn_clear);
	btn_clear.setOnClickListener(new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			ClearAlldata();
		}

		
	});
	
	chk_smsreq = (CheckBox)findViewById(R.id.chk_smsreq);
	// Mirrors the checkbox into the string flag, so ClearAlldata has to reset both the box and the
	// string.
	chk_smsreq.setOnCheckedChangeListener(new OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if(isChecked)
				m_strsmsreq = "True";
			else
				m_strsmsreq = "False";
			
		}
	});
	
	Button btn_submit = (Button)findViewById(R.id.btn_submit);
	// Checks the required fields in a fixed order and stops at the first missing one with a toast.
	// Details and attachment are optional, and only a complete form reaches Homeworkuploading.
	btn_submit.setOnClickListener(new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			m_strtitle = et_title.getText().toString();
			m_strdetails = et_details.getText().toString();
			
			// The subject id is set only by picking from the subject dropdown, so text typed into
			// the field alone does not satisfy this check.
			if(m_strsubjectId==null || m_strsubjectId.isEmpty())
				m_alert.ShowToast("Subject should not be Empty");
			
			else if(m_strClassId==null || m_strClassId.isEmpty())
				m_alert.ShowToast("Class should not be Empty");
			
			else if(m_strSectionId==null || m_strSectionId.isEmpty())
				m_alert.ShowToast("Section should not be Empty");
			
			else if(m_strtitle==null || m_strtitle.isEmpty())
				m_alert.ShowToast("Title should not be Empty");
			
			else if(m_strduedate==null || m_strduedate.isEmpty())
				m_alert.ShowToast("Due date should not be Empty");
			
			else
				Homeworkuploading();
			
			
		}
	});
	// LoadTeachingClasses reads only local settings, so GetFacultySubjects starts the first
	// network request, and its reply chains the history request.
	initFields();
	LoadTeachingClasses();
	   GetFacultySubjects();	
	}
	
	/**
	 * Builds the slide-out menu and the header buttons. Menu entries are added only when the
	 * stored module value is 6: Events and Attendance appear only if the user's module list names
	 * them, and Homework, My Account and Logout are always added in that branch. With any other
	 * value the menu is empty.
	 */
	private void initFields() {
		mDrawerGarment = new DrawerGarment(StaffHomework.this, R.layout.menuslide);
		ListView listView_slider = (ListView) findViewById(R.id.list1);
		nModule = m_appSettings.getModule("MODULE");
		
		List<String> strMenuItems = new ArrayList<String>();
		List<Integer> menuIcons = new ArrayList<Integer>();
		
		m_LstUserModules = new ArrayList<String>();
		// Has to run after the list is created on the line above, because getUserModules adds to
		// m_LstUserModules without creating it.
		getUserModules();
		if(nModule == 6)
		{
			if(m_LstUserModules.contains("Events")){
				strMenuItems.add(getString(R.string.txt_dash_ev));
				menuIcons.add(R.drawable.events_ic);
			}
			if(m_LstUserModules.contains("Attendance")){
				strMenuItems.add(getString(R.string.txt_dash_sat));
				menuIcons.add(R.drawable.attendance_ic);
			}
			strMenuItems.add(getString(R.string.txt_dash_hw));
			menuIcons.add(R.drawable.home_work_ic);
			strMenuItems.add(getString(R.string.txt_dash_ma));
			menuIcons.add(R.drawable.my_account_ic);
			strMenuItems.add(getString(R.string.txt_dash_lg));
			menuIcons.add(R.drawable.logout_ic);
		}
		listView_slider.setAdapter(new ImageAndTextAdapter(this,
				R.layout.custom_listview, strMenuItems, menuIcons));
		listView_slider
				.setOnItemClickListener(new ClickItemListener(this,false, mDrawerGarment,2,getString(R.string.txt_dash_hw)));

		ViewGroup headerView = (ViewGroup) findViewById(R.id.tabBar)
				.findViewById(R.id.header);
		ImageView btnSlide = (ImageView) headerView.findViewById(R.id.menu);
		TextView tv_menu = (TextView) findViewById(R.id.options);
		TextView tv_title = (TextView) findViewById(R.id.title);
		tv_title.setText(getString(R.string.txt_dash_hw));
		m_TypeFace = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light_1.ttf");
		tv_menu.setTypeface(m_TypeFace);
		tv_title.setTypeface(m_TypeFace);
		ImageView iv_home = (ImageView) findViewById(R.id.home);
		
		iv_home.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The slide animation is set after finish() so that it applies to the transition
				// away from this screen.
				finish();
				overridePendingTransition(R.anim.slide_in_left,
						R.anim.slide_out_right);
			
			}
		});

		btnSlide.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mDrawerGarment.openDrawer();
			}
		});
		
		
	}
	
	
	/**
	 * Reads the stored user name and then the setting "<user>_MODULES", a colon-separated list.
	 * For example "Events:Attendance" gives [Events, Attendance], and "Events:" gives only
	 * [Events] because split drops trailing empty parts. A value with no colon is added as one
	 * untrimmed entry, and a null or empty value leaves the list empty. As a side effect it also
	 * updates m_strUserName.
	 */
	public void getUserModules(){
		if(m_LstUserModules != null)
			m_LstUserModules.clear();
		
		m_strUserName = m_appSettings.getAppSetting("USERNAME");  
		String strInput = m_appSettings.getAppSetting(m_strUserName+"_MODULES");
		
		if(strInput != null && !strInput.equalsIgnoreCase("")){
			if(strInput.contains(":")){
				String[] strArr = strInput.trim().split(":");
				if(strArr != null && strArr.length > 0){
					for(String str : strArr)
					{
						m_LstUserModules.add(str.trim());
					}									
				}
			}else
				m_LstUserModules.add(strInput);
		}
	}
	
	/**
	 * Resets every form view and all the state submit depends on. The dropdown fields are cleared
	 * only if they exist, since each is created only when its data first arrives.
	 */
	private void ClearAlldata() {
		if(m_autosubject != null)
			m_autosubject.setText("");
		if(m_autoClass != null)
			m_autoClass.setText("");
		if(m_autoSection!= null)
			m_autoSection.setText("");
		et_title.setText("");
		et_details.setText("");
		et_duedate.setText("");
		tv_nochoose.setText("X No file choosen");
		chk_smsreq.setChecked(false);
		m_strsubjectId="";
		 m_strClassId="";
		 m_strSectionId="";
		 m_strtitle = "";
		 m_strdetails = "" ;
		 m_strduedate = "";
		 m_filepath = "";
		 m_filename = ""; 
		 m_strsmsreq = "False";
		
	}


	/**
	 * strArr holds the case number, the endpoint URL and the parameter text, in that order.
	 * resetTask is called before a new task is installed. onTaskComplete reads the case from
	 * m_task, which always refers to the most recently set up request.
	 */
	public void setupTask(String[] strArr)
	{
		mAsyncTaskManager.resetTask();
		m_task = new KYCTask(getResources(),strArr);
		mAsyncTaskManager.setupTask(m_task);
	}
	
	/**
	 * Requests the subjects this user teaches as case 11. Its reply builds the subject dropdown,
	 * and the subject load then triggers the history request.
	 */
	private void GetFacultySubjects() {
		
		HashMap<String, String> parameters = new HashMap<String, String>(); 
		parameters.put("UserId", m_appSettings.getAppSetting("USERNAME"));
		parameters.put("PartnerId", m_appSettings.getAppSetting("PartnerID")); 
		parameters.put("AcademicYearId", m_appSettings.getAppSetting("AcademicYearID"));
		
		String[] strArr = new String[3];
		
		strArr[0] = "11";
		strArr[1] = m_appSettings.getAppSetting("SettingURL") + "GetFacultySubjects/?";
		// HashMap.toString produces text of the form "{key=value, key=value}" in no fixed order,
		// and this text is what KYCTask receives.
		strArr[2] = parameters.toString(); 
		
		setupTask(strArr);
	}

	/**
	 * Pairs the comma-separated settings TeachingClassIds and TeachingClassNames by position after
	 * dropping one trailing comma from each. For example, ids "4,7," and names "VI,VII," give VI→4
	 * and VII→7. If either setting is null or empty, only a toast is shown and the class dropdown
	 * is never set up.
	 */
	public void LoadTeachingClasses()  
	{
		String strClassIds = m_appSettings.getAppSetting("TeachingClassIds");
		String strClassNames = m_appSettings.getAppSetting("TeachingClassNames");
		
		if(strClassIds != null && !strClassIds.equalsIgnoreCase("") && strClassIds.endsWith(",")){
			strClassIds = strClassIds.substring(0, strClassIds.length()-1);
		}
		if(strClassNames != null && !strClassNames.equalsIgnoreCase("") && strClassNames.endsWith(",")){
			strClassNames = strClassNames.substring(0, strClassNames.length()-1);
		}
		if(strClassIds != null && !strClassIds.equalsIgnoreCase("") && 
				strClassNames != null && !strClassNames.equalsIgnoreCase("")){
			
			String[] strClassIdArr = strClassIds.split(",");
			String[] strClassNamesArr = strClassNames.split(",");
			
			m_lstClassNames = new ArrayList<String>();
			m_lstClassItems = new HashMap<String, HashMap<String,String>>();
			
			if(strClassIdArr != null && strClassIdArr.length > 0 && strClassNamesArr != null && strClassNamesArr.length > 0){
				for(int k = 0 ; k < strClassIdArr.length ; k++){
					m_hshMap = new HashMap<String, String>();
					m_hshMap.put("ClassId", strClassIdArr[k].trim());
					m_hshMap.put("ClassName", strClassNamesArr[k].trim());
					// If a class name repeats, the first id seen for it is kept and later ones are
					// skipped.
					if(! m_lstClassNames.contains(strClassNamesArr[k].trim())){
						m_lstClassNames.add(strClassNamesArr[k].trim());
					m_lstClassItems.put(strClassNamesArr[k].trim(), m_hshMap);}
				}
				
			}
			spinnerValues();
		}else{
			m_alert.ShowToast("No Teaching Classes for this Staff");
		}
	}
	
	
	/**
	 * Sets up the class field as a dropdown. TYPE_NULL keeps the soft keyboard from opening, and a
	 * touch opens the full list.
	 */
	public void spinnerValues()
	{
		m_autoClass = (AutoCompleteTextView) findViewById(R.id.et_class);
		m_autoClass.setInputType(InputType.TYPE_NULL);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,R.layout.spinner_row,R.id.textView1, m_lstClassNames);
		m_autoClass.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		adapter.setNotifyOnChange(true);
		m_autoClass.setThreshold(1);
		m_autoClass.setSingleLine();
		m_autoClass.setAdapter(adapter);
		m_autoClass.setTypeface(m_TypeFace);
		m_autoClass.setTextColor(getResources().getColor(R.color.black));
		m_autoClass.setFocusableInTouchMode(true);
		m_autoClass.setInputType(InputType.TYPE_NULL);
		m_autoClass.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				m_autoClass.showDropDown();
				return false;
			}
		});
      
			// Picking a class records its id, clears the section text from the previous class, and
			// requests that class's sections as case 26, but only while the network is reported as
			// available.
			m_autoClass.setOnItemClickListener(new OnItemClickListener() {
		   public void onItemClick(AdapterView<?> parent, View view, int position, long arg3) {
		        String strClassname= m_lstClassNames.get(position);
		        if(m_autoSection != null)
		        	m_autoSection.setText("");
		        
		        HashMap<String,String > hmap = null;
	        	if(m_lstClassItems.containsKey(strClassname)) 
	        		hmap = m_lstClassItems.get(strClassname);
	        	
	        	m_strClassId = hmap.get("ClassId");
	        	
				if (NetWorkStatus.getNetWorkStatus()) {
					HashMap<String, String> parameters = new HashMap<String, String>(); 
					
					if(hmap != null)
						parameters.put("classId", hmap.get("ClassId"));
					
					parameters.put("PartnerId", m_appSettings.getAppSetting("PartnerID")); 
					parameters.put("AcademicYearId", m_appSettings.getAppSetting("AcademicYearID"));
					
					String[] strArr = new String[3];
					
					strArr[0] =  "26";
					strArr[1] = m_appSettings.getAppSetting("SettingURL") + "GetClassSections/?";
					strArr[2] = parameters.toString(); 
					
					setupTask(strArr);
				} else {
				ShowToast(getString(R.string.netwrk_alert));
	}
				
			}
		});
	}
	
	/**
	 * Rebuilt after every case 26 reply, with a new adapter over the freshly parsed section names.
	 * A pick stores the matching row's SectionId.
	 */
	public void spinnerSectionValues()
	{
		m_autoSection = (AutoCompleteTextView) findViewById(R.id.et_section);
		m_autoSection.setInputType(InputType.TYPE_NULL);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,R.layout.spinner_row,R.id.textView1, m_lstSectionNames);
		m_autoSection.setThreshold(1);
		m_autoSection.setSingleLine();
		m_autoSection.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		m_autoSection.setAdapter(adapter);
		m_autoSection.setTypeface(m_TypeFace);
		m_autoSection.setTextColor(getResources().getColor(R.color.black));
		m_autoSection.setFocusableInTouchMode(true);
		m_autoSection.setInputType(InputType.TYPE_NULL);
		m_autoSection.setOnTouchListener(new OnTouchListener() {
			 
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				m_autoSection.showDropDown();
		
				return false;
			}
		});
     
		m_autoSection.setOnItemClickListener(new OnItemClickListener() {
	   public void onItemClick(AdapterView<?> parent, View view, int position, long arg3) {
	        String strSectionName = m_lstSectionNames.get(position); 
            if(m_lstSectionItems != null){
	        	HashMap<String, String> hmap = m_lstSectionItems.get(strSectionName);
	        	m_strSectionId = hmap.get("SectionId").toString();
	        	
			}
           
		}
	});
	}
	
	/**
	 * Binds the subject names to their dropdown. A pick looks the name up in list_subhmap to get
	 * SubjectID. The call to HomeworkHistory at the end is what starts the history fetch on first
	 * load.
	 */
	private void loadSujects(final List<String> list){
		
		m_autosubject  = (AutoCompleteTextView)findViewById(R.id.auto_subject);
		m_autosubject.setInputType(InputType.TYPE_NULL);
		m_autosubject.setTypeface(m_TypeFace);
		m_autosubject.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				m_autosubject.showDropDown();
			}
		});
		
		m_autosubject.setOnItemClickListener(new OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				String subjectname = list.get(position);
				HashMap<String, String> hmap = list_subhmap.get(subjectname);
				m_strsubjectId = hmap.get("SubjectID");
				
			}
		});
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,R.layout.spinner_row,R.id.textView1, list);
		m_autosubject.setAdapter(adapter);
		HomeworkHistory();
		
		
	}
	
	/**
	 * Acts only on request code 10 with RESULT_OK. A cancelled chooser leaves any earlier file
	 * choice unchanged.
	 */
	@Override
	public void onActivityResult(final int requestCode, final int resultCode,Intent data) {
		if (requestCode == 10 && resultCode == RESULT_OK) {

			String fileSelected = data.getStringExtra("fileSelected"); //Full path of the chosen file
			m_filename = data.getStringExtra("filename"); //Name of the chosen file
			 m_filepath = fileSelected;
			 tv_nochoose.setText(m_filename);
		}

	}
	
	/**
	 * Handles every network reply. A cancelled task shows a toast. An empty normalized result
	 * shows a server-problem alert, and for case 11 still requests the history. Valid JSON is
	 * parsed according to the case number. Invalid JSON for case 11 or 13 clears the history list
	 * and fetches it again. Any exception during parsing is printed and otherwise ignored.
	 */
	@Override
	public void onTaskComplete(TaskBase<?, ?> task) {
		if(task.isCancelled()) {
			m_alert.ShowToast(getString(R.string.task_cancelled));
			return;
		}
		
		try {
			b_RecordsFetched = false;
			
			// The case comes from m_task, the last task set up, not from the task argument.
			int nCase = m_task.m_nCase;
			JSONArray jArr;
			String strResult = task.get().toString();
			
			strResult = m_appSettings.convertStandardJSONString(strResult);
			
			if(strResult == null || strResult.equalsIgnoreCase(""))
			{
				if(nCase==11)
				 HomeworkHistory();

				m_alert.showAlert("Alert", "Server Problem");
			}
			else
			{
				if(m_appSettings.isJSONValid(strResult))
				{
					JSONObject Jparent = new JSONObject(strResult);
					if(nCase == 11)
					{
						// Each subject row's map is stored under every one of its field values.
						// For example, {SubjectID:"3", SubjectName:"Maths"} is reachable under
						// both "3" and "Maths", so lookup by name works. When two rows share a
						// value, the later row wins that key.
						list_subhmap = new HashMap<String, HashMap<String,String>>();
						
						List<String> strList = new ArrayList<String>();
						
						JSONArray jarr = Jparent.getJSONArray("Table");
						for(int i=0;i<jarr.length();i++)
						{
							JSONObject job = jarr.getJSONObject(i);
							Iterator<String> itr = job.keys();
							HashMap<String, String> hmap = new HashMap<String, String>();
							while(itr.hasNext())
							{
								String key = itr.next();
								String value = job.getString(key);
								hmap.put(key, value);
								hmap.put("isChecked", "false");
								System.out.println("Key and values  :"+key+"  :  "+job.getString(key));
								list_subhmap.put(value, hmap);
								
							}
							strList.add(job.getString("SubjectName"));
						}
						loadSujects(strList);
					}
					else if(nCase == 12){
						// Case 12 is the history reply, and its "Table" array replaces the whole
						// history list.
						JSONArray jarr = Jparent.getJSONArray("Table");
						LoadHistory(jarr);
					}else if(nCase == 13){
						// Case 13 follows a delete; the history is fetched again whatever the
						// reply contains.
						HomeworkHistory();
					}else if(nCase == 14){
						
						// Case 14 follows a save. Only a Status containing "-" counts, and the
						// part after the first "-" is taken as the new task id; for "1-57" that is
						// "57". A Status without "-" leaves the form and the history untouched.
						JSONArray Jarr = Jparent.getJSONArray("Table1");
						if(Jarr.length()>0)
						{
							JSONObject job = Jarr.getJSONObject(0) ;
							if(job.has("Status"))
							{
								String status = job.optString("Status");
								if(status.contains("-"))
								{
									String[] status_taskid = status.split("-");
									
									// With no attachment the form is cleared and the history
									// reloaded here. Otherwise the upload's onPostExecute does
									// both after it finishes.
									if(m_filename == null || m_filename.isEmpty())
									{
										ClearAlldata();
										 HomeworkHistory();
									}
									else
										AsynctaskforFileupload(status_taskid[1]);
								}
									
							}
						}
					}
					else if(nCase == 26){
						m_lstSectionNames = new ArrayList<String>();
						if(m_lstSectionNames != null)
							m_lstSectionNames.clear();
						
						if(m_lstSectionItems != null)
							m_lstSectionItems.clear();
						
						m_lstSectionItems = new HashMap<String, HashMap<String,String>>();
						jArr = Jparent.getJSONArray("");
						
						for (int i = 0 ; i< jArr.length() ; i++){
							m_hshMap = new HashMap<String, String>();
							
							JSONObject jj = jArr.getJSONObject(i);
							Iterator<String> itr = jj.keys();
							while (itr.hasNext()){
								
								String key=itr.next();
								String value = jj.getString(key);
								
								m_hshMap.put(key,value);
								
							}
							// Section names are deduplicated, and the first row seen for a
							// repeated name is the one kept.
							if(!m_lstSectionNames.contains(jj.getString("SectionName"))){
								m_lstSectionNames.add(jj.getString("SectionName"));
								m_lstSectionItems.put(jj.getString("SectionName"), m_hshMap);
							}
							
						}
						spinnerSectionValues();
					}
										
				}
					
				else{
					if(nCase == 11 || nCase ==13)
					{
						if(ll_history != null)
							ll_history.removeAllViews();
					    HomeworkHistory();
					}
				}
			}
			
			
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Requests all of this user's homework as case 12. ClassId, SectionId and TaskId are sent as
	 * "0" rather than left out.
	 */
	public void HomeworkHistory()
	{
		HashMap<String, String> parameters = new HashMap<String, String>(); 
		parameters.put("UserId", m_appSettings.getAppSetting("USERNAME"));
		parameters.put("PartnerId", m_appSettings.getAppSetting("PartnerID")); 
		parameters.put("AcademicYearId", m_appSettings.getAppSetting("AcademicYearID"));
		parameters.put("ClassId", "0");
		parameters.put("SectionId", "0");
		parameters.put("TaskId", "0");
		
		String[] strArr = new String[3];
		
		strArr[0] = "12";
		strArr[1] = m_appSettings.getAppSetting("SettingURL") + "GetHomeWorkDetails/?";
		strArr[2] = parameters.toString(); 
		
		setupTask(strArr);
	}
	
	/**
	 * Rebuilds the history list: one header view, then one row per entry in reverse array order,
	 * so the last element appears first. Tapping a row opens a popup listing the entry's fields,
	 * with Close and Delete actions.
	 */
	private void LoadHistory(JSONArray jarr) throws JSONException{
		
		ll_history = (LinearLayout)findViewById(R.id.ll_history);
		ll_history.removeAllViews();
		final LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View viewheader = inflater.inflate(R.layout.hmitemheader, null, false);
		ll_history.addView(viewheader);
		
		
		for(int i=jarr.length()-1;i>=0;i--)
		{
			final JSONObject job = jarr.getJSONObject(i);
			
			final View viewitem = inflater.inflate(R.layout.hmhistoryitem, null, false);
			TextView taskid  = (TextView)viewitem.findViewById(R.id.taskid);
			taskid.setTypeface(m_TypeFace);
			TextView type  = (TextView)viewitem.findViewById(R.id.type);
			type.setTypeface(m_TypeFace);
			TextView tv_class  = (TextView)viewitem.findViewById(R.id.tv_class);
			tv_class.setTypeface(m_TypeFace);
			TextView tv_title  = (TextView)viewitem.findViewById(R.id.tv_title);
			tv_title.setTypeface(m_TypeFace);
			
			taskid.setText(job.optString("HomeworkTaskID"));
			tv_class.setText(job.optString("ClassName")+"/"+job.optString("SectionName"));
			tv_title.setText(job.optString("Title"));
			ll_history.addView(viewitem);
			// Each row's listener captures its own final job object, so the popup and the delete
			// act on that row's entry.
			viewitem.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					final Dialog dlg = new Dialog(StaffHomework.this);
					dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dlg.setContentView(R.layout.hmhistorypopup);
					dlg.show();
					
					LinearLayout ll_list = (LinearLayout)dlg.findViewById(R.id.ll_list);
					Iterator<String> itr = job.keys();
					
					while(itr.hasNext())
					{
						
						View dialogitem = inflater.inflate(R.layout.cce_popup_row, null);
						TextView tv_key = (TextView)dialogitem.findViewById(R.id.tv_key);
						TextView tv_value = (TextView)dialogitem.findViewById(R.id.tv_value);
						
						String key = itr.next();
						String value = job.optString(key);
						
						tv_key.setText(key);
						tv_value.setText(": "+value);
						
						// internal fields are not shown in the details popup
						if(!("ClassID,SectionID,Type,Status,SMSRequired,EmailRequired,Remainder,RemainderDate,RemainderTime,Color,AcademicYearID,PartnerID,AttachmentID".contains(key)))
							ll_list.addView(dialogitem);
						
						
						
					}
					TextView tv_close1 = (TextView)dlg.findViewById(R.id.tv_close1);
					tv_close1.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							dlg.dismiss();
						}
					});
					Button btn_close = (Button)dlg.findViewById(R.id.btn_close);
					btn_close.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							dlg.dismiss();
						}
					});

					Button btn_delete = (Button)dlg.findViewById(R.id.btn_delete);
					// Dismisses the popup before sending the delete, so the popup does not stay on
					// screen while the request runs; the case 13 reply then refreshes the list.
					btn_delete.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							dlg.dismiss();
							String Taskid = job.optString("HomeworkTaskID");
							DeleteHomework(Taskid);
						}
					});
					
				}
			});
			
		}
		
		
	}
	
	/**
	 * Sends a delete for one task as case 13, identified by the HomeworkTaskID shown in the popup.
	 */
	private void DeleteHomework(String TaskID)
	{
		HashMap<String, String> parameters = new HashMap<String, String>(); 
		parameters.put("TaskID", TaskID);
		parameters.put("PartnerId", m_appSettings.getAppSetting("PartnerID")); 
		parameters.put("AcademicYearId", m_appSettings.getAppSetting("AcademicYearID"));
		
		String[] strArr = new String[3];
		
		strArr[0] = "13";
		strArr[1] = m_appSettings.getAppSetting("SettingURL") + "DeleteHomework/?";
		strArr[2] = parameters.toString(); 
		
		setupTask(strArr);
	}
	public void ShowToast(String strMsg)
	{
		Toast.makeText(this, strMsg, Toast.LENGTH_SHORT).show();
	}
	
	
	/**
	 * Sends the form as a new task, case 14, with a task id of "0" and fixed Type, Status and
	 * EmailRequired values. The attachment is not part of this request; it is uploaded only after
	 * the reply gives back a task id.
	 */
	private void Homeworkuploading()
	{
		
		HashMap<String, String> parameters = new HashMap<String, String>(); 
		parameters.put("HomeWorkTaskID", "0");
		parameters.put("CreatedBy", m_appSettings.getAppSetting("USERNAME"));
		parameters.put("ClassID", m_strClassId);
		parameters.put("SectionID", m_strSectionId);
		parameters.put("Type", "H");
		parameters.put("Title", m_strtitle);
		parameters.put("Details", m_strdetails);
		// The due date comes from the picker as day, short month and year separated by spaces; day
		// 7 of month index 2 gives "7 Mar" followed by the year.
		parameters.put("DueDate", m_strduedate);
		parameters.put("Status", "1");
		parameters.put("SMSRequired", m_strsmsreq);
		parameters.put("EmailRequired", "False");
		parameters.put("PartnerID", m_appSettings.getAppSetting("PartnerID"));
		parameters.put("AcademicYearID", m_appSettings.getAppSetting("AcademicYearID"));
		parameters.put("SubjectsID", m_strsubjectId);
		parameters.put("partneruserid", m_appSettings.getAppSetting("USERNAME"));
		
		
		String[] strArr = new String[3];
		
		strArr[0] = "14";
		strArr[1] = m_appSettings.getAppSetting("SettingURL") + "InsertORUpdateTask/?";
		strArr[2] = parameters.toString(); 
		
		
		 setupTask(strArr);
		 
	}


	
	/**
	 * Reads the whole file into memory on the calling thread, then uploads it in the background.
	 * The name is split on "." into base name and extension, so "notes.txt" becomes "notes" and
	 * "txt". After the upload, the server text or the error message is shown, then the form is
	 * cleared and the history reloaded, whatever the outcome.
	 */
	private void AsynctaskforFileupload(final String TaskId)
	{
		final byte[] fpData=ConvertingFileToBytes(m_filepath);
		new AsyncTask<String, Object,String>() {

			@Override
			protected String doInBackground(String... params) {
				
				    String[] filewithex = m_filename.split("\\.");
					String result=UploadImage(filewithex[0],filewithex[1],fpData,TaskId);
					
				return result;
			}
			@Override
			protected void onPostExecute(final String result) {
				
				// Success is detected by this phrase appearing in the response text; any other
				// text is shown to the user as it came back.
				if(result.contains("Attachment uploaded successfully"))
					Toast.makeText(StaffHomework.this, "Attachment uploaded successfully", 10).show();
				else
					Toast.makeText(StaffHomework.this, result, 10).show();
				
				ClearAlldata();
				HomeworkHistory();
			}
			
		}.execute("");
	}
	
	/**
	 * Removes spaces from the base name and places the target file name in the URL path as
	 * taskid_name_partner_year.ext, followed by the shortname setting and "/PI". For task "57" and
	 * file "my notes.txt" the name becomes "57_mynotes_<partner>_<year>.txt". Both the URL and the
	 * response are written to the audit log.
	 */
	public String UploadImage(String strFileName,String fileEXT,byte[] fpData,String taskid)
	{
		String strResp="";
		if(strFileName.contains(" "))
			strFileName = strFileName.replace(" ", "");
		
		String taskid_doc1_partnaerid_academicyearid = taskid+"_"+strFileName+"_"+m_appSettings.getAppSetting("PartnerID")+"_"+m_appSettings.getAppSetting("AcademicYearID");

		
		 String strUrl = m_appSettings.getAppSetting("SettingURL")+ "UploadAttachment/"+ taskid_doc1_partnaerid_academicyearid + "." +fileEXT+"/"+m_appSettings.getAppSetting("shortname")+"/PI";
		 
		 strResp = "";
		 AuditLog.AuditLogWriter(m_appSettings.getAppSetting("USERNAME"), ":Unicampus",
				":UploadImage : ", strUrl);
		 try {
		     HttpClient httpClient = new DefaultHttpClient();
		     HttpPost postRequest = new HttpPost(strUrl);
		     
		    byte[] data = fpData;
		    ByteArrayBody bab = new ByteArrayBody(data, strFileName);
		            
		    MultipartEntity reqEntity = new MultipartEntity(
    		  HttpMultipartMode.BROWSER_COMPATIBLE);
		    reqEntity.addPart("uploaded", bab);
		    postRequest.setEntity(reqEntity);
		    postRequest.setEntity(new ByteArrayEntity(data));
		    
		    HttpResponse response = httpClient.execute(postRequest);
		   
		    BufferedReader reader = 
		      new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
		       String sResponse;
		    
		    // Response lines are joined with no separator, because readLine strips line endings
		    // and none are added back.
		    while ((sResponse = reader.readLine()) != null) {
		          strResp = strResp + sResponse;
		    }
		    
		    AuditLog.AuditLogWriter(m_appSettings.getAppSetting("USERNAME"), ":Unicampus",
	    			  ":UploadImage response: ", strResp.toString());
		  } catch (Exception e) {
		    Log.e(e.getClass().getName(), String.valueOf(e.getMessage()));
		    // Failures come back as the exception's message (its name when it has none) instead of
		    // being thrown, and the caller shows that text in a toast.
		    return e.getLocalizedMessage() != null ? e.getLocalizedMessage() : e.toString();
		  }  
		 
		 
			return strResp.toString();
	}
	
	
	/**
	 * The array is sized from File.length(), which returns 0 for a missing file, so a missing path
	 * yields an empty array after the not-found message is printed.
	 */
	private byte[] ConvertingFileToBytes(String filepath)
	{
		byte[] fileBytes = null;
	
		File file = new File(filepath);
		        fileBytes = new byte[(int) file.length()];
				try (FileInputStream fileInputStream = new FileInputStream(file)) {
					fileInputStream.read(fileBytes);
					  for (int i = 0; i < fileBytes.length; i++) {
				        	System.out.print((char)fileBytes[i]);
				       }
				} catch (FileNotFoundException e) {
					System.out.println("File Not Found.");
					e.printStackTrace();
				}
				catch (IOException ioe) {
					System.out.println("Error Reading The File.");
					ioe.printStackTrace();
				}
	      return fileBytes;
		
	}
	
	/**
	 * Managed dialogs are created once per id and reused, so this runs on the first open only. The
	 * minimum date is tomorrow, built as a d/m/yyyy string and parsed back. Because the default
	 * SimpleDateFormat is lenient, day 32 of January parses as 1 February. The picker opens at the
	 * stored year and month, with tomorrow's day number.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		final Calendar cal = Calendar.getInstance();
		
		int yr = cal.get(Calendar.YEAR);
		int mnth = cal.get(Calendar.MONTH);
		int day = cal.get(Calendar.DAY_OF_MONTH) + 1;
		String mindate = day + "/" + (mnth + 1) + "/" + yr;
		// due date can be picked from tomorrow onwards
		DatePickerDialog dialog = new DatePickerDialog(this, pickerListener, nYear, nMonth,
					day);
		Date dd = convertStringToDate(mindate);
		dialog.getDatePicker().setMinDate(dd.getTime());
		return dialog;
	}
	
	/**
	 * Saves the picked date into nYear, nMonth and nDay, and formats it twice: m_strduedate with
	 * spaces, which is sent to the server, and m_strDate with dashes, which is shown in the field.
	 * day 7 of month index 2 gives "7 Mar <year>" and "7-Mar-<year>".
	 */
	private DatePickerDialog.OnDateSetListener pickerListener = new DatePickerDialog.OnDateSetListener() {

		// when dialog box is closed, below method will be called.
		@Override
		public void onDateSet(DatePicker view, int selectedYear,
				int selectedMonth, int selectedDay) {
			nYear = selectedYear;
			nMonth = selectedMonth;
			nDay = selectedDay;
		    EditText et = null;
		
		    if(et_duedate.getVisibility() == View.VISIBLE)
		    	et = et_duedate;
			
				et_duedate.setError(null);
			m_strduedate = nDay + " " + months[nMonth] + " " + nYear;
			m_strDate = nDay + "-" + months[nMonth] + "-" + nYear;
			et.setText(m_strDate);
				
	
			
		}
	};


	/**
	 * Parses dd/MM/yyyy text. Single-digit days and months such as "5/3/…" are accepted when
	 * parsing. An unparseable string prints the exception and returns null.
	 */
	public Date convertStringToDate(String dateString)
	{
		Date date = null;
		final SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy");

	    try {
	        date = df.parse(dateString);
	    } catch (Exception ex){
	        System.out.println(ex);
	    }
		return date;
	}
	
	
	
	
}
