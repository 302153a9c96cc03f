/*
 * Obtains the device position from the network provider, optionally helped by GPS, and reports it
 * to the caller's Handler as a message with what 2. The message object is a "lat, lon" string or,
 * when a deadline passes with no fix, the stored city name. identifyLocation sets the interval and
 * the mode, then calls setup, which registers the listeners. The two listeners, the Timer task
 * TimeUp and removeUpdates share the manager, the timer, the current interval and the last known
 * location. In static mode the first network fix stops all updates; in dynamic mode network fixes
 * keep arriving, and a moved position asks GPS for a fresh fix.
 */
package com.zenvotec.unicampus.shared;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import java.util.Timer;
import java.util.TimerTask;

public class LocationService {

	
	protected static final String TAG = "Gps Sttatus";
	private Context m_Context;
	private final Handler m_Handler;
	/**
	 * m_nChangeTime is the current update interval in milliseconds and may grow; m_nStartTime
	 * keeps the requested interval so it can be restored after a fix is reported.
	 */
	private int m_nChangeTime, m_nStartTime;
	/**
	 * Newest known fix, seeded in setup from the providers' last known locations and replaced by
	 * each dynamic-mode network fix; TimeUp reports it when GPS gives nothing in time.
	 */
	private Location m_NetwrkLocation = null;
	private Timer m_timer;
	/**
	 * true selects dynamic mode (keep tracking), false static mode (one fix, then stop).
	 */
	private boolean m_bMode=true;
	/**
	 * Only the value 1 enables the GPS branches; any other value means network-only.
	 */
	private int m_nGpsAvail;

	public LocationManager m_LocationManager = null;

	public LocationService(Context context, Handler Handler, int GpsAvail) {

		m_Handler = Handler;
		m_Context = context;
		m_nGpsAvail = GpsAvail;
	}

	public void identifyLocation(String strMode,int nTime) {
		
		// Seconds become milliseconds, e.g. nTime 10 gives 10000 for both fields.
		m_nChangeTime = nTime*1000;
		m_nStartTime = nTime*1000;

		if (strMode.equalsIgnoreCase("static")) {
			m_bMode = false;
		} else {
			m_bMode = true;
		}
		setup();

	}

	public void setup() {

		m_LocationManager = (LocationManager) m_Context
				.getSystemService(Context.LOCATION_SERVICE);
		Location last_location = null;

		// The GPS branch still requires the network provider first; if it is off, nothing is
		// registered.
		if (m_nGpsAvail == 1) {
			// check if network provider is enabled else prompt user to enable
			// it
			
			if (m_LocationManager
					.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
				
				m_LocationManager.requestLocationUpdates(
						LocationManager.NETWORK_PROVIDER, m_nChangeTime, 0,
						m_locationListenerNetwork);

				last_location = m_LocationManager
						.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

				if (m_LocationManager
						.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
					
					m_LocationManager.requestLocationUpdates(
							LocationManager.GPS_PROVIDER, m_nChangeTime, 0,
							m_locationListenerGps);
					// Cancelling any earlier timer keeps a single deadline pending per setup call.
					Timer timer = m_timer;
					if (timer != null)
						timer.cancel();
					m_timer = new Timer();

					// Gives GPS 15 seconds; if no GPS fix cancels this timer first, TimeUp reports
					// the best fix held so far.
					m_timer.schedule(new TimerTask() {

						@Override
						public void run() {
							TimeUp();

						}
					}, 15 * 1000);
					
					Location gps_location = m_LocationManager
							.getLastKnownLocation(LocationManager.GPS_PROVIDER);

					// keep the most recent of the last known GPS and network fixes
					if (gps_location != null && last_location != null) {
						if (gps_location.getTime() > last_location.getTime()) {
							m_NetwrkLocation = gps_location;
							
						} else {
							m_NetwrkLocation = last_location;
						}
					} else if (gps_location != null) {
						m_NetwrkLocation = gps_location;
					} else if (last_location != null) {
						m_NetwrkLocation = last_location;
					}

				} else {
					Toast.makeText(m_Context,
							"Please Enable Gps and Network Provider",
							Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(m_Context, "Please Enable Network Provider",
						Toast.LENGTH_LONG).show();
			}
		} else {

			Toast.makeText(m_Context, "using only Network provider updates",
					Toast.LENGTH_LONG).show();

			if (m_LocationManager
					.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
				m_LocationManager.requestLocationUpdates(
						LocationManager.NETWORK_PROVIDER, m_nChangeTime, 0,
						m_locationListenerNetwork);
				last_location = m_LocationManager
						.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
				if (last_location != null) {					
					m_NetwrkLocation = last_location;
				}
			} else {
				Toast.makeText(m_Context, "Please Enable Network Provider",
						Toast.LENGTH_LONG).show();
			}
		}

	}

	/**
	 * Runs on the Timer thread when a GPS deadline passes: it stops GPS updates, clears the timer
	 * and reports once. Network updates stay registered.
	 */
	public void TimeUp() {

		LocationManager locationManager = m_LocationManager;
		if (locationManager != null)
			locationManager.removeUpdates(m_locationListenerGps);
		Timer timer = m_timer;
		if (timer != null) {
			timer.cancel();
			m_timer = null;
		}
		
		// Restores the requested interval, so growth in the network listener starts over after
		// each report.
		m_nChangeTime = m_nStartTime;

		if (m_NetwrkLocation != null) {

			Message.obtain(
					m_Handler,
					2,
					String.valueOf(m_NetwrkLocation.getLatitude()) + ", "
							+ String.valueOf(m_NetwrkLocation.getLongitude()))
					.sendToTarget();

		} else {			

			// no fix available: fall back to the configured city
			SharedPreferences prefs = m_Context.getSharedPreferences(
					AppSettings.PREFS_NAME, Context.MODE_PRIVATE);
			// With no fix at all, the stored CITY preference is sent, and "hyderabad" when none is
			// stored.
			String strcity = prefs.getString("CITY", "hyderabad");

			Message.obtain(m_Handler, 2, strcity).sendToTarget();

		}
	}

	/**
	 * The first GPS fix wins. GPS updates are dropped and the pending deadline cancelled, so
	 * TimeUp does not report a second time.
	 */
	public final LocationListener m_locationListenerGps = new LocationListener() {

		public void onLocationChanged(Location location) {

			
			Toast.makeText(m_Context, "In GPS : Update from Gps",
					Toast.LENGTH_LONG).show();

			m_LocationManager.removeUpdates(m_locationListenerGps);

			// In static mode a GPS fix ends tracking completely; in dynamic mode network updates
			// continue.
			if(!m_bMode)
			m_LocationManager.removeUpdates(m_locationListenerNetwork);

			Timer timer = m_timer;
			if (timer != null) {
				timer.cancel();
				m_timer = null;
			}
			
			
			m_nChangeTime = m_nStartTime;
			
			Message.obtain(
					m_Handler,
					2,
					String.valueOf(location.getLatitude()) + ", "
							+ String.valueOf(location.getLongitude()))
					.sendToTarget();
		}

		// Only reports provider status to the user as a toast; no state changes.
		public void onStatusChanged(String provider, int status, Bundle extras) {
			switch (status) {
			case LocationProvider.OUT_OF_SERVICE:
				Toast.makeText(m_Context, "Status Changed: Out of Service",
						Toast.LENGTH_LONG).show();
				break;

			case LocationProvider.TEMPORARILY_UNAVAILABLE:
				Toast.makeText(m_Context,
						"Status Changed: Temporarily Unavailable",
						Toast.LENGTH_LONG).show();
				break;

			case LocationProvider.AVAILABLE:
				Log.e("", "Status Changed: Available");
				Toast.makeText(m_Context, "Status Changed: Available",
						Toast.LENGTH_LONG).show();
				break;
			}

		}

		public void onProviderEnabled(String provider) {

		}

		public void onProviderDisabled(String provider) {
		}
	};

	/**
	 * Drives dynamic tracking: an unchanged position slows the reports, and a moved one requests
	 * GPS or reports the network fix directly.
	 */
	public final LocationListener m_locationListenerNetwork = new LocationListener() {

		public void onLocationChanged(Location location) {

			if (m_bMode) {

				if(m_NetwrkLocation != null)
				{
				// Exact double equality, so any difference in coordinates counts as movement.
				if(m_NetwrkLocation.getLatitude() == location.getLatitude() && m_NetwrkLocation.getLongitude() == location.getLongitude())
				{
					// Grows in 5-second steps until 30 seconds is reached, e.g. 10000 to 15000,
					// 20000, 25000, 30000, then no further growth.
					if(m_nChangeTime < (30*1000))
					{
					m_nChangeTime += (5*1000);
					Toast.makeText(m_Context, "In Network : Changed time"+m_nChangeTime, Toast.LENGTH_LONG).show();
					}
					else
						Toast.makeText(m_Context, "time more than 30 sec", Toast.LENGTH_LONG).show();
				}
				else{
				if(m_nGpsAvail==1){
					// Asks GPS for an immediate fix after movement; the GPS listener or TimeUp
					// then reports.
					m_LocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,0,0, m_locationListenerGps);

					// Reuses a pending deadline, so repeated movement does not stack 20-second
					// timers.
					if(m_timer == null)
					{
						m_timer = new Timer(); m_timer.schedule(new TimerTask() {
					
							@Override 
							public void run() 
							{
								TimeUp(); 		 
							} 
						}, 20*1000);
					}
				}else
				{
					Message.obtain(m_Handler, 2, 
							String.valueOf(location.getLatitude())+", "+String.valueOf(location.getLongitude())).sendToTarget(); 
					

					Toast.makeText(m_Context, "Using only Network provider Updates",
							Toast.LENGTH_LONG).show();
 
					m_nChangeTime = m_nStartTime;
				}
				}
				}
				else
				{
					// With no earlier fix, the network fix itself is reported and any GPS request
					// is dropped.
					Message.obtain(m_Handler, 2, 
							String.valueOf(location.getLatitude())+", "+String.valueOf(location.getLongitude())).sendToTarget(); 
					m_LocationManager.removeUpdates(m_locationListenerGps);
				}
				// Stored after the comparison above, so the next fix is compared with this one.
				m_NetwrkLocation = location;
			} // End if Mode, we are in Dynamic mode
			else {

				// we are in static mode
				Message.obtain(
						m_Handler,
						2,
						String.valueOf(location.getLatitude()) + ", "
								+ String.valueOf(location.getLongitude()))
						.sendToTarget();

				// The interval grows by 10 seconds here, though static mode unregisters both
				// listeners right after.
				m_nChangeTime += (10*1000);
				
				m_LocationManager.removeUpdates(m_locationListenerNetwork);
				m_LocationManager.removeUpdates(m_locationListenerGps);
				Timer timer = m_timer;
				if (timer != null) {
					timer.cancel();
					m_timer = null;
				}

				Toast.makeText(m_Context, "In static", Toast.LENGTH_LONG)
						.show();
			} 

		}

		public void onStatusChanged(String provider, int status, Bundle extras) {

			Toast.makeText(m_Context, "Unable to fetch Network location",
					Toast.LENGTH_LONG).show();

		}

		public void onProviderEnabled(String provider) {

		}

		public void onProviderDisabled(String provider) {
		}

	};

	/**
	 * Clearing m_LocationManager makes a second call a no-op and keeps a later TimeUp from
	 * touching the manager.
	 */
	public void removeUpdates() {
		if (m_LocationManager != null) {
			Timer timer = m_timer;
			if (timer != null) {
				timer.cancel();
				m_timer = null;
			}
			m_LocationManager.removeUpdates(m_locationListenerNetwork);
			m_LocationManager.removeUpdates(m_locationListenerGps);
			m_LocationManager = null;
		}
	}
}
