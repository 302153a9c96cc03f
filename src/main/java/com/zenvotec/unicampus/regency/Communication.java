/*
 * Runs the SMS screen. It loads the SMS credit balance and the message templates from the server,
 * and lets the user pick, edit or create a template. The user then chooses recipients: the entire
 * school, staff by type or one by one, or students by type, class, section and individual. The
 * screen shows the recipient count and sends the text. Some requests go through setupTask, which
 * hands a KYCTask to the AsyncTaskManager and returns in onTaskComplete(TaskBase); others go
 * through CoomunicationTask, whose case numbers 0, 1 and 6 match the branches of
 * onTaskComplete(String, int). Each reply branch writes into shared fields (ids, counts, name
 * lists) and often starts the next request or fills the next picker, so the form moves forward one
 * server round trip at a time, and the inner dialog writes the joined ids the final send reads.
 */
package com.zenvotec.unicampus.regency;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvotec.transport.ResponseListner;
import com.zenvotec.unicampus.shared.AlertClass;
import com.zenvotec.unicampus.shared.AppSettings;
import com.zenvotec.unicampus.shared.AsyncTaskManager;
import com.zenvotec.unicampus.shared.AuditLog;
import com.zenvotec.unicampus.shared.ClickItemListener;
import com.zenvotec.unicampus.shared.CoomunicationTask;
import com.zenvotec.unicampus.shared.DrawerGarment;
import com.zenvotec.unicampus.shared.ITaskCompleteListener;
import com.zenvotec.unicampus.shared.ImageAndTextAdapter;
import com.zenvotec.unicampus.shared.KYCTask;
import com.zenvotec.unicampus.shared.NetWorkStatus;
import com.zenvotec.unicampus.shared.TaskBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementing both listener types lets replies from KYCTask requests and from CoomunicationTask
 * requests both arrive here. All request and selection state lives in the fields below and is read
 * and written by the anonymous listeners and inner classes alike.
 */
public class Communication extends Activity implements ITaskCompleteListener,
		ResponseListner {

	private DrawerGarment mDrawerGarment;
	/**
	 * Built in onCreate with this activity as both owner and listener. setupTask resets it before
	 * each new KYCTask, so it tracks one such request at a time.
	 */
	AsyncTaskManager mAsyncTaskManager = null;
	/**
	 * The task most recently given to the manager; onTaskComplete(TaskBase) reads its m_nCase to
	 * choose the reply branch.
	 */
	KYCTask m_task;
	AutoCompleteTextView auto_message, auto_staff, auto_indi_staff,
			auto_students, auto_Sections, auto_classes;
	RadioButton rb_entireschool, rb_staff, rb_students, rb_batches;
	/**
	 * Characters per SMS part.
	 */
	final int Each_MSG = 160;
	/**
	 * Holds "0", "1" or "2", set by the section dropdown: "0" for all sections, "1" when the first
	 * named section is picked, "2" for any later one.
	 */
	String sectiontype = "0";
	/**
	 * Parsed from SMSCount and usercount at the start of QuickSendSms and compared there to decide
	 * whether the send may go out.
	 */
	int total_sms = 0, total_users = 0;
	/**
	 * PartnerID and AcademicYearId are read from AppSettings in onCreate, and PartnerID goes into
	 * every request built here. classID and SectionId hold one id or a comma-joined list, with "0"
	 * meaning all. selected_userids holds comma-joined user ids, or "0" when nobody is picked one
	 * by one. mesg_desc is the chosen template's text, which is compared with the edit box to
	 * detect changes.
	 */
	String PartnerID = "", AcademicYearId = "", classID = "", SectionId = "0",
			selected_userids = "0", mesg_desc = "";
	/**
	 * rdbSendTo stays -1 until a Send To option is chosen, then becomes 0 for the entire school, 1
	 * for staff or 2 for students. Usertype is 2 for all staff, 1 for admins and 6 for teachers.
	 * Stdtype is 0 for day scholars, 1 for residential and 2 for both.
	 */
	int  rdbSendTo = -1,Usertype = 2, Stdtype = 0;
	/**
	 * usercount and SMSCount keep the latest server values as strings, and both start at "0".
	 * m_StrUsertype is the UserType sent with the SMS: "-1" for the entire school, "0" for
	 * students, "2" for all staff, or the staff subtype number chosen in the staff dropdown.
	 */
	String sms_title = "", usercount = "0", SMSCount = "0",m_StrUsertype = "";
	int msg_desc_size;
	EditText et_sms_desc, et_new;
	TextView tv_sms_count, tv_usercount;
	AppSettings m_appSettings;
	/**
	 * is_idi_staff_cheched turns true once the picker dialog's button is pressed. After that a
	 * count reply no longer reloads the individual staff list (case 7), which would reset that
	 * field to "All". is_msg_cheched turns true once any dropdown entry is picked, and it gates
	 * both the Send To radios and the send button.
	 */
	boolean is_idi_staff_cheched = false, is_msg_cheched = false;
	Button button1;
	LinearLayout ll_staff, ll_new, ll_student, ll_batches, ll_usercount,
			ll_indi_staff, ll_sections, ll_users;
	Typeface m_TypeFace;
	/**
	 * The map lists keep every key of each server row as a string, and the string lists keep only
	 * the names shown in the dropdowns. Each string list gets a leading "Create new SMS" or "All"
	 * entry. Dropdown position k is therefore name k of the string list, and the map row is found
	 * only by matching that name.
	 */
	List<HashMap<String, String>> list_messages, list_classes, list_sections,
			list_students;
	List<String> list_str_messages, list_str_sections, list_str_students,
			list_str_classes;
	/**
	 * The picker dialog opened last. loadSections and onTaskComplete(TaskBase) dismiss it when it
	 * is set.
	 */
	ItemsClass_Dlg dlg;

	/**
	 * Builds the screen, wires the message box and the send button, and ends with smsCount, which
	 * starts the chain that loads the credit count and then the templates.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.communication);

		m_TypeFace = Typeface.createFromAsset(getAssets(),
				"fonts/Roboto-Light_1.ttf");

		m_appSettings = new AppSettings(this);
		PartnerID = m_appSettings.getAppSetting("PartnerID");
		AcademicYearId = m_appSettings.getAppSetting("AcademicYearID");

		mAsyncTaskManager = new AsyncTaskManager(this, this);

		// Hands the manager whatever the previous instance retained across a configuration change;
		// on a fresh start this is null.
		mAsyncTaskManager.handleRetainedTask(getLastNonConfigurationInstance());

		list_messages = new ArrayList<HashMap<String, String>>();

		tv_sms_count = (TextView) findViewById(R.id.sms_count);
		et_sms_desc = (EditText) findViewById(R.id.et_sms_desc);

		// Enter or D-pad centre inserts a newline, and returning true consumes the key. Every
		// other key returns false and gets normal handling.
		et_sms_desc.setOnKeyListener(new OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					switch (keyCode) {
					case KeyEvent.KEYCODE_DPAD_CENTER:
					case KeyEvent.KEYCODE_ENTER:
						et_sms_desc.append("\n");
						return true;
					}
				}

				return false;
			}
		});

		 // Blocks typed &, % and ? and the double quote; see filter near the end of the class.
		 et_sms_desc.setFilters(new InputFilter[] {filter});

		et_sms_desc.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
			}

			// Runs after every edit. At 450 characters or more the text is cut to its first 448
			// and written back. That setText fires this watcher again, with 448 characters, so the
			// box then shows SMS Count :3.
			@Override
			public void afterTextChanged(Editable arg0) {

				String text = et_sms_desc.getText().toString();

				if (text != null) {
					if (text.length() < 450) {
						// This counts one SMS per started block of 160 characters, and at least
						// one. For example, 0 to 160 characters give 1, 161 gives 2, and 448 gives 3.
						int count = (((text.length() - 1) / Each_MSG) + 1);// sms count
						tv_sms_count.setText("SMS Count :" + count);
					} else {
						text = text.substring(0, 448);
						et_sms_desc.setText(text);
						Toast.makeText(Communication.this,
								"Max. allowed characters are 450",
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		
		et_new = (EditText) findViewById(R.id.et_new);

		ll_usercount = (LinearLayout) findViewById(R.id.ll_usercount);
		ll_staff = (LinearLayout) findViewById(R.id.ll_staff);
		ll_student = (LinearLayout) findViewById(R.id.ll_student);
		ll_batches = (LinearLayout) findViewById(R.id.ll_batches);
		ll_indi_staff = (LinearLayout) findViewById(R.id.ll_indi_staff);
		ll_sections = (LinearLayout) findViewById(R.id.ll_sections);
		ll_users = (LinearLayout) findViewById(R.id.ll_users);
		ll_new = (LinearLayout) findViewById(R.id.ll_new);
		tv_usercount = (TextView) findViewById(R.id.tv_usercount);
		button1 = (Button) findViewById(R.id.button1);

		TextView tv_tmp = (TextView) findViewById(R.id.tv_tmp);
		TextView tv_msg = (TextView) findViewById(R.id.tv_msg);
		TextView sendto = (TextView) findViewById(R.id.sendto);
		TextView tv_count = (TextView) findViewById(R.id.tv_count);
		TextView tv_usertypes = (TextView) findViewById(R.id.tv_usertype);
		TextView tv_users = (TextView) findViewById(R.id.tv_users);
		TextView tv_stdtype = (TextView) findViewById(R.id.tv_stdtype);
		TextView tv_classes = (TextView) findViewById(R.id.tv_classes);
		TextView tv_sections = (TextView) findViewById(R.id.tv_sections);
		TextView tv_stdusers = (TextView) findViewById(R.id.tv_stdusers);
		TextView tv_new = (TextView) findViewById(R.id.tv_new);

		tv_new.setTypeface(m_TypeFace);
		et_new.setTypeface(m_TypeFace);
		et_new.setFilters(new InputFilter[] {filter});
		tv_tmp.setTypeface(m_TypeFace);
		tv_msg.setTypeface(m_TypeFace);
		et_sms_desc.setTypeface(m_TypeFace);
		tv_usercount.setTypeface(m_TypeFace);
		sendto.setTypeface(m_TypeFace);
		tv_count.setTypeface(m_TypeFace);
		tv_usertypes.setTypeface(m_TypeFace);
		tv_users.setTypeface(m_TypeFace);
		tv_stdtype.setTypeface(m_TypeFace);
		tv_classes.setTypeface(m_TypeFace);
		tv_sections.setTypeface(m_TypeFace);
		tv_stdusers.setTypeface(m_TypeFace);
		button1.setTypeface(m_TypeFace);

		// The button checks three things in order: a template was picked, a Send To option is set,
		// and the message is not empty. Each failed check only shows a toast and sends nothing.
		button1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				if (is_msg_cheched) {
					if (rdbSendTo != -1) {

						String msg = et_sms_desc.getText().toString();
									if (msg != null && msg.length() > 0) {
										// A new template needs a non-blank title and is saved
										// first. An existing template whose text was edited is
										// saved under its dropdown title. An unchanged template is
										// sent at once. In both save paths the actual send starts
										// from the save reply handler, which reads is_new_template
										// and is_template_modified.
										if (is_new_template) {

											String title = et_new.getText().toString().trim();
											if (title != null
													&& title.length() != 0) {
												// Only the trimmed title is checked for blankness;
												// the untrimmed text is what gets saved.
												AddORUpdateSMSText(et_new.getText().toString(), msg);
											} else {
												new AlertClass(Communication.this).ShowToast("Please enter Title");
											}
										
										} else if (msg != null && mesg_desc != null && !mesg_desc.equals(msg) ) {
											is_template_modified = true;
											AddORUpdateSMSText(auto_message.getText().toString(), msg);
										} else if (mesg_desc.equals(msg)) {
											is_template_modified = false;
											QuickSendSms();
										}
									} else {
										new AlertClass(Communication.this).ShowToast("Please enter Text message");
									}
					} else {
						new AlertClass(Communication.this).ShowToast("Please select Send To");
					}
				} else {
					Toast t = Toast.makeText(Communication.this,
							"Please Select Template", Toast.LENGTH_SHORT);
					t.setGravity(Gravity.CENTER, 0, 0);
					t.show();
				}
			}
		});

		// initializeRadioButtons assigns the rb_* fields that the template listener later
		// unchecks, and smsCount starts the credit-then-templates chain that fills the template
		// dropdown.
		initializeRadioButtons();
		sidemenu();
		smsCount();
	}

	/**
	 * Case 9 request. Its reply stores SMSCount and only then calls getFullmessages, so templates
	 * load after the credit count arrives.
	 */
	private void smsCount() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("PartnerID", PartnerID);
		params.put("AcademicYearId", AcademicYearId);

		String[] strArr = {
				"9",
				m_appSettings.getAppSetting("SettingURL") + "GetSMSCount/?",
				params.toString() };

		setupTask(strArr);
	}

	/**
	 * Case 5 request. Its reply replaces list_messages and list_str_messages, then calls
	 * loadmessages.
	 */
	private void getFullmessages() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("PartnerID", PartnerID);
		params.put("AcademicYearId", AcademicYearId);

		String[] strArr = {
				"5",
				m_appSettings.getAppSetting("SettingURL")
						+ "FillMessageTemplates/?", params.toString() };

		setupTask(strArr);
	}

	/**
	 * Saves a template title and text through a CoomunicationTask with case 0. The reply is
	 * handled in onTaskComplete(String, int), which calls QuickSendSms when a new or edited
	 * template is pending. Only strArr[1], the URL, is passed to the task.
	 */
	private void AddORUpdateSMSText(String title, String message) {
	

		if (title != null && message != null) {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("PartnerID", PartnerID);
			params.put("acdemicId", AcademicYearId);
			params.put("SmsTitle", title);
 			params.put("smstypedesc", message);
 			
 			String[] strArr = {"31", m_appSettings.getAppSetting("SettingURL") + "AddORUpdateSMSText/?", params.toString() };
 			
 			CoomunicationTask task = new CoomunicationTask(Communication.this, 0,params);
 			task.showProgress(true);
 			task.execute(new String[] { strArr[1] });
		} else {
			new AlertClass(this).ShowToast("Title and Description should not be Empty");
		}
	}

	/**
	 * Count request for Send To = entire school. The reply is handled as case 6, which shows
	 * Usercount and stores it in usercount.
	 */
	private void getEntireSchoolCount() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("PartnerID", PartnerID);
		params.put("AcademicYearId", AcademicYearId);

		String[] strArr = {
				"6",
				m_appSettings.getAppSetting("SettingURL")
						+ "GetEntireSchoolCount/?", params.toString() };

		setupTask(strArr);
		CoomunicationTask task = new CoomunicationTask(Communication.this, 6, params);
		task.showProgress(true);
		task.execute(new String[] { strArr[1] });
	}

	/**
	 * Count request for staff. selectedUsers "0" counts all staff of usertype, and a comma-joined
	 * id list counts only those users. The reply is handled as case 6.
	 */
	private void GetStaffUsersList(String usertype, String selectedUsers) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("PartnerID", PartnerID);
		params.put("AcademicYearId", AcademicYearId);
		params.put("rdbSendTo", rdbSendTo + "");
		params.put("selectedUsers", selectedUsers);
		params.put("UserType", usertype);

		String[] strArr = {
				"6",
				m_appSettings.getAppSetting("SettingURL")
						+ "GetStaffUsersList/?", params.toString() };

		CoomunicationTask task = new CoomunicationTask(Communication.this, 6, params);
		task.showProgress(true);
		task.execute(new String[] { strArr[1] });
	}

	/**
	 * Requests the individual staff list (case 7) for admins or teachers; type 0 sends nothing.
	 * The reply fills the picker list through load_indi_staff.
	 */
	private void GetStaffUsersByUserType(int UserType) {
		
		
		if(UserType != 0){
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("PartnerID", PartnerID);
		params.put("AcademicYearId", AcademicYearId);
		params.put("UserType", UserType + "");

		String[] strArr = {
				"7",
				m_appSettings.getAppSetting("SettingURL")
						+ "GetStaffUsersByUserType/?", params.toString() };

		setupTask(strArr);
		}
	}

	/**
	 * When offline this only shows the network alert and sends nothing. Otherwise it clears the
	 * manager's previous task and sets up a new KYCTask from strArr. Its first element is the
	 * number the reply branches test (9, 5, 7, 25, 26 or 29), followed by the URL and the params
	 * map's toString().
	 */
	public void setupTask(String[] strArr) {
		if (NetWorkStatus.getNetWorkStatus()) {
			mAsyncTaskManager.resetTask();
			m_task = new KYCTask(getResources(), strArr);
			mAsyncTaskManager.setupTask(m_task);
		} else {
			new AlertClass(this)
					.ShowToast(getString(R.string.netwrk_alert));
		}
	}

	/**
	 * Inserts "Create new SMS" at index 0; the contains check stops a second copy when this runs
	 * again. The titles are then bound to the template dropdown. TYPE_NULL stops typing, so the
	 * field acts only as a picker, and a touch opens the full list.
	 */
	private void loadmessages() {

		if (list_str_messages != null) {
			if (!list_str_messages.contains("Create new SMS"))
				list_str_messages.add(0, "Create new SMS");
		}

		auto_message = (AutoCompleteTextView) findViewById(R.id.auto_message);
		ArrayAdapter<String> a = new ArrayAdapter<String>(this,
				R.layout.spinner_row, R.id.textView1, list_str_messages);
		auto_message.setAdapter(a);
		a.notifyDataSetChanged();
		a.setNotifyOnChange(true);
		auto_message.setThreshold(1);
		auto_message.setSingleLine();
		auto_message.setAdapter(a);
		auto_message.setTypeface(m_TypeFace);
		auto_message.setTextColor(getResources().getColor(R.color.black));
		auto_message.setFocusableInTouchMode(true);
		auto_message.setInputType(InputType.TYPE_NULL);
		
		
		auto_message.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
			
		         auto_message.showDropDown();
		         return false;
			}
		});

		// Any pick unchecks the Send To radios and hides the staff panel, so recipients must be
		// chosen again for this template. Position 0 switches to new-template mode with an empty
		// title and text. Any other position finds its row by title, shows the text and its SMS
		// count, and records the text in mesg_desc for change detection.
		auto_message.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				is_msg_cheched = true;
				sms_title = list_str_messages.get(position);
				rb_entireschool.setChecked(false);
				rb_staff.setChecked(false);
				rb_students.setChecked(false);
				rb_batches.setChecked(false);
				ll_staff.setVisibility(View.GONE);

				if (position != 0) {
					is_new_template = false;
					ll_new.setVisibility(View.GONE);
					for (HashMap<String, String> map : list_messages) {
						if (sms_title.equals(map.get("SMS_Type_Title"))) {

							// Runs radio setup again, which unchecks every Send To option and
							// attaches the group listener once more.
							initializeRadioButtons();
							mesg_desc = map.get("SMS_Type_Description");

							// The literal text u000a, without a backslash, is turned into a space.
							if (mesg_desc.contains("u000a"))
								mesg_desc = mesg_desc.replace("u000a", " ");

							msg_desc_size = mesg_desc.length();

							et_sms_desc.setText(mesg_desc);

							// sms count needed to send SMS
							int count = (((mesg_desc.length() - 1) / Each_MSG) + 1);
							tv_sms_count.setText("SMS Count :" + count);
						}
					}
				} else if (position == 0) {
					is_new_template = true;
					ll_new.setVisibility(View.VISIBLE);
					et_new.setText("");
					et_sms_desc.setText("");
				}
			}
		});
	}

	/**
	 * Fills the staff-type dropdown with All, User_Admin and User_Teacher. It then requests the
	 * all-staff count (type 2) so the count matches the "All" shown.
	 */
	private void LoadStaffSelecteddata() {

		auto_staff = (AutoCompleteTextView) findViewById(R.id.auto_staff);
		auto_staff.setText("All");

		List<String> l_staff = new ArrayList<String>();
		l_staff.add("All");
		l_staff.add("User_Admin");
		l_staff.add("User_Teacher");

		ArrayAdapter<String> a = new ArrayAdapter<String>(this,
				R.layout.spinner_row, R.id.textView1, l_staff);
		a.notifyDataSetChanged();
		a.setNotifyOnChange(true);
		auto_staff.setThreshold(1);
		auto_staff.setSingleLine();
		auto_staff.setAdapter(a);
		auto_staff.setTypeface(m_TypeFace);
		auto_staff.setTextColor(getResources().getColor(R.color.black));
		auto_staff.setFocusableInTouchMode(true);
		auto_staff.setInputType(InputType.TYPE_NULL);
		
		auto_staff.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				auto_staff.setHint("Select");
				auto_staff.showDropDown();
		        return false;
			}
		});

		// Maps the pick to Usertype 2, 1 or 6, clears any individual selection and requests the
		// count. For 1 and 6 the count reply then loads the individual list, because
		// is_idi_staff_cheched was reset here.
		auto_staff.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				is_idi_staff_cheched = false;
				selected_userids = "0";

				ll_indi_staff.setVisibility(View.GONE);

				if (position == 0) {
					ll_indi_staff.setVisibility(View.GONE);
					Usertype = 2;

				} else if (position == 1) {
					Usertype = 1;
					ll_indi_staff.setVisibility(View.VISIBLE);
				} else if (position == 2) {
					Usertype = 6;
					ll_indi_staff.setVisibility(View.VISIBLE);
				}
				
				m_StrUsertype = Usertype + "";
				GetStaffUsersList(Usertype + "", "0");
			}
		});

		GetStaffUsersList("2", "0");
	}

	/**
	 * Sets up the individual staff field so that a touch opens the picker dialog over
	 * list_str_staff with selectiontype 0.
	 */
	private void load_indi_staff(
			final List<HashMap<String, String>> list_staff,
			final List<Items_Dto> list_str_staff) {

		auto_indi_staff = (AutoCompleteTextView) findViewById(R.id.auto_indi_staff);
		auto_indi_staff.setText("All");
		auto_indi_staff.setThreshold(1);
		auto_indi_staff.setSingleLine();
		auto_indi_staff.setTypeface(m_TypeFace);
		auto_indi_staff.setTextColor(getResources().getColor(R.color.black));
		auto_indi_staff.setFocusableInTouchMode(true);
		auto_indi_staff.setInputType(InputType.TYPE_NULL);
		auto_indi_staff.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// Android calls a touch listener only on an enabled view. Disabling the field
				// until the dialog is dismissed therefore makes one touch open one dialog.
				auto_indi_staff.setEnabled(false);

				dlg = new ItemsClass_Dlg(Communication.this, list_str_staff, 0);
				dlg.setOnDismissListener(new OnDismissListener() {
					public void onDismiss(DialogInterface dialog) {
						auto_indi_staff.setEnabled(true);

					}
				});
				dlg.show();

				return false;
			}
		});
	}

	/**
	 * Case 25 request. The reply builds the class lists with "All" first and calls loadClasses.
	 */
	private void GetClasses(String m_strPartnerID) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("PartnerID", m_strPartnerID);
		String[] strArr = {
				"25",
				m_appSettings.getAppSetting("SettingURL") + "LoadClasses/?",
				params.toString() };

		setupTask(strArr);
	}

	/**
	 * Case 26 request for one class id. The reply fills the section lists and calls loadSections.
	 */
	private void getSections(String claaid) {

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("ClassId", claaid);
		params.put("PartnerID", PartnerID);
		String[] strArr = {
				"26",
				m_appSettings.getAppSetting("SettingURL") + "LoadSections/?",
				params.toString() };

		setupTask(strArr);
	}

	/**
	 * Unchecks all four Send To buttons and installs the listener that drives recipient selection.
	 */
	private void initializeRadioButtons() {

		RadioGroup radio_group = (RadioGroup) findViewById(R.id.radio_group);

		rb_entireschool = (RadioButton) findViewById(R.id.rb_entireschool);
		rb_staff = (RadioButton) findViewById(R.id.rb_staff);
		rb_students = (RadioButton) findViewById(R.id.rb_students);
		rb_batches = (RadioButton) findViewById(R.id.rb_batches);

		rb_entireschool.setTypeface(m_TypeFace);
		rb_staff.setTypeface(m_TypeFace);
		rb_students.setTypeface(m_TypeFace);
		rb_batches.setTypeface(m_TypeFace);

		rb_entireschool.setChecked(false);
		rb_staff.setChecked(false);
		rb_students.setChecked(false);
		rb_batches.setChecked(false);

		radio_group
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
					
						// Every change clears individual picks. With a template picked, the
						// listener resets the section state, hides every sub-panel, then shows and
						// loads the one for the chosen option. Without a template it shows a toast
						// and unchecks every option.
						selected_userids = "0";

						if (is_msg_cheched) {

							sectiontype = "0";
							SectionId = "0";

							ll_staff.setVisibility(View.GONE);
							ll_student.setVisibility(View.GONE);
							ll_batches.setVisibility(View.GONE);
							ll_indi_staff.setVisibility(View.GONE);

							// Entire school sets rdbSendTo 0 and UserType "-1" and asks for the
							// count. Staff sets 1 and "2" and opens the staff dropdown. Students
							// sets 2 and "0", resets the student type radios and loads classes.
							if (checkedId == R.id.rb_entireschool) {
								rdbSendTo = 0;
								m_StrUsertype = "-1";
								rb_entireschool.setChecked(true);
								getEntireSchoolCount();
							} else if (checkedId == R.id.rb_staff) {
								rdbSendTo = 1;
								m_StrUsertype = "2";
								rb_staff.setChecked(true);
								is_idi_staff_cheched = false;
								ll_staff.setVisibility(View.VISIBLE);
								LoadStaffSelecteddata();
							} else if (checkedId == R.id.rb_students) {
								rdbSendTo = 2;
								m_StrUsertype = "0";
								rb_students.setChecked(true);
								ll_student.setVisibility(View.VISIBLE);
								initializeStudentRadioButtons();
								GetClasses(PartnerID);
							} else if (checkedId == R.id.rb_batches) {
								// Batches only reveals its layout; it makes no request and leaves
								// rdbSendTo at its previous value.
								ll_batches.setVisibility(View.VISIBLE);
							}

						} else {
							Toast t = Toast.makeText(Communication.this,
									"Please Select Template",
									Toast.LENGTH_SHORT);
							t.setGravity(Gravity.CENTER, 0, 0);
							t.show();

							rb_entireschool.setChecked(false);
							rb_staff.setChecked(false);
							rb_students.setChecked(false);
							rb_batches.setChecked(false);
						}
					}
				});
	}

	/**
	 * Checks the day scholar button and hides the section and student panels. Each later type
	 * change hides them again, stores Stdtype as 0, 1 or 2, and reloads the classes so later
	 * counts use the new type.
	 */
	private void initializeStudentRadioButtons() {

		RadioGroup std_rgroup = (RadioGroup) findViewById(R.id.std_rgroup);
		RadioButton std_day = (RadioButton) findViewById(R.id.std_day);
		RadioButton std_res = (RadioButton) findViewById(R.id.std_res);
		RadioButton std_both = (RadioButton) findViewById(R.id.std_both);

		std_day.setTypeface(m_TypeFace);
		std_res.setTypeface(m_TypeFace);
		std_both.setTypeface(m_TypeFace);

		std_day.setChecked(true);
		std_res.setChecked(false);
		std_both.setChecked(false);

		ll_sections.setVisibility(View.GONE);
		ll_users.setVisibility(View.GONE);

		std_rgroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {

						ll_sections.setVisibility(View.GONE);
						ll_users.setVisibility(View.GONE);

						if (checkedId == R.id.std_day) {
							Stdtype = 0;
						} else if (checkedId == R.id.std_res) {
							Stdtype = 1;
						} else if (checkedId == R.id.std_both) {
							Stdtype = 2;
						}

						GetClasses(PartnerID);
					}
				});
	}

	/**
	 * Student count by type. selectedClasses "0" with CountClass "1" asks for all classes. From
	 * the class dialog it gets joined ids and their count; for example, "3,7" comes with "2". The
	 * reply is handled as case 6.
	 */
	private void GetSudentsCountByType(String selectedClasses,
			String CountClass, String Stdtype) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("PartnerID", PartnerID);
		params.put("AcademicYearId", AcademicYearId);
		params.put("selectedClasses", selectedClasses);
		params.put("CountClass", CountClass);
		params.put("Stdtype", Stdtype);
		String[] strArr = {
				"6",
				m_appSettings.getAppSetting("SettingURL")
						+ "GetSudentsCountByType/?", params.toString() };

		CoomunicationTask task = new CoomunicationTask(Communication.this, 6, params);
		task.showProgress(true);
		task.execute(new String[] { strArr[1] });
	}

	/**
	 * Section-wise count for classID; selectedSections "0" means every section of that class. The
	 * reply is handled as case 6.
	 */
	private void GetSudentsCountBySectionWise(String selectedClass,
			String selectedSections) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("PartnerID", PartnerID);
		params.put("AcademicYearId", AcademicYearId);
		params.put("selectedClass", selectedClass);
		params.put("selectedSections", selectedSections);
		params.put("Stdtype", Stdtype + "");

		String[] strArr = {
				"6",
				m_appSettings.getAppSetting("SettingURL")
						+ "GetSudentsCountBySectionWise/?", params.toString() };

		CoomunicationTask task = new CoomunicationTask(Communication.this, 6, params);
		task.showProgress(true);
		task.execute(new String[] { strArr[1] });
	}

	/**
	 * Sends classID, the section ids and the user ids, where selectedUserIds "0" means everyone in
	 * those sections. The reply is handled as case 6, so only Usercount is read from it.
	 */
	private void GetSudentslistByClassAndSection(String selectedSectionsIds,
			String selectedUserIds) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("PartnerID", PartnerID);
		params.put("AcademicYearId", AcademicYearId);
		params.put("selectedClassIds", classID);
		params.put("selectedSectionsIds", selectedSectionsIds);
		params.put("selectedUserIds", selectedUserIds);
		params.put("Stdtype", Stdtype + "");

		String[] strArr = {
				"6",
				m_appSettings.getAppSetting("SettingURL")
						+ "GetSudentslistByClassAndSection/?",
				params.toString() };

		CoomunicationTask task = new CoomunicationTask(Communication.this, 6, params);
		task.showProgress(true);
		task.execute(new String[] { strArr[1] });
	}

	/**
	 * The dropdown adapter holds the class names, but a touch opens the picker dialog (type 2)
	 * over list. That list has no "All" item, because the dialog's header row stands for All. The
	 * method ends by asking for the all-classes count for the current Stdtype, matching the "All"
	 * text.
	 */
	private void loadClasses(final List<Items_Dto> list) {

		auto_classes = (AutoCompleteTextView) findViewById(R.id.auto_classes);

		ArrayAdapter<String> a = new ArrayAdapter<String>(this,
				R.layout.spinner_row, R.id.textView1, list_str_classes);
		auto_classes.setText("All");
		auto_classes.setThreshold(1);
		auto_classes.setSingleLine();
		auto_classes.setAdapter(a);
		auto_classes.setTypeface(m_TypeFace);
		auto_classes.setTextColor(getResources().getColor(R.color.black));
		auto_classes.setFocusableInTouchMode(true);
		auto_classes.setInputType(InputType.TYPE_NULL);
		
		auto_classes.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				auto_classes.setEnabled(false);

				dlg = new ItemsClass_Dlg(Communication.this, list, 2);
				dlg.setOnDismissListener(new OnDismissListener() {
					public void onDismiss(DialogInterface dialog) {
						auto_classes.setEnabled(true);
					}
				});
				dlg.show();

				return false;
			}
		});

		auto_classes.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 0 is "All". Other positions are matched to list_classes by ClassName,
				// so a repeated name sets classID and requests sections once per match, and the
				// last match wins.
				if (position > 0) {
					String classname = list_str_classes.get(position);
					for (HashMap<String, String> h_map : list_classes) {
						if (classname.equals(h_map.get("ClassName"))) {
							classID = h_map.get("ClassId");
							getSections(h_map.get("ClassId"));
						}
					}

				} else {
					GetSudentsCountByType("0", "1", Stdtype + "");
				}
			}
		});

		GetSudentsCountByType("0", "1", Stdtype + "");
	}

	/**
	 * Dismisses any open picker dialog, inserts "All" once, shows the sections panel and, at the
	 * end, requests the count for the whole class.
	 */
	private void loadSections(final List<Items_Dto> list) {

		if (list_str_sections != null) {
			if (!list_str_sections.contains("All"))
				list_str_sections.add(0, "All");
		}
		
		if(dlg != null)
		dlg.dismiss();

		ll_sections.setVisibility(View.VISIBLE);

		auto_Sections = (AutoCompleteTextView) findViewById(R.id.auto_Sections);
		ArrayAdapter<String> a = new ArrayAdapter<String>(this,
				R.layout.spinner_row, R.id.textView1, list_str_sections);
		auto_Sections.setText("All");
		auto_Sections.setThreshold(1);
		auto_Sections.setSingleLine();
		auto_Sections.setAdapter(a);
		auto_Sections.setTypeface(m_TypeFace);
		auto_Sections.setTextColor(getResources().getColor(R.color.black));
		auto_Sections.setFocusableInTouchMode(true);
		auto_Sections.setInputType(InputType.TYPE_NULL);
		
		auto_Sections.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
			
				auto_Sections.showDropDown();
				return false;
			}
		});

		// Position 0 restores all sections, hides the student panel and requests the whole-class
		// count. Other positions look the name up in list_sections, store its SectionId and load
		// that section's students (case 29).
		auto_Sections.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				String sectionName = list_str_sections.get(position);
				// SectionId is cleared first, so a name with no matching row leaves it empty.
				// QuickSendSms treats an empty SectionId the same as "0".
				SectionId = "";

				for (HashMap<String, String> hmap : list_sections) {

					if (position > 0) {
						if (sectionName.equals(hmap.get("SectionName"))) {
							SectionId = hmap.get("SectionId");
							GetStudentsData(hmap.get("SectionId"));
						}

						if (position == 1) {
							sectiontype = "1";
						} else {
							sectiontype = "2";
						}
					} else if (position == 0) {
						sectiontype = "0";
						SectionId = "0";
						ll_users.setVisibility(View.GONE);
						GetSudentsCountBySectionWise(classID, "0");
					}
				}
			}
		});

		GetSudentsCountBySectionWise(classID, "0");
	}

	/**
	 * Shows the student panel, clears individual picks and inserts "All" once into the dropdown
	 * names. It then trims the dialog list to the chosen student type before wiring the picker.
	 */
	private void loadStudents(List<Items_Dto> list) {
		ll_users.setVisibility(View.VISIBLE);
		selected_userids = "0";
		

		if (list_str_students != null) {
			if (!list_str_students.contains("All"))
				list_str_students.add(0, "All");
		}

		// keep only the students matching the selected student type
		for (int i = 0; i < list.size(); i++) {

			String Studenttype = list.get(i).getStudentType();

			// Removing an item shifts the later items left, so i steps back to test the item that
			// now sits at i. Stdtype 2 removes nothing. Only this dialog list is filtered;
			// list_str_students keeps every name.
			if (Stdtype == 0) {
				if (!Studenttype.equalsIgnoreCase("DAY SCHOLAR")) {
					list.remove(i);
					i--;
				}
			} else if (Stdtype == 1) {
				if (!Studenttype.equalsIgnoreCase("RESIDENTIAL")) {
					list.remove(i);
					i--;
				}
			} 
		}

		auto_students = (AutoCompleteTextView) findViewById(R.id.auto_students);
		ArrayAdapter<String> a = new ArrayAdapter<String>(this,
				R.layout.spinner_row, R.id.textView1, list_str_students);
		auto_students.setText("All");
		auto_students.setThreshold(1);
		auto_students.setSingleLine();
		auto_students.setAdapter(a);
		auto_students.setTypeface(m_TypeFace);
		auto_students.setTextColor(getResources().getColor(R.color.black));
		auto_students.setFocusableInTouchMode(true);
		auto_students.setInputType(InputType.TYPE_NULL);
		auto_students.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				auto_students.setEnabled(false);

				dlg = new ItemsClass_Dlg(Communication.this, list, 3);
				dlg.setOnDismissListener(new OnDismissListener() {
					public void onDismiss(DialogInterface dialog) {
						auto_students.setEnabled(true);
					}
				});
				dlg.show();

				return false;
			}
		});

		// Position 0 counts the whole section. Any other position finds the student's UserID by
		// name and counts just that student.
		auto_students.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				String studentname = list_str_students.get(position);

				if (position == 0) {
					GetSudentslistByClassAndSection(SectionId, "0");
				} else {

					for (HashMap<String, String> h_map : list_students) {
						if (h_map.get("StudentName").equals(studentname)) {
							GetSudentslistByClassAndSection(SectionId,
									h_map.get("UserID"));
						}
					}
				}
			}
		});

		// Starts with the count for the whole current section.
		GetSudentslistByClassAndSection(SectionId, "0");
	}

	/**
	 * Case 29 request for the students of classID in one section. The reply fills the student
	 * lists and calls loadStudents.
	 */
	private void GetStudentsData(String m_strSectionID) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("ClassId", classID);
		params.put("SectionId", m_strSectionID);
		params.put("PartnerID", PartnerID);
		params.put("AcademicYearID", AcademicYearId);
		String[] strArr = {
				"29",
				m_appSettings.getAppSetting("SettingURL")
						+ "GetStudentByClass/?", params.toString() };
		setupTask(strArr);
	}

	/**
	 * Builds the send request from the shared selection fields and sends it through a
	 * CoomunicationTask with case 1, but only after a credit check.
	 */
	private void QuickSendSms() {

		
		
		// Both strings start at "0". parseInt throws NumberFormatException for non-numeric text,
		// and that exception propagates out of this method.
		if(SMSCount != null && usercount != null){
			total_sms = Integer.parseInt(SMSCount) ; 
			total_users = Integer.parseInt(usercount);
		}
		HashMap<String, String> params = new HashMap<String, String>();

		int CountClass = -1, CountSections = -1;

		String msg = et_sms_desc.getText().toString();

		if (msg != null && msg.length() > 0) {

			// Only % characters are removed, and only when the text contains %, & or ?; & and ?
			// stay. For example, "50% & more?" becomes "50 & more?".
			if (msg.contains("%") || msg.contains("&") || msg.contains("?")) {
				msg = msg.replace("%", "");
			}

			// Entire school and staff send "0" for both class and section. For students,
			// CountClass is the number of comma-separated class ids: "3,7" gives 2, and a single
			// id or "0" gives 1.
			if (rdbSendTo == 1 || rdbSendTo == 0) {
				classID = "0";
				SectionId = "0";
			} else if (rdbSendTo == 2) {
				String[] clsids = classID.split(",");
				CountClass = clsids.length;

				if (SectionId == null || SectionId.equals("0") || SectionId.equals("")) {
					SectionId = "0";
					CountSections = 1;
				} else {

					// A SectionId with commas loses everything from its last comma before it is
					// split. For example, "3,5," becomes "3,5" and counts 2, while "3,5" becomes
					// "3" and counts 1.
					if (SectionId.contains(",")) {
						SectionId = SectionId.substring(0, SectionId.lastIndexOf(","));
						String[] sections = SectionId.split(",");
						CountSections = sections.length;
					} else{
						CountSections = 1;
					}

				}
			}
			params.put("PartnerID", PartnerID);
			params.put("AcademicYearID", AcademicYearId);
			params.put("selectedClasses", classID);
			params.put("rdbSendTo", rdbSendTo + "");
			params.put("UserType", m_StrUsertype);
			params.put("CountClass", CountClass + "");
			params.put("selectedSections", SectionId);
			params.put("CountSections", CountSections + "");
			params.put("Stdtype", Stdtype + "");
			params.put("selectedUsers", selected_userids);
			// The message text is sent with a leading space.
			params.put("SMSText", " " + msg);

			String[] strArr = {
					"30",
					m_appSettings.getAppSetting("SettingURL")
							+ "QuickSendSms/?", params.toString() };
			
			 AuditLog.AuditLogWriter("", "", "Service URL : ", strArr[1]);
			

			// Sends only when the credit balance is not zero and is larger than the recipient
			// count. SMSCount "500" with usercount "120" sends. "100" with "120", or SMSCount
			// still at its default "0", shows the low-credit alert.
			if (total_sms != 0 && total_sms > total_users) {
				CoomunicationTask task = new CoomunicationTask(Communication.this, 1,params);
				task.showProgress(true);
				task.execute(new String[] { strArr[1] });
			}else{
				new AlertClass(Communication.this).showAlert("","\"Your SMS credits were low. Please add sms Credits\"");
			}
		
		} else {
			new AlertClass(this).ShowToast("Please Select Template");
		}
	}

	/**
	 * Handles KYCTask replies, taking the case from m_task. The text is normalised by
	 * convertStandardJSONString and any open picker is dismissed. Empty text shows the
	 * server-problem alert, valid JSON goes to the case branches, and other text is shown as an
	 * alert, except for case 5. Every exception, including a missing JSON key, is caught and only
	 * printed.
	 */
	@Override
	public void onTaskComplete(TaskBase<?, ?> task) {
		if (task.isCancelled()) {
			new AlertClass(this).ShowToast(getString(R.string.task_cancelled));
		} else {
			try {
				int nCase = m_task.m_nCase;

				String strResult = m_appSettings.convertStandardJSONString(task
						.get().toString());

				// For templates only, three exact substrings are rewritten before parsing: the
				// quoted sample sentence loses its surrounding quotes, the aa sequence is removed,
				// and the bb sequence gets a leading quote. Any other text is left as it is.
				if (nCase == 5) {
				
					String ss = "\"This is test's message & the total marks are 100/250 and percentage is 30%\"";
					String Stringnew  = "This is test's message & the total marks are 100/250 and percentage is 30%";
					
					
					 if(strResult.contains(ss)){
						 strResult = strResult.replace(ss,Stringnew);
					 }
					 
					 String aa = "-'\":;";
					 String aa_new = "";
					
					 if(strResult.contains(aa)){
						 strResult = strResult.replace(aa,aa_new);
					 }
					 
					String bb = "{}[]\"";
					 String bb_new = "\"{}[]\"";
					 if(strResult.contains(bb)){
						 strResult = strResult.replace(bb,bb_new);
					 }
					
				}
				
				if(dlg != null)
				dlg.dismiss();
				
				System.out.println("RESPONSE "+strResult);
				if (strResult == null
						|| strResult.equalsIgnoreCase("")) {
					new AlertClass(Communication.this).showAlert("",getString(R.string.txt_server_problem));
				} else if(m_appSettings.isJSONValid(strResult)){
					
					JSONObject jObj = new JSONObject(strResult);

				// list_messages is cleared and refilled with every key of each Table row, and the
				// titles go into a new list_str_messages. loadmessages runs only if at least one
				// title arrived.
				if (nCase == 5) {

					list_str_messages = new ArrayList<String>();
					if (list_str_messages != null)
						list_str_messages.clear();
					if (list_messages != null)
						list_messages.clear();

					JSONArray jArr = jObj.getJSONArray("Table");

					for (int i = 0; i < jArr.length(); i++) {
						HashMap<String, String> m_hshMap = new HashMap<String, String>();
						JSONObject jsonObj = jArr.getJSONObject(i);

						Iterator<?> itr = jsonObj.keys();
						while (itr.hasNext()) {
							String strKey = (String) itr.next();
							String strValue = jsonObj.getString(strKey);
							m_hshMap.put(strKey, strValue);
						}
						list_messages.add(m_hshMap);

						list_str_messages.add(jsonObj
								.getString("SMS_Type_Title"));
					}

					if (list_str_messages != null
							&& list_str_messages.size() > 0) {
						loadmessages();
					}
				} else if(nCase == 31){
					if(is_new_template){
						is_new_template = false;
						ll_new.setVisibility(View.GONE);
						QuickSendSms();
					}
					
					if(is_template_modified){
						is_template_modified = false;
						QuickSendSms();
					}
				}else if (nCase == 9) {

					JSONArray jArr = jObj.getJSONArray("Table1");
					SMSCount = jArr.getJSONObject(0).getString("SMSCount");
					getFullmessages();

				} else if (nCase == 6) {

					JSONArray jArr = jObj.getJSONArray("Table1");
					ll_usercount.setVisibility(View.VISIBLE);
					tv_usercount.setText(jArr.getJSONObject(0).getString(
							"Usercount"));
					usercount = jArr.getJSONObject(0).getString(
							"Usercount");

					if ((Usertype == 1 || Usertype == 6)
							&& !is_idi_staff_cheched) {
						GetStaffUsersByUserType(Usertype);
					}

				} else if (nCase == 7) {

					JSONArray jArr = jObj.getJSONArray("Table");
					List<HashMap<String, String>> list_staff = new ArrayList<HashMap<String, String>>();
					List<Items_Dto> list_str_staff = new ArrayList<Items_Dto>();
					if (list_str_staff != null)
						list_str_staff.clear();
					if (list_staff != null)
						list_staff.clear();

					for (int i = 0; i < jArr.length(); i++) {

						JSONObject jsonObj = jArr.getJSONObject(i);

						HashMap<String, String> h_map = new HashMap<String, String>();

						Iterator<?> itr = jsonObj.keys();

						while (itr.hasNext()) {
							String StrKey = (String) itr.next();
							String strValue = jsonObj.getString(StrKey);
							h_map.put(StrKey, strValue);
						}
						list_staff.add(h_map);

						Items_Dto dto = new Items_Dto();
						dto.setUsename(jsonObj.getString("Name"));
						dto.setUserid(jsonObj.getString("UserID"));
						dto.setCheched(false);
						list_str_staff.add(dto);
					}

					if (list_str_staff != null && list_str_staff.size() > 0) {
						load_indi_staff(list_staff, list_str_staff);
					}
				} else if (nCase == 25) {

					JSONArray jArr = jObj.getJSONArray("Table1");
					list_classes = new ArrayList<HashMap<String, String>>();
					list_str_classes = new ArrayList<String>();
					list_str_classes.add("All");
					List<Items_Dto> list = new ArrayList<Items_Dto>();
					for (int i = 0; i < jArr.length(); i++) {

						HashMap<String, String> h_map = new HashMap<String, String>();
						JSONObject jsonObj = jArr.getJSONObject(i);
						Iterator<?> itr = jsonObj.keys();
						while (itr.hasNext()) {
							String strkey = (String) itr.next();
							String strvalue = jsonObj.getString(strkey);
							h_map.put(strkey, strvalue);
						}
						list_classes.add(h_map);

						list_str_classes.add(jsonObj.getString("ClassName"));

						Items_Dto dto = new Items_Dto();
						dto.setUsename(jsonObj.getString("ClassName"));
						dto.setUserid(jsonObj.getString("ClassId"));
						dto.setCheched(false);
						list.add(dto);
					}

					if (list_str_classes != null && list_str_classes.size() > 0) {
						loadClasses(list);
					}
				} else if (nCase == 26) {

					list_sections = new ArrayList<HashMap<String, String>>();
					list_str_sections = new ArrayList<String>();

					JSONArray jArr = jObj.getJSONArray("Table1");
					List<Items_Dto> list = new ArrayList<Items_Dto>();
					for (int i = 0; i < jArr.length(); i++) {
						HashMap<String, String> m_hshMap = new HashMap<String, String>();
						JSONObject jj = jArr.getJSONObject(i);
						Iterator<?> itr = jj.keys();
						while (itr.hasNext()) {
							String key = (String) itr.next();
							String value = jj.getString(key);
							m_hshMap.put(key, value);
						}
						list_sections.add(m_hshMap);

						list_str_sections.add(jj.getString("SectionName"));

						Items_Dto dto = new Items_Dto();
						dto.setCheched(false);
						dto.setUsename(jj.getString("SectionName"));
						dto.setUserid(jj.getString("SectionId"));
						list.add(dto);
					}
					if (list_str_sections != null
							&& list_str_sections.size() > 0) {
						loadSections(list);
					}
				} else if (nCase == 29) {
					JSONArray jArr = jObj.getJSONArray("Table1");
					list_students = new ArrayList<HashMap<String, String>>();
					list_str_students = new ArrayList<String>();

					List<Items_Dto> list = new ArrayList<Items_Dto>();
					for (int i = 0; i < jArr.length(); i++) {

						HashMap<String, String> m_hshMap = new HashMap<String, String>();
						JSONObject jj = jArr.getJSONObject(i);
						Iterator<?> itr = jj.keys();
						while (itr.hasNext()) {
							String key = (String) itr.next();
							String value = jj.getString(key);
							m_hshMap.put(key, value);
						}
						list_students.add(m_hshMap);

						list_str_students.add(jj.getString("StudentName"));

						Items_Dto dto = new Items_Dto();
						dto.setUsename(jj.getString("StudentName"));
						dto.setUserid(jj.getString("UserID"));
						dto.setStudentType(jj.getString("StudentType"));
						dto.setCheched(false);
						list.add(dto);
					}

					if (list_str_students != null
							&& list_str_students.size() > 0) {
						loadStudents(list);
					}
				} else if (nCase == 30) {

					JSONArray jArr = jObj.getJSONArray("Table1");
					tv_sms_count.setText("SMS Count :" + 0);
					ll_usercount.setVisibility(View.GONE);
					
					 AuditLog.AuditLogWriter("", "", "Service response : ", strResult);
					exitAlert(jArr.getJSONObject(0).getString("status"));
				}
				}  else {
					
					// A template reply that is not valid JSON still gives a dropdown holding only
					// "Create new SMS", so a new template can still be made.
					if(nCase == 5){
					list_str_messages = new ArrayList<String>();
					if (list_str_messages != null)
						list_str_messages.clear();
					loadmessages();
					}else{
						new AlertClass(Communication.this).showAlert("",strResult);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Builds the slide-out menu: seven labels paired by index with seven icons, with item clicks
	 * handled by ClickItemListener. The home icon finishes this screen with a slide animation, and
	 * the menu icon opens the drawer.
	 */
	private void sidemenu() {

		mDrawerGarment = new DrawerGarment(this, R.layout.menuslide);
		ListView listView_slider = (ListView) findViewById(R.id.list1);

		List<String> strMenuItems = new ArrayList<String>();
		List<Integer> menuIcons = new ArrayList<Integer>();

		strMenuItems.add(getString(R.string.txt_dash_ev));
		menuIcons.add(R.drawable.events_ic);

		strMenuItems.add(getString(R.string.txt_dash_fm));
		menuIcons.add(R.drawable.fee_ic);

		strMenuItems.add(getString(R.string.txt_dash_ma));
		menuIcons.add(R.drawable.my_account_ic);

		strMenuItems.add(getString(R.string.communication));
		menuIcons.add(R.drawable.comunication_32x32);
		
		strMenuItems.add(getString(R.string.analytics));
		menuIcons.add(R.drawable.analytics);

		strMenuItems.add(getString(R.string.transport));
		menuIcons.add(R.drawable.transport_32x32);
		
		strMenuItems.add(getString(R.string.txt_dash_lg));
		menuIcons.add(R.drawable.logout_ic);

		ImageAndTextAdapter adapter = new ImageAndTextAdapter(this,
				R.layout.custom_listview, strMenuItems, menuIcons);
		listView_slider.setAdapter(adapter);

		listView_slider.setOnItemClickListener(new ClickItemListener(
				Communication.this, false, mDrawerGarment, 100, "Communication"));

		final ImageView btnSlide = (ImageView) ((ViewGroup) findViewById(R.id.tabBar)
				.findViewById(R.id.header)).findViewById(R.id.menu);

		TextView tv_menu = (TextView) findViewById(R.id.options);
		tv_menu.setTypeface(m_TypeFace);
		TextView tv_title = (TextView) findViewById(R.id.title);
		tv_title.setText(getString(R.string.communication));
		tv_title.setTypeface(m_TypeFace);
		ImageView iv_home = (ImageView) findViewById(R.id.home);
		iv_home.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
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
	}

	/**
	 * Shows the send status in a dialog that cannot be cancelled. XML, HTML or network-error text
	 * (containing resolve, host, timed out or timedout) is replaced with a generic message first.
	 * OK dismisses the dialog, starts a new Communication screen and finishes this one, so the
	 * form starts over with a fresh credit count.
	 */
	public void exitAlert(String msg) {

		String Title = "";

		if (msg.contains("<?xml") || msg.contains("<?xml version")) {
			msg = "Server Problem! try later";
		}
		if (msg.contains("resolve") || msg.contains("host")
				|| msg.contains("timed out") || msg.contains("timedout")) {
			msg = "Server Problem! try later";
		}

		if (msg.contains("<!DOCTYPE html")) {
			msg = "Server Problem! try later";
		}

		final Dialog dialog = new Dialog(Communication.this,
				R.style.LightThemeSelector);
		dialog.setCancelable(false);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.custom_alert, null);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setContentView(view);
		dialog.getWindow().setBackgroundDrawable(
				new ColorDrawable(getResources().getColor(R.color.transparent)));
		TextView tv_Title = (TextView) dialog.findViewById(R.id.textView3);
		tv_Title.setText(Title);
		// Title is always empty, so its view is hidden.
		tv_Title.setVisibility(View.GONE);
		tv_Title.setTypeface(m_TypeFace);
		TextView tv_Msg = (TextView) dialog.findViewById(R.id.textView1);
		tv_Msg.setText(msg);
		tv_Msg.setTypeface(m_TypeFace);
		TextView tv_Ok = (TextView) dialog.findViewById(R.id.textView2);
		tv_Ok.setText(getResources().getString(R.string.common_ok)
				.toUpperCase());
		tv_Ok.setTypeface(m_TypeFace);
		tv_Ok.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				startActivity(new Intent(Communication.this,Communication.class));
				finish();
			
			}
		});

		dialog.show();

	}

	/**
	 * Back calls GoBack, which finishes the screen with a slide animation, and then runs the
	 * default handling. Every other key returns false.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bRetVal = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK: {
				GoBack();
				bRetVal = super.onKeyDown(keyCode, event);
			break;
		}
		}
		return bRetVal;
	}

	public void GoBack() {
		setResult(RESULT_CANCELED);
		finish();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}
	
	
	
	/**
	 * Returning "" drops an insertion, and returning null keeps it unchanged. The test asks
	 * whether the whole inserted text is a substring of the blocked set. A single typed &, %, ? or
	 * double quote is therefore dropped, but a paste such as "a&b" passes in full. Being static,
	 * one instance serves both edit boxes.
	 */
	public static InputFilter filter = new InputFilter() {
		@Override
		public CharSequence filter(CharSequence source, int start, int end,
				Spanned dest, int dstart, int dend) {

			String blockCharacterSet = "&%?\"";
			if (source != null && blockCharacterSet.contains(("" + source))) {
				return "";
			}
			return null;
		}
	};

	/**
	 * is_new_template marks that "Create new SMS" was chosen, and is_template_modified marks that
	 * an existing template was edited. The save reply handlers clear each flag and then call
	 * QuickSendSms.
	 */
	boolean is_new_template = false,is_template_modified = false;

	/**
	 * Handles CoomunicationTask replies: case 1 is the send result, case 0 the template save, and
	 * case 6 a count. Declared exceptions, such as a missing JSON key, propagate to the caller.
	 */
	@Override
	public void onTaskComplete(String response, int ncase)throws JSONException, Exception {
		 
			String strResult = m_appSettings.convertStandardJSONString(response);

			if (strResult == null
					|| strResult.equalsIgnoreCase("")) {
				new AlertClass(Communication.this).showAlert("",getString(R.string.txt_server_problem));
			} else if(m_appSettings.isJSONValid(strResult)){
		
			JSONObject jObj = new JSONObject(strResult);
			
			
			if(ncase == 1){

				JSONArray jArr = jObj.getJSONArray("Table1");
				tv_sms_count.setText("SMS Count :" + 0);
				ll_usercount.setVisibility(View.GONE);
				
				 AuditLog.AuditLogWriter("", "", "Service response : ", strResult);
				exitAlert(jArr.getJSONObject(0).getString("status"));
				
			} else if(ncase == 0){
				if(is_new_template){
					is_new_template = false;
					ll_new.setVisibility(View.GONE);
					QuickSendSms();
				}
				
				if(is_template_modified){
					is_template_modified = false;
					QuickSendSms();
				}
			} else if (ncase == 6) {

				JSONArray jArr = jObj.getJSONArray("Table1");
				ll_usercount.setVisibility(View.VISIBLE);
				tv_usercount.setText(jArr.getJSONObject(0).getString(
						"Usercount"));
				usercount = jArr.getJSONObject(0).getString(
						"Usercount");

				if ((Usertype == 1 || Usertype == 6)
						&& !is_idi_staff_cheched) {
					GetStaffUsersByUserType(Usertype);
				}

			}
			} else if(ncase == 0){
				if(is_new_template){
					is_new_template = false;
					ll_new.setVisibility(View.GONE);
					QuickSendSms();
				}
				
				if(is_template_modified){
					is_template_modified = false;
					QuickSendSms();
				}
			} else {
				new AlertClass(Communication.this).showAlert("",strResult);
			}
		
	}

	/**
	 * One row of the picker: a display name, an id (user, class or section), the student type used
	 * for filtering, and a checked flag. The dialog and the adapter toggle the flag, and the
	 * dialog button reads it.
	 */
	class Items_Dto {
		String usename, userid,StudentType;
		boolean cheched;

		public String getStudentType() {
			return StudentType;
		}

		public void setStudentType(String studentType) {
			StudentType = studentType;
		}

		public String getUsename() {
			return usename;
		}

		public void setUsename(String usename) {
			this.usename = usename;
		}

		public String getUserid() {
			return userid;
		}

		public void setUserid(String userid) {
			this.userid = userid;
		}

		public boolean isCheched() {
			return cheched;
		}

		public void setCheched(boolean cheched) {
			this.cheched = cheched;
		}
	}

	/**
	 * Picker dialog over a list of Items_Dto. selectiontype decides what confirming does: 0 for
	 * staff, 1 for sections, 2 for classes and 3 for students. An "All" header row sits above the
	 * list, so list positions are shifted by one.
	 */
	private class ItemsClass_Dlg extends Dialog implements OnClickListener {
		Context ctx = Communication.this;
		List<Items_Dto> list;
		public ItemsClassAdapter adapter;
		int selectiontype = 0;

		public ItemsClass_Dlg(Context context, List<Items_Dto> list,
				int selectiontype) {
			super(context);
			this.list = list;
			this.selectiontype = selectiontype;
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.all_type_selection_list);

			ListView lv = (ListView) findViewById(R.id.dlg_list);

			LayoutInflater inflater = (LayoutInflater) ctx
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View vi = inflater.inflate(R.layout.multi_select_item, null);
			adapter = new ItemsClassAdapter(list, selectiontype);
			lv.addHeaderView(vi);
			lv.setAdapter(adapter);

			lv.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {

					// position 0 is the "All" header row
					if (position == 0) {
						dismiss();

						// Picking "All" closes the dialog and requests the all-inclusive count for
						// the picker's type.
						if (selectiontype == 0)
							GetStaffUsersList(Usertype + "", "0");
						else if (selectiontype == 1) {
							GetSudentsCountBySectionWise(classID, "0");
						} else if (selectiontype == 2) {
							GetSudentsCountByType("0", "1", Stdtype + "");
						} else if (selectiontype == 3) {
							GetSudentslistByClassAndSection(SectionId, "0");
						}

					} else {
						// Row position p maps to list item p - 1 because of the header. The tap
						// flips that item's flag and redraws the list.
						if (list.get(position - 1).isCheched()) {
							list.get(position - 1).setCheched(false);
						} else {
							list.get(position - 1).setCheched(true);
						}

						adapter.notifyDataSetChanged();
					}

				}
			});

			Button btn = (Button) findViewById(R.id.dlg_btn);
			TextView all = (TextView) vi.findViewById(R.id.user_name);
			all.setText("All");
			btn.setTypeface(m_TypeFace);
			all.setTypeface(m_TypeFace);
			CheckBox chkbox = (CheckBox) vi.findViewById(R.id.chkbox);
			btn.setOnClickListener(this);
			all.setOnClickListener(this);
			chkbox.setOnClickListener(this);
		}

		/**
		 * The dialog button applies the ticked items. A tap on the header's name or checkbox
		 * selects All instead.
		 */
		@Override
		public void onClick(View v) {

			if (v.getId() == R.id.dlg_btn) {

				String userids = "", username = "";
				int count = 0;

				dismiss();
				
					// Set before any check, so confirming even with nothing ticked stops later
					// count replies from reloading the staff list.
					is_idi_staff_cheched = true;
					// Ticked items are joined with a trailing comma; for example, ids 4 and 9 give
					// "4,9," and that comma is cut off before use.
					for (Items_Dto dto : list) {
						if (dto.isCheched()) {
							userids = userids.concat(dto.getUserid() + ",");
							username = username.concat(dto.getUsename() + ",");
							count++;
						}
					}
	
					if (count > 0) {
						// Staff: the field shows the joined names, trailing comma included, and
						// the count is requested for just those user ids.
						if (selectiontype == 0) {
							auto_indi_staff.setText(username);
							if (userids.contains(",")) {
								userids = userids.substring(0,
										userids.lastIndexOf(","));
							}
							selected_userids = userids;
							GetStaffUsersList(Usertype + "", userids);
						} else if (selectiontype == 1) {
	
							// Sections: a single section is stored in SectionId and its students
							// are loaded, while several sections are counted together.
							if (count == 1) {
								userids = userids.substring(0,
										userids.lastIndexOf(","));
								SectionId = userids;
								GetStudentsData(SectionId);
							} else if (count > 1) {
								userids = userids.substring(0,
										userids.lastIndexOf(","));
								GetSudentsCountBySectionWise(classID, userids);
							}
	
						} else if (selectiontype == 2) {
							auto_classes.setText(username);
							ll_users.setVisibility(View.GONE);
							// Classes: a single class becomes classID and its sections load.
							// Several classes hide the sections panel and store the joined ids in
							// classID, then request a count by type, for example "3,7" with count
							// "2".
							if (count == 1) {
								userids = userids.substring(0,
										userids.lastIndexOf(","));
								classID = userids;
								getSections(userids);
	
							} else {
								ll_sections.setVisibility(View.GONE);
								userids = userids.substring(0,
										userids.lastIndexOf(","));
								classID = userids;
								GetSudentsCountByType(userids, count + "", Stdtype
										+ "");
							}
	
						} else if (selectiontype == 3) {
							// Students: the joined ids become selected_userids and only those
							// students are counted.
							auto_students.setText(username);
							userids = userids.substring(0, userids.lastIndexOf(","));
							selected_userids = userids;
							GetSudentslistByClassAndSection(SectionId, userids);
						}
					} else {
						// Nothing ticked: individual picks are cleared and the field shows "All"
						// again, with no new request.
						selected_userids = "0";
	
						if (selectiontype == 0) {
							auto_indi_staff.setText("All");
						} else if (selectiontype == 2) {
							auto_classes.setText("All");
						} else if (selectiontype == 3) {
							auto_students.setText("All");
						}
	
					}
				}
			 else if (v.getId() == R.id.user_name || v.getId() == R.id.chkbox) {

				// Closes the dialog and restores the "All" choice for the picker's type,
				// requesting the matching count.
				dismiss();

				if (selectiontype == 0) {
					auto_indi_staff.setText("All");
					GetStaffUsersList(Usertype + "", "0");
				} else if (selectiontype == 1) {
					GetSudentsCountBySectionWise(classID, "0");
				} else if (selectiontype == 2) {
					ll_users.setVisibility(View.GONE);
					auto_classes.setText("All");
					GetSudentsCountByType("0", "1", Stdtype + "");
				} else if (selectiontype == 3) {
					auto_students.setText("All");
					GetSudentslistByClassAndSection(SectionId, "0");
				}
			}
		}
	}

	/**
	 * Draws the picker rows from the same Items_Dto list the dialog holds, so a flag toggled in
	 * either place shows in both.
	 */
	class ItemsClassAdapter extends BaseAdapter {

		List<Items_Dto> list;
		int selectiontype = 0;
		Boolean[] chk;

		public ItemsClassAdapter(List<Items_Dto> list, int selectiontype) {
			super();
			this.list = list;
			this.selectiontype = selectiontype;
			chk = new Boolean[list.size()];

		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View v = convertView;
			ViewHolder holder;

			// Inflates a row only when no recycled view is given and keeps its views in a
			// ViewHolder tag, so rebinding skips findViewById.
			if (v == null) {
				Context contx = parent.getContext();
				holder = new ViewHolder();
				LayoutInflater inflater = (LayoutInflater) contx
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = inflater.inflate(R.layout.multi_select_item, parent, false);
				holder.username = (TextView) v.findViewById(R.id.user_name);
				holder.chkbox = (CheckBox) v.findViewById(R.id.chkbox);
				holder.username.setTypeface(m_TypeFace);

				v.setTag(holder);
			} else {
				holder = (ViewHolder) v.getTag();
			}
			
			holder.username.setText(list.get(position).getUsename());
			holder.chkbox.setChecked(list.get(position).isCheched());
			// The listener is set again on every bind because rows are reused. position always refers
			// to the item now shown in the row.
			holder.chkbox.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					if (list.get(position).isCheched())
						list.get(position).setCheched(false);
					else
						list.get(position).setCheched(true);

					notifyDataSetChanged();
				}
			});
			return v;
		}

		class ViewHolder {
			TextView username;
			CheckBox chkbox;
		}
	}

	/**
	 * Dialog that takes a title and message, adds them to the local template lists and saves them
	 * through AddORUpdateSMSText.
	 */
	class Createmsg extends Dialog implements android.view.View.OnClickListener {
		EditText title, msg;

		public Createmsg(Context context) {
			super(context);
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.create_newsms);

			Button btn = (Button) findViewById(R.id.btn_create);

			title = (EditText) findViewById(R.id.c_title);
			msg = (EditText) findViewById(R.id.c_message);

			title.setTypeface(m_TypeFace);
			msg.setTypeface(m_TypeFace);

			btn.setOnClickListener(this);

		}

		@Override
		public void onClick(View v) {
			String tt = title.getText().toString();
			String message = msg.getText().toString();

			if (tt != null && message != null) {
				// The title is added to list_str_messages right away, before the server confirms
				// the save.
				list_str_messages.add(tt);

				HashMap<String, String> m_hshMap = new HashMap<String, String>();
				m_hshMap.put("SMS_Type_Title", tt);
				m_hshMap.put("SMS_Type_Description", message);

				if (list_messages != null)
					list_messages.add(m_hshMap);
			}

			
			// With is_template_modified false, the save reply goes on to send only if
			// is_new_template is also set.
			is_template_modified= false;
			AddORUpdateSMSText(tt, message);
			dismiss();
		}
	}
}
