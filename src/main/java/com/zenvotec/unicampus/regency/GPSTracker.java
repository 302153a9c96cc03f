/*
 * Takes a one-time snapshot of the device's last known location when constructed; nothing here
 * listens for later updates.
 */
package com.zenvotec.unicampus.regency;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.util.Log;

/** The device's last known position, read from LocationManager when made (GPS first, then network). */
public class GPSTracker {

	Location m_location;

	public GPSTracker(Context context) {
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		try {
			// A GPS fix is preferred, and the network fix is used only when GPS has none.
			// m_location stays null when neither provider has a fix or the permission is refused.
			m_location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (m_location == null) {
				m_location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			}
		} catch (SecurityException e) {
			// location permission not granted: no position
			Log.e("GPSTracker", e.toString());
		}
	}
}
