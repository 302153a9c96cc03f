/*
 * Background thread that, while the user is logged in and the service online, sends a
 * SendNotificationByLocation GET built from the stored route, location, partner and academic-year
 * settings. After each pass it waits up to two minutes; otherwise it sleeps until signalled. It
 * reads settings, client and service state through the owning UnicampusJobManager, and it blocks
 * on that manager's semaphore, so setEvent cuts a wait short. GetResponse turns a Map's string
 * form into query parameters, logs and runs the URL, and returns the body or the exception
 * message.
 */
package com.zenvotec.unicampus.shared;

import android.net.Uri;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

class WorkerThreadUnicap extends Thread {

	int m_nRetryInterval = 15;
	UnicampusJobManager unicapJobManager = null;

	boolean bexit = false;

	public WorkerThreadUnicap(UnicampusJobManager unicapJM) {
		unicapJobManager = unicapJM;		
	}

	@Override
	public void run() {

		while (!unicapJobManager.bStopRunning) {
			// Clearing at the top means only setEvent calls made during this pass skip the
			// following wait.
			unicapJobManager.unicapSemaphore.resetEvent();
			 bexit  = false;
			try {
				
				// Reread on every pass, so a changed SettingURL takes effect without restarting
				// the thread.
				unicapJobManager.m_strUrl = this.unicapJobManager.m_appSettings
						.getAppSetting("SettingURL");
				unicapJobManager.m_client.setURL(unicapJobManager.m_strUrl);
				
				if (unicapJobManager.m_service.bLoggedIn && unicapJobManager.m_service.bOnline) {
			
				String strRouteId = this.unicapJobManager.m_appSettings.getAppSetting("RouteId"); 			
				String strLocationId = this.unicapJobManager.m_appSettings.getAppSetting("LocationId");
				
				// With either id empty no request is sent, but the timed wait below still runs.
				if(!strRouteId.equalsIgnoreCase("") && !strLocationId.equalsIgnoreCase(""))
				{
					HashMap <String,String> keyValuePairs = new HashMap<String, String>();
					keyValuePairs.put("RouteId", strRouteId);
					keyValuePairs.put("LocationId", strLocationId);
					keyValuePairs.put("PartnerID", unicapJobManager.m_appSettings
							.getAppSetting("PartnerID"));
					keyValuePairs.put("AcademicYearID", unicapJobManager.m_appSettings
							.getAppSetting("AcademicYearID"));
					// HashMap.toString gives e.g. "{RouteId=5, LocationId=7, ...}", which
					// GetResponse parses back into query parameters; entry order follows the map.
					String strResp = GetResponse(unicapJobManager.m_strUrl+"SendNotificationByLocation/?", keyValuePairs.toString());

					Log.d("UNICAMPUS","MATCHING");
					AuditLog.AuditLogWriter(unicapJobManager.m_appSettings.getAppSetting("USERNAME"), ":UnicampusJobManger",
							":Location Matched : " , ": Location Updated : " + strResp);
				}
				
			   // 2 * 60 * 1000 = 120000 ms, ended early by setEvent.
			   unicapJobManager.unicapSemaphore.waitEventForTime(2 * 60 * 1000);
				}
			   else
			   {
					// Offline or logged out: sleeps with no timeout until the manager signals.
					unicapJobManager.unicapSemaphore.waitEvent();
			   }

			} catch (Exception ex) {

				// After logging, the loop goes straight to its next pass without waiting.
				AuditLog.AuditLogWriter(unicapJobManager.m_appSettings
						.getAppSetting("USERNAME"), ":UnicampusJobManger", ":Exception : BackgroundThread"
						+ ex.getLocalizedMessage(), ex.toString());
				Thread.State State = unicapJobManager.workerUnicap.getState();
				Log.e("Thread State", State.toString());
				Log.e("CatchException", ex.toString());
				
			}
		}
	}

	/**
	 * Rounds the exact binary value half-up, e.g. round(1.125, 2) gives 1.13.
	 */
	public double round(double d, int decimalPlace) {
		BigDecimal bd = new BigDecimal(d);
		bd = bd.setScale(decimalPlace, BigDecimal.ROUND_HALF_UP);
		return bd.doubleValue();
	}
	
public String GetResponse(String Url,String strkeyValuePairs)
	{ 
		try
		{			
			HttpClient httpClient = new DefaultHttpClient();
			HttpContext localContext = new BasicHttpContext();
           
        	Uri.Builder builder = Uri.parse(Url).buildUpon();
            // strkeyValuePairs is a Map.toString() form: "{key=value, key=value}"
            if(strkeyValuePairs.length() > 0)
            {
            	// Drops the surrounding braces, e.g. "{RouteId=5, LocationId=7}" becomes
            	// "RouteId=5, LocationId=7"; the trim below removes the space after each comma.
            	strkeyValuePairs = strkeyValuePairs.substring(1,strkeyValuePairs.length()-1);
            	String[] keyValuePairs = strkeyValuePairs.split(",");
        		
        		for (String keyValuePair : keyValuePairs) {
        			if (keyValuePair != null && !keyValuePair.equalsIgnoreCase("") && keyValuePair.contains("=")) {
        				// A pair with no value such as "RouteId=" splits to one element and is
        				// skipped by the length check.
        				String[] keyValue = keyValuePair.split("=");					
        				if(keyValue.length>1){
        					builder.appendQueryParameter(keyValue[0].trim(), keyValue[1].trim());
        				}										
        			}
        		}
            }
            
            // Undoes the builder's encoding of percent signs and turns each "~" into a comma, so
            // values can carry pre-encoded text and commas that the comma split above would
            // otherwise break.
            String strURL = builder.build().toString().replace("%25", "%").replace("~", ",");           
            HttpGet httpGet = new HttpGet(strURL);
            
            AuditLog.AuditLogWriter(unicapJobManager.m_appSettings.getAppSetting("USERNAME"), ":UnicampusJobManger",":GetResponse : ",strURL);
           

			HttpResponse response = httpClient.execute(httpGet, localContext);
			HttpEntity entity = response.getEntity();
			String strResp = getASCIIContentFromEntity(entity);
			// The connection manager is shut down only after the body has been read.
			httpClient.getConnectionManager().shutdown();
			return strResp;				
		}
		catch (Exception e) 
		{
			 AuditLog.AuditLogWriter(unicapJobManager.m_appSettings.getAppSetting("USERNAME"), ":UnicampusJobManger",":Exception : GetResponse : " ,e.getLocalizedMessage());
			 // On failure callers receive the exception's message in place of a response body.
			 return e.getLocalizedMessage();
		}
	} 
	
	/**
	 * Reads 4096-byte chunks until read returns -1 and decodes the whole body at once with the
	 * platform default charset, so a character split between chunks stays whole.
	 */
	public String getASCIIContentFromEntity(HttpEntity entity) throws IllegalStateException, IOException {		
		InputStream in = entity.getContent();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Starts at 1 only to enter the loop; the loop ends on the first read that returns no
		// bytes.
		int n = 1;
		while (n > 0) {
			byte[] b = new byte[4096];
			n = in.read(b);
			if (n > 0)
				out.write(b, 0, n);
		}
		return out.toString();
	}
}
