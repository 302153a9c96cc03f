/*
 * Lets a staff member choose a class, section and day and open MarkAttendance for them, or open it
 * directly from a bookmark. Class names come from stored settings. Sections and bookmarks come
 * from two service requests sent through setupTask; onTaskComplete tells the replies apart by the
 * case of m_task and fills the matching widget. Picked names are turned back into ids through the
 * two name-to-id maps. The bookmark ListView's positions index m_lstBookmarks directly. A
 * RESULT_OK from the opened screen reloads the bookmarks.
 */
package com.zenvotec.unicampus.accordattendance;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvotec.unicampus.regency.R;
import com.zenvotec.unicampus.shared.AlertClass;
import com.zenvotec.unicampus.shared.AppSettings;
import com.zenvotec.unicampus.shared.AsyncTaskManager;
import com.zenvotec.unicampus.shared.ITaskCompleteListener;
import com.zenvotec.unicampus.shared.KYCTask;
import com.zenvotec.unicampus.shared.NetWorkStatus;
import com.zenvotec.unicampus.shared.TaskBase;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Staff attendance start: a teaching class, its section and a day of the academic year up to today
 * open MarkAttendance; the staff member's bookmarked class-sections open it directly.
 */
public class AttendanceModule extends Activity implements ITaskCompleteListener
{
	/**
	 * Id passed to showDialog. onCreateDialog builds the date picker whatever id it gets.
	 */
	static final int DATE_PICKER_ID = 1111;

	private AppSettings m_appSettings;
	private AlertClass m_alert;
	private AsyncTaskManager mAsyncTaskManager;
	private KYCTask m_task;
	private Typeface m_TypeFace;
	private AutoCompleteTextView m_autoClass, m_autoSection;
	private EditText m_et_date;
	private ListView m_lvBookmarks;
	/**
	 * Class names in dropdown order. The section list is refilled in place each time a class is
	 * picked.
	 */
	List<String> m_lstClassItems = new ArrayList<String>(), m_lstSectionItems = new ArrayList<String>();
	/**
	 * Name-to-id maps. For a repeated class name the first id is kept; for a repeated section
	 * name, from any class, the last one stored wins.
	 */
	HashMap<String, String> m_hshClassIds = new HashMap<String, String>(), m_hshSectionIds = new HashMap<String, String>();
	/**
	 * Kept parallel to the bookmark ListView: row n of the list is entry n here.
	 */
	List<HashMap<String, String>> m_lstBookmarks = new ArrayList<HashMap<String, String>>();
	/**
	 * An empty name means nothing has been picked yet, which the Mark button checks for.
	 */
	String m_strClassName = "", m_strSectionName = "", m_strDate;
	/**
	 * The month is zero-based, as Calendar and DatePicker give it.
	 */
	int nYear, nMonth, nDay;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.attendance_module);

		m_TypeFace = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light_1.ttf");
		m_appSettings = new AppSettings(this);
		m_alert = new AlertClass(this);
		mAsyncTaskManager = new AsyncTaskManager(this, this);
		mAsyncTaskManager.handleRetainedTask(getLastNonConfigurationInstance());

		TextView tv_title = (TextView) findViewById(R.id.title);
		tv_title.setText(getString(R.string.attendance_staff));
		tv_title.setTypeface(m_TypeFace);
		OnClickListener back = new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
				overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
			}
		};
		findViewById(R.id.options).setVisibility(View.GONE);
		findViewById(R.id.menu).setOnClickListener(back);
		findViewById(R.id.home).setOnClickListener(back);

		m_autoClass = (AutoCompleteTextView) findViewById(R.id.et_class);
		m_autoSection = (AutoCompleteTextView) findViewById(R.id.et_section);
		for (final AutoCompleteTextView auto : new AutoCompleteTextView[] { m_autoClass, m_autoSection })
		{
			// TYPE_NULL keeps the keyboard away, so values can only come from the dropdown.
			// Returning false from the touch listener lets normal touch handling go on.
			auto.setInputType(InputType.TYPE_NULL);
			auto.setThreshold(1);
			auto.setTypeface(m_TypeFace);
			auto.setOnTouchListener(new OnTouchListener()
			{
				@Override
				public boolean onTouch(View v, MotionEvent event)
				{
					auto.showDropDown();
					return false;
				}
			});
		}
		m_autoClass.setOnItemClickListener(new OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				m_strClassName = (String) parent.getItemAtPosition(position);
				// The section is cleared, so Mark refuses until a section of the newly picked
				// class is chosen.
				m_strSectionName = "";
				m_autoSection.setText("");
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("ClassId", m_hshClassIds.get(m_strClassName));
				params.put("PartnerID", m_appSettings.getAppSetting("PartnerID"));
				// This request uses case 26; its reply refills m_lstSectionItems and the section
				// dropdown.
				setupTask(new String[] { "26", m_appSettings.getAppSetting("SettingURL") + "LoadSections/?", params.toString() });
			}
		});
		m_autoSection.setOnItemClickListener(new OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				m_strSectionName = (String) parent.getItemAtPosition(position);
			}
		});

		// The day sent as d/M/yyyy with no zero padding, the form MarkAttendance reads.
		m_et_date = (EditText) findViewById(R.id.et_date);
		m_et_date.setTypeface(m_TypeFace);
		Calendar cal = Calendar.getInstance();
		// The form starts on today's date.
		setDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
		m_et_date.setOnTouchListener(new OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				// showDialog reuses the dialog built for this id the first time. Its limits and
				// starting day are therefore set only once per activity.
				showDialog(DATE_PICKER_ID);
				return false;
			}
		});

		findViewById(R.id.btn_mark).setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (m_strClassName.equals("") || m_strSectionName.equals(""))
				{
					m_alert.ShowToast(getString(R.string.mark_pick_class));
				}
				else
				{
					// The ids are looked up by the names shown in the two fields.
					String strClassId = m_hshClassIds.get(m_strClassName), strSectionId = m_hshSectionIds.get(m_strSectionName);
					boolean bBookmark = false;
					for (HashMap<String, String> mark : m_lstBookmarks)
					{
						// The pick counts as bookmarked only if one loaded bookmark matches both
						// the class id and the section id. With no bookmarks loaded, it stays
						// false.
						bBookmark |= mark.get("ClassId").equals(strClassId) && mark.get("SectionId").equals(strSectionId);
					}
					OpenMarkAttendance(strClassId, strSectionId, m_strClassName, m_strSectionName, bBookmark);
				}
			}
		});

		m_lvBookmarks = (ListView) findViewById(R.id.lv_bookmarks);
		m_lvBookmarks.setOnItemClickListener(new OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				HashMap<String, String> mark = m_lstBookmarks.get(position);
				// The tapped position indexes m_lstBookmarks directly. This holds because
				// onTaskComplete fills the list and the shown names in the same loop.
				OpenMarkAttendance(mark.get("ClassId"), mark.get("SectionId"), mark.get("ClassName"), mark.get("SectionName"), true);
			}
		});

		// The class list is filled locally without a request. Only the bookmarks go to the service
		// here.
		LoadTeachingClasses();
		GetBookMarks();
	}

	void setDate(int year, int month, int day)
	{
		nYear = year;
		nMonth = month;
		nDay = day;
		// Example: day 5 with month index 2 gives "5/3/" followed by the year.
		m_strDate = nDay + "/" + (nMonth + 1) + "/" + nYear;
		m_et_date.setText(m_strDate);
	}

	/** Teaching classes from the session: ids and names paired by index. */
	public void LoadTeachingClasses()
	{
		String[] Ids = m_appSettings.getAppSetting("TeachingClassIds").split(",");
		String[] Names = m_appSettings.getAppSetting("TeachingClassNames").split(",");
		for (int i = 0; i < Ids.length && i < Names.length; i++)
		{
			// Blank and repeated names are skipped, so a repeated name keeps its first id.
			if (!Names[i].trim().equals("") && !m_lstClassItems.contains(Names[i].trim()))
			{
				m_lstClassItems.add(Names[i].trim());
				m_hshClassIds.put(Names[i].trim(), Ids[i].trim());
			}
		}
		if (m_lstClassItems.size() > 0)
		{
			m_autoClass.setAdapter(new ArrayAdapter<String>(this, R.layout.spinner_row, R.id.textView1, m_lstClassItems));
		}
		else
		{
			m_alert.ShowToast("No Teaching Classes for this Staff");
		}
	}

	public void GetBookMarks()
	{
		HashMap<String, String> params = new HashMap<String, String>();
		// The user id sent is the stored USERNAME setting.
		params.put("UserId", m_appSettings.getAppSetting("USERNAME"));
		params.put("PartnerID", m_appSettings.getAppSetting("PartnerID"));
		params.put("type", "a");
		setupTask(new String[] { "27", m_appSettings.getAppSetting("SettingURL") + "GetBookMarks/?", params.toString() });
	}

	void OpenMarkAttendance(String strClassId, String strSectionId, String strClassName, String strSectionName, boolean bBookmark)
	{
		Intent intent = new Intent(this, MarkAttendance.class);
		intent.putExtra("ClassId", strClassId);
		intent.putExtra("SectionId", strSectionId);
		intent.putExtra("ClassName", strClassName);
		intent.putExtra("SectionName", strSectionName);
		// Sent as the text "true" or "false", not as a boolean extra.
		intent.putExtra("IsBookmark", String.valueOf(bBookmark));
		intent.putExtra("MODULE", m_appSettings.getModule("MODULE"));
		// DATE is the d/M/yyyy text built by setDate, not the picker's raw fields.
		intent.putExtra("DATE", m_strDate);
		intent.putExtra("Action", "Mark");
		// Request code 1 is the one onActivityResult checks for.
		startActivityForResult(intent, 1);
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}

	/** MarkAttendance answers OK when a bookmark changed. */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Any other request code or result does nothing.
		if (requestCode == 1 && resultCode == RESULT_OK)
		{
			GetBookMarks();
		}
	}

	/** Days from the academic year's FromDate up to today (or its ToDate, if earlier). */
	@Override
	protected Dialog onCreateDialog(int id)
	{
		DatePickerDialog dialog = new DatePickerDialog(this, new OnDateSetListener()
		{
			public void onDateSet(DatePicker view, int year, int month, int day)
			{
				// setDate updates the stored fields and the shown text together.
				setDate(year, month, day);
			}
		}, nYear, nMonth, nDay);
		// FromDate and ToDate must follow this pattern with English month abbreviations: two-digit
		// day, three-letter month, four-digit year.
		SimpleDateFormat formatter = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);
		try
		{
			// If FromDate fails to parse, the catch skips both limits. If only ToDate fails, the
			// minimum stays set.
			dialog.getDatePicker().setMinDate(formatter.parse(m_appSettings.getAppSetting("FromDate")).getTime());
			// The upper limit is the earlier of now and ToDate, so a day after today is never
			// offered.
			dialog.getDatePicker().setMaxDate(Math.min(System.currentTimeMillis(),
				formatter.parse(m_appSettings.getAppSetting("ToDate")).getTime()));
		}
		catch (Exception ex)
		{
			System.out.println(ex);
		}
		return dialog;
	}

	public void setupTask(String[] strArr)
	{
		if (!NetWorkStatus.getNetWorkStatus())
		{
			m_alert.ShowToast(getString(R.string.netwrk_alert));
			return;
		}
		// resetTask runs before the new task is set up. m_task keeps the new task because
		// onTaskComplete reads its case.
		mAsyncTaskManager.resetTask();
		m_task = new KYCTask(getResources(), strArr);
		mAsyncTaskManager.setupTask(m_task);
	}

	/** 26: the class's sections (Table1); 27: the bookmarks (Table). */
	@Override
	public void onTaskComplete(TaskBase<?, ?> task)
	{
		if (task.isCancelled())
		{
			m_alert.ShowToast(getString(R.string.task_cancelled));
			return;
		}
		try
		{
			// The case comes from m_task, the task set up last, not from the task argument.
			int nCase = m_task.m_nCase;
			String strResult = m_appSettings.convertStandardJSONString(task.get().toString());
			JSONArray jArr = m_appSettings.isJSONValid(strResult)
				? new JSONObject(strResult).optJSONArray(nCase == 26 ? "Table1" : "Table") : null;
			// Sections reuse m_lstSectionItems, while bookmarks build a fresh name list for the
			// ListView.
			List<String> lstNames = nCase == 26 ? m_lstSectionItems : new ArrayList<String>();
			lstNames.clear();
			if (nCase == 27)
			{
				// The bookmarks are cleared together with their names so both stay index-aligned.
				m_lstBookmarks.clear();
			}
			for (int i = 0; jArr != null && i < jArr.length(); i++)
			{
				JSONObject jj = jArr.getJSONObject(i);
				if (nCase == 26)
				{
					lstNames.add(jj.getString("SectionName"));
					m_hshSectionIds.put(jj.getString("SectionName"), jj.getString("SectionId"));
				}
				else
				{
					HashMap<String, String> mark = new HashMap<String, String>();
					for (String strKey : new String[] { "ClassId", "SectionId", "ClassName", "SectionName" })
					{
						mark.put(strKey, jj.getString(strKey));
					}
					m_lstBookmarks.add(mark);
					// Each bookmark is shown as "ClassName - SectionName".
					lstNames.add(mark.get("ClassName") + " - " + mark.get("SectionName"));
				}
			}
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.spinner_row, R.id.textView1, lstNames);
			if (nCase == 26)
			{
				m_autoSection.setAdapter(adapter);
			}
			else
			{
				m_lvBookmarks.setAdapter(adapter);
			}
			if (jArr == null)
			{
				m_alert.showAlert("Alert", strResult);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
