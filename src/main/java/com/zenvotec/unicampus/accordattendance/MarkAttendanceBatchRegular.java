/*
 * Lets a teacher mark, save and reset absentees for one period of either a batch or a college
 * class, and browse subject-wise attendance through a chain of dropdowns. The launching intent
 * picks the mode: a true "Department" extra loads college students, otherwise batch students, and
 * the student response sends an absentee request whose ids are flagged before the list is shown.
 * Every server call goes through setupTask with a case number, and onTaskComplete branches on that
 * number, so a handler can start the next request in its chain. Student rows live in
 * m_lstMultiStudent, which MultiListAdapter shares by reference, while m_lstSelectedStudents
 * collects the ids tapped since the last save or reset. The view tab walks department, semester,
 * class, section, subject and period, each pick sending the request that fills the next dropdown,
 * and ends in report rows that open AttendanceDetails.
 */
package com.zenvotec.unicampus.accordattendance;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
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
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvotec.unicampus.regency.R;
import com.zenvotec.unicampus.shared.AlertClass;
import com.zenvotec.unicampus.shared.AppSettings;
import com.zenvotec.unicampus.shared.AsyncTaskManager;
import com.zenvotec.unicampus.shared.ITaskCompleteListener;
import com.zenvotec.unicampus.shared.KYCTask;
import com.zenvotec.unicampus.shared.NetWorkStatus;
import com.zenvotec.unicampus.shared.StudentObject;
import com.zenvotec.unicampus.shared.TaskBase;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements ITaskCompleteListener so AsyncTaskManager can hand each finished KYCTask back to
 * onTaskComplete; the OnItemClickListener side is the activity-level onItemClick near the end.
 */
@SuppressWarnings({ "unchecked", "rawtypes" })
public class MarkAttendanceBatchRegular extends Activity implements ITaskCompleteListener, OnItemClickListener {

	// Set to this in onCreate and used as the Context for the custom dialogs in showResponseAlert
	// and RevertAlert.
	Context ctx;

	// Bounds for both date pickers, parsed from the FromDate and ToDate settings; either one is
	// null when its setting fails to parse.
	Date m_FromDate, m_ToDate;

	// Becomes true once the view tab is opened; while it is false, a date picked in the mark
	// picker also reloads the attendance of all classes.
	boolean isViewClicked = false;
	// view date
	private int nVYear, nVMonth, nVDay;
	// Dialog id for the view-date picker; the mark-date picker uses DATE_PICKER_ID, and
	// onCreateDialog switches on the two.
	static final int DATE_PICKER_ID_VIEW = 2222;
	// Scratch map shared by every parse loop: each row gets a fresh map assigned here, so after a
	// response it holds the last row parsed. Report-row clicks in ViewAttendanceList open details
	// only while it is non-null and non-empty.
	HashMap<String, String> m_hshMap = null;
	// end view date

	String ClassName;
	private RelativeLayout ll_main_layout;
	private View ll_mark;
	private View ll_view;
	private ListView lv_attendance;
	ListView lv_AbscentList;
	private TextView tv_selectStudents;
	// Starts at 1 and becomes 2 when the view tab is opened.
	protected int nLayoutId = 1;
	private LinearLayout ll_class_attendance;
	private AutoCompleteTextView m_autoClass, m_autoSection;
	AutoCompleteTextView m_autoDept,m_autoSemister,m_autoSubject,m_autoPeriod,m_autoBatch;
	EditText m_et_Search, m_et_date, m_et_date_view;
	// m_lstStudents holds one "RollNo:StudentName:UserID" string per student; the attendance lists
	// hold colon-joined report rows, m_lstSearchAttendance being the subset drawn on screen.
	List<String> m_lstStudents, m_lstSearchStudents, m_lstAttendance, m_lstSearchAttendance,m_lstDeptAttendance;
	// UserIDs the teacher has tapped since the last recognised save or reset; the Save button
	// joins them with "~" for the request.
	List<String> m_lstSelectedStudents;
	Button m_btnSave;
	// Each maps a display name to the full column map of its server row, so a dropdown pick can be
	// turned back into ids.
	HashMap<String, HashMap<String, String>> m_lstClassAllItems,m_lstDeptAttendanceItems;
	List<String> m_lstClassItems;

	private ArrayList<String> m_lstSectionItems;
	private HashMap<String, HashMap<String, String>> m_lstSectionAllItems;

	StudentListdapter m_stAdapter;
	private AppSettings m_appSettings;
	private String m_strPartnerID;
	String m_strAcademicYearID;
	String m_strUserID;
	private String m_strClassName;
	private String m_strSectionName;
	String m_strClassID;
	String m_strSectionID = "";
	

	// Runs one KYCTask at a time; setupTask resets it before each new request.
	private AsyncTaskManager mAsyncTaskManager;

	private Typeface m_TypeFace;

	// Date from the mark picker in M/d/yyyy form, today at start; sent as the Date, AttDate or
	// StartDt of the view-side requests.
	String m_strViewDate = "";
	String m_strDisplayDate = "";
	// Today in the same M/d/yyyy form, compared as a string with picked dates to decide whether a
	// label reads "Today".
	String m_strTodayDate = "";

	private AlertClass m_alert;
	private KYCTask m_task;
	
	// Short month names indexed by Calendar month, 0 for Jan, used for the date labels.
	String[] months = { "Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul",
			"Aug", "Sep", "Oct", "Nov", "Dec" };

	String strSectionName = "";
	String strClassname = "";
	String strItem;
	Drawable[] drawables;
	Drawable drawable;
	// UserIDs joined by "~", rebuilt each time Save is tapped; empty means the save covers the
	// whole list, and the case-32 handlers read it that way.
	String strSelectedIds = "";
	// filters
	Drawable myDrawable1, myDrawable2;
	// Indexes into the array getCompoundDrawables returns: left, top, right, bottom.
	final int DRAWABLE_LEFT = 0;
	final int DRAWABLE_TOP = 1;
	final int DRAWABLE_RIGHT = 2;
	final int DRAWABLE_BOTTOM = 3;
	// clearFlag marks a text change caused by the close icon; bookmarkFlag picks the result code
	// GoBack sets.
	boolean clearFlag = false, searchFlag = false, bookmarkFlag = false;
	TableRow m_classRow, m_sectionRow,m_periodRow;
	// set once attendance has been saved
	boolean attendanceTaken = false;
	private int nYear, nMonth, nDay;
	// Adapter the student ListView shows, created anew in ViewStudentList over m_lstMultiStudent.
	MultiListAdapter m_MultiAdapter;
	// Student rows for the list, each with a selected flag (absence known to the server) and a
	// checked status (1 for a pending mark, 0 otherwise). The student handlers only append to it;
	// it is not cleared when students are reloaded.
	List<StudentObject> m_lstMultiStudent;
	// On a recognised reset its first entry, if any, is unselected and the list cleared.
	List<StudentObject> m_lstRevertStudent;
	ArrayList<BookMark> m_lstStudItems;
	// UserID to full row map; cleared at the start of each student response and used to keep one
	// StudentObject per UserID.
	HashMap<String, HashMap<String,String>> m_lstStudAllItems;
	// Raw FromDate and ToDate settings, expected as "dd MMM yyyy".
	String m_strToDate = "", m_strFromDate = "";
	int nModule = 0;
	SimpleDateFormat formatter = null;
	String m_strAction = "";
	// Row string and UserID of the student whose clear button in StudentListdapter opened the
	// reset prompt.
	String m_strRevertUser;
	String m_strRevertUserId;
	String m_strAcademicYearId = "";
	String m_strSemesterID = "";

	// Set to "true" or "false" by the add and delete bookmark responses.
	private String m_strIsBookmark;
	
	// Values from the launching intent; which of them are read depends on bDept.
	String m_strLoginUserId = "";
	String m_strPartnerUserId = "";
	String m_strPeriodsID = "";
	String m_strAttDate = "";
	String m_strYearID = "";
	String m_strSubjectID ="";
 	// True when the intent carries a true "Department" extra; it chooses the college requests over
 	// the batch ones for loading, saving, absentees and reset.
 	boolean bDept = false;
 	String m_strDepartmentID ="";
 	String m_strBatchID = "";
 	String strBookmarkValues = "";
	String m_strUserName = "";
	// Dropdown labels for the view tab; each list pairs with the map of the same stem below, keyed
	// by that label.
	List<String> m_lstDepartment;
	List<String> m_lstDeptClasses;
	List<String> m_lstSemester;
	List<String> m_lstDeptSection;
	List<String> m_lstDeptPeriods;
	List<String> m_lstDeptSubject;
	List<String> m_lstBatch;
	List<String> m_lstBatchPeriods;
	HashMap<String, HashMap<String,String>> m_lstDepartmentItems;
	HashMap<String, HashMap<String,String>> m_lstDeptClassesItems;
	HashMap<String, HashMap<String,String>> m_lstSemesterItems;
	HashMap<String, HashMap<String,String>> m_lstDeptSectionItems;
	HashMap<String, HashMap<String,String>> m_lstDeptPeriodsItems;
	HashMap<String, HashMap<String,String>> m_lstDeptSubjectItems;
	HashMap<String, HashMap<String,String>> m_lstBatchItems;
	HashMap<String, HashMap<String,String>> m_lstBatchPeriodsItems;
	// Ids picked in the view-tab dropdowns.
	String m_strDeptID = "";
	String m_strPeriodID = "";
	String m_strSubjectId = "";
	String m_strBatchId = "";
	List<String> m_lstClassNames;
	List<String> m_lstSectionNames;
	
    // Dialog id for the mark-date picker.
    static final int DATE_PICKER_ID = 1111;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.attendance_mark_batch_regular);
		// Loaded before initialize, which applies this typeface to the header and column labels.
		m_TypeFace = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light_1.ttf");
		ctx = this;
		initialize();
		// Must be set before convertStringToDate runs below. The pattern is a two-digit day, a
		// short month name and a four-digit year, parsed with English month names as the settings
		// carry them, whatever the device's language.
		formatter = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);
		// Settings, alerts and the task manager must exist before the intent branch below, which
		// sends the first student request.
		m_appSettings = new AppSettings(MarkAttendanceBatchRegular.this);
		m_alert = new AlertClass(MarkAttendanceBatchRegular.this);
		mAsyncTaskManager = new AsyncTaskManager(this, this);
		// Reattaches a task kept across a configuration change, so its result still reaches
		// onTaskComplete.
		mAsyncTaskManager.handleRetainedTask(getLastNonConfigurationInstance());
		m_lstClassItems = new ArrayList<String>();
		m_lstClassAllItems = new HashMap<String, HashMap<String, String>>();
		m_lstSectionItems = new ArrayList<String>();
		m_lstSectionAllItems = new HashMap<String, HashMap<String, String>>();
		m_lstStudItems = new ArrayList<BookMark>();
		m_lstStudAllItems = new HashMap<String, HashMap<String,String>>();
		m_lstDeptAttendanceItems = new HashMap<String, HashMap<String,String>>();
		m_lstStudents = new ArrayList<String>();
		m_lstSearchStudents = new ArrayList<String>();
		m_lstSelectedStudents = new ArrayList<String>();
		m_lstAttendance = new ArrayList<String>();
		m_lstSearchAttendance = new ArrayList<String>();
		m_lstMultiStudent = new ArrayList<StudentObject>();
		m_lstRevertStudent = new ArrayList<StudentObject>();
		m_lstDeptAttendance = new ArrayList<String>();
		m_lstSectionNames = new ArrayList<String>();
		m_lstClassNames = new ArrayList<String>();
		m_lstAttendance = new ArrayList<String>();
		m_lstSearchAttendance = new ArrayList<String>();
		m_lstDepartment = new ArrayList<String>();
		m_lstDeptClasses = new ArrayList<String>();
		m_lstSemester = new ArrayList<String>();
		m_lstDeptSection = new ArrayList<String>();
		m_lstDeptPeriods = new ArrayList<String>();
		m_lstDeptSubject = new ArrayList<String>();
		m_lstBatch = new ArrayList<String>();
		m_lstBatchPeriods = new ArrayList<String>();
		m_lstBatchPeriodsItems = new HashMap<String, HashMap<String,String>>();
		m_lstBatchItems = new HashMap<String, HashMap<String,String>>();
		m_lstDepartmentItems = new HashMap<String, HashMap<String,String>>();
		m_lstDeptClassesItems = new HashMap<String, HashMap<String,String>>();
		m_lstSemesterItems = new HashMap<String, HashMap<String,String>>();
		m_lstDeptSectionItems = new HashMap<String, HashMap<String,String>>();
		m_lstDeptPeriodsItems = new HashMap<String, HashMap<String,String>>();
		m_lstDeptSubjectItems = new HashMap<String, HashMap<String,String>>();
		
		// Dates stored as a two-digit day, a short month name and a four-digit year parse;
		// anything else leaves the bound null and the pickers unbounded.
		m_strToDate = m_appSettings.getAppSetting("ToDate");
		m_strFromDate = m_appSettings.getAppSetting("FromDate");
		m_FromDate = convertStringToDate(m_strFromDate);
		m_ToDate = convertStringToDate(m_strToDate);
		// Defaults from settings; in either intent branch below PartnerID is overwritten by the
		// extra of the same name.
		m_strPartnerID = m_appSettings.getAppSetting("PartnerID");
		m_strAcademicYearID = m_appSettings.getAppSetting("AcademicYearID");
		// The USERNAME setting is the login id sent as LoginUserId with the batch load, both saves
		// and the batch reset.
		m_strUserID = m_appSettings.getAppSetting("USERNAME");
		
		TextView tv_title = (TextView) findViewById(R.id.title);
		tv_selectStudents = (TextView) findViewById(R.id.tv_selectStudents);
		TextView tv_date = (TextView) findViewById(R.id.text_date);
		tv_selectStudents = (TextView) findViewById(R.id.tv_selectStudents);
		TextView tv_ClassName = (TextView) findViewById(R.id.tv_ClassName);
		tv_ClassName.setTypeface(m_TypeFace);
		TextView tv_dept = (TextView) findViewById(R.id.tv_dept);
		tv_dept.setTypeface(m_TypeFace);
		TextView tv_semister = (TextView) findViewById(R.id.tv_semister);
		tv_semister.setTypeface(m_TypeFace);
		TextView tv_subject = (TextView) findViewById(R.id.tv_subject);
		tv_subject.setTypeface(m_TypeFace);

		m_autoDept = (AutoCompleteTextView) findViewById(R.id.auto_dept);
		// TYPE_NULL keeps these fields from taking typed text, so each acts only as a dropdown
		// opened by touch.
		m_autoDept.setInputType(InputType.TYPE_NULL);
		m_autoDept.setTypeface(m_TypeFace);

		m_autoClass = (AutoCompleteTextView) findViewById(R.id.et_class);
		m_autoClass.setInputType(InputType.TYPE_NULL);
		m_autoClass.setTypeface(m_TypeFace);
		
		m_autoSection = (AutoCompleteTextView) findViewById(R.id.et_section);
		m_autoSection.setInputType(InputType.TYPE_NULL);
		m_autoSection.setTypeface(m_TypeFace);

		m_autoPeriod = (AutoCompleteTextView) findViewById(R.id.auto_period);
		m_autoPeriod.setTypeface(m_TypeFace);
		m_autoPeriod.setInputType(InputType.TYPE_NULL);
		
		m_autoBatch = (AutoCompleteTextView) findViewById(R.id.auto_batch);
		m_autoBatch.setTypeface(m_TypeFace);
		m_autoBatch.setInputType(InputType.TYPE_NULL);
		
		m_autoSubject = (AutoCompleteTextView) findViewById(R.id.auto_subject);
		m_autoSubject.setTypeface(m_TypeFace);
		m_autoSubject.setInputType(InputType.TYPE_NULL);

		m_autoPeriod.setInputType(InputType.TYPE_NULL);
		m_autoPeriod.setTypeface(m_TypeFace);

		m_autoSemister = (AutoCompleteTextView) findViewById(R.id.auto_semister);
		m_autoSemister.setInputType(InputType.TYPE_NULL);
		m_autoSemister.setTypeface(m_TypeFace);

		// The extras choose the mode and name the period being marked; with no extras, no student
		// request is made.
		Bundle b = getIntent().getExtras();
		if (b != null) {
		
			// College mode: the extras name class, year and subject, and the load goes out as case
			// 43.
			bDept = b.getBoolean("Department", false);
			if (bDept) {
				m_strLoginUserId = b.getString("LoginUserId");
				m_strPartnerUserId = b.getString("PatnerUserId");
				m_strPeriodsID = b.getString("PeriodsID");
				m_strClassID = b.getString("ClassID");
				m_strAttDate = b.getString("AttDate");
				m_strYearID = b.getString("YearID");
				m_strSubjectID = b.getString("SubjectID");
				m_strPartnerID = b.getString("PartnerID");
				m_strAcademicYearId = b.getString("AcademicYearId");
				m_strSemesterID = b.getString("SemesterID");
				m_strDepartmentID = b.getString("DepartmentID");
				System.out.println("Attendence data   "+m_strLoginUserId+ "   "+m_strPartnerUserId+"   "
						+m_strPeriodsID+"   "+m_strClassID+"   "+m_strAttDate+"   "+m_strYearID+
						"   "+m_strSubjectID+"   "+m_strPartnerID+"   "+m_strAcademicYearID+"   "+m_strSemesterID);
				
				// The academic year sent is m_strAcademicYearID from settings, not the
				// AcademicYearId extra read above.
				GetClgStudentsData(m_strLoginUserId, m_strPartnerUserId, m_strPeriodsID, m_strClassID, m_strAttDate, m_strYearID, m_strSubjectID, m_strPartnerID, m_strAcademicYearID, m_strSemesterID);
			} 
			else {
			
			// Batch mode: the extras name the batch, period and subject, and the load goes out as
			// case 29.
			m_strLoginUserId = b.getString("LoginUserId");
			m_strPartnerUserId = b.getString("PartnerUserID");
			m_strBatchID = b.getString("BatchID");
			m_strPeriodsID = b.getString("PeriodsID");
			m_strAttDate = b.getString("AttDate");
			m_strPartnerID = b.getString("PartnerID");
			m_strAcademicYearId = b.getString("AcademicYearId");
			m_strSemesterID  = b.getString("SemesterID");
			m_strSubjectID = b.getString("SubjectID");
			GetBatchStudentsData();			 
			if (ClassName != null) {
				tv_ClassName.setText(ClassName);
			} else {
				tv_ClassName.setText("");
			}
			
		} 
		}
		
		// Today's date seeds both pickers; the view tab and the picker listeners move these later.
		Calendar cal = Calendar.getInstance();
		nYear = cal.get(Calendar.YEAR);
		nMonth = cal.get(Calendar.MONTH);
		nDay = cal.get(Calendar.DAY_OF_MONTH);
		nVYear = cal.get(Calendar.YEAR);
		nVMonth = cal.get(Calendar.MONTH);
		nVDay = cal.get(Calendar.DAY_OF_MONTH);
		ll_main_layout = (RelativeLayout) findViewById(R.id.main_layout1);
		ll_class_attendance = (LinearLayout) findViewById(R.id.ll_class_attendance);
		ll_mark = (LinearLayout) findViewById(R.id.ll_mark);
		ll_view = (LinearLayout) findViewById(R.id.ll_view);
		// The active tab uses header_bg and the other gray; the view tab's click swaps them.
		ll_mark.setBackgroundResource(R.color.header_bg);
		ll_view.setBackgroundResource(R.color.gray);
		m_classRow = (TableRow) findViewById(R.id.tableRow2);
		m_sectionRow = (TableRow) findViewById(R.id.tableRow3);
		m_periodRow = (TableRow) findViewById(R.id.tableRow4);
		// The mark tab leaves the screen through GoBack, as the back icon and Back key do.
		ll_mark.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				GoBack();
			}
		});

		
		// Switching to the view tab hides the student area, resets the view date to today and
		// starts the department request, case 44, that opens the dropdown chain.
		ll_view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				nLayoutId = 2;
				tv_selectStudents.setVisibility(View.GONE);
				ll_main_layout.setVisibility(View.GONE);
				ll_mark.setBackgroundResource(R.color.gray);
				ll_view.setBackgroundResource(R.color.header_bg);
				ll_class_attendance.setVisibility(View.VISIBLE);
				TextView tv_section = (TextView) findViewById(R.id.tv_section);
										
				isViewClicked = true;
				
				
				Calendar cal = Calendar.getInstance();
				nVYear = cal.get(Calendar.YEAR);
				nVMonth = cal.get(Calendar.MONTH);
				nVDay = cal.get(Calendar.DAY_OF_MONTH);
				// Month first, the same form as m_strTodayDate, so string equality tells whether
				// the view date is today.
				m_strViewDate = (nVMonth + 1) + "/" + nVDay + "/" + nVYear;
				if (m_strViewDate.equalsIgnoreCase(m_strTodayDate))
					m_et_date_view.setText("Today" + " ( " + nVDay + "-"
							+ months[nVMonth] + "-" + nVYear + " )");
				else
					m_et_date_view.setText(nVDay + "-" + months[nVMonth] + "-"
							+ nVYear);
				
				// The view tab starts with today as the end date of the report range.
				m_strEtDate = (nVMonth + 1) + "/" + nVDay + "/" + nVYear;
				if (m_strEtDate.equalsIgnoreCase(m_strTodayDate))
					m_et_date.setText("Today" + " ( " + nVDay + "-"
							+ months[nVMonth] + "-" + nVYear + " )");
				else
					m_et_date.setText(nDay + "-" + months[nMonth] + "-" + nYear);
				
				// Without a connection only a toast appears and the dropdowns stay empty.
				if (NetWorkStatus.getNetWorkStatus()) {
					GetDeptarmentList(m_strPartnerID, m_strAcademicYearID);
				} else
					ShowToast(getString(R.string.netwrk_alert));
				
			}
		});

	

		// Search box: its right compound drawable is a search icon while empty and a close icon
		// while text is present; tapping the close icon clears the text.
		m_et_Search = (EditText) findViewById(R.id.et_search);
		m_et_Search.setTypeface(m_TypeFace);
		myDrawable1 = getResources().getDrawable(R.drawable.search);
		myDrawable2 = getResources().getDrawable(R.drawable.close_search);

		// setCompoundDrawables draws each drawable with the bounds already set on it, so both
		// icons are sized to their intrinsic size first.
		myDrawable1.setBounds(0, 0, myDrawable1.getIntrinsicWidth(),
				myDrawable1.getIntrinsicHeight());
		myDrawable2.setBounds(0, 0, myDrawable2.getIntrinsicWidth(),
				myDrawable2.getIntrinsicHeight());

		m_et_Search.setCompoundDrawables(null, null, myDrawable1, null);
		m_et_Search.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Typing filters MultiListAdapter by lower-cased name substring; the filter also
				// shrinks m_lstMultiStudent, which is the adapter's own list.
				String strInput = m_et_Search.getText().toString().trim()
						.toLowerCase(Locale.getDefault());

				drawables = m_et_Search.getCompoundDrawables();

				drawable = drawables[DRAWABLE_RIGHT];

				// A change caused by the close icon flips the icon once; any other change shows
				// the close icon.
				if (clearFlag) {
					clearFlag = false;
					if (drawable == myDrawable1)
						m_et_Search.setCompoundDrawables(null, null,
								myDrawable2, null);
					else
						m_et_Search.setCompoundDrawables(null, null,
								myDrawable1, null);
				}

				else {
					m_et_Search.setCompoundDrawables(null, null, myDrawable2,
							null);
				}

				if(m_MultiAdapter != null)
					m_MultiAdapter.filter(strInput);

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Emptying the box by any means restores the search icon.
				if (s.toString().length() == 0) {
					m_et_Search.setCompoundDrawables(null, null, myDrawable1,
							null);
				}
			}
		});
		m_et_Search.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				boolean bVal = false;

				// Only a finger lift over the right icon counts: the raw x must lie within the
				// icon's width of the field's right edge.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (event.getRawX() >= (m_et_Search.getRight() - m_et_Search
							.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds()
							.width())) {

						drawables = m_et_Search.getCompoundDrawables();

						drawable = drawables[DRAWABLE_RIGHT];

						// Only the close icon clears; a lift over the search icon is consumed
						// without effect.
						if (drawable == myDrawable2) {
							clearFlag = true;
							m_et_Search.setText("");
						}

						// Returning true consumes the event so the field does not also handle this
						// touch.
						bVal = true;

					}

				}

				return bVal;
			}

		});

		
		// current date
		nYear = cal.get(Calendar.YEAR);
		nMonth = cal.get(Calendar.MONTH);
		nDay = cal.get(Calendar.DAY_OF_MONTH);
		
		// Month first, as the pickers build their dates: day 7 of March gives "3/7/yyyy".
		m_strTodayDate = (nMonth + 1) + "/" + nDay + "/" + nYear;
		// assign current date to view date
		m_strViewDate = m_strTodayDate;
		m_et_date = (EditText) findViewById(R.id.et_date);
		m_et_date.setText("Today" + " ( " + nDay + "-" + months[nMonth] + "-"
				+ nYear + " )");
		m_et_date.setTypeface(m_TypeFace);

		m_et_date.clearFocus();

		// Any touch opens the mark picker and returning false lets the field handle the touch too.
		// showDialog builds each id's dialog through onCreateDialog only the first time and reuses
		// it afterwards.
		m_et_date.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				showDialog(DATE_PICKER_ID);
				return false;
			}
		});

		m_et_date_view = (EditText) findViewById(R.id.et_date_view);
		m_et_date_view.setText("Today" + " ( " + nDay + "-" + months[nMonth]
				+ "-" + nYear + " )");
		m_et_date_view.setTypeface(m_TypeFace);
		m_et_date_view.clearFocus();

		m_et_date_view.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				showDialog(DATE_PICKER_ID_VIEW);
				return false;
			}
		});

		// Save sends only the tapped ids, or asks first when none are tapped and then saves the
		// whole list.
		m_btnSave = (Button) findViewById(R.id.tv_save);
		m_btnSave.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				strSelectedIds = "";
				// Example: tapped ids 101 and 205 give "101~205~", and the trailing "~" is cut to
				// leave "101~205".
				for (String strId : m_lstSelectedStudents) {
					strSelectedIds += strId + "~";
				}

				if (strSelectedIds.endsWith("~"))
					strSelectedIds = strSelectedIds.substring(0,
							strSelectedIds.length() - 1);
				System.out.println("SELECTED : " + strSelectedIds);
				// An empty selection goes through the case-0 prompt, whose Yes calls the same save
				// methods with the empty id string; the case-32 handler then marks every student.
				if(strSelectedIds.length() == 0){
					if (NetWorkStatus.getNetWorkStatus())
						RevertAlert(
								"Do you want to save all students attendance data",
								0);
	
					else
						ShowToast(getString(R.string.netwrk_alert));
					 
				}else {

					// This path sends at once, with no connection check, unlike the
					// empty-selection path.
					if(!bDept){	
						SaveMarkedAttendance();
					}
					
					else {
						SaveRegularMarkedAttendance();
					}
				}
			}
		});

	}
	// Builds the college student request, case 43. A null or empty partner user id is sent as
	// "test". ClassID comes from m_strClassID rather than the strClassID argument; onCreate sets
	// both from the same extra before calling.
	protected void GetClgStudentsData(String strUserName,String strParnterUserID,String strPeriodID,String strClassID, String strDate, 
			String strYearID, String strSubjectId, String strPartnerID, String strAcademicYearID, String strSemesterID) 
	{
	    if(strParnterUserID==null||strParnterUserID.equals(""))
	    {
	    	strParnterUserID="test";
	    }
	    
	    HashMap<String, String> params = new HashMap<String, String>();
	    params.put("LoginUserId", strUserName);
	    params.put("PatnerUserId", strParnterUserID);
	    params.put("PeriodsID", strPeriodID);
	    params.put("ClassID", m_strClassID);
	    params.put("AttDate", strDate);
	    params.put("YearID", strYearID);
	    params.put("SubjectID", strSubjectId);
	    params.put("PartnerID", strPartnerID);
	    params.put("AcademicYearId", strAcademicYearID);
	    params.put("SemesterID", strSemesterID);
	    
	    // Each request URL is the SettingURL setting plus the service path; the array carries the
	    // case number first, then the URL, then the params map's toString form.
	    String strAPI = "GetClgStudentsData/?";
	    String strUrl = m_appSettings.getAppSetting("SettingURL")	+ strAPI;
	    String[] strArr = new String[] { "43", strUrl, params.toString() };

	    setupTask(strArr);

       }

	// Batch student request, case 29, built from fields the batch branch of onCreate fills; the
	// partner user id is read from settings, not the intent, and "test" stands in when it is
	// empty.
	protected void GetBatchStudentsData() {
		
		String PartnerUserID = m_appSettings.getAppSetting("PartnerUserId");
	    if(PartnerUserID==null||PartnerUserID.equals(""))
	    {
	    	PartnerUserID="test";
	    }
		
	    HashMap<String, String> params = new HashMap<String, String>();
				params.put("LoginUserId",m_strUserID);
				params.put("PartnerUserID", PartnerUserID);
				params.put("BatchID", m_strBatchID);
				params.put("PeriodsID", m_strPeriodsID);
				params.put("AttDate", m_strAttDate);
				params.put("PartnerID", m_strPartnerID);
				params.put("SemesterID", m_strSemesterID);
				params.put("AcademicYearId", m_strAcademicYearID);
				params.put("SubjectID", m_strSubjectID);

				String strAPI = "GetBatchStudentsData/?";
				String strUrl = m_appSettings.getAppSetting("SettingURL")
						+ strAPI;
				String[] strArr = new String[] { "29",
						strUrl, params.toString() };

				setupTask(strArr);

	}

	public void LoadTeachingClasses() {

		String strClassIds = m_appSettings
				.getAppSetting("TeachingClassIds");
		String strClassNames = m_appSettings
				.getAppSetting("TeachingClassNames");

		if (strClassIds != null && !strClassIds.equalsIgnoreCase("")
				&& strClassIds.endsWith(",")) {

			strClassIds = strClassIds.substring(0, strClassIds.length() - 1);

		}

		if (strClassNames != null && !strClassNames.equalsIgnoreCase("")
				&& strClassNames.endsWith(",")) {

			strClassNames = strClassNames.substring(0, strClassNames.length() - 1);
		}

		// Both lists must be non-empty; otherwise the staff gets a toast and the class dropdown
		// keeps its old adapter.
		if (strClassIds != null && !strClassIds.equalsIgnoreCase("") &&
				strClassNames != null && !strClassNames.equalsIgnoreCase("")) {
			String[] Ids = strClassIds.split(",");
			String[] Names = strClassNames.split(",");

			if (Ids != null && Ids.length > 0
					&& Names != null && Names.length > 0) {
				
				for (int i = 0; i < Ids.length; i++) {
					
					m_hshMap = new HashMap<String, String>();
					m_hshMap.put("ClassId", Ids[i].trim());
					m_hshMap.put("ClassName",
							Names[i].trim());

					if (!m_lstClassItems.contains(Names[i].trim())) {
						m_lstClassItems.add(Names[i].trim());
						m_lstClassAllItems.put(Names[i].trim(), m_hshMap);

					}

				}
			}
			spinnerValues();

		} else
			m_alert.ShowToast("No Teaching Classes for this Staff");
	}

	// Runs right after setContentView and before the rest of onCreate, so it relies only on the
	// layout and m_TypeFace.
	public void initialize() {
		
		TextView tv_class_at = (TextView) findViewById(R.id.tv_ClassName);
		tv_class_at.setTypeface(m_TypeFace);
		TextView tv_rollNo = (TextView) findViewById(R.id.tv_rollNo);
		tv_rollNo.setTypeface(m_TypeFace);
		TextView tv_studentName = (TextView) findViewById(R.id.tv_studentName);
		tv_studentName.setTypeface(m_TypeFace);
		TextView tv_save = (TextView) findViewById(R.id.tv_save);
		tv_save.setTypeface(m_TypeFace);
		TextView tv_selectStudents = (TextView) findViewById(R.id.tv_selectStudents);
		tv_selectStudents.setTypeface(m_TypeFace);
		TextView tv_image = (TextView) findViewById(R.id.tv_image);
		tv_image.setTypeface(m_TypeFace);
		TextView tv_payment = (TextView) findViewById(R.id.tv_payment);
		tv_payment.setTypeface(m_TypeFace);
		TextView tv_class_at1 = (TextView) findViewById(R.id.textView1);
		tv_class_at1.setTypeface(m_TypeFace);
		TextView tv_date = (TextView) findViewById(R.id.tv_date);
		tv_date.setTypeface(m_TypeFace);
		
		TextView tv_datev = (TextView) findViewById(R.id.tv_view_date);
		tv_datev.setTypeface(m_TypeFace);
		
		// view attendance 
		TextView tv_class = (TextView) findViewById(R.id.tv_class);
		tv_class.setTypeface(m_TypeFace);
		
		TextView tv_section = (TextView) findViewById(R.id.tv_section);
		tv_section.setTypeface(m_TypeFace);
		
		TextView tv_period = (TextView) findViewById(R.id.tv_period);
		tv_period.setTypeface(m_TypeFace);
	
		TextView tv_getclass = (TextView) findViewById(R.id.tv_getclass);
		tv_getclass.setTypeface(m_TypeFace);
		
		TextView tv_getsection = (TextView) findViewById(R.id.tv_getsection);
		tv_getsection.setText("Section");
		tv_getsection.setTypeface(m_TypeFace);
		
		TextView tv_getTotal = (TextView) findViewById(R.id.tv_getTotal);
		tv_getTotal.setTypeface(m_TypeFace);

		// end view attendance
		
		
		m_autoClass = (AutoCompleteTextView) findViewById(R.id.et_class);
		m_autoClass.setInputType(InputType.TYPE_NULL);
		

		m_autoSection = (AutoCompleteTextView) findViewById(R.id.et_section);
		m_autoSection.setInputType(InputType.TYPE_NULL);

		ImageView iv_back = (ImageView) findViewById(R.id.menu);

		// The back icon, the mark tab and the Back key all call GoBack.
		iv_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				GoBack();
			}
		});

	}

	// Back goes through GoBack before the default handling; other keys return false without
	// reaching super.
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bRet = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			GoBack();
			bRet = super.onKeyDown(keyCode, event);
		}
		return bRet;
	}

	// Returns to AttendanceModulebatchregular; with FLAG_ACTIVITY_CLEAR_TOP, if that activity is
	// already in the task the ones above it, this one included, are finished. The result code
	// reports whether the last bookmark response was a success text.
	public void GoBack() {
			Intent intent = new Intent(getBaseContext(),
					AttendanceModulebatchregular.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			if (bookmarkFlag) 
				setResult(RESULT_OK);
			
			else
				setResult(RESULT_CANCELED);
			
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	// Parses with the shared "dd MMM yyyy" formatter, so formatter must exist first. A null or
	// malformed string throws inside parse; the exception is printed and null returned, which
	// leaves the pickers unbounded.
	public Date convertStringToDate(String dateString) {
		Date result = null;

		try {
			result = formatter.parse(dateString);
		} catch (Exception ex) {
			System.out.println(ex);
		}

		return result;
	}

	// An OK result for request code 1 is passed up and this activity finishes; any other OK code
	// is ignored and a cancel only logs.
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == 1) {
				setResult(Activity.RESULT_OK);
				finish();
				overridePendingTransition(R.anim.slide_in_left,
						R.anim.slide_out_right);

			}
		} else if (resultCode == Activity.RESULT_CANCELED) {
			Log.d("RESULT", "CANCELLED");
		}
	}

	// Date Picker
    @Override
    protected Dialog onCreateDialog(int id) {

        Dialog dialog = null;
        // Both pickers share the FromDate to ToDate range; if either setting did not parse, the
        // pickers open unbounded.
        switch (id) {
        // Each picker opens on its own date fields, so the mark and view dates move independently.
        case DATE_PICKER_ID:
            dialog = new DatePickerDialog(this, pickerListener, nYear, nMonth, nDay);
            break;
        case DATE_PICKER_ID_VIEW:
            dialog = new DatePickerDialog(this, pickerViewListener, nVYear, nVMonth,
                    nVDay);
            break;
        }
        if (m_FromDate != null && m_ToDate != null) {
            long fromDate = m_FromDate.getTime();
            long toDate = m_ToDate.getTime();

            ((DatePickerDialog) dialog).getDatePicker().setMinDate(fromDate);
            ((DatePickerDialog) dialog).getDatePicker().setMaxDate(toDate);
        }

        return dialog;
    }

    // View Date Picker
    private DatePickerDialog.OnDateSetListener pickerViewListener = new DatePickerDialog.OnDateSetListener() {

        // The view picker moves only the end date m_strEtDate and its label; it sends no request.
        @Override
        public void onDateSet(DatePicker datePicker, int selectedYear,
                int selectedMonth, int selectedDay) {

            nVYear = selectedYear;
            nVMonth = selectedMonth;
            nVDay = selectedDay;

           // Month 2 and day 9 give "3/9/" followed by the year, the form m_strTodayDate uses, so
           // string equality spots today.
           m_strEtDate = (nVMonth + 1) + "/" + nVDay + "/" + nVYear;
           if (m_strEtDate.equalsIgnoreCase(m_strTodayDate))
                m_et_date_view.setText("Today" + " ( " + nVDay + "-"
                        + months[nVMonth] + "-" + nVYear + " )");
            else
                m_et_date_view.setText(nVDay + "-" + months[nVMonth] + "-"
                        + nVYear);

        }
    };
    
    
    // End date of the report range in M/d/yyyy, from the view picker or the view tab's reset; sent
    // as EndDt to the report and AttendanceDetails.
    protected String m_strEtDate = "";
    private DatePickerDialog.OnDateSetListener pickerListener = new DatePickerDialog.OnDateSetListener() {

        // The mark picker moves the start date m_strViewDate, redraws both labels and, while still
        // on the mark tab, reloads the attendance of all classes for that date as case 30.
        @Override
        public void onDateSet(DatePicker datePicker, int selectedYear,
                int selectedMonth, int selectedDay) {

            nYear = selectedYear;
            nMonth = selectedMonth;
            nDay = selectedDay;
             m_strViewDate = (nMonth + 1) + "/" + nDay + "/" + nYear;
            if (m_strViewDate.equalsIgnoreCase(m_strTodayDate))
                m_et_date.setText("Today" + " ( " + nDay + "-"
                        + months[nMonth] + "-" + nYear + " )");
            else
                m_et_date.setText(nDay + "-" + months[nMonth] + "-"
                        + nYear);

            // The view label is recomputed from the unchanged view date, so m_strEtDate keeps its
            // value.
            m_strEtDate = (nVMonth + 1) + "/" + nVDay + "/" + nVYear;
            if (m_strEtDate.equalsIgnoreCase(m_strTodayDate))
            	m_et_date_view.setText("Today" + " ( " + nVDay + "-"
                        + months[nVMonth] + "-" + nVYear + " )");
            else
            	m_et_date_view.setText(nVDay + "-" + months[nVMonth] + "-"
                        + nVYear);
            if (!isViewClicked) {
                if (NetWorkStatus.getNetWorkStatus()) {
                    GetAllClassesAttendance();
                } else {
                    ShowToast(getString(R.string.netwrk_alert));
                }
            }

        }
    };

	
	// Batch save, case 32: sends strSelectedIds, which the Save button has just built, with the
	// batch and period from the intent. The response handler clears the selection only on a
	// recognised status.
	public void SaveMarkedAttendance(){
		
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("BatchID",m_strBatchID);
		params.put("selectedUserIDs", strSelectedIds);
		params.put("LoginUserId", m_strUserID);
		params.put("PeriodsID", m_strPeriodsID);
		params.put("AttDate", m_strAttDate);
		params.put("AcademicYearId",m_strAcademicYearId);
		params.put("PartnerID",m_strPartnerID);
		params.put("SemesterID", m_strSemesterID);

		String strAPI = "MarkBatchAttendance/?";
		String strUrl = m_appSettings.getAppSetting("SettingURL") + strAPI;
		String[] strArr = new String[] { "32", strUrl, params.toString() };

		setupTask(strArr);
		
		
	}
	
	// College save, the same case 32 and the same id string, addressed by class, year and subject
	// instead of batch.
	public void SaveRegularMarkedAttendance(){
		
		HashMap <String, String> params = new HashMap<String, String>();
		params.put("selectedUserIDs", strSelectedIds);
		params.put("LoginUserId", m_strUserID);
		params.put("PeriodsID", m_strPeriodsID);
		params.put("AttDate", m_strAttDate);
		params.put("AcademicYearId",m_strAcademicYearId);
		params.put("PartnerID",m_strPartnerID);	
		params.put("SemesterID", m_strSemesterID); 
		params.put("ClassID",m_strClassID);
		params.put("YearID", m_strYearID);
		params.put("SubjectID", m_strSubjectID);

		String strAPI = "MarkClgAttendance/?";
		String strUrl = m_appSettings.getAppSetting("SettingURL") + strAPI;
		String[] strArr = new String[] { "32", strUrl, params.toString() };

		setupTask(strArr);
		
	}

	// Get Attendence Marked Classes List
		protected void GetAllClassesAttendance() {
			// m_strViewDate is M/d/yyyy, today until the mark-date picker is used.
			HashMap <String, String> params = new HashMap<String, String>();
		    
		    params.put("Date", m_strViewDate);
		    params.put("PartnerID", m_strPartnerID);
		    params.put("AcademicYearID", m_strAcademicYearID);
		   
		    
		    // Case 30; its handler keeps only rows whose class is in m_lstClassItems.
		    String strAPI = "GetAllClassesAttendance/?";
		    String strUrl = m_appSettings.getAppSetting("SettingURL")	+ strAPI;
		    String[] strArr = new String[] { "30", strUrl, params.toString() };

		    setupTask(strArr);
		}	 
	
	// Class and section student request, case 14, whose handler also moves on to the absentee
	// request.
	private void GetStudentsData() {

		HashMap<String, String> params = new HashMap<String, String>();
		
		params.put("ClassId", m_strClassID);
		params.put("SectionId", m_strSectionID);
		params.put("PartnerID", m_strPartnerID);
		params.put("AcademicYearID", m_strAcademicYearID);

		
		String strAPI = "GetStudentByClass/?";
		String strUrl = m_appSettings.getAppSetting("SettingURL") + strAPI;
		String[] strArr = new String[] { "14", strUrl, params.toString() };

		setupTask(strArr);
	}

	// Resets the manager, then replaces m_task; onTaskComplete reads the case number from m_task,
	// so it names the most recently started request.
	public void setupTask(String[] strArr) {
		mAsyncTaskManager.resetTask();
		m_task = new KYCTask(this.getResources(), strArr);
		mAsyncTaskManager.setupTask(m_task);

	}

	// Service call to get absentees
	private void GetBatchAbsentStudList() {

		// Batch absentees of the period, case 31; the request names no batch, only date, period
		// and semester.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("AttDate", m_strAttDate);
		params.put("PartnerID", m_strPartnerID);
		params.put("AcademicYearID", m_strAcademicYearID);
		params.put("PeriodsID", m_strPeriodsID);
		params.put("SemesterID", m_strSemesterID);
		

		String strAPI = "GetBatchAbsentees/?";
		String strUrl = m_appSettings.getAppSetting("SettingURL") + strAPI;
		String[] strArr = new String[] { "31", strUrl, params.toString() };

		setupTask(strArr);

	}
	
	// College absentees, also case 31, so both answers flag students the same way.
	private void GetRegularAbsentStudList() {
		HashMap<String, String> params = new HashMap<String, String>();
		  
		   params.put("AttDate", m_strAttDate);
		   params.put("PeriodsID", m_strPeriodsID);
		   params.put("ClassID", m_strClassID);
		   params.put("YearID", m_strYearID);
		   params.put("PartnerID",m_strPartnerID);
		   params.put("AcademicYearId",m_strAcademicYearId);
		   params.put("SemesterID",m_strSemesterID);

		   String strAPI = "GetCollegeAbsentees/?";
		   String strUrl = m_appSettings.getAppSetting("SettingURL") + strAPI;
		   String[] strArr = new String[] { "31", strUrl, params.toString() };
		   setupTask(strArr);
		
	}

	// Routes every finished request. A cancelled task gives a toast and an empty result an alert;
	// a valid JSON result goes to the branch for its case; any other text is handled for cases 31,
	// 32 and 39 and otherwise shown as is. Any exception in a branch, such as a missing column or
	// a non-numeric roll number, ends in the "Server Problem" alert.
	@Override
	public void onTaskComplete(TaskBase<?, ?> task) {
		if (task.isCancelled()) {
			ShowToast(getString(R.string.task_cancelled));
		} else {
			try {
				// Read from m_task rather than from the task argument.
				int nCase = m_task.m_nCase;

				String strResult = m_appSettings.convertStandardJSONString(task
						.get().toString());
				if (strResult == null
						|| strResult.equalsIgnoreCase(""))
					m_alert.showAlert("Alert", "Server Problem");

				else if (m_appSettings.isJSONValid(strResult)) {

					JSONObject jObj = new JSONObject(strResult);
					
					// Rows of Table1: only the first row for a UserID becomes a StudentObject,
					// while every row is added to m_lstStudents.
					if (nCase == 14) {
						// ----------------Multi List Object-----------------------
						
						if (m_lstStudents != null) {

							m_lstStudents.clear();
							
						}
						
						if(m_lstStudAllItems != null) {
							
							m_lstStudAllItems.clear();
							
						}

						JSONArray jArr = jObj.getJSONArray("Table1");
						for (int i = 0; i < jArr.length(); i++) {

							m_hshMap = new HashMap<String, String>();

							JSONObject jj = jArr.getJSONObject(i);
							Iterator keys = jj.keys();
							while (keys.hasNext()) {
								String key = (String) keys.next();
								String value = jj.getString(key);
								m_hshMap.put(key, value);
							}
							
							if (!m_lstStudAllItems.containsKey(jj.getString("UserID"))) {

								m_lstStudAllItems.put(jj.getString("UserID"), m_hshMap);
								
								StudentObject stObj = new StudentObject();
								stObj.setLowerName(jj.getString("StudentName").toString().trim().toLowerCase(Locale.getDefault()));
								stObj.setName(jj.getString("StudentName").toString().trim());
								stObj.setNumber(jj.getString("RollNo").toString().trim());
								stObj.setId(jj.getString("UserID").toString().trim());
								m_lstMultiStudent.add(stObj);
								
							}
							
							if (m_lstStudents != null)
								m_lstStudents.add(jj.getString("RollNo").trim() + ":"
									+ jj.getString("StudentName").trim() + ":"
									+ jj.getString("UserID").trim());
							
						}
				
						// The absentee request is sent only after sorting and only when there is
						// at least one student.
						if (m_lstMultiStudent != null && m_lstMultiStudent.size() > 0) {
							
							m_lstMultiStudent = sortListOrderByNo(m_lstMultiStudent);

							if(!bDept){
								GetBatchAbsentStudList();							
							}

							else{
								GetRegularAbsentStudList();
							}
							
						}
				
						

					} else if (nCase == 25) {

						// Case 25 rebuilds the class dropdown from the whole table; a repeated
						// ClassName keeps one list entry while its map is overwritten by the last
						// such row.
						if(m_lstClassItems != null) {
							
							m_lstClassItems.clear();
							
						}
						
						if(m_lstClassAllItems != null) {
							
							m_lstClassAllItems.clear();
							
						}

						JSONArray jArr = jObj.getJSONArray("Table1");
						for (int i = 0; i < jArr.length(); i++) {

							m_hshMap = new HashMap<String, String>();

							JSONObject jj = jArr.getJSONObject(i);
							Iterator keys = jj.keys();
							while (keys.hasNext()) {
								String key = (String) keys.next();
								String value = jj.getString(key);
								m_hshMap.put(key, value);
							}
							if(!m_lstClassItems.contains(jj.getString("ClassName")))
								m_lstClassItems.add(jj.getString("ClassName"));
							m_lstClassAllItems
									.put(jj.getString("ClassName"), m_hshMap);
						}
						spinnerValues();
						
					}
					
					else  if (nCase == 26) {

						// Case 26 refills the section dropdown; each row's map replaces an earlier
						// one with the same SectionName, though the name may appear twice in the
						// list.
						if(m_lstSectionItems != null) {
							
							m_lstSectionItems.clear();
							
						}
						
						if(m_lstSectionAllItems != null) {
							
							m_lstSectionAllItems.clear();
							
						}

						JSONArray jArr = jObj.getJSONArray("Table1");
						for (int i = 0; i < jArr.length(); i++) {

							m_hshMap = new HashMap<String, String>();

							JSONObject jj = jArr.getJSONObject(i);
							Iterator keys = jj.keys();
							while (keys.hasNext()) {
								String key = (String) keys.next();
								String value = jj.getString(key);
								m_hshMap.put(key, value);
							}
							m_lstSectionItems.add(jj.getString("SectionName"));
							
							m_lstSectionAllItems
									.put(jj.getString("SectionName"), m_hshMap);
						}
					
						spinnerSectionValues();
						
					}
					
					
					else if (nCase == 28) {// Add book mark

						// Bookmark responses: bookmarkFlag becomes true only for the exact success
						// text, and GoBack turns it into the result code.
						JSONArray jArr = jObj.getJSONArray("Table1");

						JSONObject jj = jArr.getJSONObject(0);
						if(jj.getString("Status").trim().equalsIgnoreCase("Book Mark Added Successfully.")) {
							
							bookmarkFlag = true;
							
						}
						else {
							
							bookmarkFlag = false;
							
						}
						
						m_strIsBookmark = "true";

						m_alert.showAlert("Alert", jj.getString("Status").trim());

						}

					else if (nCase == 29) {// Get Students

						// ----------------Multi List Object-----------------------
						
						if (m_lstStudents != null) {

							m_lstStudents.clear();
							
						}
						
						if(m_lstStudAllItems != null) {
							
							m_lstStudAllItems.clear();
							
						}
						// Batch student rows arrive in Table; as in case 14, but each
						// StudentObject also carries AdmissionNo, which the later re-sort uses.
						JSONArray jArr = jObj.getJSONArray("Table");
							
						for (int i = 0; i < jArr.length(); i++) {

							m_hshMap = new HashMap<String, String>();

							JSONObject jj = jArr.getJSONObject(i);
							Iterator keys = jj.keys();
							while (keys.hasNext()) {
								String key = (String) keys.next();
								String value = jj.getString(key);
								m_hshMap.put(key, value);
							}
							
							if (!m_lstStudAllItems.containsKey(jj.getString("UserID"))) {
								
								m_lstStudAllItems.put(jj.getString("UserID"), m_hshMap);
								
								StudentObject stObj = new StudentObject();
								stObj.setLowerName(jj.getString("StudentName").toString().trim().toLowerCase(Locale.getDefault()));
								stObj.setName(jj.getString("StudentName").toString().trim());
								stObj.setNumber(jj.getString("RollNo").toString().trim());
								stObj.setId(jj.getString("UserID").toString().trim());
								stObj.setAdmissionNo(jj.getString("AdmissionNo").toString().trim());
								m_lstMultiStudent.add(stObj);
								
							}
							

							if (m_lstStudents != null)
								m_lstStudents.add(jj.getString("RollNo").trim() + ":"
									+ jj.getString("StudentName").trim() + ":"
									+ jj.getString("UserID").trim());
	                            
						}
						
						if (m_lstMultiStudent != null && m_lstMultiStudent.size() > 0) {
							
							// This roll-number order is replaced when the absentee response
							// re-sorts by admission number.
							m_lstMultiStudent = sortListOrderByNo(m_lstMultiStudent);
							
							if(!bDept){
								
								GetBatchAbsentStudList();
							
							}
							
							else{
								
								GetRegularAbsentStudList();
							}
							
						}
					
						// --------------- end Multi List object -----------------------

					} else if (nCase == 30) {

						// Case 30 rows become
						// "ClassName:SectionName:classid:SectionID:Total:Absent:Present:Percentage:SelectedDate",
						// nine fields, copied into both lists.
						if(m_lstAttendance != null) {
							
							m_lstAttendance.clear();
							
						}
						
						if(m_lstSearchAttendance != null) {
							
							m_lstSearchAttendance.clear();
							
						}

						JSONArray jArr = jObj.getJSONArray("Table");
						for (int i = 0; i < jArr.length(); i++) {

							JSONObject jj = jArr.getJSONObject(i);
							
							// The filter compares class names with m_lstClassItems, so nothing
							// passes until teaching classes have been loaded.
							if(m_lstClassItems.contains(jj.getString("ClassName"))) {

								m_lstAttendance.add(jj.getString("ClassName")+":"
										+ jj.getString("SectionName")+":"
										+ jj.getString("classid") + ":"
										+ jj.getString("SectionID") + ":"
										+ jj.getString("Total") + ":"
										+ jj.getString("Absent") + ":"
										+ jj.getString("Present") + ":" 
										+ jj.getString("Percentage") + ":" 
										+ jj.getString("SelectedDate"));
								m_lstSearchAttendance.add(jj.getString("ClassName")+":"
										+ jj.getString("SectionName")+":"
										+ jj.getString("classid") + ":"
										+ jj.getString("SectionID") + ":"
										+ jj.getString("Total") + ":"
										+ jj.getString("Absent") + ":"
										+ jj.getString("Present") + ":" 
										+ jj.getString("Percentage") + ":" 
										+ jj.getString("SelectedDate"));
								
							}
							
						}
						if(m_lstAttendance.size() > 0)
							ViewAttendanceList();
						
						else
							m_alert.ShowToast("No Teaching Classes for this Staff");
						
					}else if (nCase == 31) {

						// Case 31: each absentee UserID flags matching students as selected,
						// ignoring case; flags are only set here, never cleared.
						JSONArray jArr = jObj.getJSONArray("Table");
						for (int i = 0; i < jArr.length(); i++) {

							JSONObject jj = jArr.getJSONObject(i);
							String strUserId = jj.getString("UserID").trim();

							if (m_lstMultiStudent != null && m_lstMultiStudent.size() > 0) {
								for (StudentObject sObj : m_lstMultiStudent) {

									if (strUserId
											.equalsIgnoreCase(sObj.getId())) {
										sObj.setSelected(true);
									}

								}

							}

						}
						
						if (m_lstMultiStudent != null && m_lstMultiStudent.size() > 0) {
							
							// NumberComparator orders by admission number descending and
							// reverseOrder flips it, so the list ends ascending by AdmissionNo as
							// strings: "A10" comes before "A9".
							Collections.sort(m_lstMultiStudent,Collections.reverseOrder(new NumberComparator()));
						
							// Shown only when at least one student exists.
							ViewStudentList(m_lstStudents);
	
						}
					} else if (nCase == 32) {

						// Case 32: any of three status texts counts as success.
						JSONArray jArr = jObj.getJSONArray("Table1");

						JSONObject jj = jArr.getJSONObject(0);

						if (jj.getString("Status")
								.trim()
								.equalsIgnoreCase(
										"Absent Attendance details Added Successfully.")
								|| jj.getString("Status")
								.trim().contains("Attendance is already updated.")
								|| jj.getString("Status")
								.trim().equalsIgnoreCase("Absent details saved successfully.")){
							
							if(strSelectedIds.length() == 0) {//if user clicked on all students default objects of student has to update by these updations
								
								for (StudentObject sObj : m_lstMultiStudent) {
									
									sObj.setSelected(true);
									
								}
								ViewStudentList(m_lstStudents);
								
							}
							
							// After a recognised save the selection restarts empty; pending marks
							// keep checked status 1 and still draw as absent.
							strSelectedIds = "";
							if (m_lstSelectedStudents != null)
								m_lstSelectedStudents.clear();
							attendanceTaken = true;
						} else {
							attendanceTaken = false;
						}

						m_alert.showAlert("Alert", jj.getString("Status").trim());

					} else if (nCase == 39) {

						// Case 39, the answer to a reset: on a recognised status every student
						// returns to present with no pending mark and the selection empties.
						JSONArray jArr = jObj.getJSONArray("Table1");

						if (jArr != null && jArr.length() > 0) {

							JSONObject jj = jArr.getJSONObject(0);
							if (jj.getString("Status")
									.trim()
									.contains("Attendance is successfully")
									|| jj.getString("Status").trim()
											.contains("Marked Absent Clear Successfully.")
									|| jj.getString("Status").trim()
											.contains("Reverted successfully.")) {
								if (m_lstRevertStudent != null && m_lstRevertStudent.size() > 0) {

									StudentObject bean = m_lstRevertStudent
											.get(0);
									bean.setSelected(false);
									m_lstRevertStudent.clear();

								}

								// The reset clears the whole period, as in the plain-text answer below.
								for (StudentObject sObj : m_lstMultiStudent) {

									sObj.setSelected(false);
									sObj.setCheckedStatus(0);

								}
								m_lstSelectedStudents.clear();

								m_strRevertUserId = "";

								m_MultiAdapter.notifyDataSetChanged();

							}

							m_alert.showAlert("Alert", jj.getString("Status")
									.trim());

						}

					}
					else if (nCase == 40) {// delete book mark

						JSONArray jArr = jObj.getJSONArray("Table1");

						
						JSONObject jj = jArr.getJSONObject(0);
						if(jj.getString("Status").trim().equalsIgnoreCase("Book Mark Deleted Successfully.")) {
							
							bookmarkFlag = true;
							
						}
						else {
							
							bookmarkFlag = false;
							
						}
						
						m_strIsBookmark = "false";

						m_alert.showAlert("Alert", jj.getString("Status").trim());

						}
					else if (nCase == 43) {

						// ----------------Multi List Object-----------------------
						
						if (m_lstStudents != null) {

							m_lstStudents.clear();
							
						}
						
						if(m_lstStudAllItems != null) {
							
							m_lstStudAllItems.clear();
							
						}

						// College rows arrive in Table with checked status 0; they go straight to
						// admission-number order and the college absentee request.
						JSONArray jArr = jObj.getJSONArray("Table");
						for (int i = 0; i < jArr.length(); i++) {

							m_hshMap = new HashMap<String, String>();

							JSONObject jj = jArr.getJSONObject(i);
							Iterator keys = jj.keys();
							while (keys.hasNext()) {
								String key = (String) keys.next();
								String value = jj.getString(key);
								m_hshMap.put(key, value);
							}
							
							if (!m_lstStudAllItems.containsKey(jj.getString("UserID"))) {

								m_lstStudAllItems.put(jj.getString("UserID"), m_hshMap);
								StudentObject stObj = new StudentObject();
								stObj.setLowerName(jj.getString("StudentName").toString().trim().toLowerCase(Locale.getDefault()));
								stObj.setName(jj.getString("StudentName").toString().trim());
								stObj.setNumber(jj.getString("RollNo").toString().trim());
								stObj.setId(jj.getString("UserID").toString().trim());
								stObj.setAdmissionNo(jj.getString("AdmissionNo").toString().trim());
								stObj.setCheckedStatus(0);
								m_lstMultiStudent.add(stObj);
								
							}
							
							if (m_lstStudents != null)
								m_lstStudents.add(jj.getString("RollNo").trim() + ":"
									+ jj.getString("StudentName").trim() + ":"
									+ jj.getString("UserID").trim());
							
						}
						
						if (m_lstMultiStudent != null && m_lstMultiStudent.size() > 0) {
							
							Collections.sort(m_lstMultiStudent,Collections.reverseOrder(new NumberComparator()));

							GetRegularAbsentStudList();
							
						}

					
						// --------------- end Multi List object -----------------------

					}
					else if (nCase == 44) {// Get Department List

						// Case 44: departments fill the first dropdown of the view tab, keyed by
						// DeptName.
						if(m_lstDepartment != null) {
							
							m_lstDepartment.clear();
							
						}
						
						if(m_lstDepartmentItems != null) {
							
							m_lstDepartmentItems.clear();
							
						}

						JSONArray jArr = jObj.getJSONArray("Table");
						for (int i = 0; i < jArr.length(); i++) {

							m_hshMap = new HashMap<String, String>();

							JSONObject jj = jArr.getJSONObject(i);
							Iterator keys = jj.keys();
							while (keys.hasNext()) {
								String key = (String) keys.next();
								String value = jj.getString(key);
								m_hshMap.put(key, value);
							}
							
							if(!m_lstDepartmentItems.containsKey(jj.getString("DeptID"))) {
							
							m_lstDepartment.add(jj.getString("DeptName"));
							m_lstDepartmentItems.put(jj.getString("DeptName"), m_hshMap);
							
							}
							
						}
						
						if (m_lstDepartment != null && m_lstDepartment.size() > 0)
							ViewDepartmentList(m_lstDepartment);
						
					} else if (nCase == 45) {// Get Department classes

						// Case 45: department classes, keyed by ClassName, go to LoadDeptClasses.
						if (m_lstDeptClasses != null) {

							m_lstDeptClasses.clear();

						}

						if (m_lstDeptClassesItems != null) {

							m_lstDeptClassesItems.clear();

						}

						JSONArray jArr = jObj.getJSONArray("Table");
						
						for (int i = 0; i < jArr.length(); i++) {

							m_hshMap = new HashMap<String, String>();

							JSONObject jj = jArr.getJSONObject(i);
							Iterator keys = jj.keys();
							while (keys.hasNext()) {
								String key = (String) keys.next();
								String value = jj.getString(key);
								m_hshMap.put(key, value);
							}

							if (!m_lstDeptClassesItems
									.containsKey(jj.getString("ClassID"))) {

								m_lstDeptClasses.add(jj.getString("ClassName"));
								m_lstDeptClassesItems.put(
										jj.getString("ClassName"), m_hshMap);

							}

						}

						if (m_lstDeptClasses != null
								&& m_lstDeptClasses.size() > 0)
							LoadDeptClasses(m_lstDeptClasses);

					} else if (nCase == 47) {// Get Department Semester

						// Case 47: semesters, keyed by SemisterName, go to LoadDeptSemester.
						if (m_lstSemester != null) {

							m_lstSemester.clear();

						}

						if (m_lstSemesterItems != null) {

							m_lstSemesterItems.clear();

						}

						JSONArray jArr = jObj.getJSONArray("Table");
						for (int i = 0; i < jArr.length(); i++) {

							m_hshMap = new HashMap<String, String>();

							JSONObject jj = jArr.getJSONObject(i);
							Iterator keys = jj.keys();
							while (keys.hasNext()) {
								String key = (String) keys.next();
								String value = jj.getString(key);
								m_hshMap.put(key, value);
							}

							if (!m_lstSemesterItems.containsKey(jj
									.getString("SemisterId"))) {

								m_lstSemester.add(jj.getString("SemisterName"));
								m_lstSemesterItems.put(
										jj.getString("SemisterName"), m_hshMap);

							}

						}

						if (m_lstSemester != null && m_lstSemester.size() > 0)
							LoadDeptSemester(m_lstSemester);

					} else if (nCase == 48) {// GET DEPT Section

						// Case 48: sections, keyed by SectionName, go to LoadDeptSection.
						if (m_lstDeptSection != null) {

							m_lstDeptSection.clear();

						}

						if (m_lstDeptSectionItems != null) {

							m_lstDeptSectionItems.clear();

						}

						JSONArray jArr = jObj.getJSONArray("Table");
						for (int i = 0; i < jArr.length(); i++) {

							m_hshMap = new HashMap<String, String>();

							JSONObject jj = jArr.getJSONObject(i);
							Iterator keys = jj.keys();
							while (keys.hasNext()) {
								String key = (String) keys.next();
								String value = jj.getString(key);
								m_hshMap.put(key, value);
							}

							if (!m_lstDeptSectionItems.containsKey(jj
									.getString("SectionID"))) {

								m_lstDeptSection.add(jj
										.getString("SectionName"));
								m_lstDeptSectionItems
										.put(jj.getString("SectionName"),
												m_hshMap);

							}

						}

						if (m_lstDeptSection != null
								&& m_lstDeptSection.size() > 0)
							LoadDeptSection(m_lstDeptSection);

					} else if (nCase == 49) {// Get Periods

						// Case 49: periods, keyed by periodName, go to LoadDeptPeriods.
						if (m_lstDeptPeriods != null) {

							m_lstDeptPeriods.clear();

						}

						if (m_lstDeptPeriodsItems != null) {

							m_lstDeptPeriodsItems.clear();

						}

						JSONArray jArr = jObj.getJSONArray("Table");
						for (int i = 0; i < jArr.length(); i++) {

							m_hshMap = new HashMap<String, String>();

							JSONObject jj = jArr.getJSONObject(i);
							Iterator keys = jj.keys();
							while (keys.hasNext()) {
								String key = (String) keys.next();
								String value = jj.getString(key);
								m_hshMap.put(key, value);
							}

							if (!m_lstDeptPeriodsItems.containsKey(jj
									.getString("PeriodId"))) {

								m_lstDeptPeriods.add(jj
										.getString("periodName"));
								m_lstDeptPeriodsItems.put(
										jj.getString("periodName"), m_hshMap);

							}

						}

						if (m_lstDeptPeriods != null
								&& m_lstDeptPeriods.size() > 0)
							LoadDeptPeriods(m_lstDeptPeriods);

					} else if (nCase == 50) {// Get Department Subject

						// Case 50: subjects, keyed by SubjectName, go to LoadDeptSubject.
						if (m_lstDeptSubject != null) {

							m_lstDeptSubject.clear();

						}

						if (m_lstDeptSubjectItems != null) {

							m_lstDeptSubjectItems.clear();

						}

						JSONArray jArr = jObj.getJSONArray("Table");
						for (int i = 0; i < jArr.length(); i++) {

							m_hshMap = new HashMap<String, String>();

							JSONObject jj = jArr.getJSONObject(i);
							Iterator keys = jj.keys();
							while (keys.hasNext()) {
								String key = (String) keys.next();
								String value = jj.getString(key);
								m_hshMap.put(key, value);
							}

							if (!m_lstDeptSubjectItems.containsKey(jj
									.getString("SubjectId"))) {

								m_lstDeptSubject.add(jj
										.getString("SubjectName"));
								m_lstDeptSubjectItems.put(
										jj.getString("SubjectName"), m_hshMap);

							}

						}

						if (m_lstDeptSubject != null
								&& m_lstDeptSubject.size() > 0)
							LoadDeptSubject(m_lstDeptSubject);

					} else if (nCase == 51) {

						// Case 51 report rows become
						// "ClassName:SectionName:ClassId:SubjectName:TotalPeriods:SectionId:subjectID",
						// seven fields, which ViewAttendanceList draws and opens.
						if (m_lstAttendance != null) {

							m_lstAttendance.clear();

						}

						if (m_lstSearchAttendance != null) {

							m_lstSearchAttendance.clear();

						}

						JSONArray jArr = jObj.getJSONArray("Table");
						for (int i = 0; i < jArr.length(); i++) {

							JSONObject jj = jArr.getJSONObject(i);
								
								m_lstAttendance.add(jj.getString("ClassName")
										+ ":" + jj.getString("SectionName")
										+ ":" + jj.getString("ClassId") + ":"
										+ jj.getString("SubjectName") + ":"
										+ jj.getString("TotalPeriods") + ":"
										+ jj.getString("SectionId")+":"
										+ jj.getString("subjectID"));
								m_lstSearchAttendance.add(jj.getString("ClassName")
										+ ":" + jj.getString("SectionName")
										+ ":" + jj.getString("ClassId") + ":"
										+ jj.getString("SubjectName") + ":"
										+ jj.getString("TotalPeriods") + ":"
										+ jj.getString("SectionId")+":"
										+ jj.getString("subjectID"));
							
						}
						// Called even when the table is empty, so the old rows are removed before
						// the toast.
						ViewAttendanceList();
						if (m_lstAttendance.size() == 0)
							m_alert.ShowToast("No Teaching Classes for this Staff");

					}

				} else {
					// Non-JSON text for case 31 still shows the students, without absentee flags.
					if (nCase == 31) {

						if (m_lstStudents != null && m_lstStudents.size() > 0) {

								ViewStudentList(m_lstStudents);

						}
					}

					else if (nCase == 32) {

						// A non-JSON answer to a save counts as taken: tapped students become
						// selected, or for a whole-list save every student does unless the text
						// contains "Oops".
						attendanceTaken = true;
						if (attendanceTaken) {// if user clicked on all students default objects of student has to update by these updations
							
							
							if(strSelectedIds.length() != 0) {
								
								for (StudentObject sObj : m_lstMultiStudent) {
									
									for (String ids : m_lstSelectedStudents) {
										if(ids.equals(sObj.getId())) {
											
											sObj.setSelected(true);
											
										}
										
									}
									
								}
								m_lstSelectedStudents.clear();
							}
							
							
							else {
								if (!strResult.contains("Oops")) {
									for (StudentObject sObj : m_lstMultiStudent) {

										sObj.setSelected(true);

									}
								} else
									ShowToast("server problem!");
							}
							
						}
						


						// The raw text is the alert message for every non-JSON save.
						m_MultiAdapter.notifyDataSetChanged();
						m_alert.showAlert("Alert", strResult);

					} else if (nCase == 39) {

						// A non-JSON reset counts only when it contains the reverted text; it then
						// clears every mark as the JSON branch does.
						if (strResult.contains("Attendance is successfully reverted")) {
							if (m_lstRevertStudent != null) {

								m_lstRevertStudent.clear();

							}

							m_strRevertUserId = "";

							for (StudentObject sObj : m_lstMultiStudent) {

								sObj.setSelected(false);
								sObj.setCheckedStatus(0);

							}
							m_lstSelectedStudents.clear();

							m_MultiAdapter.notifyDataSetChanged();

						}
						m_alert.showAlert("Alert", strResult);
					}

					else
						m_alert.showAlert("Alert", strResult);

				}

			} catch (Exception e) {
				e.printStackTrace();
				m_alert.showAlert("Alert", "Server Problem");
			}

		}

	}

	// Attaches the teaching-class list to the class dropdown. Picking a class clears the section,
	// reads ClassId from the class's map and requests its sections as case 48, whose handler swaps
	// in the section dropdown.
	public void spinnerValues() {

		ArrayAdapter<String> a = new ArrayAdapter<String>(MarkAttendanceBatchRegular.this,
		R.layout.spinner_row, R.id.textView1, m_lstClassItems);

		m_autoClass.setThreshold(1);
		m_autoClass.setSingleLine();
		m_autoClass.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		m_autoClass.setAdapter(a);
		m_autoClass.setTypeface(m_TypeFace);
		m_autoClass.setTextColor(getResources().getColor(R.color.black));
		m_autoClass.setFocusableInTouchMode(true);
		m_autoClass.setInputType(InputType.TYPE_NULL);

		// Touch opens the list, since the field takes no typed text.
		m_autoClass.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				m_autoClass.showDropDown();
				return false;
			}
		});

		
		m_autoClass
				.setOnItemClickListener(new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {

						strClassname = (String) arg0.getItemAtPosition(arg2);
						if (m_autoSection != null)
							m_autoSection.setText("");
						
						HashMap<String, String> map = null;
						if (m_lstClassAllItems.containsKey(strClassname)) {
							map = m_lstClassAllItems.get(strClassname);
						}

						// LoadTeachingClasses stores the id under "ClassId"; rows from case 25
						// keep the server's own column names.
						m_strClassID = map.get("ClassId");
						String strClassId = m_strClassID+"   "+ map.get("ClassID");
						
						GetSectionsFromDept(m_strPartnerID, m_strClassID,m_strSemesterID);
						
					}
				});


	}
	
	// Section dropdown filled by case 26; a pick filters the loaded attendance rows by
	// "class:section".
	public void spinnerSectionValues(){
		
		ArrayAdapter<String> a = new ArrayAdapter<String>(
			MarkAttendanceBatchRegular.this, R.layout.spinner_row, R.id.textView1, m_lstSectionItems);

	m_autoSection.setThreshold(1);
	m_autoSection.setSingleLine();
	m_autoSection.setImeOptions(EditorInfo.IME_ACTION_NEXT);
	m_autoSection.setAdapter(a);
	m_autoSection.setTypeface(m_TypeFace);
	m_autoSection.setTextColor(getResources().getColor(R.color.black));
	m_autoSection.setFocusable(true);
	m_autoSection.setInputType(InputType.TYPE_NULL);

	m_autoSection.setOnTouchListener(new OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			m_autoSection.showDropDown();
			return false;
		}
	});

	m_autoSection
			.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {

					strSectionName = (String) arg0.getItemAtPosition(arg2);

					LoadAttendanceList(strClassname +":"+strSectionName);
				}
			});

	}



	// Keeps the rows of m_lstAttendance that contain strInput anywhere. Example: "BSc:A" matches a
	// row starting "BSc:A:" and also one starting "BSc:AB:". With no match the absentee list, if
	// present, is hidden rather than redrawn.
	public void LoadAttendanceList(String strInput) {

		m_lstSearchAttendance.clear();
		for (String strItem : m_lstAttendance) {

			if (strItem.contains(strInput)) {

				m_lstSearchAttendance.add(strItem);

			}

		}
		if (m_lstSearchAttendance.size() > 0)
			ViewAttendanceList();

		else if (lv_AbscentList != null)
			lv_AbscentList.setVisibility(View.GONE);

	}

	// Rebuilds the report rows in ll_abscentlist from m_lstSearchAttendance, one inflated row per
	// entry. Seven-field rows show class, subject name in the section cell and total periods;
	// other rows are added blank. A tap on a seven-field row opens AttendanceDetails with the
	// dates and the row's ids.
	private void ViewAttendanceList() {

		LinearLayout ll_attendance = (LinearLayout) findViewById(R.id.ll_abscentlist);
		ll_attendance.removeAllViews();

		if (m_lstSearchAttendance.size() > 0) 
		{
		for (int i = 0; i < m_lstSearchAttendance.size(); i++) 
		{
		LayoutInflater vi = (LayoutInflater) getApplicationContext()
		.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = vi.inflate(R.layout.abscent_row, null, true);

		// The click handler reads this index back to find its entry, so it matches only while
		// m_lstSearchAttendance is unchanged.
		view.setTag("" + i);

		TextView tv_getclass = (TextView) view.findViewById(R.id.tv_getclass);
		
		TextView tv_getsection = (TextView) view.findViewById(R.id.tv_getsection);
		
		TextView tv_getTotal = (TextView) view.findViewById(R.id.tv_getTotal);
		try{
		String[] values = m_lstSearchAttendance.get(i).split(":");
		
		if (values.length == 7) {

			tv_getclass.setText(values[0]);
			tv_getclass.setTypeface(m_TypeFace);
			
			tv_getsection.setText(values[3]);
			tv_getsection.setTypeface(m_TypeFace);
			
			tv_getTotal.setText(values[4]);
			tv_getTotal.setTypeface(m_TypeFace);
			
			
		}
		
		tv_getclass.setTypeface(m_TypeFace);
		tv_getsection.setTypeface(m_TypeFace);
		tv_getTotal.setTypeface(m_TypeFace);

		view.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				String strPos = (String) view.getTag();
				int nPos = Integer.parseInt(strPos);
				System.out.println("Values : : " + nPos);
				System.out.println("m_lstSearchAttendance : : " + m_lstSearchAttendance);
				String[] values = m_lstSearchAttendance.get(nPos).split(":");
				System.out.println("Values : : " + values);
				// m_hshMap is the scratch map of the last parse, so this check passes once any
				// table with rows has been read.
				if (m_hshMap != null && m_hshMap.size() > 0) {

					Intent intent = new Intent(MarkAttendanceBatchRegular.this,
							AttendanceDetails.class);

					intent.putExtra("PartnerID", m_strPartnerID);
					// StartDt is the mark-picker date and EndDt the view-picker date, both
					// M/d/yyyy.
					intent.putExtra("StartDt", m_strViewDate);
					intent.putExtra("EndDt", m_strEtDate);
					intent.putExtra("AcademicYearId", m_strAcademicYearID);
					intent.putExtra("SemesterID",m_strSemesterID);
					
					intent.putExtra("facultyUserid", m_strUserID);
					
					if (values.length == 7) {

						intent.putExtra("ClassName", values[0]);
						// Field order of a seven-field row: 0 class name, 1 section name, 2 class
						// id, 5 section id, 6 subject id.
						intent.putExtra("SectionName", values[1]);
						intent.putExtra("SectionId", values[5]);
						intent.putExtra("ClassID", values[2]);
						System.out.println("ClassID"+values[2]);
						intent.putExtra("SubjectsId",values[6]);
						
						startActivity(intent);
						overridePendingTransition(R.anim.slide_in_right,
								R.anim.slide_out_left);
						

					}

				}

			}
		});
		ll_attendance.addView(view);
		
		}
		catch(Exception e){
			// A row that fails is skipped with a trace; later rows still draw.
			e.printStackTrace();
		}
		}
		 
		} 
		else {
			ll_attendance.removeAllViews();
		}

	}
	
	// Class list request, case 25, whose handler rebuilds the class dropdown.
	private void GetClasses(String PartnerID) {

		HashMap <String, String> params = new HashMap<String, String>();
		params.put("PartnerID", PartnerID);

		String strAPI = "LoadClasses/?";
		String strUrl = m_appSettings.getAppSetting("SettingURL") + strAPI;
		String[] strArr = new String[] { "25", strUrl, params.toString() };

		setupTask(strArr);

	}
	

	// Compares admission numbers in reverse string order, so on its own it sorts descending; both
	// callers wrap it in reverseOrder to get ascending order.
	class NumberComparator implements Comparator<StudentObject> {

		
		@Override
		public int compare(StudentObject p1, StudentObject p2) {
			return (p2.getAdmissionNo().compareTo(p1.getAdmissionNo()));
		}

	}
	
	// Redraws the student list on return to this screen.
	@Override
	protected void onResume() {

		super.onResume();
		
		if(m_MultiAdapter != null)
			m_MultiAdapter.notifyDataSetChanged();
		
	}
	// Adapter over "RollNo:StudentName:UserID" strings. Each row shows roll number and name in two
	// layouts; once attendance is taken, students whose UserID is in m_lstSelectedStudents show
	// the second layout. Its clear button reads the UserID from m_lstStudents at the row position
	// and asks to reset the period.
	public class StudentListdapter extends BaseAdapter {

		List<String> lstStudents;

		public StudentListdapter(List<String> lstStudents) {

			this.lstStudents = lstStudents;

		}

		@Override
		public int getCount() {

			return lstStudents.size();

		}

		@Override
		public Object getItem(int arg0) {

			return arg0;

		}

		@Override
		public long getItemId(int arg0) {
			return arg0;

		}

		@Override
		public View getView(final int position, View rowView, ViewGroup parent) {

			// A fresh row is inflated on every call; rowView is not reused.
			View view = getLayoutInflater().inflate(R.layout.stud_attendance_list,
					parent, false);

			String[] values = lstStudents.get(position).split(":");

			LinearLayout ll1 = (LinearLayout) view.findViewById(R.id.ll_first_layout);
			LinearLayout ll2 = (LinearLayout) view.findViewById(R.id.ll_second_layout);

			TextView tv_classname = (TextView) view.findViewById(R.id.tv_classname);
			TextView tv_sectionname = (TextView) view
					.findViewById(R.id.tv_sectionname);

			TextView tv_classname1 = (TextView) view
					.findViewById(R.id.tv_classname1);
			TextView tv_sectionname1 = (TextView) view
					.findViewById(R.id.tv_sectionname1);
			Button btn_Clear = (Button) view.findViewById(R.id.button1);

			if (values.length > 1) {

				tv_classname.setText(values[0]);
				tv_classname.setTypeface(m_TypeFace);
				tv_sectionname.setText(values[1]);
				tv_sectionname.setTypeface(m_TypeFace);

				tv_classname1.setText(values[0]);
				tv_classname1.setTypeface(m_TypeFace);
				tv_sectionname1.setText(values[1]);
				tv_sectionname1.setTypeface(m_TypeFace);

				btn_Clear.setTypeface(m_TypeFace);
				if (attendanceTaken) {

					if (m_lstSelectedStudents != null
							&& m_lstSelectedStudents.contains(values[2])) {

						ll1.setVisibility(View.GONE);
						ll2.setVisibility(View.VISIBLE);

					} else {

						ll1.setVisibility(View.VISIBLE);
						ll2.setVisibility(View.GONE);

					}

				} else {
					ll1.setVisibility(View.VISIBLE);
					ll2.setVisibility(View.GONE);
				}

			}

			btn_Clear.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(
						View v) {

					m_strRevertUser = m_lstStudents.get(position);
					if (m_strRevertUser != null
							&& m_strRevertUser.contains(":")) {

						String[] data = m_strRevertUser.split(":");

						// Only a three-part row yields a UserID.
						if (data.length == 3) {

							m_strRevertUserId = data[2];

							if (NetWorkStatus.getNetWorkStatus())
								RevertAlert(
										"Do you want to revert all students attendance",
										1);

							else
								ShowToast(getString(R.string.netwrk_alert));

						}

					}

				}
			});

			return view;
		}

	}

	public void ShowToast(String strMsg) {

		Toast.makeText(this, strMsg, Toast.LENGTH_SHORT).show();

	}

	// Tints the tapped row and prints the adapter's item at that position.
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		String[] values = m_lstStudents.get(position).split(":");
		view.setBackgroundColor(R.color.present_color);
		System.out.println(parent.getItemAtPosition(position));

	}

	// Builds a new MultiListAdapter over m_lstMultiStudent and attaches it, replacing any earlier
	// one. A row tap toggles: a selected student goes back to present with status 0, any other
	// becomes a pending mark with status 1.
	private void ViewStudentList(List<String> lstStudents) {

		lv_attendance = (ListView) findViewById(R.id.list_attendance);
		lv_attendance.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);

		m_stAdapter = new StudentListdapter(lstStudents);

		m_MultiAdapter = new MultiListAdapter(this, m_lstMultiStudent);
		lv_attendance.setAdapter(m_MultiAdapter);

		m_MultiAdapter.notifyDataSetChanged();

		lv_attendance.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {

				// Positions index m_lstMultiStudent directly; since the adapter filters that same
				// list, they match what is on screen.
				StudentObject bean = m_lstMultiStudent.get(position);

				String strId = bean.getId();
				selected_item_position = position;
				if (bean.isSelected()) {

					m_lstMultiStudent.get(position).setSelected(false);
					m_lstMultiStudent.get(position).setCheckedStatus(0);

				} else {

					
					m_lstMultiStudent.get(position).setCheckedStatus(1);

				}

				// The id is added on either toggle and is not removed here. m_lstSelectedStudents
				// empties after a recognised save or a reset, so it lists every student touched
				// since then, less pending marks dropped with their clear button.
				if (m_lstSelectedStudents != null
						&& !m_lstSelectedStudents.contains(strId))
					m_lstSelectedStudents.add(strId);

				// Since taps never remove ids, the hint hides after the first tap and returns only
				// on a tap made after the list has been cleared elsewhere.
				if (m_lstSelectedStudents.size() > 0)
					tv_selectStudents.setVisibility(View.GONE);
				else
					tv_selectStudents.setVisibility(View.VISIBLE);

				m_MultiAdapter.notifyDataSetChanged();

			}

		});

	}

	// Shares the caller's list as mainDataList and keeps a copy in arraylist taken at
	// construction. filter rewrites mainDataList from that copy, so it narrows the caller's list
	// too; students added after construction are not in the copy.
	public class MultiListAdapter extends BaseAdapter {

		Context mContext;
		LayoutInflater inflater;
		List<StudentObject> mainDataList = null;
		ArrayList<StudentObject> arraylist;
		/**
		 * Grows by one each time getView binds a selected row; scrolling rebinds rows, so it
		 * counts bindings, not distinct students.
		 */
		int nCount = 0;

		public MultiListAdapter(Context context, List<StudentObject> mainDataList) {

			mContext = context;
			this.mainDataList = mainDataList;
			inflater = LayoutInflater.from(mContext);

			arraylist = new ArrayList<StudentObject>();
			this.arraylist.addAll(mainDataList);

		}

		@Override
		public int getCount() {

			return mainDataList.size();

		}

		@Override
		public StudentObject getItem(int position) {

			return mainDataList.get(position);

		}

		@Override
		public long getItemId(int position) {

			return position;

		}

		public void setAbscentCount() {

			nCount++;

		}

		public int getAbscentCount() {

			return nCount;

		}

		/**
		 * Empty text restores the full copy; otherwise it keeps students whose lower-cased name
		 * contains the text. Example: "an" keeps "Anu" and "Rohan", in the copy's order.
		 */
		public void filter(String charText) {

			charText = charText.toLowerCase(Locale.getDefault());

			mainDataList.clear();
			if (charText.length() == 0) {

				mainDataList.addAll(arraylist);

			} else {

				for (StudentObject wp : arraylist) {

					if (wp.getLowerName().toLowerCase(Locale.getDefault())
							.contains(charText)) {
						mainDataList.add(wp);
					}

				}
			}
			notifyDataSetChanged();

		}

		@Override
		public View getView(final int position, View view, ViewGroup parent) {

			ViewHolder holder;

			// Rows are recycled through ViewHolder. Each of the three cases below sets both
			// background and clear button; an unselected row with a checked status other than 0 or
			// 1 matches none and keeps the recycled look.
			if (view == null) {

				holder = new ViewHolder();
				view = inflater.inflate(R.layout.multi_list_row, null);

				// Locate the views in the row layout
				holder.name = (TextView) view.findViewById(R.id.tv_name);
				holder.number = (TextView) view.findViewById(R.id.tv_no);
				holder.clear = (Button) view.findViewById(R.id.btn_clear);
				holder.ll_lay = (LinearLayout) view.findViewById(R.id.ll_layout);
				view.setTag(holder);
				view.setTag(R.id.tv_name, holder.name);
				view.setTag(R.id.tv_no, holder.number);
				view.setTag(R.id.ll_layout, holder.ll_lay);

			} else {

				holder = (ViewHolder) view.getTag();

			}
			// Set the results into TextViews
			holder.name.setText(mainDataList.get(position).getName());
			holder.number.setText(mainDataList.get(position).getNumber());
			holder.name.setTypeface(m_TypeFace);
			holder.number.setTypeface(m_TypeFace);

			// Selected means known absent on the server, checked status 1 a pending tap; both draw
			// as absent with a clear button, and status 0 unselected draws as present.
			if (mainDataList.get(position).isSelected()) {
				setAbscentCount();
				holder.ll_lay.setBackgroundResource(R.drawable.bg_abscent);
				holder.clear.setVisibility(View.VISIBLE);

			} else if (mainDataList.get(position).getCheckedStatus() == 1
					&& !mainDataList.get(position).isSelected()) {

				holder.ll_lay.setBackgroundResource(R.drawable.bg_abscent);
				holder.clear.setVisibility(View.VISIBLE);

			}

			else if (mainDataList.get(position).getCheckedStatus() == 0
					&& !(mainDataList.get(position).isSelected())) {

				holder.ll_lay.setBackgroundResource(R.drawable.bg_present);
				holder.clear.setVisibility(View.GONE);

			}

			holder.clear.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					StudentObject object = m_lstMultiStudent.get(position);

					// A saved absence goes through the reset prompt, which resets the whole period
					// rather than this one student. An unsaved mark is dropped locally with no
					// request, and is no longer sent by Save.
					if (m_lstMultiStudent.get(position).isSelected()) {

						RevertAlert(
								"Do you want to revert all students attendance",
								1);

					}

					else {
						mainDataList.get(position).setSelected(false);
						mainDataList.get(position).setCheckedStatus(0);
						m_lstSelectedStudents.remove(mainDataList.get(position).getId());

					}
					m_MultiAdapter.notifyDataSetChanged();
				}
			});

			return view;

		}

	}

	// Views of one multi_list_row, stored as the row's tag so a recycled row skips findViewById.
	static class ViewHolder {

		protected TextView name, number;
		protected Button clear;
		protected LinearLayout ll_lay;

	}

	// Updated on every row tap of the student list.
	int selected_item_position = -1;

	// Non-cancelable dialog whose one OK button only closes it.
	private void SuccessAlert(String value) {

		AlertDialog.Builder build = new AlertDialog.Builder(this);
		build.setTitle("Success");
		build.setIcon(R.drawable.check_ok);
		build.setMessage(value);
		build.setCancelable(false);
		build.setPositiveButton("OK", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});

		build.create();
		build.show();

	}

	// Adapter over nine-field case-30 rows: shows class, section, total, present from field 6 and
	// absent from field 5; rows of any other length inflate blank.
	public class AttendanceAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return m_lstSearchAttendance.size();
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

			View view = getLayoutInflater().inflate(R.layout.abscent_row, null, true);

			TextView tv_getclass = (TextView) view.findViewById(R.id.tv_getclass);
			TextView tv_getsection = (TextView) view
					.findViewById(R.id.tv_getsection);
			TextView tv_getTotal = (TextView) view.findViewById(R.id.tv_getTotal);
			TextView tv_getPresent = (TextView) view
					.findViewById(R.id.tv_getPresent);
			TextView tv_getAbsent = (TextView) view.findViewById(R.id.tv_getAbsent);
			
			String[] values = m_lstSearchAttendance.get(position).split(":");
			if (values.length == 9) {

				tv_getclass.setText(values[0]);
				tv_getclass.setTypeface(m_TypeFace);
				
				tv_getsection.setText(values[1]);
				tv_getsection.setTypeface(m_TypeFace);
				
				tv_getTotal.setText(values[4]);
				tv_getTotal.setTypeface(m_TypeFace);
				tv_getPresent.setText(values[6]);
				tv_getPresent.setTypeface(m_TypeFace);
				tv_getAbsent.setText(values[5]);
				tv_getAbsent.setTypeface(m_TypeFace);
				
				
			}

			return view;

		}

	}

	// Shows msg in the custom alert, swapping XML, HTML or host-resolution text for a generic
	// message. Its OK button closes the dialog and finishes this activity with RESULT_CANCELED.
	public void showResponseAlert(String Title, String msg) {
		String strMsg = msg;

		if (msg.contains("<?xml") || msg.contains("<?xml version"))
			strMsg = "Server Problem! try later";

		if (msg.contains("resolve") || msg.contains("host"))
			strMsg = "Server Problem! try later";

		if (msg.contains("<!DOCTYPE html"))
			strMsg = "Server Problem! try later";

		final Dialog dialog = new Dialog(ctx, R.style.LightThemeSelector);
		dialog.setCancelable(false);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View parent = inflater.inflate(R.layout.custom_alert, null, false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setContentView(parent);
		dialog.getWindow().setBackgroundDrawable(
				new ColorDrawable(ctx.getResources().getColor(R.color.transparent)));

		TextView tv_Title = (TextView) dialog.findViewById(R.id.textView3);
		tv_Title.setText(Title);
		tv_Title.setVisibility(View.GONE);
		tv_Title.setTypeface(m_TypeFace);

		TextView tv_Msg = (TextView) dialog.findViewById(R.id.textView1);
		tv_Msg.setText(strMsg);
		tv_Msg.setTypeface(m_TypeFace);

		TextView tv_Ok = (TextView) dialog.findViewById(R.id.textView2);
		tv_Ok.setText(getResources().getString(R.string.common_ok).toUpperCase());
		tv_Ok.setTypeface(m_TypeFace);
		tv_Ok.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				setResult(RESULT_CANCELED);
				finish();
				overridePendingTransition(R.anim.slide_in_left,
						R.anim.slide_out_right);

			}
		});

		dialog.show();

	}

	// Sorts the list in place by numeric roll number and returns the same list object.
	protected List<StudentObject> sortListOrderByNo(
			List<StudentObject> studentList) {
		Collections.sort(studentList, new Comparator<StudentObject>() {
			@Override
			public int compare(StudentObject s1, StudentObject s2) {

				// Roll numbers compare as numbers, so "9" sorts before "10", where string order
				// would put "10" first. A RollNo that is not numeric throws NumberFormatException.
				// The catch in onTaskComplete absorbs it and shows the server-problem alert, so the
				// absentee request that follows the sort is not sent.
				Double n1 = Double.parseDouble(s1.getNumber());
				Double n2 = Double.parseDouble(s2.getNumber());

				return n1.compareTo(n2);

			}
		});
		return studentList;
	}

	// Yes/No prompt. For nCase 1, Yes sends the reset of the whole period as case 39, to the batch
	// or college service by bDept; for any other nCase, Yes runs the matching save with the
	// current strSelectedIds. No only closes.
	public void RevertAlert(String msg, final int nCase) {

		final Dialog dialog = new Dialog(ctx, R.style.LightThemeSelector);
		dialog.setCancelable(false);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View parent = inflater.inflate(R.layout.logout_alert, null, false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setContentView(parent);

		dialog.getWindow().setBackgroundDrawable(
				new ColorDrawable(getResources().getColor(R.color.transparent)));

		TextView tv_Msg = (TextView) dialog.findViewById(R.id.textView1);
		tv_Msg.setText(msg);
		tv_Msg.setTypeface(m_TypeFace);

		TextView tv_Yes = (TextView) dialog.findViewById(R.id.textView3);
		tv_Yes.setTypeface(m_TypeFace);
		tv_Yes.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();

				if (nCase == 1) {
					if(!bDept){
						// The batch reset sends m_strUserID; the college reset below sends the
						// intent's LoginUserId and AcademicYearId.
						HashMap<String, String> params = new HashMap<String, String>();

						params.put("BatchID", m_strBatchID);
						params.put("LoginUserId", m_strUserID);
						params.put("PeriodsID", m_strPeriodsID);
						params.put("AttDate", m_strAttDate);
						params.put("SemesterID", m_strSemesterID);
						params.put("PartnerID", m_strPartnerID);
						params.put("AcademicYearID", m_strAcademicYearID);
	
						String strAPI = "ResetBatchAttendance/?";
						String strUrl = m_appSettings.getAppSetting("SettingURL")
								+ strAPI;
						String[] strArr = new String[] { "39", strUrl, params.toString() };
	
						setupTask(strArr);
					}
					else{
						HashMap<String, String> params = new HashMap<String, String>();
						
						params.put("LoginUserId",m_strLoginUserId);
						params.put("PeriodsID", m_strPeriodsID);
						params.put("ClassID", m_strClassID);
						params.put("AttDate", m_strAttDate);
						params.put("YearID", m_strYearID);
						params.put("SubjectID", m_strSubjectID);
						params.put("PartnerID", m_strPartnerID);
						params.put("AcademicYearId",m_strAcademicYearId);
 
						String strAPI = "ResetClgAttendance/?";
	
						String strUrl = m_appSettings.getAppSetting("SettingURL")
								+ strAPI;
						String[] strArr = new String[] { "39", strUrl, params.toString() };
	
						setupTask(strArr);
					
					}

				} else {

					if(!bDept){
						SaveMarkedAttendance();
					}
					else{
						SaveRegularMarkedAttendance();
					}
				}

			}
		});

		TextView tv_No = (TextView) dialog.findViewById(R.id.textView2);
		tv_No.setTypeface(m_TypeFace);
		tv_No.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();

			}
		});

		dialog.show();

	}

	
	// Department list, case 44, the first step of the view-tab chain.
	private void GetDeptarmentList(String PartnerID,String AcademicYearId){
		
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("PartnerID", PartnerID);
		params.put("AcademicYearId", AcademicYearId);
		
		String strAPI = "GetDepartments/?";
		String strUrl = m_appSettings.getAppSetting("SettingURL")+ strAPI;
		String[] strArr = new String[] { "44", strUrl, params.toString() };

		setupTask(strArr);	
		
	}
	
	// Swaps the class dropdown to department classes, replacing the listener spinnerValues set; a
	// pick reads ClassID and requests its sections.
	private void LoadDeptClasses(List<String> m_lstDeptClasses){
		
		
		ArrayAdapter<String> class_adapter = new ArrayAdapter<String>(MarkAttendanceBatchRegular.this,
											   R.layout.spinner_row, R.id.textView1,m_lstDeptClasses);
		m_autoClass.setAdapter(class_adapter);
		m_autoClass.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// The parameter shadows the field, but case 45 passes the field itself, so lookup
				// and list agree.
				HashMap<String, String> m_hshDeptClassMap = m_lstDeptClassesItems
						.get(m_lstDeptClasses.get(position));

				if (m_hshDeptClassMap != null) {

					m_strClassID = m_hshDeptClassMap.get("ClassID");
					GetSectionsFromDept(m_strPartnerID, m_strClassID,m_strSemesterID);

				}

			}
		});
		
		m_autoClass.setOnTouchListener(new OnTouchListener() {
			
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			
			m_autoClass.showDropDown();
			return false;
		}
	});
		
	}
    
    
    // Subject request, case 50; the section pick passes the section id as strYearID, sent as
    // YearID, while PartnerID comes from the field.
    protected void GetDeptSubject(String strPartnerID, String strYearID) {
	    
	    HashMap<String, String> params = new HashMap<String, String>();
	    params.put("PartnerID", m_strPartnerID);
	    params.put("YearID",  strYearID);
	    
	    String strAPI = "GetCollegeSubjects/?";
	    String strUrl = m_appSettings.getAppSetting("SettingURL")
		    + strAPI;
	    String[] strArr = new String[] { "50", strUrl, params.toString() };
	    setupTask(strArr);
		
	}

    // Section request, case 48; it sends the fields m_strClassID, m_strPartnerID and
    // m_strSemesterID rather than the arguments, which callers fill from those same fields.
    protected void GetSectionsFromDept(String strPartnerID, String strClassID ,String strSemesterID) {
	    
	    HashMap<String, String> params = new HashMap<String, String>();
	    params.put("ClassID", m_strClassID);
	    params.put("PartnerID", m_strPartnerID);
	    params.put("SemesterID",m_strSemesterID);
	    

	    String strAPI = "GetCollegeYears/?";
	    String strUrl = m_appSettings.getAppSetting("SettingURL")
		    + strAPI;
	    String[] strArr = new String[] { "48", strUrl, params.toString() };
	    setupTask(strArr);
		
	}
    
    // Period request, case 49, for the mark-picker date in m_strViewDate; ClassID comes from the
    // field.
    protected void GetDeptPeriods(String strClassID, String stryearId,String strPartnerID,String strAcademicYearID,String strSemesterID) {
	    
	    HashMap<String, String> params = new HashMap<String, String>();
	    params.put("ClassID", m_strClassID);
	    params.put("YearID",  stryearId);
	    params.put("PartnerID", strPartnerID);
	    params.put("AcademicYearId",strAcademicYearID);
	    params.put("SemesterID",strSemesterID);
	    params.put("AttDate", m_strViewDate);
	    
	    String strAPI = "GetPeriods/?";
	    String strUrl = m_appSettings.getAppSetting("SettingURL")
		    + strAPI;
	    String[] strArr = new String[] { "49", strUrl, params.toString() };
	    setupTask(strArr);
		
	}

	// A department pick clears every later field and asks for semesters, so the chain restarts
	// from the semester.
	private void ViewDepartmentList(List<String> m_lstDepartment){
		
		
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(MarkAttendanceBatchRegular.this,
											   R.layout.spinner_row, R.id.textView1,m_lstDepartment);
		m_autoDept.setAdapter(adapter);
		m_autoDept.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				HashMap<String, String> m_hshDeptMap = m_lstDepartmentItems
						.get(m_lstDepartment.get(position));

				if (m_hshDeptMap != null) {

					m_strDeptID = m_hshDeptMap.get("DeptID");
					m_autoClass.setText("");
					m_autoSection.setText("");
					m_autoPeriod.setText("");
					
					m_autoSemister.setText("");
					m_autoSubject.setText("");
					GetSemesterList(m_strPartnerID);

				}

			}
		});
		
		m_autoDept.setOnTouchListener(new OnTouchListener() {
			
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			m_autoDept.showDropDown();
			return false;
		}
	});
		
	}
	
    // Department class request, case 45.
    protected void GetClassesFromDept(String strPartnerID, String strDeptID) {
	    
	    HashMap<String, String> params = new HashMap<String, String>();
	    params.put("PartnerID", strPartnerID);
	    params.put("DepartmentID",  strDeptID);
	    
	    String strAPI = "GetCollegeClasses/?";
	    String strUrl = m_appSettings.getAppSetting("SettingURL")
		    + strAPI;
	    String[] strArr = new String[] { "45", strUrl, params.toString() };
	    setupTask(strArr);
		
	}
    
	// A semester pick stores SemisterId, clears the later fields and rebuilds the class dropdown
	// from the teaching classes in settings rather than from the server.
	private void LoadDeptSemester(List<String> m_lstSemester){
	
	
	ArrayAdapter<String> adapter = new ArrayAdapter<String>(MarkAttendanceBatchRegular.this,
										   R.layout.spinner_row, R.id.textView1,m_lstSemester);
	m_autoSemister.setAdapter(adapter);
	m_autoSemister.setOnItemClickListener(new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
	
			HashMap<String, String> m_hshSemisterMap = m_lstSemesterItems
					.get(m_lstSemester.get(position));
	
			if (m_hshSemisterMap != null) {
	
				m_strSemesterID = m_hshSemisterMap.get("SemisterId");
				
			}
			m_autoClass.setText("");
			m_autoSection.setText("");
			m_autoSubject.setText("");
			m_autoPeriod.setText("");
			LoadTeachingClasses();
		}
	});
	
	m_autoSemister.setOnTouchListener(new OnTouchListener() {
		
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		
		m_autoSemister.showDropDown();
		return false;
	}
	});
	}
	
	// Uses the plain Android list row, unlike the other dropdowns. A pick stores SectionID and
	// asks for subjects; this listener replaces the one spinnerSectionValues set.
	private void LoadDeptSection(List<String> m_lstSection){
		
		
		ArrayAdapter<String> Section_Adapter = new ArrayAdapter<String>(
												MarkAttendanceBatchRegular.this,android.R.layout.simple_list_item_1,m_lstSection);
		m_autoSection.setAdapter(Section_Adapter);
		m_autoSection.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				HashMap<String, String> m_hshSectionMap = m_lstDeptSectionItems
						.get(m_lstDeptSection.get(position));

				if (m_hshSectionMap != null) {

					m_strSectionID = m_hshSectionMap.get("SectionID");
					GetDeptSubject(m_strPartnerID, m_strSectionID);

				}
				

			}
		});
		
		m_autoSection.setOnTouchListener(new OnTouchListener() {
			
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			
			m_autoSection.showDropDown();
			return false;
		}
	});
		
	}
	
	// A period pick stores PeriodId and requests the subject-wise report over the start and end
	// dates, case 51.
	private void LoadDeptPeriods(List<String> m_lstPeriods){
		
		
		ArrayAdapter<String> periods_Adapter = new ArrayAdapter<String>(MarkAttendanceBatchRegular.this,
											   R.layout.spinner_row, R.id.textView1,m_lstPeriods);
		m_autoPeriod.setAdapter(periods_Adapter);
		m_autoPeriod.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				HashMap<String, String> m_hshPeriodsMap = m_lstDeptPeriodsItems
						.get(m_lstDeptPeriods.get(position));

				if (m_hshPeriodsMap != null) {

					m_strPeriodID = m_hshPeriodsMap.get("PeriodId");
					
					System.out.println("Period ID"+m_strPeriodID);
					GetSubjectWiseAbsenteesforReport();
					
				}
				

			}
		});
		
		m_autoPeriod.setOnTouchListener(new OnTouchListener() {
			
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			m_autoPeriod.showDropDown();
			return false;
		}
	});
		
	}
	
	// A subject pick stores SubjectId and requests periods with YearID fixed to "1".
	private void LoadDeptSubject(List<String> m_lstSubjects){
		
		
		ArrayAdapter<String> subject_Adapter = new ArrayAdapter<String>(MarkAttendanceBatchRegular.this,
											   R.layout.spinner_row, R.id.textView1,m_lstSubjects);
		m_autoSubject.setAdapter(subject_Adapter);
		m_autoSubject.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				HashMap<String, String> m_hshSubjectMap = m_lstDeptSubjectItems
						.get(m_lstDeptSubject.get(position));

				if (m_hshSubjectMap != null) {

					m_strSubjectId = m_hshSubjectMap.get("SubjectId");
					GetDeptPeriods(m_strClassID,"1", m_strPartnerID,m_strAcademicYearID,m_strSemesterID);
					
				}
				

			}
		});
		
		m_autoSubject.setOnTouchListener(new OnTouchListener() {
			
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			m_autoSubject.showDropDown();
			return false;
		}
	});
		
	}
	
    // Semester request, case 47, by partner only.
    protected void GetSemesterList(String strPartnerID) {
	    
	    HashMap<String, String> params = new HashMap<String, String>();
	    params.put("PartnerID", strPartnerID);
	    
	    String strAPI = "GetSemesters/?";
	    String strUrl = m_appSettings.getAppSetting("SettingURL")
		    + strAPI;
	    String[] strArr = new String[] { "47", strUrl, params.toString() };
	    setupTask(strArr);
		
	}

    // Report request, case 51, from m_strViewDate to m_strEtDate for the chosen class, section and
    // semester; period and subject are not sent.
    protected void GetSubjectWiseAbsenteesforReport() {
	    
	    HashMap<String, String> params = new HashMap<String, String>();
	    params.put("StartDt", m_strViewDate);
	    params.put("EndDt",  m_strEtDate);
	    params.put("ClassId", m_strClassID);
	    params.put("SectionID",  m_strSectionID);
	    params.put("PartnerID",  m_strPartnerID);
	    params.put("AcademicYearID", m_strAcademicYearID);
	    params.put("SemesterID",   m_strSemesterID);
	   
	    String strAPI = "GetSubjectWiseAbsenteesforReport/?";
	    String strUrl = m_appSettings.getAppSetting("SettingURL")
		    + strAPI;
	    String[] strArr = new String[] { "51", strUrl, params.toString() };
	    setupTask(strArr);
		
	}
    
	
}
