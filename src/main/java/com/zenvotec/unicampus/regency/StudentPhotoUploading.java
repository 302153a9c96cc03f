/*
 * Lets a user pick a class, then a section, then a student from three chained dropdowns filled
 * from server lists. It then shows that student's profile and photo, and uploads a new photo taken
 * with the camera or picked from the gallery. Each pick sends a request through setupTask tagged
 * with a numeric code. onTaskComplete parses the reply's "Table1" rows by that code, fills the
 * next dropdown's name list and its name-to-row map, and wires that dropdown's click listener.
 * Picking at one level clears the levels below it and hides the profile. The upload reads the
 * student name and row left in fields by the last student pick, and runs off the main thread.
 */
package com.zenvotec.unicampus.regency;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.InputType;
import android.util.Log;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvotec.unicampus.shared.AlertClass;
import com.zenvotec.unicampus.shared.AppSettings;
import com.zenvotec.unicampus.shared.AsyncTaskManager;
import com.zenvotec.unicampus.shared.AuditLog;
import com.zenvotec.unicampus.shared.ITaskCompleteListener;
import com.zenvotec.unicampus.shared.KYCTask;
import com.zenvotec.unicampus.shared.NetWorkStatus;
import com.zenvotec.unicampus.shared.TaskBase;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Registered as the listener of its AsyncTaskManager, so every server reply started by setupTask
 * comes back through onTaskComplete on this activity.
 */
public class StudentPhotoUploading extends Activity implements ITaskCompleteListener
{
	AppSettings m_appSettings;
	Typeface m_TypeFace;
	KYCTask m_task;
	AlertClass m_alert;
	/**
	 * Runs one request at a time: setupTask resets it before handing it a new task, so a new pick
	 * replaces any request still pending.
	 */
	AsyncTaskManager mAsyncTaskManager = null;
	
	AutoCompleteTextView m_autoClass;
	AutoCompleteTextView m_autoSection;
	AutoCompleteTextView m_autoName;
	
	/**
	 * Scratch row built while parsing class or section replies; a fresh map is made for each row,
	 * so the maps stored in the lookup tables are never shared.
	 */
	HashMap<String, String> m_hshMap;	
	HashMap<String, String> m_hshSectionMap;
	HashMap<String, String> m_hshNames;	
	/**
	 * Maps each display name to the full server row for that name; with duplicate names the last
	 * row parsed wins.
	 */
	HashMap<String, HashMap<String, String>> m_lstClassAllItems;
	HashMap<String, HashMap<String, String>> m_lstSectionAllItems;
	HashMap<String, HashMap<String, String>> m_lstNameAllItems;
	ListView m_listView;
	List<String> m_lstClassItems = null;	
	List<String> m_lstSectionItems = null;
	List<String> m_lstNames = null;	
	/**
	 * Profile lines in "Key|Value" form, read by ListAdapter, which splits them at the bar.
	 */
	List<String> m_lstProfile = null;	
	ListAdapter m_adapter;
	
	String m_strPartnerID = "";
	String m_strUserName = "";
	String m_strAcademicYearID = "";
	String strClassname = "";
	String strClassID = "";
	String strName = "";
	String strSectionName = "";
	/**
	 * Photo address from the last profile reply; LoadImage falls back to the default drawable when
	 * it is empty.
	 */
	String m_strImageUrl = "";
	/**
	 * When this equals 11 the profile leaves out admission number, class and section.
	 */
	int nModule;

	CircleImageView m_iv_PhotoImg;
	LinearLayout ll_profile;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.studentphotoupload);
		m_appSettings = new AppSettings(this);
		m_alert= new AlertClass(this);
		mAsyncTaskManager = new AsyncTaskManager(this, this);
		// Hands the object kept from the previous configuration, if any, to the manager so an
		// in-flight request can report back to this new instance.
		mAsyncTaskManager.handleRetainedTask(getLastNonConfigurationInstance());
		
		m_TypeFace = Typeface.createFromAsset(getAssets(),"fonts/Roboto-Light_1.ttf");
		m_strUserName = m_appSettings.getAppSetting("USERNAME");
		m_strPartnerID = m_appSettings.getAppSetting("PartnerID");
		m_strAcademicYearID = m_appSettings.getAppSetting("AcademicYearID");
		nModule = m_appSettings.getModule("MODULE");
		
		 m_lstClassItems = new ArrayList<String>(); 
		 m_lstSectionItems = new ArrayList<String>(); 
		 m_lstNames = new ArrayList<String>(); 
		 m_lstProfile = new ArrayList<String>();
		 
		 m_lstClassAllItems = new HashMap<String, HashMap<String, String>>();
		 m_lstSectionAllItems = new HashMap<String, HashMap<String, String>>();
		 m_lstNameAllItems = new HashMap<String, HashMap<String, String>>();
		 
		 m_autoClass = (AutoCompleteTextView) findViewById(R.id.actv_class);
		 // With no input type no keyboard opens, so these fields work only as pickers through
		 // their dropdowns.
		 m_autoClass.setInputType(InputType.TYPE_NULL);
		 m_autoSection = (AutoCompleteTextView) findViewById(R.id.actv_section);
		 m_autoSection.setInputType(InputType.TYPE_NULL);
		 m_autoName = (AutoCompleteTextView) findViewById(R.id.actv_name);
		 m_autoName.setInputType(InputType.TYPE_NULL);
		 
		 m_listView = (ListView) findViewById(R.id.listView1);
		 m_iv_PhotoImg = (CircleImageView) findViewById(R.id.imageView1);
		 ll_profile = (LinearLayout) findViewById(R.id.ll_profile);
	
		 m_iv_PhotoImg.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				show_UploadChooser();			
			}
		});
			
		 
		 // The class list is the first link of the chain; sections and students load only after
		 // picks, so without a network here the screen stays empty.
		 if(NetWorkStatus.getNetWorkStatus()){
			 GetClasses(m_strPartnerID);
		 }else {
			 m_alert.ShowToast(getString(R.string.netwrk_alert));
		 }
	  
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
    	// Both branches show the new bitmap at once and upload it in the background. The file name
    	// and URL use strName and the student row, so a student must have been picked first. The
    	// toast shows the server reply or the error text.
    	if (resultCode == Activity.RESULT_OK) 
		{
    		if (requestCode == SELECT_PICTURE)
    		{
    			Uri selectedImageUri = data.getData();
	        	
    			// MEDIA GALLERY
	            if(selectedImageUri !=null)
	            {
				   try 
				   {
					// Decodes the full image from the content resolver; an IOException is only
					// printed, and then nothing is shown or uploaded.
					final Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), selectedImageUri);
					m_iv_PhotoImg.setImageBitmap(bitmap);
					new AsyncTask<String, Object, String>() {
						@Override
						protected String doInBackground(String... params) {
							// m_hshSectionMap holds the selected student's row here, because the
							// name click replaces the section row with it. The file name is then
							// e.g. "John_42.jpg". The upload's reply or error is shown once it ends.
							return UploadImage("",strName+"_"+m_hshSectionMap.get("UserID")+".jpg",bitmap,null);
						}
						@Override
						protected void onPostExecute(String result) {
							ShowToast(result);
						}
					}.execute("");
				   } catch (IOException e)
				   {
					e.printStackTrace();
				   }
				}
			} else if (requestCode == CAMERA_REQUEST)
			{
				// With no output URI in the capture intent, the camera returns a small bitmap in
				// the "data" extra, and that is what is uploaded.
				final Bitmap photo_Bitmap = (Bitmap) data.getExtras().get("data");
				m_iv_PhotoImg.setImageBitmap(photo_Bitmap);
				new AsyncTask<String, Object, String>() {
					@Override
					protected String doInBackground(String... params) {
						return UploadImage("",strName+"_"+m_hshSectionMap.get("UserID")+".jpg",photo_Bitmap,null);
					}
					@Override
					protected void onPostExecute(String result) {
						ShowToast(result);
					}
				}.execute("");
             }
    	}
    } //end of onActivityResult

	
	 /**
	  * Request codes given to startActivityForResult in show_UploadChooser and matched in
	  * onActivityResult.
	  */
	 private static final int SELECT_PICTURE = 100;
	 private static final int CAMERA_REQUEST = 200;
	 
	 /**
	  * Looks up the file-path column for a content URI and returns the first row's value, or null
	  * when the query returns no rows.
	  */
	 public String getPathFromURI(Uri contentUri) {
		    String res = null;
		    String[] proj = { MediaStore.Images.Media.DATA };
		    Cursor cursor = getContentResolver().query(contentUri, proj, null, null, null);
		    if(cursor.moveToFirst()){
		       int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		       res = cursor.getString(column_index);
		    }
		    cursor.close();
		    return res;
		}
	 
	/**
	 * Binds the class names to the class field and makes a class pick reset everything below it
	 * and request that class's sections with code 26.
	 */
	public void spinnerValues()
	{
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.spinner_row,R.id.textView1, m_lstClassItems);
		
		// A threshold of 1 with the touch listener below lets the full list open without typing.
		m_autoClass.setThreshold(1);
		m_autoClass.setSingleLine();
		m_autoClass.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		m_autoClass.setAdapter(adapter);
		m_autoClass.setInputType(InputType.TYPE_NULL);
		m_autoClass.setTypeface(m_TypeFace);
		m_autoClass.setTextColor(getResources().getColor(R.color.black));
		
		// Returning false lets the touch continue to the view's own handling after the dropdown is
		// opened.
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
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				if(NetWorkStatus.getNetWorkStatus())
				{
					// The shown name is the key into the class table, giving the row whose ClassId
					// is sent with the next request.
					strClassname = (String) parent.getItemAtPosition(position);
					m_hshClassMap = m_lstClassAllItems.get(strClassname);
					strClassID =  m_hshClassMap.get("ClassId");
					// The section and student picks belong to the old class, so their texts, lists
					// and names are cleared and the profile is hidden before the new sections
					// arrive.
					if(ll_profile!=null){
						ll_profile.setVisibility(View.GONE);
					}
					if(m_autoSection!=null){
						m_autoSection.setText("");
					}
					if(m_autoName!=null){
						m_autoName.setText("");
					}
					if(m_lstSectionItems!=null){
						m_lstSectionItems.clear();
					}
					if(m_lstNames!=null) {
						m_lstNames.clear();
					}
					strName = "";
					strSectionName = "";
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("ClassId",strClassID);
					params.put("PartnerID",m_strPartnerID);
					// The third element is the map's toString text, e.g. "{ClassId=5,
					// PartnerID=7}" with the keys in HashMap order.
					String[] strArr = {"26",m_appSettings.getAppSetting("SettingURL")+"LoadSections/?",params.toString()};
					setupTask(strArr);
				}else{
					m_alert.ShowToast(getString(R.string.netwrk_alert));
				}
			}
			
		});
	}
	
	/**
	 * Row of the class picked last, from m_lstClassAllItems.
	 */
	HashMap<String, String> m_hshClassMap = null;

	/**
	 * Binds the section names to the section field; a section pick clears the student pick and
	 * asks for that class and section's students with code 33.
	 */
	public void spinnerSectionValues()
	{
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.spinner_row,R.id.textView1, m_lstSectionItems);
		
		m_autoSection.setThreshold(1);
		m_autoSection.setSingleLine();
		m_autoSection.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		m_autoSection.setAdapter(adapter);
		m_autoSection.setTypeface(m_TypeFace);
		m_autoSection.setTextColor(getResources().getColor(R.color.black));
		m_autoSection.setInputType(InputType.TYPE_NULL);
		m_autoSection.setEnabled(true);
		
	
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
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				if(NetWorkStatus.getNetWorkStatus()){
					strSectionName = (String) parent.getItemAtPosition(position);	
					m_hshSectionMap = new HashMap<String, String>();
					// Holds the picked section's row until a student pick replaces it; its
					// SectionId is read just below.
					m_hshSectionMap = m_lstSectionAllItems.get(strSectionName);
					if(ll_profile!=null){
						ll_profile.setVisibility(View.GONE);
					}
					if(m_autoName!=null){
						m_autoName.setText("");
					}
					
					if(m_lstNames!=null) {
						m_lstNames.clear();
					}
					
					HashMap<String, String> params = new HashMap<String, String>();
					 params.put("ClassId",strClassID);
					 params.put("SectionId",m_hshSectionMap.get("SectionId"));
					 params.put("PartnerID",m_strPartnerID);
					 params.put("AcademicYearID",m_strAcademicYearID);
					 
					 // Sends ClassId from the earlier class pick together with the new SectionId,
					 // so the class must be picked first.
					 String [] strArr = {"33",m_appSettings.getAppSetting("SettingURL") + "GetStudentByClass/?",params.toString()};
					 setupTask(strArr);
				}else{
					m_alert.ShowToast(getString(R.string.netwrk_alert));
				}
			}
			
		});
		
	}
	
	/**
	 * Binds student names to the name field; a pick asks with code 3 for that student's profile.
	 */
	private void spinnerNamesValues()
	{
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.spinner_row,R.id.textView1, m_lstNames);
		m_autoName.setThreshold(1);
		m_autoName.setSingleLine();
		m_autoName.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		m_autoName.setAdapter(adapter);
		m_autoName.setTypeface(m_TypeFace);
		m_autoName.setTextColor(getResources().getColor(R.color.black));
		m_autoName.setInputType(InputType.TYPE_NULL);
		m_autoName.setEnabled(true);
		
		m_autoName.setOnTouchListener(new OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				m_autoName.showDropDown();
				return false;
			}
		});
		
		m_autoName.setOnItemClickListener(new OnItemClickListener() 
    	{
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// The name is the key into m_lstNameAllItems; two students with the same name both
				// appear in the list but both map to the row parsed last.
				strName = (String) parent.getItemAtPosition(position);	
				m_hshSectionMap = new HashMap<String, String>();
				m_hshSectionMap = m_lstNameAllItems.get(strName);
				if(ll_profile!=null){
					ll_profile.setVisibility(View.GONE);
				}
				
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("UserId",m_hshSectionMap.get("UserID"));
				params.put("partnerId",m_strPartnerID);
				params.put("acdemicId",m_strAcademicYearID);
				// The reply fills the profile list and photo in the code-3 branch of
				// onTaskComplete.
				String [] strArr = {"3",m_appSettings.getAppSetting("SettingURL") + "GetUserProfile/?",params.toString()};
				setupTask(strArr);
				}
			
		});
			
	}

	
	/**
	 * Starts the chain by asking for the partner's classes with code 25, or shows the network
	 * toast when offline.
	 */
	private void GetClasses(String m_strPartnerID)
	{
		if(NetWorkStatus.getNetWorkStatus())
		{
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("PartnerID",m_strPartnerID);
			String [] strArr = {"25",m_appSettings.getAppSetting("SettingURL") + "LoadClasses/?",params.toString()};
			setupTask(strArr);		
		}
		else
		{
			m_alert.ShowToast(getString(R.string.netwrk_alert));
		}
	}
	
	
	/*************************** Async Task Handler  *************************************/
	public void setupTask(String [] strArr)
	{			mAsyncTaskManager.resetTask();
				// The string array goes as given to a new task built with the app's resources, and
				// the manager then runs it.
				m_task = new KYCTask(getResources(),strArr);
				mAsyncTaskManager.setupTask(m_task);
	}
	
	/**
	 * Branches on the code of the last task created here. An empty or null reply gives "Server
	 * Problem", a reply containing the no-data text goes to the local dialog, and a non-JSON reply
	 * is shown raw. Any exception while parsing is printed and the screen is left as it was.
	 */
	@Override
	public void onTaskComplete(TaskBase<?, ?> task) 
	{
		if( task.isCancelled()){ 
			ShowToast(getString(R.string.task_cancelled));
		}
		else {
		try{
			// The code comes from m_task, the task made by the last setupTask call, not from the
			// task argument.
			int nCase = m_task.m_nCase;
			
	    	// The reply is normalized first, so the empty, no-data and JSON checks below run on
	    	// the normalized text.
	    	String strResult = m_appSettings.convertStandardJSONString(task.get().toString());
	    	
	    	if(strResult != null && !strResult.equalsIgnoreCase(""))
	    	{
	    		if(!strResult.contains("Oops! No data found!"))
	    		{	    		
	    		if (m_appSettings.isJSONValid(strResult))
				{	
					JSONObject jObj = new JSONObject(strResult);
					// Codes 3, 25, 26 and 33 are the first elements this activity passes to
					// setupTask for the profile, class, section and student requests.
					if (nCase == 3)
					{
						if (m_lstProfile != null)
						{
							m_lstProfile.clear();
						}

						// Only the first row of Table1 is used for the profile.
						ll_profile.setVisibility(View.VISIBLE);
						JSONObject jj = jObj.getJSONArray("Table1").getJSONObject(0);
							
						m_lstProfile.add("Name|" + capitalize(jj.getString("Name")));
							
						// For example, with nModule 11 the list holds five lines: Name,
						// Institution, Institution Adress, Academic Year, plus no admission, class
						// or section.
						if(nModule != 11)
						{
							m_lstProfile.add("Admission No|" + jj.getString("EnrollNo"));
							m_lstProfile.add("Class Name|" + capitalize(jj.getString("ClassName")));
							m_lstProfile.add("Section|" + capitalize(jj.getString("SectionName")));
						}
						
						m_lstProfile.add("Institution|" + capitalize(jj.getString("SchoolName")));
						m_lstProfile.add("Institution Adress|" + capitalize(jj.getString("SchoolAdress")));
						m_lstProfile.add("Academic Year|" + jj.getString("AcademicYear"));
						// A failure while loading the photo is caught here, so the profile list
						// below is still built.
						try
						{
							if(jj.has("PhotoPath"))
							{							
								m_strImageUrl = jj.getString("PhotoPath");
								LoadImage(m_iv_PhotoImg);
							}else{
							m_iv_PhotoImg.setImageResource(R.drawable.def_image);
							}
						} catch (Exception e)
						{
							e.printStackTrace();
						}
						m_adapter = new ListAdapter();
						m_listView.setAdapter(m_adapter);
						
						}
					else if(nCase == 25)
					{
						// Both tables are cleared first so a repeated load does not keep stale
						// classes.
						m_lstClassItems.clear();
						m_lstClassAllItems.clear();
						JSONArray jArr = jObj.getJSONArray("Table1");
						for(int i = 0; i < jArr.length(); i++)
						{
							m_hshMap = new HashMap<String, String>();
							JSONObject jj = jArr.getJSONObject(i);
							Iterator<?> itr = jj.keys();
							while(itr.hasNext())
							{
								String key = (String) itr.next();									  
								String value = jj.getString(key);
								m_hshMap.put(key, value);
							}
							// Class names are added to the list only once, while the map still
							// takes every row, so the last row with a given name is the one used.
							if(!m_lstClassItems.contains(jj.getString("ClassName")))
							{
								m_lstClassItems.add(jj.getString("ClassName"));
							}
							m_lstClassAllItems.put(jj.getString("ClassName"), m_hshMap);
						}   
						spinnerValues();
					}
					else if(nCase == 26)
					{
						m_lstSectionItems.clear();
						m_lstSectionAllItems.clear();

						JSONArray jArr = jObj.getJSONArray("Table1");

						for (int i = 0; i < jArr.length(); i++)
						{
							m_hshMap = new HashMap<String, String>();
							JSONObject jj = jArr.getJSONObject(i);
							Iterator<?> itr = jj.keys();
							while (itr.hasNext())
							{
								String key = (String) itr.next();
								String value = jj.getString(key);
								m_hshMap.put(key, value);
							}
									
							// Sections are not checked for duplicates, unlike classes; a repeated
							// name shows twice but maps to one row.
							m_lstSectionItems.add(jj.getString("SectionName"));
							m_lstSectionAllItems.put(jj.getString("SectionName"), m_hshMap);
						}
						spinnerSectionValues();
					}
					else if(nCase == 33)
					{
						m_lstNames.clear();
						m_lstNameAllItems.clear();

						JSONArray jArr = jObj.getJSONArray("Table1");

						for (int i = 0; i < jArr.length(); i++)
						{
							m_hshNames = new HashMap<String, String>();
							JSONObject jj = jArr.getJSONObject(i);
							Iterator<?> itr = jj.keys();
							while (itr.hasNext())
							{
								String key = (String) itr.next();
								String value = jj.getString(key);
								m_hshNames.put(key, value);
							}
									
							// Student rows are keyed by StudentName, which is also the text shown
							// in the dropdown.
							m_lstNames.add(jj.getString("StudentName"));
							m_lstNameAllItems.put(jj.getString("StudentName"), m_hshNames);
						}
						spinnerNamesValues();
					}
				} else
				{  
					// Valid reply text that fails the JSON check is shown as is in an alert.
					m_alert.showAlert("Alert", strResult);
				}
	    		}
	    		else
	    		{
	    			// The no-data reply goes to this activity's own dialog rather than to
	    			// AlertClass.
	    			showAlert("Alert",strResult,0);
	    		}
				
			} else
			{
				// A null or empty normalized reply ends here.
				m_alert.showAlert("Alert", "Server Problem");
			}
	    }catch (Exception e){
	    	e.printStackTrace();
	    }
	  }
		
	}
	
	public void ShowToast(String strMsg)
	{
		Toast.makeText(this,strMsg,Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Shows a modal dialog that can be closed only with its OK button; the title view is filled
	 * but then hidden, so only the message shows.
	 */
	public void showAlert(String Title,String msg,int nCase)
	{
		final Dialog dialog = new Dialog(this, R.style.LightThemeSelector);
		dialog.setCancelable(false);	
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LayoutInflater inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.custom_alert,null,false);		
		dialog.setCanceledOnTouchOutside(false);
		dialog.setContentView(layout);		
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.transparent))); 
		
		TextView tv_Title = (TextView) dialog.findViewById(R.id.textView3);
		tv_Title.setText(Title);
		tv_Title.setVisibility(View.GONE);
		tv_Title.setTypeface(m_TypeFace);
		
		TextView tv_Msg = (TextView) dialog.findViewById(R.id.textView1);
		tv_Msg.setText(msg);
		tv_Msg.setTypeface(m_TypeFace);

		TextView tv_Ok = (TextView) dialog.findViewById(R.id.textView2);
		tv_Ok.setText(getResources().getString(R.string.common_ok).toUpperCase());
		tv_Ok.setTypeface(m_TypeFace);
		tv_Ok.setOnClickListener(new OnClickListener()
		{			
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();				
			}
		});
		
		dialog.show();
	}
	
	/**
	 * Loads m_strImageUrl into the view through universalImageLoad; when offline or when the
	 * address is empty, the photo view gets the default drawable instead.
	 */
	public void LoadImage(ImageView iv)
	{
		if (NetWorkStatus.getNetWorkStatus())
		{
			if (m_strImageUrl != null && !m_strImageUrl.equalsIgnoreCase(""))
				{
					universalImageLoad(m_strImageUrl, iv,this);
				}
			else
				{
					 m_iv_PhotoImg.setImageResource(R.drawable.def_image);
				}
		} else
		{
			 m_iv_PhotoImg.setImageResource(R.drawable.def_image);
		}
	}
	
	/**
	 * Returns the words with a capital first letter and the rest lower case, each preceded by a
	 * space, so "john DOE" gives " John Doe". Empty pieces from repeated spaces are skipped, and
	 * "" gives "".
	 */
	public String capitalize(String text)
	{
		String strName = "";
		String[] words = text.split(" ");
		for (int i = 0; i < words.length; i++)
		{
			String word = words[i];
			if (word != null && word.length() > 0)
			{
				word = word.trim().substring(0, 1).toUpperCase() + word.substring(1).toLowerCase();
				strName = strName + " " + word;
			}
		}

		return strName;
	}
	
	/**
	 * Sends the image bytes to the server for the student row held in m_hshSectionMap and returns
	 * the reply text. The request and its reply are written to the audit log.
	 */
	public String UploadImage(String strUrl,String strFileName,Bitmap bitmap,byte[] fpData)
	{
		
		// With UserID 42 and shortname "abc", the path after SettingURL is
		// "UploadImage/42.jpg/abc/PI".
		String urlString = m_appSettings.getAppSetting("SettingURL")+ "UploadImage/"+ m_hshSectionMap.get("UserID") +".jpg/" + m_appSettings.getAppSetting("shortname") + "/PI"; // Server
		
		AuditLog.AuditLogWriter(m_appSettings.getAppSetting("USERNAME"),":Unicampus",":UploadImage : ",urlString);
		
		StringBuilder strResp = new StringBuilder();
		
		try
		{
			byte[] data;
			// A bitmap is re-encoded as JPEG at quality 75; with no bitmap the given bytes are
			// sent as they are.
			if (bitmap != null){
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				bitmap.compress(Bitmap.CompressFormat.JPEG, 75, bos);
				data = bos.toByteArray();
				}
			else{
				data = fpData;
				}
			
			HttpClient httpClient = new DefaultHttpClient();
			HttpPost postRequest = new HttpPost(urlString);
						
			ByteArrayBody bab = new ByteArrayBody(data, strFileName);
			
			MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);	            
	        reqEntity.addPart("uploaded", bab);
	        
			postRequest.setEntity(reqEntity);
			postRequest.setEntity(new ByteArrayEntity(data));

			// Runs a blocking request, which is why the callers call this from an AsyncTask.
			HttpResponse response = httpClient.execute(postRequest);
			BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));

			String sResponse;
			// Lines are joined with no separator, so a reply of several lines comes back as one
			// string.
			while ((sResponse = reader.readLine()) != null){
				strResp = strResp.append(sResponse);
			}
			AuditLog.AuditLogWriter(m_appSettings.getAppSetting("USERNAME"), ":Unicampus", ":UploadImage response: ",strResp.toString());
		} catch (Exception e)
		{
			// Failures return the exception's message (its name when it has none) in place of a
			// server response, so callers get a String either way.
			Log.e(e.getClass().getName(), String.valueOf(e.getMessage()));
			return e.getLocalizedMessage() != null ? e.getLocalizedMessage() : e.toString();
		}

		return strResp.toString();
	}
	
	
	/**
	 * Shows each m_lstProfile line as a key and a value row; the count follows the list, so it
	 * must be swapped in after the list is filled, as the code-3 branch does.
	 */
	public class ListAdapter extends BaseAdapter
	{
		@Override
		public int getCount()
		{
			return m_lstProfile.size();
		}

		@Override
		public Object getItem(int position)
		{
			// Returns the position itself, not the profile line.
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
				View v = getLayoutInflater().inflate(R.layout.profile_row, null, true);
				TextView tv_key = (TextView) v.findViewById(R.id.tv_key);
				TextView tv_value = (TextView) v.findViewById(R.id.tv_value);
				// Trailing empty parts are dropped by split, so "Institution|" gives one part and
				// the value shows "--". Text after a second bar is not shown.
				String [] data = m_lstProfile.get(position).trim().split("\\|");
				
				tv_key.setText(data[0]);
				tv_key.setTypeface(m_TypeFace);
				
				if(data.length > 1)
				{
					tv_value.setText(data[1]);
				}else{
					tv_value.setText("--");
				}
				
				tv_value.setTypeface(m_TypeFace);
				return v;
		}
	}
	
	/************************ End of List Adapter **********************************/
	
	private void show_UploadChooser(){
	
		// Offers camera or gallery; each choice closes the dialog before starting the picker,
		// whose result comes back to onActivityResult under CAMERA_REQUEST or SELECT_PICTURE.
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.uploadchooser);
		TextView tv_camera = (TextView) dialog.findViewById(R.id.tv_camera);
		TextView tv_gallery = (TextView) dialog.findViewById(R.id.tv_gallery);
		
		tv_camera.setOnClickListener( new OnClickListener()
		{			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// No output file is given, so the camera returns only the small bitmap read from
				// the "data" extra.
				Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);           
	            startActivityForResult(cameraIntent, CAMERA_REQUEST);	
			}
		});
		
		tv_gallery.setOnClickListener( new OnClickListener()
		{			
			@Override
			public void onClick(View v)
			{
				dialog.dismiss();				
		     	// Image From Gallery
				Intent intent = new Intent();
                // Any image type is accepted, and the system chooser titled "Select Picture" lets
                // the user pick the app that supplies it.
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(Intent.createChooser(intent,"Select Picture"), SELECT_PICTURE);
			}
		
		});
		
		dialog.show();
		
	}
	
	/**
	 * Shows the image at the given path in the view, with the default drawable while it loads and
	 * if it fails.
	 */
	public static void universalImageLoad(String imagepath, ImageView imageview, Context ctx){
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		.showImageOnFail(R.drawable.def_image)
		.showImageOnLoading(R.drawable.def_image).build();
		// The shared loader is set up with the default configuration for the given context before
		// each display call.
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(ctx));	
		ImageLoader imageLoader = ImageLoader.getInstance();
			imageLoader.displayImage(imagepath, imageview, options);
	}
	
} //end of Class
