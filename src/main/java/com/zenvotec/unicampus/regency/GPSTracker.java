package com.zenvotec.unicampus.regency;

// TMP placeholder
public class GPSTracker {
	public GPSTracker(android.content.Context c) {}
}
