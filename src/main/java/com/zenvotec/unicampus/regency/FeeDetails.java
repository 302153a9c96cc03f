/*
 * Shows a student's fee dues and payment history fetched from the server, and lets the user tick
 * due rows to build an online payment. Requests go through setupTask, which hands a case number,
 * URL and parameter text to a KYCTask. onTaskComplete reads the case back from m_task and fills
 * either the dues list or the payments list. For dues, LoadData builds one row per entry with a
 * checkbox. Its listener works out the owed amount and any late fine, keeps ticks in due-date
 * order through checkboxHandling, and rebuilds the totals with GetTotalAmount. The Pay online
 * button sends those totals, held in fields, to PaymentOptions, and returning from it reloads the
 * dues.
 */
package com.zenvotec.unicampus.regency;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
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
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own ITaskCompleteListener, so each server response for this screen arrives in
 * onTaskComplete.
 */
public class FeeDetails extends Activity implements ITaskCompleteListener {
	DrawerGarment mDrawerGarment;
	AlertClass m_alert;
	String m_strURL, m_strAcademicYearID, m_strPartnerID, m_strUserName;
	TextView m_tvDueTotal, m_tvPayTotal;
	AsyncTaskManager mAsyncTaskManager = null;
	KYCTask m_task;
	AppSettings m_appSettings;
	LinearLayout m_lvDues, m_lvPayments;
	LinearLayout ll_Dues, ll_Payments;
	RelativeLayout ll_SubHeader;
	List<String> m_LstUserModules;
	LinearLayout ll_total1, ll_total2;
	Typeface m_TypeFace;
	LinearLayout ll_due, ll_payment;
	Button payonline;
	/**
	 * Set when a payments response is handled. While it is true, the payments tab only switches
	 * views and does not request again.
	 */
	boolean m_bPayment;
	boolean m_bpayment = false;
	/**
	 * Running sum of PaidAmount over the payments response. It is only added to, and m_bPayment
	 * stops later payment loads, so it is summed once.
	 */
	double m_nTotalPaidAmt = 0;
	/**
	 * Sum of HeadAmount minus AmountPaid over the dues response. It is reset to 0 before each dues
	 * response is summed.
	 */
	double m_nTotalDueAmount = 0;
	/**
	 * Sum of the ticked rows' amount fields, rebuilt by GetTotalAmount. The Pay online button only
	 * proceeds when it is above 0.
	 */
	double nTotalAmount = 0;
	double dEnteredAmount = 0;
	/**
	 * Row indexes of the current dues list, each followed by '~', e.g. "0~1~2~" for three rows.
	 */
	String all_chk_tags = "";
	/**
	 * Set by checkboxHandling when it rebuilds the dues list after an out-of-order tick. Checkbox
	 * listeners test it before further handling.
	 */
	boolean is_cleared = false;
	/**
	 * Sum of the ticked rows' fines as text, sent to PaymentOptions as Fine_amount.
	 */
	String m_total_fineamount = "0.0";
	String amount = "";
	/**
	 * Payment records for the ticked rows joined with '#', built by GetTotalAmount.
	 */
	String Feeheadidueidpayingamount = "";
	/**
	 * The ticked rows' HeadName values joined with '-', sent to PaymentOptions as fee_header.
	 */
	String feeheadernames="";
		
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.fees);
		m_TypeFace = Typeface.createFromAsset(getAssets(),
				"fonts/Roboto-Light_1.ttf");
		m_bPayment = false;
		mAsyncTaskManager = new AsyncTaskManager(this, this);
		// Passes whatever onRetainNonConfigurationInstance kept from the previous instance back to
		// the task manager.
		mAsyncTaskManager.handleRetainedTask(getLastNonConfigurationInstance());
		m_alert = new AlertClass(this);
		m_appSettings = new AppSettings(this);
		// Connection and identity settings are read once here and used by every later request.
		m_strURL = m_appSettings.getAppSetting("SettingURL");
		m_strAcademicYearID = m_appSettings
				.getAppSetting("AcademicYearID");
		m_strPartnerID = m_appSettings.getAppSetting("PartnerID");
		m_strUserName = m_appSettings.getAppSetting("USERNAME");
		TextView tv_title = (TextView) findViewById(R.id.title);
		tv_title.setText(getString(R.string.fee_details));

		ll_Dues = (LinearLayout) findViewById(R.id.ll_Duemain);
		ll_Payments = (LinearLayout) findViewById(R.id.ll_Paymain);
		// The screen opens on the dues tab. The payments list and both total bars stay hidden
		// until their data arrives.
		ll_Payments.setVisibility(View.GONE);

		ll_total1 = (LinearLayout) findViewById(R.id.ll_total1);
		ll_total1.setVisibility(View.GONE);
		ll_total2 = (LinearLayout) findViewById(R.id.ll_total2);
		ll_total2.setVisibility(View.GONE);

		m_lvDues = (LinearLayout) findViewById(R.id.due_listView);
		m_lvPayments = (LinearLayout) findViewById(R.id.pay_listView);

		ll_due = (LinearLayout) findViewById(R.id.ll_due);
		ll_payment = (LinearLayout) findViewById(R.id.ll_payment);
		ll_due.setBackgroundResource(R.color.header_bg);
		ll_payment.setBackgroundResource(R.color.gray);
		// The dues tab requests the dues on every click, with no network check here. The rebuilt
		// rows start with nothing ticked.
		ll_due.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ll_due.setBackgroundResource(R.color.header_bg);
				ll_payment.setBackgroundResource(R.color.gray);
				ll_Payments.setVisibility(View.GONE);
				ll_Dues.setVisibility(View.VISIBLE);
				LoadFeeDueDetailsByAdmNo();
			}
		});
		// The payments tab hides Pay online and requests payments only until one payments response
		// has been handled.
		ll_payment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ll_due.setBackgroundResource(R.color.gray);
				ll_payment.setBackgroundResource(R.color.header_bg);
				ll_Dues.setVisibility(View.GONE);
				ll_Payments.setVisibility(View.VISIBLE);
				payonline.setVisibility(View.GONE);
				if (!m_bPayment) {
					if(NetWorkStatus.getNetWorkStatus()){
						PaymentDetails();
					}else{
						m_alert.ShowToast(getString(R.string.netwrk_alert));
					}
					
				}
			}
		});
		// The first dues load happens only when the network check passes; otherwise only a toast
		// is shown.
		if (NetWorkStatus.getNetWorkStatus()) {
			LoadFeeDueDetailsByAdmNo();
		}else{
			m_alert.ShowToast(getString(R.string.netwrk_alert));
		}
		
		mDrawerGarment = new DrawerGarment(this, R.layout.menuslide);

		ListView listView_slider = (ListView) findViewById(R.id.list1);
		int nModule = m_appSettings.getModule("MODULE");
		List<String> strMenuItems = new ArrayList<String>();
		List<Integer> menuIcons = new ArrayList<Integer>();
		m_LstUserModules = new ArrayList<String>();
		// getUserModules refills m_LstUserModules from settings. The null check that follows
		// passes, since the list was created just above.
		getUserModules();
		if (m_LstUserModules != null) {
			// MODULE picks the menu set: 0 and 6 have their own lists and any other value gets the
			// third. Module entries appear only when the user's module list names them, while the
			// entries at the end of each branch are added regardless.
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
			} else if (nModule == 6) {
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
			} else {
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
		// Items and icons are parallel lists. They stay aligned because every branch adds to both
		// together.
		listView_slider.setAdapter(new ImageAndTextAdapter(this,
				R.layout.custom_listview, strMenuItems, menuIcons));
		listView_slider.setOnItemClickListener(new ClickItemListener(this,
				false, mDrawerGarment, 5, getString(R.string.txt_dash_fd)));
		View tabBar = findViewById(R.id.tabBar);
		ViewGroup headerLayout = (ViewGroup) tabBar
				.findViewById(R.id.header);
		ImageView btnSlide = (ImageView) headerLayout.findViewById(R.id.menu);
		TextView tv_menu = (TextView) findViewById(R.id.options);
		tv_menu.setTypeface(m_TypeFace);
		tv_title.setTypeface(m_TypeFace);

		TextView tv_Msg = (TextView) findViewById(R.id.tv_image);
		tv_Msg.setTypeface(m_TypeFace);
		TextView tv_Notf = (TextView) findViewById(R.id.tv_payment);
		tv_Notf.setTypeface(m_TypeFace);

		ImageView iv_home = (ImageView) findViewById(R.id.home);
		iv_home.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The home icon closes this screen with the same slide-back animation as the back
				// key.
				finish();
				overridePendingTransition(R.anim.slide_in_left,
						R.anim.slide_out_right);

			}
		});
		btnSlide.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDrawerGarment.openDrawer();

			}
		});

		TextView tv1 = (TextView) findViewById(R.id.text_feehead1);
		tv1.setTypeface(m_TypeFace);
		TextView tv2 = (TextView) findViewById(R.id.text_amount1);
		tv2.setTypeface(m_TypeFace);
		TextView tv3 = (TextView) findViewById(R.id.text_duedate);
		tv3.setTypeface(m_TypeFace);
		TextView tv4 = (TextView) findViewById(R.id.text_total);
		tv4.setTypeface(m_TypeFace);
		m_tvDueTotal = (TextView) findViewById(R.id.text_totalvalue);
		m_tvDueTotal.setTypeface(m_TypeFace);
		TextView tv6 = (TextView) findViewById(R.id.text_feehead2);
		tv6.setTypeface(m_TypeFace);
		TextView tv7 = (TextView) findViewById(R.id.text_amount2);
		tv7.setTypeface(m_TypeFace);
		TextView tv8 = (TextView) findViewById(R.id.text_paydate);
		tv8.setTypeface(m_TypeFace);
		TextView tv9 = (TextView) findViewById(R.id.text_paytotal);
		tv9.setTypeface(m_TypeFace);
		m_tvPayTotal = (TextView) findViewById(R.id.text_paytotalvalue);
		m_tvPayTotal.setTypeface(m_TypeFace);
		payonline = (Button) findViewById(R.id.payonline);
		// Pay online stays hidden until LoadData shows it for the dues list.
		payonline.setVisibility(View.GONE);
	}

	@Override
	protected void onStop() {
		// An open drawer is closed when the screen stops.
		if (mDrawerGarment != null) {
			if (mDrawerGarment.isDrawerOpened())
				mDrawerGarment.closeDrawer();
		}
		super.onStop();
	}

	/**
	 * Fills m_LstUserModules from the setting keyed by the user name plus "_MODULES". A value like
	 * "Alerts: Fee Details" splits on ':' into the trimmed entries "Alerts" and "Fee Details". A
	 * value with no ':' is added whole, untrimmed, and a null or empty value leaves the list
	 * empty.
	 */
	public void getUserModules() {
		if (m_LstUserModules != null)
			m_LstUserModules.clear();
		String strInput = m_appSettings.getAppSetting(m_strUserName + "_MODULES");
		if (strInput != null && !strInput.equalsIgnoreCase("")) {
			if (strInput.contains(":")) {
				String arrstrUserModules[] = strInput.trim().split(":");
				if (arrstrUserModules != null && arrstrUserModules.length > 0) {
					for (String str : arrstrUserModules) {
						m_LstUserModules.add(str.trim());
					}
				}
			} else {
				m_LstUserModules.add(strInput);
			}
		}
	}

	/**
	 * Requests the dues for the stored admission number as case 5, which onTaskComplete routes to
	 * the dues list.
	 */
	public void LoadFeeDueDetailsByAdmNo() {
		HashMap<String, String> nameValuePairs = new HashMap<String, String>();
		nameValuePairs.put("AdminNo",
				m_appSettings.getAppSetting("AdmissionNo"));
		nameValuePairs.put("PartnerID", m_strPartnerID);
		nameValuePairs.put("AcademicYearID", m_strAcademicYearID);
		// Element 0 is the case number that onTaskComplete tests, element 1 is the service URL
		// built on SettingURL, and element 2 is the parameter map's toString text, such as
		// {PartnerID=P, AdminNo=A, AcademicYearID=Y}, in whatever key order the HashMap gives.
		String[] strArr = new String[3];
		strArr[0] = "5";
		strArr[1] = m_appSettings.getAppSetting("SettingURL")
				+ "LoadFeeDueDetailsByAdmNo/?";
		strArr[2] = nameValuePairs.toString();
		setupTask(strArr);
	}

	/**
	 * Requests the payment history as case 6. The keys UserId, partnerId and acdemicId are sent
	 * exactly as spelled, unlike the dues request's keys.
	 */
	public void PaymentDetails() {

		HashMap<String, String> nameValuePairs = new HashMap<String, String>();
		nameValuePairs.put("UserId", m_strUserName);
		nameValuePairs.put("partnerId", m_strPartnerID);
		nameValuePairs.put("acdemicId", m_strAcademicYearID);
		if (NetWorkStatus.getNetWorkStatus()) {
			String[] strArr = new String[3];
			strArr[0] = "6";
			strArr[1] = m_appSettings.getAppSetting("SettingURL")
					+ "GetFeePayments/?";
			strArr[2] = nameValuePairs.toString();
			setupTask(strArr);
		} else {
			m_alert.ShowToast(getString(R.string.netwrk_alert));
		}
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Hands the current task to the next instance across a configuration change; onCreate
		// passes it back to handleRetainedTask.
		return mAsyncTaskManager.retainTask();
	}

	/**
	 * resetTask runs first so only the new KYCTask is attached. m_task keeps it so onTaskComplete
	 * can read its case.
	 */
	public void setupTask(String[] strArr) {
		mAsyncTaskManager.resetTask();
		m_task = new KYCTask(getResources(), strArr);
		mAsyncTaskManager.setupTask(m_task);
	}

	@Override
	public void onTaskComplete(TaskBase<?, ?> task) {
		if (task.isCancelled()) {
			m_alert.ShowToast(getString(R.string.task_cancelled));
			return;
		}
		try {
			// The case comes from m_task, the task most recently set up, not from the task
			// argument.
			int nCase = m_task.m_nCase;
			String strResult = m_appSettings.convertStandardJSONString(task
					.get().toString());
			// An empty result shows "Server Problem", valid JSON is routed by case, and any other
			// text is shown as the alert message.
			if (strResult == null
					|| strResult.equalsIgnoreCase("")) {
				m_alert.showAlert("Alert", "Server Problem");
			} else if (m_appSettings.isJSONValid(strResult)) {
				JSONObject jObj = new JSONObject(strResult);
				if (nCase == 5) {
					// Example: one row with HeadAmount 1000 and AmountPaid 400 and one with
					// HeadAmount 500 and no AmountPaid give 600 + 500 = 1100. Missing keys count
					// as 0.
					m_nTotalDueAmount = 0;
					JSONArray jArr = jObj.getJSONArray("Table1");
					for (int i = 0; i < jArr.length(); i++) {
						JSONObject jj = jArr.getJSONObject(i);
						double HeadAmount = 0.0;
						double AmountPaid = 0.0;
						if (jj.has("HeadAmount")) {
							HeadAmount = jj.getDouble("HeadAmount");
						}
						if (jj.has("AmountPaid")) {
							AmountPaid = jj.getDouble("AmountPaid");
						}
						double dueamount = HeadAmount - AmountPaid;
						m_nTotalDueAmount += dueamount;
					}
					m_tvDueTotal.setText(String.valueOf(m_nTotalDueAmount));
					ll_total1.setVisibility(View.VISIBLE);
					LoadData(jArr, m_lvDues, 0);
				} else if (nCase == 6) {
					// m_bPayment is set before parsing, so even a response that fails to parse
					// stops later tab clicks from requesting again.
					m_bPayment = true;
					JSONArray jArr = jObj.getJSONArray("Table1");
					for (int i = 0; i < jArr.length(); i++) {
						JSONObject jj = jArr.getJSONObject(i);
						// PaidAmount is read as text and parsed. A non-numeric value throws, is
						// caught below, and leaves the total and list unset.
						m_nTotalPaidAmt += Double.parseDouble(jj
								.getString("PaidAmount"));
					}
					m_tvPayTotal.setText(String.valueOf(m_nTotalPaidAmt));
					ll_total2.setVisibility(View.VISIBLE);
					LoadData(jArr, m_lvPayments, 1);
				}
			} else {
				m_alert.showAlert("Alert", strResult);
			}
		} catch (Exception e) {
			// Any JSON or number failure is only printed, and the screen keeps whatever it showed
			// before.
			e.printStackTrace();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mDrawerGarment != null && mDrawerGarment.isDrawerOpened()) {
				mDrawerGarment.closeDrawer();
				return handled;
			}
			finish();
			overridePendingTransition(R.anim.slide_in_left,
					R.anim.slide_out_right);
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	/**
	 * Fills ll_List from jArr. nCase 0 builds tickable dues rows that feed the payment totals, and
	 * any other value builds plain display rows. Each call rebinds Pay online, hides it and sets
	 * is_cleared back to false.
	 */
	public void LoadData(JSONArray jArr, LinearLayout ll_List, int nCase) {
		payonline = (Button) findViewById(R.id.payonline);
		payonline.setText("Pay online");
		payonline.setVisibility(View.GONE);
		// This reset also happens when checkboxHandling has just set is_cleared and calls back in
		// here.
		is_cleared = false;
		payonline.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// nTotalAmount is read at click time, so it holds the last GetTotalAmount result.
				// The answer returns to onActivityResult under request code 10.
				if (nTotalAmount > 0) {
					Intent in = new Intent(FeeDetails.this, PaymentOptions.class);
					in.putExtra("amount", "" + nTotalAmount);
					in.putExtra("Fine_amount", m_total_fineamount);
					in.putExtra("fee_header", feeheadernames);
					in.putExtra("Feeheadidueidpayingamount",Feeheadidueidpayingamount);
					startActivityForResult(in, 10);
					overridePendingTransition(R.anim.slide_in_right,
							R.anim.slide_out_left);
				} else {
					m_alert.ShowToast("Enter amount for payments");
				}

			}
		});
		// Dues branch: old rows and totals are cleared so the rebuilt list starts with nothing
		// ticked.
		if (nCase == 0) {

			all_chk_tags = "";
			if (ll_List != null)
				ll_List.removeAllViews();
			payonline.setVisibility(View.VISIBLE);
			int nInputLength = 0;
			dEnteredAmount = 0.0;
			amount = "";
			nTotalAmount = 0.0;
			m_appSettings.getAppSetting("PARTIAL_FEE_PAYMENTS_PRIVILEGE");
			for (int i = 0; i < jArr.length(); i++) {
				try {
					final JSONObject jObj = jArr.getJSONObject(i);
					LayoutInflater mInflater = (LayoutInflater) getApplicationContext()
							.getSystemService(LAYOUT_INFLATER_SERVICE);
					final View mLinearView = mInflater.inflate(R.layout.fee06_customlist,
							null);
					final TextView tv_feeHead = (TextView) mLinearView.findViewById(R.id.tv_feeHead);
					final EditText tv_amountPaid = (EditText) mLinearView.findViewById(R.id.tv_amountPaid);
					final TextView tv_paymentDate = (TextView) mLinearView.findViewById(R.id.tv_paymentDate);
					// The amount field is disabled, so only the checkbox listener sets its value.
					tv_amountPaid.setEnabled(false);
					tv_amountPaid.setTag(i);
					// setId replaces the layout id with the row index, so R.id.tv_amountPaid no
					// longer finds this field. GetTotalAmount falls back to the integer tag set
					// just above.
					tv_amountPaid.setId(i);
					final CheckBox ckbox = (CheckBox) mLinearView.findViewById(R.id.ckbox);
					// The checkbox tag carries the row index, e.g. "CheckBox3", which the listener
					// parses back to read that row's JSON.
					ckbox.setTag("CheckBox" + i);
					all_chk_tags += i + "~";

					// Runs on user taps and also on setChecked calls from checkboxHandling.
					// Ticking one row can therefore run this listener on other rows with the same
					// due date.
					ckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(
								CompoundButton buttonView, boolean isChecked) {
							try {
								String tagname = ckbox.getTag().toString()
										.replace("CheckBox", "");
								int position = Integer.parseInt(tagname);
								JSONObject JOB = jArr.getJSONObject(position);
								double HeadAmount = 0;
								double AmountPaid = 0;
								double fineamount = 0.0;
								
								if (JOB.has("HeadAmount")) {
									HeadAmount = JOB.getDouble("HeadAmount");
								}
								if (JOB.has("AmountPaid")) {
									AmountPaid = JOB.getDouble("AmountPaid");
								}
								try {
									// A fine is worked out only when the Fine_Process setting is
									// "true", in any letter case; otherwise it stays 0.
									if (m_appSettings.getAppSetting(
											"Fine_Process")
											.equalsIgnoreCase("true")) {
										// Both dates go through the same "MMM dd yyyy" format so
										// time of day drops out and diff counts whole calendar
										// days. A Duedate in any other shape throws
										// ParseException, which is caught below and leaves the
										// fine at 0. Month names are parsed in English, as the
										// server sends them.
										Date date = new Date();
										SimpleDateFormat sp = new SimpleDateFormat("MMM dd yyyy", Locale.ENGLISH);
										String strtodayDate = sp.format(date);
										String strduedate = JOB.optString("Duedate");
        								Date todaydate = sp
												.parse(strtodayDate);
										Date duedate = sp.parse(strduedate);
										long diff = TimeUnit.DAYS.convert(
												todaydate.getTime()
														- duedate.getTime(),TimeUnit.MILLISECONDS);
										// FineDays is the length of one fine period in days,
										// defaulting to 1 when empty. The fine is the whole
										// periods overdue times FineAmount. Example: 10 days
										// overdue with FineDays 3 gives 10 / 3 = 3 periods, and
										// with FineAmount 20 the fine is 60.0.
										int finedays = Integer
												.parseInt(!m_appSettings.getAppSetting("FineDays").isEmpty()
														? m_appSettings.getAppSetting("FineDays"): "1");
										// Nothing is charged on or before the due date (diff of 0
										// or less), or when FineDays is 0 or negative, which also
										// keeps the division from using 0.
										if (diff > 0
												&& finedays != 0
												&& finedays > 0) {
													int finecaluculateddays = (int) (diff / finedays);
													double fineamount_for_day = JOB.optDouble("FineAmount", 0);
													fineamount = finecaluculateddays
														* fineamount_for_day;
											}

									}
								} catch (ParseException e1) {
									// Only ParseException from the dates is caught here, and the
									// row's fine stays 0.
									e1.printStackTrace();
								}
								// The amount put in the field is the outstanding head amount plus
								// the fine. The field's length filter is widened to that amount,
								// leaving off a ".0" as the row's own filter does. The row keeps
								// its fine in its tag for GetTotalAmount.
								double feedue = HeadAmount - AmountPaid+ fineamount;
								String dueamount = feedue + "";
								mLinearView.setTag(fineamount + "");
								if (isChecked) {
									tv_amountPaid.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
											dueamount.endsWith(".0") ? dueamount.length() - 2 : dueamount.length()) });
									tv_amountPaid.setText(dueamount);
								} else {
									tv_amountPaid.setText("");
								}
								String duedate = JOB.getString("Duedate");
								
								// is_cleared is read again after checkboxHandling because that
								// call can change it. GetTotalAmount then recomputes the totals
								// from every row's field.
								if (!is_cleared) {
									checkboxHandling(jArr, ll_List, duedate,
										isChecked, fineamount + "", position);
								}
								if (!is_cleared) {
									GetTotalAmount(ll_List, jArr);
								}
							} catch (JSONException e1) {
								e1.printStackTrace();
							}
						}

					});

					// Odd rows get a grey background so rows alternate.
					if (i % 2 == 1) {
						tv_feeHead.setBackgroundColor(Color.parseColor("#EAEAEA"));
						tv_amountPaid.setBackgroundColor(Color.parseColor("#EAEAEA"));
						tv_paymentDate.setBackgroundColor(Color.parseColor("#EAEAEA"));
					}
					double AmountPaid = 0;
					double HeadAmount = 0;
					if (jObj.has("AmountPaid")) {
						AmountPaid = jObj.getDouble("AmountPaid");
					}
					if (jObj.has("HeadAmount")) {
						HeadAmount = jObj.getDouble("HeadAmount");
					}
					double dueamount = HeadAmount - AmountPaid;
					// The head label shows the outstanding amount, e.g. "Tuition 1500.0" for
					// HeadAmount 2000 and AmountPaid 500.
					tv_feeHead.setText(jObj.getString("HeadName")+ " " + dueamount);
					tv_paymentDate.setText(jObj.getString("Duedate"));
					String amountdue = dueamount + "";
					if (amountdue != null && !amountdue.equalsIgnoreCase("")) {
						// The field may hold at most as many characters as the due amount has
						// integer digits. Example: 1500.0 allows 4 characters, so a value set as
						// "1500.0" shows as "1500". Ticking the row widens it to the amount set.
						if (amountdue.contains(".")) {
							String amt[] = amountdue.split("\\.");
							nInputLength = amt[0].length();
						} else {
							nInputLength = amountdue.length();
						}
					}
					InputFilter[] FilterArray = new InputFilter[1];
					FilterArray[0] = new InputFilter.LengthFilter(
							nInputLength);
					tv_amountPaid.setFilters(FilterArray);
					// Rows are added in array order, so child i of ll_List pairs with entry i of
					// jArr. checkboxHandling and GetTotalAmount both read them that way. A row
					// that throws before this point is not added.
					ll_List.addView(mLinearView);
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		} else {
			// Display branch, used for payments with nCase 1. Each row shows FeeHeadName,
			// PaidAmount and LastPaidDate.
			for (int i = 0; i < jArr.length(); i++) {
				LayoutInflater mInflater = (LayoutInflater) getApplicationContext()
						.getSystemService(LAYOUT_INFLATER_SERVICE);
				View rowView = mInflater.inflate(R.layout.fees_row, null, true);
				TextView tv1 = (TextView) rowView.findViewById(R.id.text_head);
				TextView tv2 = (TextView) rowView.findViewById(R.id.text_amount);
				TextView tv3 = (TextView) rowView.findViewById(R.id.text_date);

				if (i % 2 == 1) {
					tv1.setBackgroundColor(Color.parseColor("#EAEAEA"));
					tv2.setBackgroundColor(Color.parseColor("#EAEAEA"));
					tv3.setBackgroundColor(Color.parseColor("#EAEAEA"));
				}
				try {
					JSONObject jObj = jArr.getJSONObject(i);
					if (nCase == 0) {
						tv1.setText(jObj.getString("FEEHEADNAME"));
						tv2.setText(jObj.getString("AmountDue"));
						tv3.setText(jObj.getString("DUEDATE"));
					} else {
						tv1.setText(jObj.getString("FeeHeadName"));
						tv2.setText(jObj.getString("PaidAmount"));
						tv3.setText(jObj.getString("LastPaidDate"));
					}
					tv1.setTypeface(m_TypeFace);
					tv2.setTypeface(m_TypeFace);
					tv3.setTypeface(m_TypeFace);
					ll_List.addView(rowView);
					if (nCase == 0) {
						rowView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent in = new Intent(FeeDetails.this, PaymentOptions.class);
								in.putExtra("amount", nTotalAmount);
								in.putExtra("Fine_amount", m_total_fineamount);
								in.putExtra("fee_header", "Total paying Amount");
								in.putExtra("Feeheadidueidpayingamount",Feeheadidueidpayingamount);
								startActivity(in);
							}
						});
					}
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Keeps ticks in due-date order. Rows sharing the changed row's due date are set to the same
	 * state. Ticking while an earlier row with another date is unticked, or unticking while a
	 * later one is ticked, shows a toast and rebuilds the list with every tick cleared. Example:
	 * rows 0 and 1 share a date and row 2 is later; ticking row 2 alone is refused, and ticking
	 * row 0 also ticks row 1.
	 */
	private void checkboxHandling(JSONArray jarr, LinearLayout ll_root,
			String duedate, boolean ischecked, String fineamount, int position) {
		try {
			for (int i = 0; i < jarr.length(); i++) {
				JSONObject json = jarr.getJSONObject(i);
				String json_duedate = json.getString("Duedate");
				// Child i of ll_root is read as the row for entry i, following LoadData's order.
				LinearLayout chk_ll = (LinearLayout) ll_root.getChildAt(i);
				CheckBox ckbox = (CheckBox) chk_ll.findViewById(R.id.ckbox);
				if (json_duedate.equalsIgnoreCase(duedate)) {
					// The state is set only when it differs, so rows already in step do not fire
					// their listeners again.
					if (ischecked != ckbox.isChecked()) {
						ckbox.setChecked(ischecked);
					}
				} else {
					if (ischecked && i < position && !ckbox.isChecked()) {
						m_alert.ShowToast("Please check Previous Dues");
						// is_cleared is set before LoadData, which sets it back to false as it
						// starts. break stops the loop because the rows it was reading have been
						// replaced.
						is_cleared = true;
						LoadData(jarr, ll_root, 0);
						break;
					} else if (!ischecked && i > position && ckbox.isChecked()) {
						m_alert.ShowToast("Please check Previous Dues");
						is_cleared = true;
						LoadData(jarr, ll_root, 0);
						break;
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Tests whether value lies between two bounds given in either order, ends included. Example:
	 * isInRange(10, 5, 7) and isInRange(5, 10, 7) are both true, and equal bounds match only that
	 * value.
	 */
	private boolean isInRange(double bound1, double bound2, double value) {
		boolean inRange = true;
		if (bound2 > bound1) {
			inRange = value >= bound1 && value <= bound2;
		} else
			inRange = value >= bound2 && value <= bound1;
		return inRange;
	}

	/**
	 * This recomputes nTotalAmount and the payment strings from scratch, reading every row's
	 * amount field. Rows with an empty field add nothing and get no record. Each record carries
	 * the fine its row kept when ticked, and m_total_fineamount is the sum of those fines.
	 */
	public void GetTotalAmount(LinearLayout ll_List, JSONArray jArr) throws JSONException {
		nTotalAmount = 0.0;
		Feeheadidueidpayingamount="";
		feeheadernames = "";
		double dTotalFine = 0.0;
		if (ll_List != null && jArr != null && jArr.length() > 0) {
			// Child i of ll_List is paired with entry i of jArr, as LoadData adds them.
			for (int i = 0; i < ll_List.getChildCount(); i++) {
				JSONObject job = jArr.getJSONObject(i);
				View v = ll_List.getChildAt(i);
				if (v != null) {
					EditText et = (EditText) v.findViewById(R.id.tv_amountPaid);
					// LoadData replaced the field's id with the row index, so the tag lookup is
					// what finds it.
					if (et == null)
						et = (EditText) v.findViewWithTag(i);
					if (et != null) {

						String strValue = et.getText().toString();
						if (strValue != null
								&& !strValue.equalsIgnoreCase("")) {
							// The text is the amount set on ticking, already cut by the length
							// filter, e.g. "1500" from "1500.0".
							nTotalAmount += Double.parseDouble(strValue);
							String Mappingname = "0";
							// The row tag holds the fine the checkbox listener stored, e.g.
							// "60.0". The listener sets it before any text, so every row with text
							// has one.
							String fineamount = (String) v.getTag();
							dTotalFine += Double.parseDouble(fineamount);
							// HeadID-FeeDueID-amount paid-Mappingname-fine amount-fine amount
							int fineEnd = fineamount.lastIndexOf(".0");
							// The fine is cut at its last ".0". Example: HeadID 7, FeeDueID 12,
							// field "1500" and fine "60.0" give the record "7-12-1500-0-60-60".
							String head_fine = fineEnd >= 0 ? fineamount.substring(0,fineEnd) : fineamount;
							String onefield =  job.getString("HeadID")+"-"+
										   job.getString("FeeDueID")+"-"+
										   strValue+"-"+
										   Mappingname+"-"+
										   head_fine+"-"+
										   head_fine;
							Feeheadidueidpayingamount =Feeheadidueidpayingamount+onefield+"#";
							feeheadernames = feeheadernames+job.getString("HeadName")+"-";
						} else {
							nTotalAmount += 0.0;
						}
					}
					// The button text is refreshed for each row, so it ends showing the full
					// total, e.g. "Pay online 1560.0".
					payonline.setText("Pay online "+nTotalAmount);
				}
			}
		}
		m_total_fineamount = dTotalFine + "";
		// Drops the trailing separator, so "A#B#" becomes "A#B" and "X-Y-" becomes "X-Y".
		if(Feeheadidueidpayingamount.contains("#")){
			Feeheadidueidpayingamount=Feeheadidueidpayingamount.substring(0,Feeheadidueidpayingamount.lastIndexOf("#"));
		}
		if(feeheadernames.contains("-")){
			feeheadernames=feeheadernames.substring(0,feeheadernames.lastIndexOf("-"));
		}
		System.out.println("Feeheadidueidpayingamount jdoe "+Feeheadidueidpayingamount);
		System.out.println("Feeheadidueidpayingamount jdoe "+nTotalAmount);
	}

	/**
	 * Compares two amounts by their text. Each Double.toString loses its last two characters, so
	 * 1500.0 becomes "1500". Equal values match. Otherwise characters are compared over the
	 * shorter length, and matches keeps the result of the last position compared. Example: 1500.0
	 * and 1500.5 both become "1500", so the result is true.
	 */
	private boolean numberComparison(double v1, double v2) {
		boolean matches = false;
		String numberdue = Double.toString(v1);
		if (numberdue.length() >= 2)
			numberdue = numberdue.substring(0, numberdue.length() - 2);
		String numberpay = Double.toString(v2);
		if (numberpay.length() >= 2)
			numberpay = numberpay.substring(0, numberpay.length() - 2);
		if (v1 == v2) {
			matches = true;
		} else {
			for (int i = 0; i < numberdue.length(); i++) {
				if (i < numberpay.length()) {
					char dueChar = numberdue.charAt(i);
					char payChar = numberpay.charAt(i);
					if (dueChar != payChar) {
						matches = false;
					} else
						matches = true;

				}
			}
		}
		return matches;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 10 is the Pay online launch. The dues are reloaded for any result code, so
		// amounts refresh after a payment attempt.
		if (requestCode == 10) {
			LoadFeeDueDetailsByAdmNo();
		}
	}

	/**
	 * Sets a ListView's height to its rows' measured heights plus one divider between each pair of
	 * rows. Example: three 40px rows with a 1px divider give 120 + 2 = 122. It returns without
	 * change when the list has no adapter.
	 */
	public void setListViewHeightBasedOnChildren(ListView listView) {
		BaseAdapter listAdapter = (BaseAdapter) listView.getAdapter();
		if (listAdapter == null)
			return;
		// get listview height
		int totalHeight = 0;
		int adapterCount = listAdapter.getCount();
		int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(),
				View.MeasureSpec.UNSPECIFIED);
		View listItem = null;
		for (int i = 0; i < listAdapter.getCount(); i++) {
			// listItem is passed back as the convertView, so an adapter that reuses views measures
			// one view for each row in turn.
			listItem = listAdapter.getView(i, listItem, listView);
			// here we wouldn't know the row width, but we can give
			// approximate width
			if (i == 0)
				listItem.setLayoutParams(new ViewGroup.LayoutParams(desiredWidth,
						ViewGroup.LayoutParams.WRAP_CONTENT));
			listItem.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
			totalHeight += listItem.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight
				+ (listView.getDividerHeight() * (adapterCount - 1));
		listView.setLayoutParams(params);
		listView.requestLayout();
	}

	/**
	 * Adapter over a JSONArray that produces the same fees_row views as LoadData's display branch.
	 * nCase 0 reads FEEHEADNAME, AmountDue and DUEDATE, and any other value reads FeeHeadName,
	 * PaidAmount and LastPaidDate.
	 */
	public class ListAdapter extends BaseAdapter {
		int nCase;
		JSONArray jArr;

		public ListAdapter(JSONArray jArr, int nCase) {
			this.nCase = nCase;
			this.jArr = jArr;
		}

		@Override
		public int getCount() {
			return jArr.length();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the JSON entry.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater mInflater = getLayoutInflater();
			// A new row is inflated on every call, ignoring convertView. If a key is missing, the
			// exception is swallowed and the row keeps whatever text was set before the failure.
			View view = mInflater.inflate(R.layout.fees_row, null, true);
			TextView tv1 = (TextView) view.findViewById(R.id.text_head);
			TextView tv2 = (TextView) view.findViewById(R.id.text_amount);
			TextView tv3 = (TextView) view.findViewById(R.id.text_date);
			try {
				JSONObject jObj = jArr.getJSONObject(position);
				if (nCase == 0) {
					tv1.setText(jObj.getString("FEEHEADNAME"));
					tv2.setText(jObj.getString("AmountDue"));
					tv3.setText(jObj.getString("DUEDATE"));
				} else {
					tv1.setText(jObj.getString("FeeHeadName"));
					tv2.setText(jObj.getString("PaidAmount"));
					tv3.setText(jObj.getString("LastPaidDate"));
				}
				tv1.setTypeface(m_TypeFace);
				tv2.setTypeface(m_TypeFace);
				tv3.setTypeface(m_TypeFace);
			} catch (Exception e) {
			}
			return view;
		}

	}
}
