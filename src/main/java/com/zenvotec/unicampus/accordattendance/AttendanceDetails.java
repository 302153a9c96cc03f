/*
 * Shows which students of a class-section were absent. onCreate builds one request from the extras
 * it was started with and hands it to the task manager. onTaskComplete turns the returned rows
 * into one line per student and writes a count line above the list. The two modes differ in
 * service name, parameters and date label; the StartDt extra alone decides which mode runs. Both
 * exits finish with the same slide animation, and only the home button sets RESULT_OK.
 */
package com.zenvotec.unicampus.accordattendance;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ArrayAdapter;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Absentees of a class and section: for one day (DATE, from MarkAttendance), or for one subject
 * between StartDt and EndDt (from MarkAttendanceBatchRegular). Back returns; home returns OK,
 * which MarkAttendance passes up to AttendanceModule.
 */
public class AttendanceDetails extends Activity implements ITaskCompleteListener
{
	/**
	 * These extras are copied under the same keys into the subject request. An extra that is
	 * missing is sent as null.
	 */
	static final String[] SUBJECT_EXTRAS = { "PartnerID", "StartDt", "EndDt", "AcademicYearId", "SemesterID",
		"facultyUserid", "ClassName", "SectionName", "SectionId", "ClassID", "SubjectsId" };

	private AppSettings m_appSettings;
	private AlertClass m_alert;
	private AsyncTaskManager mAsyncTaskManager;
	private KYCTask m_task;
	private Typeface m_TypeFace;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.attendance_details);

		m_TypeFace = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light_1.ttf");
		m_appSettings = new AppSettings(this);
		m_alert = new AlertClass(this);
		mAsyncTaskManager = new AsyncTaskManager(this, this);
		// Gives the task manager whatever the previous instance kept across a configuration change
		// (null on a first start), before any new task is set up.
		mAsyncTaskManager.handleRetainedTask(getLastNonConfigurationInstance());

		TextView tv_title = (TextView) findViewById(R.id.title);
		tv_title.setText(getString(R.string.attendance));
		tv_title.setTypeface(m_TypeFace);
		findViewById(R.id.options).setVisibility(View.GONE);
		findViewById(R.id.menu).setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				GoBack(RESULT_CANCELED);
			}
		});
		findViewById(R.id.home).setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				GoBack(RESULT_OK);
			}
		});

		Bundle extras = getIntent().getExtras();
		TextView tv_ClassName = (TextView) findViewById(R.id.tv_ClassName);
		tv_ClassName.setText(extras.getString("ClassName") + " - " + extras.getString("SectionName"));
		tv_ClassName.setTypeface(m_TypeFace);
		TextView tv_date = (TextView) findViewById(R.id.text_date);
		tv_date.setTypeface(m_TypeFace);

		HashMap<String, String> params = new HashMap<String, String>();
		String strService;
		// If StartDt is present, subject mode runs even when DATE is also set.
		if (extras.containsKey("StartDt"))
		{
			for (String strKey : SUBJECT_EXTRAS)
			{
				params.put(strKey, extras.getString(strKey));
			}
			tv_date.setText("Date : " + extras.getString("StartDt") + " - " + extras.getString("EndDt"));
			strService = "GetSubjectAbsentees";
		}
		else
		{
			// Day mode takes the partner and academic year from the stored settings, not from the
			// extras.
			params.put("Date", extras.getString("DATE"));
			params.put("ClassId", extras.getString("ClassId"));
			params.put("SectionId", extras.getString("SectionId"));
			params.put("PartnerID", m_appSettings.getAppSetting("PartnerID"));
			params.put("AcademicYearID", m_appSettings.getAppSetting("AcademicYearID"));
			tv_date.setText("Date : " + extras.getString("DATE"));
			strService = "GetMarkAbsentStudents";
		}

		// Without a network nothing is requested, so the list and the count line stay empty.
		if (NetWorkStatus.getNetWorkStatus())
		{
			// The parameters travel as the map's toString text, so their order is HashMap
			// iteration order. "31" is the case value the task is created with.
			m_task = new KYCTask(getResources(), new String[] { "31",
				m_appSettings.getAppSetting("SettingURL") + strService + "/?", params.toString() });
			mAsyncTaskManager.setupTask(m_task);
		}
		else
		{
			m_alert.ShowToast(getString(R.string.netwrk_alert));
		}
	}

	/**
	 * setResult must run before finish for the caller to receive the code. The transition call
	 * after finish sets the exit animation.
	 */
	void GoBack(int nResult)
	{
		setResult(nResult);
		finish();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	/** Table: the absentees (AttDate per absence for a subject); Table1, for a day: Total, Present, Absent. */
	@Override
	public void onTaskComplete(TaskBase<?, ?> task)
	{
		// A cancelled task only shows a toast and leaves the screen as it was.
		if (task.isCancelled())
		{
			m_alert.ShowToast(getString(R.string.task_cancelled));
			return;
		}
		try
		{
			String strResult = m_appSettings.convertStandardJSONString(task.get().toString());
			// A reply that fails the JSON check is shown unchanged in an alert.
			if (!m_appSettings.isJSONValid(strResult))
			{
				m_alert.showAlert("Alert", strResult);
				return;
			}
			JSONObject jObj = new JSONObject(strResult);
			// A missing Table throws. The catch only prints it, so no adapter is set and the list
			// stays empty.
			JSONArray jArr = jObj.getJSONArray("Table");
			List<String> lstRows = new ArrayList<String>();
			for (int i = 0; i < jArr.length(); i++)
			{
				JSONObject jj = jArr.getJSONObject(i);
				// Example line: "12   A. Student (A101)". Three spaces and the date are appended
				// only when the row has AttDate.
				lstRows.add(jj.getString("RollNo") + "   " + jj.getString("StudentName") + " ("
					+ jj.getString("AdmissionNo") + ")" + (jj.has("AttDate") ? "   " + jj.getString("AttDate") : ""));
			}
			TextView tv_total = (TextView) findViewById(R.id.tv_getTotal);
			tv_total.setTypeface(m_TypeFace);
			// Only the first Table1 row is read. Without Table1 the total and present parts are
			// left out of the text.
			JSONObject totals = jObj.has("Table1") ? jObj.getJSONArray("Table1").getJSONObject(0) : null;
			// The absent figure is always the number of Table rows, never a Table1 field. With
			// Total 40 and Present 37, the text reads "Absent : 3" only if Table holds three rows.
			tv_total.setText((totals == null ? "" : getString(R.string.mark_total) + " : " + totals.getString("Total")
				+ "   " + getString(R.string.mark_present) + " : " + totals.getString("Present") + "   ")
				+ getString(R.string.mark_absent) + " : " + jArr.length());
			((ListView) findViewById(R.id.lv_abscentlist)).setAdapter(
				new ArrayAdapter<String>(this, R.layout.spinner_row, R.id.textView1, lstRows));
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
