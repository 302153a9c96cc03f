/*
 * Lets a teacher mark one class section's absences for a date, and shows the attendance summary of
 * every class they teach. Every server call goes through setupTask, which replaces the shared
 * m_task; onTaskComplete then branches on that task's case number and triggers the next step.
 * Opening the screen fetches the roster (case 29), then the absences already saved (case 31),
 * which are pre-selected before the list is drawn. Taps build a pending list of ids that Save
 * sends (case 32), a row's clear button reverts a saved absence (case 39), and the star adds or
 * deletes a bookmark (cases 28 and 40). The view tab loads all classes' totals (case 30), narrowed
 * by the class and section dropdowns.
 */
package com.zenvotec.unicampus.accordattendance;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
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

public class MarkAttendance extends Activity implements ITaskCompleteListener,
	OnItemClickListener
{

	/**
	 * Scratch map that is reassigned by the JSON parsing loops and by class selection; the summary
	 * list's click handler opens details only while it holds at least one entry.
	 */
	HashMap<String, String> m_hshMap = null;
	/**
	 * Starts at 1 and is set to 2 when the view tab is opened.
	 */
	protected int nLayoutId = 1;

	private AppSettings m_appSettings;
	private AlertClass m_alert;
	private AsyncTaskManager mAsyncTaskManager;
	private KYCTask m_task;
	private TextView tv_selectStudents;

	/**
	 * Indexed by zero-based month, so Calendar.MONTH values index it directly and a 1-based month
	 * from a date string needs 1 subtracted.
	 */
	String[] months = { "Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug",
		"Sep", "Oct", "Nov", "Dec" };
	private AutoCompleteTextView m_autoClass, m_autoSection;
	private LinearLayout ll_class_attendance;
	private RelativeLayout ll_main_layout;
	private View ll_mark, ll_view;
	private ListView lv_attendance;
	ListView lv_AbscentList;
	Button m_btnSave;
	TableRow m_classRow, m_sectionRow, m_periodRow;
	String strSectionName = "", strClassname = "", m_strClassID,
		m_strSectionID, m_strUserID, m_strPartnerID, m_strAcademicYearID,
		strSelectedIds = "", m_strDisplayDate;
	/**
	 * m_lstStudents holds "RollNo:Name:UserID" strings, m_lstSelectedStudents the user ids picked
	 * in this session but not yet saved, and m_lstAttendance the nine-field summary rows, which
	 * m_lstSearchAttendance filters.
	 */
	List<String> m_lstClassItems, m_lstSectionItems, m_lstStudents,
		m_lstSelectedStudents, m_lstAttendance,
		m_lstSearchStudents, m_lstSearchAttendance;
	/**
	 * Each maps a display name to all columns of the server row that carried it, so a later row
	 * with the same name replaces the earlier one.
	 */
	HashMap<String, HashMap<String, String>> m_lstClassAllItems,
		m_lstSectionAllItems;
	StudentListdapter m_stAdapter;
	MultiListAdapter m_MultiAdapter;
	ArrayList<BookMark> m_lstStudItems;
	/**
	 * Keyed by UserID; a student is added to the selectable list only the first time their id
	 * appears.
	 */
	HashMap<String, HashMap<String, String>> m_lstStudAllItems;
	private String m_strSectionName, m_strClassName,m_strIsBookmark;
	EditText m_et_date,m_et_Search;
	private int nYear, nMonth, nDay;
	private Typeface m_TypeFace;

	/**
	 * m_lstMultiStudent backs the selectable roster; m_lstRevertStudent holds at most the one
	 * student whose revert request is in flight.
	 */
	List<StudentObject> m_lstMultiStudent;
	List<StudentObject> m_lstRevertStudent;
	ImageView img_bookmark;
	Drawable drawable ;
	Drawable[] drawables;
	Drawable myDrawable1, myDrawable2;
	/**
	 * Indexes into the four-element array that getCompoundDrawables returns in left, top, right,
	 * bottom order.
	 */
	final int DRAWABLE_LEFT = 0;
	final int DRAWABLE_TOP = 1;
	final int DRAWABLE_RIGHT = 2;
	final int DRAWABLE_BOTTOM = 3;
	
	/**
	 * clearFlag is set when the close icon is tapped so the next text change toggles the icon
	 * instead of forcing the close icon.
	 */
	boolean clearFlag=false,searchFlag=false;
	/**
	 * True after a bookmark add or delete reported success; GoBack turns it into RESULT_OK.
	 */
	boolean bookmarkFlag=false;
	/**
	 * Set only when a save succeeds; the second row layout of StudentListdapter is shown only
	 * while this is true.
	 */
	boolean attendanceTaken=false;
	/**
	 * Both dates are built as day/month/year with no zero padding, so the picker can detect
	 * "today" by plain string comparison.
	 */
	String m_strViewDate,m_strTodayDate,m_strRevertUser,m_strRevertUserId;
	static final int DATE_PICKER_ID = 1111;
	String m_strToDate = "", m_strFromDate = "",strItem;
	/**
	 * Taken from the intent's MODULE extra; 6 switches the title to the staff attendance text.
	 */
	int nModule = 0;
	SimpleDateFormat formatter = null;
	String m_strAction = "";
	Date m_FromDate, m_ToDate;

	

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// The title feature must be dropped before setContentView, otherwise requestWindowFeature
		// throws.
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.attendance_mark);

		// Loaded before initialize because initialize applies this typeface to the labels it
		// finds.
		m_TypeFace = Typeface.createFromAsset(getAssets(),
			"fonts/Roboto-Light_1.ttf");

		initialize();

		// Must be set before convertStringToDate below. The pattern "dd MMM yyyy" reads the English
		// month abbreviations that the FromDate and ToDate settings carry, whatever the device's
		// language.
		formatter = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);

		m_appSettings = new AppSettings(this);
		m_alert = new AlertClass(this);
		mAsyncTaskManager = new AsyncTaskManager(this, this);
		// Hands the task manager whatever the previous instance retained across a configuration
		// change, so a request started before rotation can still report here.
		mAsyncTaskManager.handleRetainedTask(getLastNonConfigurationInstance());

		m_lstClassItems = new ArrayList<String>();
		m_lstClassAllItems = new HashMap<String, HashMap<String, String>>();
		m_lstSectionItems = new ArrayList<String>();
		m_lstSectionAllItems = new HashMap<String, HashMap<String, String>>();
		m_lstStudItems = new ArrayList<BookMark>();
		m_lstStudAllItems = new HashMap<String, HashMap<String, String>>();
		m_lstStudents = new ArrayList<String>();
		m_lstSearchStudents = new ArrayList<String>();
		m_lstSelectedStudents = new ArrayList<String>();
		m_lstAttendance = new ArrayList<String>();
		m_lstSearchAttendance = new ArrayList<String>();
		m_lstMultiStudent = new ArrayList<StudentObject>();
		m_lstRevertStudent = new ArrayList<StudentObject>();
		
		// Every extra read here comes from the screen that started this one; ClassId, SectionId
		// and DATE drive all the roster, save and revert requests below.
		Bundle extras = getIntent().getExtras();
		if (extras != null)
		{

			m_strClassID = extras.getString("ClassId");
			m_strSectionID = extras.getString("SectionId");
			m_strClassName = extras.getString("ClassName");
			m_strSectionName = extras.getString("SectionName");
			m_strIsBookmark=extras.getString("IsBookmark");
			nModule = extras.getInt("MODULE");
			m_strDisplayDate = extras.getString("DATE");
			m_strAction = extras.getString("Action");
			if (m_strAction == null)
				m_strAction = "";
		}

		TextView tv_title = (TextView) findViewById(R.id.title);
		if (nModule == 6)
		{
			tv_title.setText(getString(R.string.attendance_staff));
		}
		else
		{
			tv_title.setText(getString(R.string.attendance));
		}
		tv_title.setTypeface(m_TypeFace);
		tv_title.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				GoBack();
			}
		});

		TextView tv_date = (TextView) findViewById(R.id.text_date);
		tv_date.setTypeface(m_TypeFace);
		// A day/month/year string is shown with the month abbreviated: parts day, 3, year show the
		// month as months[3 - 1], which is Mar. Any other form is shown as received.
		if (m_strDisplayDate.contains("/"))
		{
			String[] date = m_strDisplayDate.split("/");

			if (date.length == 3)
			{
				tv_date.setText("Date : " + date[0] + " "
					+ months[Integer.parseInt(date[1]) - 1] + " " + date[2]);
			}
			else
			{
				tv_date.setText("Date : " + m_strDisplayDate);
			}
		}
		else
		{
			tv_date.setText("Date : " + m_strDisplayDate);
		}

		m_strPartnerID = m_appSettings.getAppSetting("PartnerID");
		m_strAcademicYearID = m_appSettings.getAppSetting("AcademicYearID");
		m_strUserID = m_appSettings.getAppSetting("USERNAME");
		// The FromDate and ToDate settings bound the date picker; a value that fails to parse
		// becomes null and the picker then gets no academic-year limit.
		m_strToDate = m_appSettings.getAppSetting("ToDate");
		m_strFromDate = m_appSettings.getAppSetting("FromDate");

		m_FromDate = convertStringToDate(m_strFromDate);
		m_ToDate = convertStringToDate(m_strToDate);

		tv_selectStudents = (TextView) findViewById(R.id.tv_selectStudents);
		TextView tv_ClassName = (TextView) findViewById(R.id.tv_ClassName);
		tv_ClassName.setText(m_strClassName + " - " + m_strSectionName);

		img_bookmark = (ImageView) findViewById(R.id.img_bookmark);
		
		// The star reflects the bookmark state passed in; the click handler reads the same string
		// to choose between deleting and adding.
		if(m_strIsBookmark.equalsIgnoreCase("true"))
		{
			img_bookmark.setBackgroundResource(R.drawable.star_filled);
		}
		else
		{
			img_bookmark.setBackgroundResource(R.drawable.star);
		}
		
		img_bookmark.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// The third task element is the map's toString form, so the task receives the
				// parameters as a "{key=value, ...}" string.
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("ClassId", m_strClassID);
				params.put("SectionId", m_strSectionID);
				params.put("UserId", m_strUserID);
				params.put("PartnerID", m_strPartnerID);
				params.put("type", "a");

				String strCase = "";
				String strService = "";

				// Already bookmarked means the tap deletes (case 40); otherwise it adds (case 28).
				// The matching branches in onTaskComplete flip the star and m_strIsBookmark.
				if (m_strIsBookmark.equalsIgnoreCase("true"))
				{
					strCase = "40";
					strService = "DeleteBookMark";
				}
				else
				{
					strCase = "28";
					strService = "AddBookMark";
				}

				String strArr[] = new String[] {
					strCase,
					m_appSettings.getAppSetting("SettingURL") + strService
						+ "/?", params.toString() };
				setupTask(strArr);
				
			}

		});

		ll_main_layout = (RelativeLayout) findViewById(R.id.main_layout1);
		ll_class_attendance = (LinearLayout) findViewById(R.id.ll_class_attendance);

		ll_mark = (LinearLayout) findViewById(R.id.ll_mark);
		ll_view = (LinearLayout) findViewById(R.id.ll_view);

		ll_mark.setBackgroundResource(R.color.header_bg);
		ll_view.setBackgroundResource(R.color.gray);

		m_classRow = (TableRow) findViewById(R.id.tableRow2);
		m_sectionRow = (TableRow) findViewById(R.id.tableRow3);
		m_periodRow = (TableRow) findViewById(R.id.tableRow4);

		ll_mark.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				GoBack();
			}
		});

		ll_view.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Switches to the summary view and resets the stored year, month and day to today,
				// but the request still uses m_strViewDate, which keeps any date picked earlier.
				nLayoutId = 2;
				tv_selectStudents.setVisibility(View.GONE);
				ll_main_layout.setVisibility(View.GONE);
				ll_mark.setBackgroundResource(R.color.gray);
				ll_view.setBackgroundResource(R.color.header_bg);
				ll_class_attendance.setVisibility(View.VISIBLE);

				Calendar cal = Calendar.getInstance();
				nYear = cal.get(Calendar.YEAR);
				nMonth = cal.get(Calendar.MONTH);
				nDay = cal.get(Calendar.DAY_OF_MONTH);

				if (NetWorkStatus.getNetWorkStatus())
				{
					GetAllClassesAttendance();
				}
				else
				{
					ShowToast(getString(R.string.netwrk_alert));
				}
			}
		});

		m_et_Search = (EditText) findViewById(R.id.et_search);
		m_et_Search.setTypeface(m_TypeFace);
		
		myDrawable1 = getResources().getDrawable(R.drawable.search);
		myDrawable2 = getResources().getDrawable(R.drawable.close_search);

		myDrawable1.setBounds(0, 0, myDrawable1.getIntrinsicWidth(),myDrawable1.getIntrinsicHeight());
		myDrawable2.setBounds(0, 0, myDrawable2.getIntrinsicWidth(),myDrawable2.getIntrinsicHeight());

		m_et_Search.setCompoundDrawables(null, null, myDrawable1, null);
		m_et_Search.addTextChangedListener(new TextWatcher()
		{

			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count)
			{
				
				// Trimmed and lower-cased because MultiListAdapter.filter compares against each
				// student's stored lower-case name.
				String strInput = m_et_Search.getText().toString().trim().toLowerCase(Locale.getDefault());

				drawables = m_et_Search.getCompoundDrawables();
				drawable = drawables[DRAWABLE_RIGHT];
				
				// Any ordinary edit shows the close icon. An edit caused by tapping the close icon
				// toggles it once instead, and afterTextChanged restores the search icon when the
				// field ends up empty.
				if (clearFlag)
				{
					clearFlag = false;
					if (drawable == myDrawable1)
					{
						m_et_Search.setCompoundDrawables(null, null,myDrawable2, null);
					}
					else
					{
						m_et_Search.setCompoundDrawables(null, null,myDrawable1, null);
					}
				}
				else
				{
					m_et_Search.setCompoundDrawables(null, null,myDrawable2, null);
				}

				if(m_MultiAdapter != null)
				{
					m_MultiAdapter.filter(strInput);
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after)
			{
			}

			@Override
			public void afterTextChanged(Editable editable)
			{
				if (editable.toString().length() == 0)
				{
					  m_et_Search.setCompoundDrawables(null, null,myDrawable1, null);
				}
			}
		});

		 m_et_Search.setOnTouchListener(new OnTouchListener()
		 {
			 
		 @Override
		 public boolean onTouch(View v, MotionEvent event)
		 {
				boolean bVal=false;
				
				// Touch released over the right-hand drawable
				if (event.getAction() == MotionEvent.ACTION_UP)
				{
					// Raw X is compared against the field's right edge minus the icon width, so a
					// release at or past that line counts as an icon tap and is consumed by
					// returning true.
					if (event.getRawX() >= (m_et_Search.getRight() - m_et_Search.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width()))
					{
						bVal = true;
						drawables = m_et_Search.getCompoundDrawables();
						drawable = drawables[DRAWABLE_RIGHT];
						
						// Only the close icon clears the text; a tap on the search icon is
						// consumed but does nothing else.
						if (drawable == myDrawable2)
						{
							clearFlag = true;
						    m_et_Search.setText("");
						    
						}
					}
					else
					{
						bVal = false;
					}
				}
				return bVal;
		 }
		 });

		Calendar cal = Calendar.getInstance();
		nYear = cal.get(Calendar.YEAR);
		nMonth = cal.get(Calendar.MONTH);
		nDay = cal.get(Calendar.DAY_OF_MONTH);

		// For day 5 in month index 0 this gives "5/1/" plus the year; pickerListener builds
		// m_strViewDate the same way so the two compare equal for today.
		m_strTodayDate = nDay+"/"+(nMonth+1)+"/"+nYear;
		m_strViewDate = m_strTodayDate;
		m_et_date = (EditText) findViewById(R.id.et_date);
		
		m_et_date.setText("Today ( " + nDay + "-" + months[nMonth] + "-" + nYear + " )");
		m_et_date.setTypeface(m_TypeFace);
		m_et_date.clearFocus();

		m_et_date.setOnTouchListener(new OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				// Returning false leaves the touch to the field itself.
				showDialog(DATE_PICKER_ID);
				return false;
			}
		});

		m_btnSave = (Button) findViewById(R.id.tv_save);
		m_btnSave.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// Reset on each click so ids from an earlier attempt are not sent again.
				strSelectedIds = "";
				
				if (m_lstSelectedStudents != null && m_lstSelectedStudents.size() > 0)
				{
					for (String strId : m_lstSelectedStudents)
					{
						// Ids are joined with "~": ids a and b give "a~b~", and the trailing "~"
						// is then cut to leave "a~b".
						strSelectedIds = strSelectedIds + strId + "~";
					}

					if (strSelectedIds.endsWith("~"))
					{
						strSelectedIds = strSelectedIds.substring(0,strSelectedIds.length() - 1);
					}

					System.out.println("SELECTED : " + strSelectedIds);
					
					if (NetWorkStatus.getNetWorkStatus())
					{
						SaveMarkedAttendance();
					}
					else
					{
						ShowToast(getString(R.string.netwrk_alert));
					}
				}
				else
				{
					ShowToast("Please Select Students to Mark Absent"); 
				}
			}
		});

		lv_AbscentList = (ListView) findViewById(R.id.lv_abscentlist);

		// Starts the chain: case 29 loads the roster, its handler requests case 31, and case 31
		// draws the selectable list.
		if (NetWorkStatus.getNetWorkStatus())
		{
			GetStudentsData();
		}
		else
		{
			ShowToast(getString(R.string.netwrk_alert));
		}

		// The select-students hint shows unless the screen was opened for Edit or the adapter has
		// already counted absent rows.
		if ((!m_strAction.equalsIgnoreCase("Edit"))&& (m_MultiAdapter == null || m_MultiAdapter.getAbscentCount() <= 0))
		{
			tv_selectStudents.setVisibility(View.VISIBLE);
		}
		else
		{
			tv_selectStudents.setVisibility(View.GONE);
		}
		
		LoadTeachingClasses();
		
	}

	
	public void LoadTeachingClasses()
	{
		// The two settings are parallel comma lists paired by index, for example ids "4,7," with
		// names "IV,VII," give pairs 4/IV and 7/VII after the trailing commas are cut.
		String strClassIds = m_appSettings.getAppSetting("TeachingClassIds");
		String strClassNames = m_appSettings.getAppSetting("TeachingClassNames");

		if (strClassIds != null && !strClassIds.equalsIgnoreCase("")
			&& strClassIds.endsWith(","))
		{
			strClassIds = strClassIds.substring(0, strClassIds.length() - 1);
		}

		if (strClassNames != null && !strClassNames.equalsIgnoreCase("")
			&& strClassNames.endsWith(","))
		{
			strClassNames = strClassNames
				.substring(0, strClassNames.length() - 1);
		}

		if (strClassIds != null && !strClassIds.equalsIgnoreCase("")
			&& strClassNames != null && !strClassNames.equalsIgnoreCase(""))
		{
			String[] Ids = strClassIds.split(",");
			String[] Names = strClassNames.split(",");

			if ((Ids != null && Ids.length > 0) && (Names != null && Names.length > 0))
			{
				for (int i = 0; i < Ids.length; i++)
				{
					m_hshMap = new HashMap<String, String>();
					m_hshMap.put("ClassId", Ids[i].trim());
					m_hshMap.put("ClassName", Names[i].trim());
					// A class name already listed is skipped, so the first id seen for a name is
					// the one stored.
					if (!m_lstClassItems.contains(Names[i].trim()))
					{
						m_lstClassItems.add(Names[i].trim());
						m_lstClassAllItems.put(Names[i].trim(), m_hshMap);
					}
				}
			}
			// The class dropdown is filled only when both lists are non-empty; otherwise a toast
			// reports that there are no teaching classes.
			spinnerValues();
		}
		else
		{
			m_alert.ShowToast("No Teaching Classes for this Staff");   
		}
	}

	public void initialize()
	{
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

		m_autoClass = (AutoCompleteTextView) findViewById(R.id.et_class);
		// TYPE_NULL keeps the soft keyboard closed, so these fields act as pick-only dropdowns
		// opened by touch in spinnerValues and spinnerSectionValues.
		m_autoClass.setInputType(InputType.TYPE_NULL);

		m_autoSection = (AutoCompleteTextView) findViewById(R.id.et_section);
		m_autoSection.setInputType(InputType.TYPE_NULL);

		ImageView iv_back = (ImageView) findViewById(R.id.menu);
		iv_back.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				GoBack();
			}

		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean handled = false;
		// GoBack starts AttendanceModule first, then the default back handling runs and finishes
		// this activity.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			GoBack();
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	public void GoBack()
	{
		// FLAG_ACTIVITY_CLEAR_TOP returns to an existing AttendanceModule instance and removes the
		// activities above it.
		Intent intent = new Intent(getBaseContext(), AttendanceModule.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// The result set here reports a successful bookmark change, whether it was an add or a
		// delete.
		if (bookmarkFlag)
		{
			setResult(RESULT_OK);
		}
		else
		{
			setResult(RESULT_CANCELED);
		}
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}
	
	/**
	 * Parses with the "dd MMM yyyy" formatter set in onCreate and returns null when parsing fails;
	 * a null input also ends up here because the catch takes any exception.
	 */
	public Date convertStringToDate(String dateString)
	{
		Date date = null;
		
		try
		{
			date = formatter.parse(dateString);
		}
		catch (Exception ex)
		{
			System.out.println(ex);
		}
		return date;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (resultCode == RESULT_OK)
		{
			// Request code 1 is the AttendanceDetails launch in ViewAttendanceList; a success
			// there closes this screen with RESULT_OK as well.
			if (requestCode == 1)
			{
				setResult(RESULT_OK);
				finish();
				overridePendingTransition(R.anim.slide_in_left,
					R.anim.slide_out_right);

			}
		}
		else if (resultCode == RESULT_CANCELED)
		{
			Log.d("RESULT", "CANCELLED");
		}

	}
	
	private OnDateSetListener pickerListener = new OnDateSetListener()
	{
		public void onDateSet(DatePicker view, int selectedYear,
				int selectedMonth, int selectedDay)
		{
			nYear = selectedYear;
			nMonth = selectedMonth;
			nDay = selectedDay;

			// Built in the same unpadded day/month/year form as m_strTodayDate, which is what lets
			// the equality check below pick the "Today" label.
			m_strViewDate = nDay + "/" + (nMonth + 1) + "/" + nYear;

			if (m_strViewDate.equalsIgnoreCase(m_strTodayDate))
			{
				m_et_date.setText("Today ( " + nDay + "-"	+ months[nMonth] + "-" + nYear + " )");
			}
			else
			{
				m_et_date.setText(nDay + "-" + months[nMonth] + "-" + nYear); 
				 
			}

			// Each date pick reloads the all-classes summary for the newly chosen date through
			// case 30.
			if (NetWorkStatus.getNetWorkStatus())
			{
				GetAllClassesAttendance();
			}
			else
			{
				ShowToast(getString(R.string.netwrk_alert));
			}
		}
	};

	/**
	 * Called once per dialog id; showDialog reuses the dialog afterwards, so these bounds and the
	 * initial date are fixed at first show. A FromDate or ToDate that did not parse sets no limit.
	 */
	@Override
	protected Dialog onCreateDialog(int id)
	{
		DatePickerDialog dialog = null;
		switch (id)
		{
		case DATE_PICKER_ID:
			dialog = new DatePickerDialog(this, pickerListener, nYear, nMonth,nDay);
			// Both settings must have parsed for the academic-year range to be applied.
			if (m_FromDate != null && m_ToDate != null)
			{
				long minMillis = m_FromDate.getTime();
				long maxMillis = m_ToDate.getTime();

				dialog.getDatePicker().setMinDate(minMillis);
				dialog.getDatePicker().setMaxDate(maxMillis);
			}

			Calendar cal = Calendar.getInstance();
			Date date = cal.getTime();

			// This later call replaces any maximum set above, so the latest selectable day is the
			// current moment.
			dialog.getDatePicker().setMaxDate(date.getTime());
			break;
		}
		return dialog;
	}

	/**
	 * Sends the "~"-joined pending ids for the date passed in through the intent, not the picker
	 * date; case 32 handles the reply.
	 */
	public void SaveMarkedAttendance()
	{
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("UserId", strSelectedIds);
		params.put("Date", m_strDisplayDate);
		params.put("PartnerID", m_strPartnerID);
		params.put("AcademicYearID", m_strAcademicYearID);

		String strArr[] = new String[] { "32",
			m_appSettings.getAppSetting("SettingURL") + "MarkAbsentAttendance/?", params.toString() };
		setupTask(strArr);
	}

	/**
	 * Asks for every class's totals for m_strViewDate; case 30 keeps only the rows for the
	 * teacher's classes.
	 */
	protected void GetAllClassesAttendance()
	{
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("Date", m_strViewDate);
		params.put("PartnerID", m_strPartnerID);
		params.put("AcademicYearID", m_strAcademicYearID);

		String strArr[] = new String[] { "30",
			m_appSettings.getAppSetting("SettingURL") + "GetAllClassesAttendance/?", params.toString() };
		setupTask(strArr);
	}

	private void GetStudentsData()
	{
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("ClassId", m_strClassID);
		params.put("SectionId", m_strSectionID);
		params.put("PartnerID", m_strPartnerID);
		params.put("AcademicYearID", m_strAcademicYearID);

		String strArr[] = new String[] { "29",
				m_appSettings.getAppSetting("SettingURL") + "GetStudentByClass/?", params.toString() };
		setupTask(strArr);
	}

	

	/**
	 * The reset comes before the new task so that only one request is tracked at a time; because
	 * m_task is replaced, onTaskComplete reads the case number of the most recently started
	 * request.
	 */
	public void setupTask(String[] strArr)
	{
		mAsyncTaskManager.resetTask();
		m_task = new KYCTask(getResources(), strArr);
		mAsyncTaskManager.setupTask(m_task);
	}

	/**
	 * Fetches the ids already saved as absent for this class, section and date; case 31
	 * pre-selects them.
	 */
	private void GetAbsentStudList()
	{
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("Date", m_strDisplayDate);
		params.put("PartnerID", m_strPartnerID);
		params.put("AcademicYearID", m_strAcademicYearID);
		params.put("ClassId", m_strClassID);
		params.put("SectionId", m_strSectionID);

		String strArr[] = new String[] {
			"31",
			m_appSettings.getAppSetting("SettingURL") + "GetMarkAbsentStudents/?",
			params.toString() };
		setupTask(strArr);
	}

	@Override
	public void onTaskComplete(TaskBase<?, ?> task)
	{
		// A cancelled task only raises a toast; no list or flag is changed.
		if (task.isCancelled())
		{
			ShowToast(getString(R.string.task_cancelled));
		}
		else
		{
			try
			{
				// CLASSES - 25
				// SECTIONS - 26
				// ADD BOOK MARK - 28
				// STUDENTS - 29
				// ALL CLASSES ATTENDANCE - 30
				// MARKED ABSENT STUDENTS - 31
				int nCase = m_task.m_nCase;

				// A null or empty normalised reply is shown as a server problem; valid JSON goes
				// to the case branches below, and anything else is handled as a plain status
				// string further down.
				String strResult = m_appSettings.convertStandardJSONString(task.get().toString());
				if (strResult == null || strResult.equalsIgnoreCase(""))
				{
					m_alert.showAlert("Alert", "Server Problem");
				}
				else if (m_appSettings.isJSONValid(strResult))
				{
					JSONObject jObj = new JSONObject(strResult);
					if (nCase == 25)
					{
						if (m_lstClassItems != null)
							m_lstClassItems.clear();
						if (m_lstClassAllItems != null)
							m_lstClassAllItems.clear();

						JSONArray jArr = jObj.getJSONArray("Table1");
						for (int i = 0; i < jArr.length(); i++)
						{
							m_hshMap = new HashMap<String, String>();
							JSONObject jj = jArr.getJSONObject(i);
							Iterator<String> itr = jj.keys();
							while (itr.hasNext())
							{
								String key = itr.next();
								String value = jj.getString(key);
								m_hshMap.put(key, value);
							}
							// The name list keeps one entry per class name, while the map keeps
							// the columns of the last row with that name.
							if (!m_lstClassItems.contains(jj.getString("ClassName")))
							{
								m_lstClassItems.add(jj.getString("ClassName"));
							}
							m_lstClassAllItems.put(jj.getString("ClassName"),m_hshMap);
						}
						spinnerValues();
					}
					else if (nCase == 26)
					{
						if (m_lstSectionItems != null)
							m_lstSectionItems.clear();
						if (m_lstSectionAllItems != null)
							m_lstSectionAllItems.clear();

						JSONArray jArr = jObj.getJSONArray("Table1");
						for (int i = 0; i < jArr.length(); i++)
						{
							m_hshMap = new HashMap<String, String>();
							JSONObject jj = jArr.getJSONObject(i);
							Iterator<String> itr = jj.keys();
							while (itr.hasNext())
							{
								String key = itr.next();
								String value = jj.getString(key);
								m_hshMap.put(key, value);
							}
							// Unlike classes, section names are not de-duplicated in the list, so
							// a repeated name appears twice in the dropdown.
							m_lstSectionItems.add(jj.getString("SectionName"));
							m_lstSectionAllItems.put(jj.getString("SectionName"), m_hshMap);
						}

						spinnerSectionValues();
					}

					else if (nCase == 28) // BOOK MARK
					{
						JSONArray jArr = jObj.getJSONArray("Table1");
						JSONObject jj = jArr.getJSONObject(0);

						// bookmarkFlag records whether the add succeeded, while the star and
						// m_strIsBookmark switch to bookmarked whatever the status text says.
						if (jj.getString("Status").trim().equalsIgnoreCase("Book Mark Added Successfully."))
						{
							bookmarkFlag = true;
						}
						else
						{
							bookmarkFlag = false;
						}

						m_strIsBookmark = "true";
						img_bookmark.setBackgroundResource(R.drawable.star_filled);

						m_alert.showAlert("Alert", jj.getString("Status").trim());
						
					}
					else if (nCase == 29)
					{
						if (m_lstStudents != null)
							m_lstStudents.clear();
						if (m_lstStudAllItems != null)
							m_lstStudAllItems.clear();

						JSONArray jArr = jObj.getJSONArray("Table1");
						for (int i = 0; i < jArr.length(); i++)
						{
							m_hshMap = new HashMap<String, String>();
							JSONObject jj = jArr.getJSONObject(i);
							Iterator<String> itr = jj.keys();
							while (itr.hasNext())
							{
								String key = itr.next();
								String value = jj.getString(key);
								m_hshMap.put(key, value);
							}
							
							// Only the first row for a UserID becomes a selectable student, but
							// every row, repeats included, is appended to m_lstStudents.
							if (!m_lstStudAllItems.containsKey(jj.getString("UserID")))
							{
								setListData(jj.getString("RollNo"),
										jj.getString("StudentName"));
								m_lstStudAllItems.put(jj.getString("UserID"),m_hshMap);
								StudentObject stObj = new StudentObject();
								stObj.setLowerName(jj.getString("StudentName").toString().trim().toLowerCase(Locale.getDefault()));
								stObj.setName(jj.getString("StudentName").toString().trim());
								stObj.setNumber(jj.getString("RollNo").toString().trim());
								stObj.setId(jj.getString("UserID").toString().trim());
								m_lstMultiStudent.add(stObj);
							}

							if (m_lstStudents != null)
								m_lstStudents
									.add(jj.getString("RollNo").trim()
										+ ":"
										+ jj.getString("StudentName").trim()
										+ ":"
										+ jj.getString("UserID").trim());
						}

						// The roster is sorted by roll number before the absent list is fetched;
						// with no students, case 31 is never requested and no list is drawn.
						if (m_lstMultiStudent != null && m_lstMultiStudent.size() > 0)
						{
							m_lstMultiStudent = sortListOrderByNo(m_lstMultiStudent);
							
							GetAbsentStudList();
						}

					}
					else if (nCase == 30) // ALL CLASSES ATTENDANCE
					{
						if (m_lstAttendance != null)
						{
							m_lstAttendance.clear();
						}
						
						if(m_lstSearchAttendance != null )
						{
							m_lstSearchAttendance.clear();
						}

						JSONArray jArr = jObj.getJSONArray("Table");
						for (int i = 0; i < jArr.length(); i++)
						{
							JSONObject jj = jArr.getJSONObject(i);
							// Only rows whose class is in m_lstClassItems are kept, and each is
							// added to both lists so the visible list starts unfiltered. A row is
							// ClassName:SectionName:classid:SectionID:Total:Absent:Present:Percentage:SelectedDate.
							if (m_lstClassItems.contains(jj.getString("ClassName")))
							{
								m_lstAttendance.add(jj.getString("ClassName") + ":" + jj.getString("SectionName")
									+ ":" + jj.getString("classid") + ":"
									+ jj.getString("SectionID") + ":"
									+ jj.getString("Total") + ":"
									+ jj.getString("Absent") + ":"
									+ jj.getString("Present") + ":"
									+ jj.getString("Percentage") + ":"
									+ jj.getString("SelectedDate"));

								m_lstSearchAttendance.add(jj.getString("ClassName") + ":" + jj.getString("SectionName")
									+ ":" + jj.getString("classid") + ":"
									+ jj.getString("SectionID") + ":"
									+ jj.getString("Total") + ":"
									+ jj.getString("Absent") + ":"
									+ jj.getString("Present") + ":"
									+ jj.getString("Percentage") + ":"
									+ jj.getString("SelectedDate"));
							}
						}

						// An empty result after filtering shows the same no-classes toast as
						// LoadTeachingClasses.
						if (m_lstAttendance.size() > 0)
							ViewAttendanceList();
						else
							m_alert.ShowToast("No Teaching Classes for this Staff");
					}
					else if (nCase == 31)
					{
						JSONArray jArr = jObj.getJSONArray("Table");
						for (int i = 0; i < jArr.length(); i++)
						{
							JSONObject jj = jArr.getJSONObject(i);
							String strUserId = jj.getString("UserID").trim();

							if(m_lstMultiStudent != null && m_lstMultiStudent.size() > 0)
							{
								for (StudentObject sObj : m_lstMultiStudent)
								{
									// The id comparison ignores case; each match is marked
									// selected, so it draws as absent with a clear button, without
									// being added to the pending list.
									if (strUserId.equalsIgnoreCase(sObj.getId()))
									{
										sObj.setSelected(true);
									}
								}
							}

						}

						if (m_lstMultiStudent != null && m_lstMultiStudent.size() > 0)
						{
							m_lstMultiStudent = sortListOrderByNo(m_lstMultiStudent);
							ViewStudentList(m_lstStudents);
						}
					}

					else if (nCase == 32)
					{
						JSONArray jArr = jObj.getJSONArray("Table1");
						JSONObject jj = jArr.getJSONObject(0);
						// On either success text the pending selection is emptied and
						// attendanceTaken is set; the status text is shown in an alert in every
						// case.
						if (jj.getString("Status").trim().equalsIgnoreCase("Absent Attendance details Added Successfully.")
							|| jj.getString("Status").trim().equalsIgnoreCase("Absent details saved successfully."))
						{
							 strSelectedIds = "";
							if (m_lstSelectedStudents != null)
							{
								m_lstSelectedStudents.clear();
							}
							attendanceTaken = true;
						}
						else
						{
							attendanceTaken = false;

						}
						
						m_alert.showAlert("Alert", jj.getString("Status").trim());
					}
					else if (nCase == 39)
					{
						JSONArray jArr = jObj.getJSONArray("Table1");
						
						if(jArr!= null && jArr.length() > 0)
						{
							JSONObject jj = jArr.getJSONObject(0);
							
							// Any of the three success texts unselects the student stored for
							// revert and clears the revert id before the list is redrawn.
							if(jj.getString("Status").trim().equalsIgnoreCase("Marked Absent Clear Successfully.") || 
								jj.getString("Status").trim().equalsIgnoreCase("Reverted successfully.") || 
								jj.getString("Status").trim().equalsIgnoreCase("Reverted successfully but SMS could not be sent for past dates"))
							{
								if(m_lstRevertStudent != null)
								{
									// get(0) relies on the clear-button handler having stored
									// exactly one student before sending the revert.
									StudentObject bean = m_lstRevertStudent.get(0);
									bean.setSelected(false);
									m_lstRevertStudent.clear();
								}
								
								m_strRevertUserId = "";
								m_MultiAdapter.notifyDataSetChanged();
							}
							
							m_alert.showAlert("Alert", jj.getString("Status").trim());
						}
					}
					else if (nCase == 40) // DELETE BOOKMARK
					{

						JSONArray jArr = jObj.getJSONArray("Table1");
						JSONObject jj = jArr.getJSONObject(0);

						if (jj.getString("Status").trim()
							.equalsIgnoreCase("Book Mark Deleted Successfully."))
						{
							bookmarkFlag = true;
						}
						else
						{
							bookmarkFlag = false;
						}
						
						// The star and m_strIsBookmark switch to not bookmarked regardless of the
						// status text, while bookmarkFlag records whether the delete succeeded.
						m_strIsBookmark = "false";
						img_bookmark.setBackgroundResource(R.drawable.star);
						
						m_alert.showAlert("Alert", jj.getString("Status").trim());
					}

				}
				else
				{
					// When the absent-list reply is not JSON, the roster is still drawn, with no
					// student pre-selected.
					if (nCase == 31) // MARKED ABSENT STUD LIST
					{
						if (m_lstStudents != null && m_lstStudents.size() > 0)
						{
							ViewStudentList(m_lstStudents);
						}
					}

					else if (nCase == 32) // MARK ABSENT ATTENDANCE
					{
						// The second text is compared with its surrounding double quotes, since
						// the plain reply arrives as a quoted JSON string.
						if (strResult.contains("Absent Attendance details Added Successfully.") 
							|| strResult.equalsIgnoreCase("\"Absent details saved successfully but sms could not be sent for past dates\""))
						{
							 strSelectedIds = "";
							if (m_lstSelectedStudents != null)
							{
								m_lstSelectedStudents.clear();
							}
							attendanceTaken = true;
						}
						else
						{
							attendanceTaken = false;

						}
						m_alert.showAlert("Alert", strResult.trim());
					}
					else if (nCase == 39)
					{
						// Plain-text revert replies are matched by substring; the revert id is
						// cleared and the list redrawn even when no success text is found.
						if(m_lstRevertStudent != null && (strResult.contains("Marked Absent Clear Successfully.")
							|| strResult.contains("Reverted successfully")))
						{
							StudentObject bean = m_lstRevertStudent.get(0);
							bean.setSelected(false);
							
							m_lstRevertStudent.clear();
						}
						
						m_strRevertUserId = "";
						m_MultiAdapter.notifyDataSetChanged();
						
						m_alert.showAlert("Alert", strResult);
					}
					else
					{
						m_alert.showAlert("Alert", strResult);
					}
				}
			}
			catch (Exception e)
			{
				// Any parse or lookup failure in a branch is only printed, so that step's list or
				// alert is simply not produced.
				e.printStackTrace();
			}
		}

	}

	public void spinnerValues()
	{
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
			R.layout.spinner_row, R.id.textView1, m_lstClassItems);
		// Threshold 1 with touch-driven showDropDown lets the user pick from the full class list
		// without typing.
		m_autoClass.setThreshold(1);
		m_autoClass.setSingleLine();
		m_autoClass.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		m_autoClass.setAdapter(adapter);
		m_autoClass.setTypeface(m_TypeFace);

		m_autoClass.setTextColor(getResources().getColor(R.color.black));
		m_autoClass.setFocusableInTouchMode(true);
		m_autoClass.setInputType(InputType.TYPE_NULL);

		m_autoClass.setOnTouchListener(new OnTouchListener()
		{

			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				m_autoClass.showDropDown();
				return false;
			}
		});

		m_autoClass.setOnItemClickListener(new OnItemClickListener()
		{

			public void onItemClick(AdapterView<?> parent, View view,
				int position, long id)
			{
				strClassname = (String) parent.getItemAtPosition(position);

				if (m_autoSection != null)
				{
					m_autoSection.setText("");
				}
				// Picking a class clears the section text, narrows the summary to rows containing
				// the class name, and requests that class's sections (case 26) using the ClassId
				// stored under the picked name.
				LoadAttendanceList(strClassname);

				m_hshMap = m_lstClassAllItems.get(strClassname);
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("ClassId", m_hshMap.get("ClassId"));
				params.put("PartnerID", m_strPartnerID);

				String strArr[] = new String[] {
					"26",
					m_appSettings.getAppSetting("SettingURL") + "LoadSections/?",
					params.toString() };
				setupTask(strArr);
			}
		});
	}

	public void spinnerSectionValues()
	{
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
			R.layout.spinner_row, R.id.textView1, m_lstSectionItems);
		m_autoSection.setThreshold(1);
		m_autoSection.setSingleLine();
		m_autoSection.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		m_autoSection.setAdapter(adapter);
		m_autoSection.setTypeface(m_TypeFace);

		m_autoSection.setTextColor(getResources().getColor(R.color.black));
		m_autoSection.setFocusable(true);
		m_autoSection.setInputType(InputType.TYPE_NULL);

		m_autoSection.setOnTouchListener(new OnTouchListener()
		{

			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				m_autoSection.showDropDown();
				return false;
			}
		});

		m_autoSection.setOnItemClickListener(new OnItemClickListener()
		{

			public void onItemClick(AdapterView<?> parent, View view,
				int position, long id)
			{
				strSectionName = (String) parent.getItemAtPosition(position);
				// The filter string "class:section" matches a summary row that begins with that
				// class and section, for example "IV:A" against "IV:A:4:...".
				LoadAttendanceList(strClassname + ":" + strSectionName);
			}
		});

	}

	/**
	 * Matching is a substring test anywhere in the nine-field row; with no match the summary list
	 * is hidden rather than emptied.
	 */
	public void LoadAttendanceList(String strInput)
	{
		m_lstSearchAttendance.clear();

		for (String strItem : m_lstAttendance)
		{
			if (strItem.contains(strInput))
			{
				m_lstSearchAttendance.add(strItem);
				
			}
		}

		if (m_lstSearchAttendance.size() > 0)
		{
			ViewAttendanceList();
		}
		else
		{
			lv_AbscentList.setVisibility(View.GONE);
		}
	}

	// ATTENDANCE ADAPTER CLASS
	public class AttendanceAdapter extends BaseAdapter
	{
		@Override
		public int getCount()
		{
			// Reads the filtered list, so LoadAttendanceList changes what this adapter shows once
			// it is set again through ViewAttendanceList.
			return m_lstSearchAttendance.size();
		}

		@Override
		public Object getItem(int position)
		{
			return position;
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View row = getLayoutInflater().inflate(R.layout.abscent_row, null, true);
			TextView tv_getclass = (TextView) row.findViewById(R.id.tv_getclass);
			TextView tv_getsection = (TextView) row.findViewById(R.id.tv_getsection);
			TextView tv_getTotal = (TextView) row.findViewById(R.id.tv_getTotal);
			TextView tv_getPresent = (TextView) row.findViewById(R.id.tv_getPresent);
			TextView tv_getAbsent = (TextView) row.findViewById(R.id.tv_getAbsent);

			String[] values = m_lstSearchAttendance.get(position).split(":");
			// Only rows that split into exactly nine fields are filled; a name containing ":"
			// gives more parts and leaves the row blank.
			if (values.length == 9)
			{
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

			return row;
		}
	}

	/**
	 * Requests the class list (case 25) for the given partner id, which shadows the field of the
	 * same name.
	 */
	private void GetClasses(String m_strPartnerID)
	{
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("PartnerID", m_strPartnerID);

		String strArr[] = new String[] {
			"25",
			m_appSettings.getAppSetting("SettingURL") + "LoadClasses/?",
			params.toString() };
		setupTask(strArr);
	}

	/**
	 * Stores the two strings it is given, which case 29 passes as a student's roll number and
	 * name, as a BookMark in m_lstStudItems.
	 */
	private void setListData(String str_Classname, String str_Sectionname)
	{
		BookMark addList = new BookMark();

		addList.setClassName(str_Classname);
		addList.setSectionName(str_Sectionname);

		m_lstStudItems.add(addList);

	}

	private void ViewStudentList(List<String> lstStudents)
	{
		lv_attendance = (ListView) findViewById(R.id.list_attendance);
		
		// The adapter is built over m_lstMultiStudent itself, so filtering rewrites that same list
		// and the click positions below index the filtered students.
		m_MultiAdapter = new MultiListAdapter(this,m_lstMultiStudent);
	    lv_attendance.setAdapter(m_MultiAdapter);

	    lv_attendance.setOnItemClickListener(new OnItemClickListener() 
	    {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				StudentObject bean = m_lstMultiStudent.get(position);
				String strId = bean.getId();
				
				// A tap unselects only a pending absence; an absence saved on the server stays
				// selected, and its clear button reverts it.
				if(bean.isSelected())
				{
					if(m_lstSelectedStudents != null && m_lstSelectedStudents.remove(strId))
					{
						bean.setSelected(false);
					}
				}
				else
				{
					bean.setSelected(true);	
					if(m_lstSelectedStudents != null && !m_lstSelectedStudents.contains(strId))
					{
						m_lstSelectedStudents.add(strId);
					}
				}
				
				// The hint shows whenever nothing is pending, even if saved absences are still
				// highlighted.
				if(m_lstSelectedStudents.size() > 0)
				{
					tv_selectStudents.setVisibility(View.GONE);
				}
				else
				{
					tv_selectStudents.setVisibility(View.VISIBLE);
				}

				m_MultiAdapter.notifyDataSetChanged();
			}

		});	
	}

	public class StudentListdapter extends BaseAdapter
	{
		List<String> lstStudents;

		public StudentListdapter(List<String> lstStudents)
		{
			this.lstStudents = lstStudents;
		}

		@Override
		public int getCount()
		{
			return lstStudents.size();
		}

		@Override
		public Object getItem(int position)
		{
			return position;
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View rowView, ViewGroup parent)
		{
			View view = getLayoutInflater().inflate(R.layout.stud_attendance_list, parent, false);
			// Rows are "RollNo:Name:UserID", so values[2] is the user id tested against the
			// pending selection below.
			String[] values = lstStudents.get(position).split(":");
			LinearLayout ll1 = (LinearLayout) view.findViewById(R.id.ll_first_layout);
			LinearLayout ll2 = (LinearLayout) view.findViewById(R.id.ll_second_layout);
			TextView tv_classname = (TextView) view.findViewById(R.id.tv_classname);
			TextView tv_sectionname = (TextView) view.findViewById(R.id.tv_sectionname);
			TextView tv_classname1 = (TextView) view.findViewById(R.id.tv_classname1);
			TextView tv_sectionname1 = (TextView) view.findViewById(R.id.tv_sectionname1);
			Button btn_Clear = (Button) view.findViewById(R.id.button1);

			if (values.length > 1)
			{

				tv_classname.setText(values[0]);
				tv_classname.setTypeface(m_TypeFace);

				tv_sectionname.setText(values[1]);
				tv_sectionname.setTypeface(m_TypeFace);

				tv_classname1.setText(values[0]);
				tv_classname1.setTypeface(m_TypeFace);

				tv_sectionname1.setText(values[1]);
				tv_sectionname1.setTypeface(m_TypeFace);

				btn_Clear.setTypeface(m_TypeFace);

				// The second layout appears only after a successful save and only for ids still in
				// m_lstSelectedStudents.
				if (attendanceTaken)
				{
					if (m_lstSelectedStudents != null
						&& m_lstSelectedStudents.contains(values[2]))
					{
						ll1.setVisibility(View.GONE);
						ll2.setVisibility(View.VISIBLE);
					}
					else
					{
						ll1.setVisibility(View.VISIBLE);
						ll2.setVisibility(View.GONE);
					}
				}
				else
				{
					ll1.setVisibility(View.VISIBLE);
					ll2.setVisibility(View.GONE);
				}
			}
			
			btn_Clear.setOnClickListener(new OnClickListener()
			{

				@Override
				public void onClick(View v)
				{

					// The clear button reads the activity's m_lstStudents at this position, not
					// this adapter's own list.
					m_strRevertUser = m_lstStudents.get(position);

					if (m_strRevertUser != null
						&& m_strRevertUser.contains(":"))
					{
						String[] data = m_strRevertUser.split(":");

						// Only a well-formed three-field entry sends a revert request (case 39)
						// for that user id on the intent date.
						if (data.length == 3)
						{
							m_strRevertUserId = data[2];
							
							if (NetWorkStatus.getNetWorkStatus())
							{
								HashMap<String, String> params = new HashMap<String, String>();
								params.put("UserId", m_strRevertUserId);
								params.put("Date", m_strDisplayDate);
								params.put("PartnerID", m_strPartnerID);
								params.put("AcademicYearID", m_strAcademicYearID);
								
								String strArr[] = new String[] {
									"39",
									m_appSettings.getAppSetting("SettingURL")+ "RevertAttendance/?",
									params.toString() };
									setupTask(strArr);
							}
							else
							{
								ShowToast(getString(R.string.netwrk_alert));
							}
						}
					}
				}

			});
			
			
			
			return view;
		}
	}

	/**
	 * Builds a non-cancellable success dialog whose only button closes it.
	 */
	private void SuccessAlert(String value)
	{
		AlertDialog.Builder build = new AlertDialog.Builder(this);
		build.setTitle("Success");
		build.setIcon(R.drawable.check_ok);
		build.setMessage(value);
		build.setCancelable(false);
		build.setPositiveButton("OK", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.cancel();
			}
		});
		build.create();
		build.show();
	}

	public void ShowToast(String strMsg)
	{
		Toast.makeText(this, strMsg, Toast.LENGTH_SHORT).show();
	}

	private void ViewAttendanceList()
	{
		// A new AttendanceAdapter is attached on each call so the list rebinds to the current
		// contents of m_lstSearchAttendance.
		lv_AbscentList.setVisibility(View.VISIBLE);
		lv_AbscentList.setAdapter(new AttendanceAdapter());
		lv_AbscentList
			.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{

				public void onItemClick(AdapterView<?> parent, View view,
					int position, long id)
				{
					String[] values = m_lstSearchAttendance.get(position).split(":");

					if(m_hshMap != null && m_hshMap.size() > 0)
					{
						Intent intent = new Intent(MarkAttendance.this, AttendanceDetails.class);
						// Opens AttendanceDetails for the tapped class and section on the view
						// date, with request code 1 so onActivityResult can close this screen on
						// success.
						if (values.length == 9)
						{
							intent.putExtra("SectionId", values[3]);
							intent.putExtra("ClassId", values[2]);
							intent.putExtra("ClassName", values[0]);
							intent.putExtra("SectionName", values[1]);
							intent.putExtra("IsBookmark", m_strIsBookmark);
							intent.putExtra("MODULE", nModule);
							intent.putExtra("DATE", m_strViewDate);

						
							startActivityForResult(intent, 1);
							overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
						}
					}

				}
			});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long l)
	{
		String[] values = m_lstStudents.get(position).split(":");

		view.setBackgroundColor(R.color.abscent_color);				
		System.out.println(parent.getItemAtPosition(position));
	}
	
	public void showResponseAlert(String Title, String msg) 
    {
    	// Replies that contain an XML prolog, an HTML doctype, or the words "resolve" or "host"
    	// are replaced with a generic server-problem message.
    	if (msg.contains("<?xml") ||  msg.contains("<?xml version")) {
    		msg = "Server Problem! try later";
    	}
    	if (msg.contains("resolve") ||  msg.contains("host")) {
    		msg = "Server Problem! try later";
    	}
    	if (msg.contains("<!DOCTYPE html")) {
    		msg = "Server Problem! try later";
    	}
    	
    	Dialog dialog = new Dialog(this , R.style.LightThemeSelector);
    	dialog.setCancelable(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        LayoutInflater inflater=(LayoutInflater)this.getSystemService(LAYOUT_INFLATER_SERVICE);
		View view=inflater.inflate(R.layout.custom_alert, null, false);

		dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(view);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.transparent)));
        
        TextView tv_Title = (TextView) dialog.findViewById(R.id.textView3);
        tv_Title.setText(Title);
        tv_Title.setVisibility(View.GONE);
        tv_Title.setTypeface(m_TypeFace);

        TextView tv_Msg = (TextView) dialog.findViewById(R.id.textView1);
        tv_Msg.setText(msg);
        tv_Msg.setTypeface(m_TypeFace);

        TextView tv_Ok = (TextView) dialog .findViewById(R.id.textView2);
        tv_Ok.setText(getResources().getString(R.string.common_ok).toUpperCase());
        tv_Ok.setTypeface(m_TypeFace);
        
        // Closing this alert also ends the activity with RESULT_CANCELED.
        tv_Ok.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View v) { 
		    	dialog.dismiss();
		    	setResult(RESULT_CANCELED);
				finish();
				overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
		    }
		});
        
        dialog.show();
    }


	
	/**
	 * Keeps a row's views so a recycled row does not repeat findViewById; the same views are also
	 * stored as id-keyed tags on the row.
	 */
	static class ViewHolder
	{
	  protected TextView name;
	  protected TextView number;
	  protected Button clear;
	  protected LinearLayout ll_lay;
	}

	public class MultiListAdapter extends BaseAdapter
	{
		Context mContext;

		LayoutInflater inflater;

		List<StudentObject> mainDataList = null;

		/**
		 * An unfiltered copy taken at construction; filter rebuilds mainDataList from it, while
		 * mainDataList is the caller's own list.
		 */
		ArrayList<StudentObject> arraylist;
		int nCount = 0;

		public MultiListAdapter(Context context,List<StudentObject> list)
		{
			mContext = context;

			mainDataList = list;

			inflater = LayoutInflater.from(mContext);

			arraylist = new ArrayList<StudentObject>();

			arraylist.addAll(list);

		}

		@Override
		public int getCount()
		{
			return mainDataList.size();
		}

		@Override
		public StudentObject getItem(int position)
		{
			return mainDataList.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}
		
		public void setAbscentCount()
		{
			// Incremented on each bind of a selected row, so scrolling a selected row back into
			// view counts it again.
			nCount = nCount + 1;
		}
		
		public int getAbscentCount()
		{
			return nCount;
		}

		public void filter(String charText)
		{
			// An empty query restores every student from the copy; otherwise students whose
			// lower-case name contains the query are kept, so "an" keeps any name with that pair
			// of letters in it.
			charText = charText.toLowerCase(Locale.getDefault());
			mainDataList.clear();
			if (charText.length() == 0)
			{
			    mainDataList.addAll(arraylist);
			}
			else
			{
				for (StudentObject wp : arraylist)
				{
					if (wp.getLowerName().toLowerCase(Locale.getDefault()).contains(charText))
					{
						mainDataList.add(wp);
					}
				}
			}
			notifyDataSetChanged();
		}
		
		
		@Override
		public View getView(final int position, View view, ViewGroup parent)
		{
			final ViewHolder holder ;

			if (view == null)
			{
				holder = new ViewHolder();
		       
		        view = inflater.inflate(R.layout.multi_list_row, null);
			   
			   	// Locate the views in multi_list_row
			   	holder.name = (TextView) view.findViewById(R.id.tv_name);
			   	holder.number = (TextView) view.findViewById(R.id.tv_no);
			    holder.clear = (Button) view.findViewById(R.id.btn_clear);
			    holder.ll_lay = (LinearLayout) view.findViewById(R.id.ll_layout);

			   view.setTag(holder);
			   view.setTag(R.id.tv_name, holder.name);
			   view.setTag(R.id.tv_no, holder.number);
			   view.setTag(R.id.ll_layout, holder.ll_lay);

		   }
		   else
		   {
			    holder = (ViewHolder) view.getTag();
				  
	       }

		   
		  // Capture position and set results to the TextViews
		  holder.name.setText(mainDataList.get(position).getName());
		  holder.number.setText(mainDataList.get(position).getNumber());
		  holder.name.setTypeface(m_TypeFace);
		  holder.number.setTypeface(m_TypeFace);
		  
		  // Selected means absent, either pending in this session or saved on the server; such
		  // rows get the absent background and a visible clear button.
		  if(mainDataList.get(position).isSelected())
		  {
			  setAbscentCount();
			  holder.ll_lay.setBackgroundResource(R.drawable.bg_abscent);
			  holder.clear.setVisibility(View.VISIBLE);
		  }
		  else
		  {
			  holder.ll_lay.setBackgroundResource(R.drawable.bg_present);
			  holder.clear.setVisibility(View.GONE);
		  }
		  
		 holder.clear.setOnClickListener(new OnClickListener()
		 {

			@Override
			public void onClick(View v)
			{
				// The student is looked up in m_lstMultiStudent at the row position, which is the
				// same list the adapter is showing.
				StudentObject bean = m_lstMultiStudent.get(position);
				
				if(bean != null)
				{
					m_strRevertUserId = bean.getId();
				}
				
				// Absences not in the pending selection are reverted on the server
				if (m_strRevertUserId != null &&
						m_lstSelectedStudents != null && !m_lstSelectedStudents.contains(m_strRevertUserId))
				{
					if (NetWorkStatus.getNetWorkStatus())
					{
						// The revert holder is emptied first so it carries only this student when
						// case 39 completes.
						if(m_lstRevertStudent != null && m_lstRevertStudent.size() > 0)
						{
							m_lstRevertStudent.clear();
						}
						
						if(m_lstRevertStudent != null && !m_lstRevertStudent.contains(bean))
						{
							m_lstRevertStudent.add(bean);
						}
						
						HashMap<String, String> params = new HashMap<String, String>();
						params.put("UserId", m_strRevertUserId);
						params.put("Date", m_strDisplayDate);
						params.put("PartnerID", m_strPartnerID);
						params.put("AcademicYearID", m_strAcademicYearID);
								
						String strArr[] = new String[] {
								"39",
								m_appSettings.getAppSetting("SettingURL")+ "RevertAttendance/?",
								params.toString() };
						setupTask(strArr);
					}
					else
					{
						ShowToast(getString(R.string.netwrk_alert));
					}
				}
				else
				{
					// A pending selection is simply dropped locally, with no server call, and the
					// hint returns when nothing pending is left.
					String strId = "";
					if(mainDataList != null && mainDataList.size() > 0)
					{
						 mainDataList.get(position).setSelected(false);
						 strId = mainDataList.get(position).getId();
					}
					
					if(m_lstSelectedStudents != null && m_lstSelectedStudents.contains(strId))
					{
						 m_lstSelectedStudents.remove(strId);	 
					}
					
					if(m_lstSelectedStudents.size() == 0)
					{
						tv_selectStudents.setVisibility(View.VISIBLE);
					}
					else
					{
						tv_selectStudents.setVisibility(View.GONE);	
					}
						
					m_MultiAdapter.notifyDataSetChanged();
					
				}
			}

		});    	

	   return view;

	}	

	}

	/**
	 * Sorts the given list in place, comparing roll numbers as doubles so "9" comes before "10". A
	 * roll number that does not parse throws NumberFormatException, which the catch in
	 * onTaskComplete absorbs.
	 */
	protected List<StudentObject> sortListOrderByNo(List<StudentObject> studentList)
	{
		Collections.sort(studentList, new Comparator<StudentObject>()
		{
			@Override
			public int compare(StudentObject s1, StudentObject s2)
			{
				Double n1 = Double.parseDouble(s1.getNumber());
				Double n2 = Double.parseDouble(s2.getNumber());

				return n1.compareTo(n2);

			}

		});

		return studentList;
	}

}
