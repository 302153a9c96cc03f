/*
 * Caches in a static flag whether the active network is connected. init reads it once and
 * registers a single receiver on the application context that re-reads it on each connectivity
 * broadcast.
 */
package com.zenvotec.unicampus.shared;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The last connectivity state. init, called when the app starts, reads it from ConnectivityManager
 * and keeps it current on every connectivity change.
 */
public class NetWorkStatus {

	/**
	 * volatile because the receiver writes it while any thread may read it; false until init runs.
	 */
	static volatile boolean m_bOnline = false;
	static Context m_context;

	public static boolean getNetWorkStatus() {
		return m_bOnline;
	}

	public static synchronized void init(Context context) {
		final Context appContext = context.getApplicationContext();
		update(appContext);
		// A repeated init with the same application only refreshes the flag, so the receiver is
		// registered once.
		if (m_context != appContext) {
			m_context = appContext;
			appContext.registerReceiver(new BroadcastReceiver() {
				@Override
				public void onReceive(Context ctx, Intent intent) {
					update(appContext);
				}
			}, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		}
	}

	static void update(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Both a missing connectivity manager and no active network count as offline.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		m_bOnline = info != null && info.isConnected();
	}
}
