/*
 * Guides a staff member through a chain of dependent lists for batch or college attendance. Each
 * list is one index into the parallel arrays FIELDS, APIS, NAMES and IDS. Picking from a list
 * clears every later list, stores the picked JSON row in m_picked, and requests the next list
 * chosen by getNext; onTaskComplete fills that list from the reply. Every request carries all ids
 * picked so far plus the date. OpenMarkAttendance checks that the active flow's lists are all
 * picked, then starts MarkAttendanceBatchRegular with their ids.
 */
package com.zenvotec.unicampus.accordattendance;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioGroup;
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
 * Batch and college attendance: the staff member picks the flow, then from the service's lists what it
 * needs (semester, then a batch, or a department, class, year and subject), a period and a date of the
 * academic year, and opens MarkAttendanceBatchRegular for them.
 */
public class AttendanceModulebatchregular extends Activity implements ITaskCompleteListener {

	// The lists in the order they are picked; the request case is the list's index.
	static final int SEMESTER = 0, BATCH = 1, DEPT = 2, CLASS = 3, YEAR = 4, SUBJECT = 5, PERIOD = 6;
	/**
	 * All four arrays share one order: index i is one list's view, service, name key and id key.
	 * Adding a list means adding to all four at the same position.
	 */
	static final int[] FIELDS = { R.id.auto_semister, R.id.auto_batch, R.id.auto_dept, R.id.auto_class,
			R.id.auto_year, R.id.auto_subject, R.id.auto_period };
	static final String[] APIS = { "GetSemesters", "GetBatches", "GetDepartments", "GetCollegeClasses",
			"GetCollegeYears", "GetCollegeSubjects", "GetPeriods" };
	/**
	 * Key of the text shown in each list. The same text is used to find the picked row again.
	 */
	static final String[] NAMES = { "SemisterName", "BatchName", "DeptName", "ClassName", "SectionName",
			"SubjectName", "periodName" };
	/**
	 * Key that getPicked reads from the picked row.
	 */
	static final String[] IDS = { "SemisterId", "BatchID", "DeptID", "ClassID", "SectionID", "SubjectId", "PeriodId" };

	private AppSettings m_appSettings;
	private AlertClass m_alert;
	private AsyncTaskManager mAsyncTaskManager;
	private Typeface m_TypeFace;
	AutoCompleteTextView[] m_autoFields = new AutoCompleteTextView[FIELDS.length];
	// Each list's rows by name, and the row picked from it.
	List<HashMap<String, JSONObject>> m_lstRows = new ArrayList<HashMap<String, JSONObject>>();
	/**
	 * Null means nothing has been picked from that list.
	 */
	JSONObject[] m_picked = new JSONObject[FIELDS.length];
	/**
	 * Set by the radio group; false means the batch flow.
	 */
	boolean bCollege = false;
	EditText m_et_date;
	/**
	 * Holds the chosen day. It is shown as dd MMM yyyy and sent as M/d/yyyy.
	 */
	Calendar m_calDate = Calendar.getInstance();
	/**
	 * This formatter also parses the FromDate and ToDate settings, so those must follow the same
	 * pattern.
	 */
	SimpleDateFormat formatter = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.attendance_module_batch);
		m_TypeFace = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light_1.ttf");
		m_appSettings = new AppSettings(this);
		m_alert = new AlertClass(this);
		mAsyncTaskManager = new AsyncTaskManager(this, this);

		TextView tv_title = (TextView) findViewById(R.id.title);
		tv_title.setText(getString(R.string.txt_dash_bat));
		tv_title.setTypeface(m_TypeFace);
		OnClickListener back = new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		};
		findViewById(R.id.menu).setOnClickListener(back);
		findViewById(R.id.home).setOnClickListener(back);

		for (int i = 0; i < FIELDS.length; i++) {
			final int nField = i;
			// One row map is added per list in FIELDS order, so list i's map sits at index i.
			m_lstRows.add(new HashMap<String, JSONObject>());
			final AutoCompleteTextView auto = (AutoCompleteTextView) findViewById(FIELDS[i]);
			auto.setInputType(InputType.TYPE_NULL);
			auto.setTypeface(m_TypeFace);
			auto.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					auto.showDropDown();
					return false;
				}
			});
			auto.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Later lists are cleared before the new pick is stored, so m_picked never
					// keeps choices that depended on an older pick.
					clearAfter(nField);
					// The row is found by its shown name. Rows sharing a name resolve to the one
					// stored last.
					m_picked[nField] = m_lstRows.get(nField).get((String) parent.getItemAtPosition(position));
					// The period is the last list, so picking it requests nothing further.
					if (nField != PERIOD)
						LoadList(getNext(nField));
				}
			});
			m_autoFields[i] = auto;
		}

		((RadioGroup) findViewById(R.id.rg_flow)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				bCollege = checkedId == R.id.rb_college;
				findViewById(R.id.ll_batch).setVisibility(bCollege ? View.GONE : View.VISIBLE);
				findViewById(R.id.ll_college).setVisibility(bCollege ? View.VISIBLE : View.GONE);
				// Switching flow clears everything after the semester. If a semester is already
				// picked, it loads the new flow's first list: batches or departments.
				clearAfter(SEMESTER);
				if (m_picked[SEMESTER] != null)
					LoadList(getNext(SEMESTER));
			}
		});

		m_et_date = (EditText) findViewById(R.id.et_date);
		m_et_date.setTypeface(m_TypeFace);
		m_et_date.setText(formatter.format(m_calDate.getTime()));
		m_et_date.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				DatePickerDialog dialog = new DatePickerDialog(AttendanceModulebatchregular.this, new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int nYear, int nMonth, int nDay) {
						// The new day goes into every later request and into the opened screen.
						m_calDate.set(nYear, nMonth, nDay);
						m_et_date.setText(formatter.format(m_calDate.getTime()));
					}
				}, m_calDate.get(Calendar.YEAR), m_calDate.get(Calendar.MONTH), m_calDate.get(Calendar.DAY_OF_MONTH));
				try {
					// A parse failure is printed. The picker then lacks the failed limit and any
					// limit that would have been set after it.
					dialog.getDatePicker().setMinDate(formatter.parse(m_appSettings.getAppSetting("FromDate")).getTime());
					dialog.getDatePicker().setMaxDate(formatter.parse(m_appSettings.getAppSetting("ToDate")).getTime());
				} catch (Exception e) {
					e.printStackTrace();
				}
				dialog.show();
			}
		});

		findViewById(R.id.btn_mark).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				OpenMarkAttendance();
			}
		});

		// Only the semester list is requested at start; the flow's other lists wait for a semester
		// pick.
		LoadList(SEMESTER);
	}

	// Asks the service for a list, sending what has been picked so far.
	void LoadList(int nField) {
		if (!NetWorkStatus.getNetWorkStatus()) {
			m_alert.ShowToast(getString(R.string.netwrk_alert));
			return;
		}
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("PartnerID", m_appSettings.getAppSetting("PartnerID"));
		params.put("AcademicYearId", m_appSettings.getAppSetting("AcademicYearID"));
		// Lists not yet picked are sent as empty strings. Batch, subject and period picks are
		// never sent here.
		params.put("SemesterID", getPicked(SEMESTER));
		params.put("DepartmentID", getPicked(DEPT));
		params.put("ClassID", getPicked(CLASS));
		params.put("YearID", getPicked(YEAR));
		params.put("AttDate", getAttDate());

		// Example: nField 3 calls GetCollegeClasses, sending the semester and department ids
		// picked so far.
		String strUrl = m_appSettings.getAppSetting("SettingURL") + APIS[nField] + "/?";
		// The first element is the list index as text. onTaskComplete uses that same number to
		// choose the NAMES key and the field to fill.
		String[] strArr = new String[] { "" + nField, strUrl, params.toString() };
		mAsyncTaskManager.resetTask();
		mAsyncTaskManager.setupTask(new KYCTask(getResources(), strArr));
	}

	@Override
	public void onTaskComplete(TaskBase<?, ?> task) {
		if (task.isCancelled()) {
			m_alert.ShowToast(getString(R.string.task_cancelled));
			return;
		}
		try {
			// The index comes from the finished task itself, so each reply fills the list it was
			// requested for.
			int nField = ((KYCTask) task).m_nCase;
			String strResult = m_appSettings.convertStandardJSONString(task.get().toString());
			if (!m_appSettings.isJSONValid(strResult)) {
				// An empty reply shows the generic server-problem text instead of an empty alert.
				m_alert.showAlert("Alert", strResult.length() == 0 ? getString(R.string.txt_server_problem) : strResult);
				return;
			}
			// A missing Table throws and is only printed, so the field keeps its cleared state.
			JSONArray jArr = new JSONObject(strResult).getJSONArray("Table");
			List<String> lstNames = new ArrayList<String>();
			for (int i = 0; i < jArr.length(); i++) {
				JSONObject jj = jArr.getJSONObject(i);
				lstNames.add(jj.getString(NAMES[nField]));
				m_lstRows.get(nField).put(jj.getString(NAMES[nField]), jj);
			}
			// The adapter is replaced even when the reply has no rows, and a toast then says no
			// records came.
			m_autoFields[nField].setAdapter(new ArrayAdapter<String>(this, R.layout.spinner_row, R.id.textView1, lstNames));
			if (lstNames.isEmpty())
				m_alert.ShowToast(getString(R.string.batch_no_records));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// The list a pick leads to: the semester to the flow's own lists, a batch or a subject to the periods.
	int getNext(int nField) {
		// Example, batch flow: SEMESTER 0 leads to BATCH 1, then to PERIOD 6. College flow: 0
		// leads to DEPT 2, then 3, 4, SUBJECT 5, then PERIOD 6.
		if (nField == SEMESTER)
			return bCollege ? DEPT : BATCH;
		return nField == BATCH || nField == SUBJECT ? PERIOD : nField + 1;
	}

	// Empties every list after the one picked, with what was picked from it.
	void clearAfter(int nField) {
		// Example: clearAfter(DEPT) resets CLASS, YEAR, SUBJECT and PERIOD. clearAfter(PERIOD)
		// changes nothing.
		for (int i = nField + 1; i < FIELDS.length; i++) {
			m_picked[i] = null;
			m_lstRows.get(i).clear();
			m_autoFields[i].setText("");
			m_autoFields[i].setAdapter(null);
		}
	}

	String getPicked(int nField) {
		// optString gives an empty string when the row lacks the id key.
		return m_picked[nField] == null ? "" : m_picked[nField].optString(IDS[nField]);
	}

	// The day as the attendance screens send it: month/day/year.
	String getAttDate() {
		// No zero padding: the fifth day of the third month gives "3/5/" followed by the year.
		return new SimpleDateFormat("M/d/yyyy").format(m_calDate.getTime());
	}

	void OpenMarkAttendance() {
		// The batch flow needs only semester, batch and period. Department through subject are
		// checked only for college.
		int[] needed = bCollege ? new int[] { SEMESTER, DEPT, CLASS, YEAR, SUBJECT, PERIOD } : new int[] { SEMESTER, BATCH, PERIOD };
		for (int nField : needed) {
			// The first missing pick stops the launch with a toast.
			if (m_picked[nField] == null) {
				m_alert.ShowToast(getString(R.string.batch_select_all));
				return;
			}
		}
		Intent intent = new Intent(this, MarkAttendanceBatchRegular.class);
		intent.putExtra("LoginUserId", m_appSettings.getAppSetting("USERNAME"));
		intent.putExtra("PeriodsID", getPicked(PERIOD));
		intent.putExtra("AttDate", getAttDate());
		intent.putExtra("PartnerID", m_appSettings.getAppSetting("PartnerID"));
		intent.putExtra("AcademicYearId", m_appSettings.getAppSetting("AcademicYearID"));
		intent.putExtra("SemesterID", getPicked(SEMESTER));
		if (bCollege) {
			// Department marks the college flow for the opened screen.
			intent.putExtra("Department", true);
			intent.putExtra("PatnerUserId", m_appSettings.getAppSetting("PartnerUserId"));
			intent.putExtra("ClassID", getPicked(CLASS));
			intent.putExtra("YearID", getPicked(YEAR));
			intent.putExtra("SubjectID", getPicked(SUBJECT));
			intent.putExtra("DepartmentID", getPicked(DEPT));
		} else {
			intent.putExtra("PartnerUserID", m_appSettings.getAppSetting("PartnerUserId"));
			intent.putExtra("BatchID", getPicked(BATCH));
			// In the batch flow the subject id is read from the picked batch row's own SubjectID
			// field, not from the subject list.
			intent.putExtra("SubjectID", m_picked[BATCH].optString("SubjectID"));
		}
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}
}
