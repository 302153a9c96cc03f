/*
 * Lets the signed-in user type feedback text and post it to the server's SaveFeedBack endpoint.
 * The submit button rejects empty text and checks connectivity first. SaveFeedBack then builds the
 * request from values stored in AppSettings and hands a KYCTask to AsyncTaskManager. The manager
 * reports back through onTaskComplete, which reads the first row of the answer's Table array and
 * closes the screen when the status is Success. onRetainNonConfigurationInstance and
 * handleRetainedTask carry a running task across a configuration change, so its result still
 * reaches this activity.
 */
package com.zenvotec.unicampus.regency;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.zenvotec.unicampus.shared.AlertClass;
import com.zenvotec.unicampus.shared.AppSettings;
import com.zenvotec.unicampus.shared.AsyncTaskManager;
import com.zenvotec.unicampus.shared.ITaskCompleteListener;
import com.zenvotec.unicampus.shared.KYCTask;
import com.zenvotec.unicampus.shared.NetWorkStatus;
import com.zenvotec.unicampus.shared.TaskBase;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Sends a new feedback (SaveFeedBack). Result 1 when saved (Feedback reloads its list), 2 from the
 * home button (Feedback closes too); Back returns without a result.
 */
public class AddFeedback extends Activity implements ITaskCompleteListener {
	AlertClass m_alert;
	AppSettings m_appSettings;
	AsyncTaskManager mAsyncTaskManager = null;
	KYCTask m_task;
	Typeface m_TypeFace;
	EditText m_etDescription;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.add_feedback);
		m_TypeFace = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light_1.ttf");
		m_alert = new AlertClass(this);
		m_appSettings = new AppSettings(this);
		mAsyncTaskManager = new AsyncTaskManager(this, this);
		// Must run after mAsyncTaskManager is built, because it takes over whatever
		// onRetainNonConfigurationInstance returned before a configuration change; a request
		// started before a rotation still ends in onTaskComplete.
		mAsyncTaskManager.handleRetainedTask(getLastNonConfigurationInstance());

		TextView tv_title = (TextView) findViewById(R.id.title);
		tv_title.setText(getString(R.string.add_feedback));
		tv_title.setTypeface(m_TypeFace);
		findViewById(R.id.menu).setVisibility(View.GONE);
		findViewById(R.id.options).setVisibility(View.GONE);
		findViewById(R.id.home).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(2);
				finish();
				overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
			}
		});
		m_etDescription = (EditText) findViewById(R.id.et_description);
		m_etDescription.setTypeface(m_TypeFace);
		findViewById(R.id.btn_submit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The text is trimmed, so input made only of spaces counts as empty and shows the
				// feedback_empty alert instead of being sent.
				String strDescription = m_etDescription.getText().toString().trim();
				if (strDescription.isEmpty()) {
					m_alert.showAlert("Alert", getString(R.string.feedback_empty));
				} else if (NetWorkStatus.getNetWorkStatus()) {
					SaveFeedBack(strDescription);
				} else {
					m_alert.ShowToast(getString(R.string.netwrk_alert));
				}
			}
		});
	}

	public void SaveFeedBack(String strDescription) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("userid", m_appSettings.getAppSetting("USERNAME"));
		params.put("partnerid", m_appSettings.getAppSetting("PartnerID"));
		params.put("acyrid", m_appSettings.getAppSetting("AcademicYearID"));
		params.put("description", strDescription);
		// The request is a three-element array: "1", the endpoint URL, and the parameters as
		// HashMap text. Login stores SettingURL with a trailing slash, so the URL becomes
		// <SettingURL>SaveFeedBack/?.
		String request[] = { "1", m_appSettings.getAppSetting("SettingURL") + "SaveFeedBack/?", params.toString() };
		mAsyncTaskManager.resetTask();
		m_task = new KYCTask(getResources(), request);
		mAsyncTaskManager.setupTask(m_task);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		return mAsyncTaskManager.retainTask();
	}

	@Override
	public void onTaskComplete(TaskBase<?, ?> task) {
		if (task.isCancelled()) {
			m_alert.ShowToast(getString(R.string.task_cancelled));
			return;
		}
		try {
			// convertStandardJSONString unwraps the string-literal form the service answers in.
			// Text that is still not a JSON object or array is a plain server message and is shown
			// as it came, or as txt_server_problem when it is empty.
			String strResult = m_appSettings.convertStandardJSONString(task.get().toString());
			if (!m_appSettings.isJSONValid(strResult)) {
				m_alert.showAlert("Alert", strResult.isEmpty() ? getString(R.string.txt_server_problem) : strResult);
			} else if (new JSONObject(strResult).getJSONArray("Table").getJSONObject(0).getString("Status")
					.equalsIgnoreCase("Success")) {
				m_alert.ShowToast(getString(R.string.feedback_saved));
				setResult(1);
				finish();
				overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
			} else {
				m_alert.showAlert("Alert", getString(R.string.txt_server_problem));
			}
		} catch (Exception e) {
			m_alert.showAlert("Alert", getString(R.string.txt_server_problem));
		}
	}
}
