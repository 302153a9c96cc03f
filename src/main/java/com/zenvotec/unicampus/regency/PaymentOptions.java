/*
 * Shows the fee heads, amount and fine passed in the Intent and posts the payment to the
 * PayFeeOnline endpoint. The amount and the Feeheadidueidpayingamount text are kept from onCreate
 * and sent unchanged, together with the admission number, partner and academic year from
 * AppSettings. The answer arrives in onTaskComplete through AsyncTaskManager.
 * onRetainNonConfigurationInstance and handleRetainedTask let a running task survive a
 * configuration change.
 */
package com.zenvotec.unicampus.regency;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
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
 * Shows what FeeDetails is paying (fee heads, amount, fine) and sends it to the payment gateway
 * (PayFeeOnline). The gateway's answer is shown and the screen returns: RESULT_OK when paid.
 */
public class PaymentOptions extends Activity implements ITaskCompleteListener {
	AlertClass m_alert;
	AppSettings m_appSettings;
	AsyncTaskManager mAsyncTaskManager = null;
	KYCTask m_task;
	Typeface m_TypeFace;
	/**
	 * Read once from the Intent; either field is null when the caller left that extra out.
	 */
	String m_strAmount, m_strFeeheadidueidpayingamount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.payment_options);
		m_TypeFace = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light_1.ttf");
		m_alert = new AlertClass(this);
		m_appSettings = new AppSettings(this);
		mAsyncTaskManager = new AsyncTaskManager(this, this);
		mAsyncTaskManager.handleRetainedTask(getLastNonConfigurationInstance());
		m_strAmount = getIntent().getStringExtra("amount");
		m_strFeeheadidueidpayingamount = getIntent().getStringExtra("Feeheadidueidpayingamount");

		TextView tv_title = (TextView) findViewById(R.id.title);
		tv_title.setText(getString(R.string.payment_options));
		tv_title.setTypeface(m_TypeFace);
		findViewById(R.id.menu).setVisibility(View.GONE);
		findViewById(R.id.options).setVisibility(View.GONE);
		findViewById(R.id.home).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closes without setting a result, which the caller receives as RESULT_CANCELED.
				finish();
			}
		});
		TextView tv_heads = (TextView) findViewById(R.id.tv_feeheads);
		tv_heads.setText(getIntent().getStringExtra("fee_header"));
		tv_heads.setTypeface(m_TypeFace);
		TextView tv_amount = (TextView) findViewById(R.id.tv_amount);
		tv_amount.setText(m_strAmount);
		tv_amount.setTypeface(m_TypeFace);
		TextView tv_fine = (TextView) findViewById(R.id.tv_fine);
		tv_fine.setText(getIntent().getStringExtra("Fine_amount"));
		tv_fine.setTypeface(m_TypeFace);
		findViewById(R.id.btn_pay).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Connectivity is checked when the button is tapped; when offline, only a toast is
				// shown and nothing is sent.
				if (NetWorkStatus.getNetWorkStatus()) {
					PayFeeOnline();
				} else {
					m_alert.ShowToast(getString(R.string.netwrk_alert));
				}
			}
		});
	}

	public void PayFeeOnline() {
		HashMap<String, String> nameValuePairs = new HashMap<String, String>();
		nameValuePairs.put("AdminNo", m_appSettings.getAppSetting("AdmissionNo"));
		nameValuePairs.put("PartnerID", m_appSettings.getAppSetting("PartnerID"));
		nameValuePairs.put("AcademicYearID", m_appSettings.getAppSetting("AcademicYearID"));
		nameValuePairs.put("Amount", m_strAmount);
		nameValuePairs.put("Feeheadidueidpayingamount", m_strFeeheadidueidpayingamount);
		// Same three-element request form as the app's other calls: "1", the endpoint URL ending
		// in "?", and the parameters as HashMap text, whose key order is not fixed.
		String[] strArr = { "1", m_appSettings.getAppSetting("SettingURL") + "PayFeeOnline/?",
				nameValuePairs.toString() };
		mAsyncTaskManager.resetTask();
		m_task = new KYCTask(getResources(), strArr);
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
			String strResult = m_appSettings.convertStandardJSONString(task.get().toString());
			if (!m_appSettings.isJSONValid(strResult)) {
				m_alert.showAlert("Alert", strResult.isEmpty() ? getString(R.string.txt_server_problem) : strResult);
				return;
			}
			// A missing Table, an empty array or an absent Status throws and ends in the
			// server-problem alert, with the screen left open for another try.
			String strStatus = new JSONObject(strResult).getJSONArray("Table").getJSONObject(0).getString("Status");
			// payment_status is a format string that is filled with whatever status text the
			// gateway returned.
			m_alert.ShowToast(getString(R.string.payment_status, strStatus));
			// Only "PAID", in any letter case, counts as paid. Any other status still closes the
			// screen, with RESULT_CANCELED.
			setResult(strStatus.equalsIgnoreCase("PAID") ? RESULT_OK : RESULT_CANCELED);
			finish();
		} catch (Exception e) {
			m_alert.showAlert("Alert", getString(R.string.txt_server_problem));
		}
	}
}
