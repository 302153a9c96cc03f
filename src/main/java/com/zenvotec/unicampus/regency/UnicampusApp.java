/*
 * Runs once per process, before any activity or service. It points AuditLog at a file in the app's
 * private files directory and initialises NetWorkStatus, whose getNetWorkStatus the screens and
 * MessengerService consult.
 */
package com.zenvotec.unicampus.regency;

import android.app.Application;

import com.zenvotec.unicampus.shared.AuditLog;
import com.zenvotec.unicampus.shared.NetWorkStatus;

import java.io.File;

/** Starts what every screen relies on: the connectivity state and the audit log file. */
public class UnicampusApp extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		AuditLog.setLogFile(new File(getFilesDir(), "audit.log"));
		NetWorkStatus.init(this);
	}
}
