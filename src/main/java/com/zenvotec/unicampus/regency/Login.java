/*
 * Signs the user in and keeps the session the server returns. onCreate first looks in AppSettings
 * for a stored USERNAME and skips the form when one exists. Otherwise the login button checks the
 * fields and sends a KYCTask to the Login endpoint at the URL typed in. onTaskComplete copies
 * every field of the answer's first Table row into AppSettings and saves the URL. showHome then
 * starts MessengerService, opens Home and finishes this activity, so Back from Home does not come
 * back here.
 */
package com.zenvotec.unicampus.regency;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import com.zenvotec.unicampus.shared.AlertClass;
import com.zenvotec.unicampus.shared.AppSettings;
import com.zenvotec.unicampus.shared.AsyncTaskManager;
import com.zenvotec.unicampus.shared.ITaskCompleteListener;
import com.zenvotec.unicampus.shared.KYCTask;
import com.zenvotec.unicampus.shared.NetWorkStatus;
import com.zenvotec.unicampus.shared.TaskBase;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * The app's start: signs in against the school server, stores the session the server returns in
 * AppSettings, starts MessengerService and shows the home. Signed in already, it goes straight on.
 */
public class Login extends Activity implements ITaskCompleteListener {

	AppSettings m_appSettings;
	AlertClass m_alert;
	AsyncTaskManager mAsyncTaskManager;
	KYCTask m_task;
	EditText m_etUrl, m_etUserName, m_etPassword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		m_appSettings = new AppSettings(this);
		// Returns before setContentView, so when the user is already signed in no form, alert or
		// task manager is created and only showHome runs.
		if (!m_appSettings.getAppSetting("USERNAME").isEmpty()) {
			showHome();
			return;
		}
		setContentView(R.layout.login);
		m_alert = new AlertClass(this);
		mAsyncTaskManager = new AsyncTaskManager(this, this);

		m_etUrl = (EditText) findViewById(R.id.et_url);
		m_etUserName = (EditText) findViewById(R.id.et_username);
		m_etPassword = (EditText) findViewById(R.id.et_password);
		String strUrl = m_appSettings.getAppSetting("SettingURL");
		// A URL stored by an earlier sign-in wins over the built-in default.
		m_etUrl.setText(strUrl.isEmpty() ? getString(R.string.default_server_url) : strUrl);

		findViewById(R.id.btn_login).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String strUserName = m_etUserName.getText().toString().trim();
				// The user name is trimmed but the password is not, so any spaces in the password
				// are sent as typed.
				String strPassword = m_etPassword.getText().toString();
				if (strUserName.isEmpty() || strPassword.isEmpty()) {
					m_alert.showAlert("Alert", getString(R.string.login_empty));
				} else if (!NetWorkStatus.getNetWorkStatus()) {
					m_alert.ShowToast(getString(R.string.netwrk_alert));
				} else {
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("UserName", strUserName);
					params.put("Password", strPassword);
					String request[] = { "1", getServerUrl() + "Login/?", params.toString() };
					mAsyncTaskManager.resetTask();
					m_task = new KYCTask(getResources(), request);
					mAsyncTaskManager.setupTask(m_task);
				}
			}
		});
	}

	String getServerUrl() {
		String strUrl = m_etUrl.getText().toString().trim();
		// Makes sure there is exactly one trailing slash before an endpoint name is appended:
		// "host/api" and "host/api/" both give "host/api/".
		return strUrl.endsWith("/") ? strUrl : strUrl + "/";
	}

	@Override
	public void onTaskComplete(TaskBase<?, ?> task) {
		if (task.isCancelled()) {
			m_alert.ShowToast(getString(R.string.task_cancelled));
			return;
		}
		try {
			String strResult = m_appSettings.convertStandardJSONString(task.get().toString());
			if (!m_appSettings.isJSONValid(strResult)) {
				m_alert.showAlert("Alert", strResult.isEmpty() ? getString(R.string.txt_server_problem) : strResult);
				return;
			}
			JSONObject session = new JSONObject(strResult).getJSONArray("Table").getJSONObject(0);
			String strUserName = session.getString("USERNAME");
			// Each key of the row is stored under its own name, so the server's keys decide which
			// settings exist. MODULES alone is stored per user, as <USERNAME>_MODULES. USERNAME is
			// read first, so a row without it throws before anything is stored.
			for (Iterator<String> it = session.keys(); it.hasNext();) {
				String strKey = it.next();
				m_appSettings.setAppSetting(strKey.equals("MODULES") ? strUserName + "_MODULES" : strKey,
						session.getString(strKey));
			}
			// Saved only after a valid answer, so a URL that failed never replaces the stored one.
			m_appSettings.setAppSetting("SettingURL", getServerUrl());
			showHome();
		} catch (Exception e) {
			m_alert.showAlert("Alert", getString(R.string.txt_server_problem));
		}
	}

	void showHome() {
		// Starting MessengerService, or reaching onStartCommand when it already runs, makes it
		// reread USERNAME through updateState.
		startService(new Intent(this, MessengerService.class));
		startActivity(new Intent(this, Home.class));
		finish();
	}
}
