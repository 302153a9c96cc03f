/*
 * Writes one timestamped line per action to logcat and, once setLogFile has given a file, appends
 * the same line there. The method is synchronized, so two calls never write to the file at once.
 */
package com.zenvotec.unicampus.shared;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Appends dated lines to the app's log file, set when the app starts. */
public class AuditLog {

	static File m_logFile;

	public static void setLogFile(File file) {
		m_logFile = file;
	}

	public static synchronized void AuditLogWriter(String strUser, String strModule, String strAction, String strDetail) {
		String strLine = new SimpleDateFormat("dd MMM yyyy HH:mm:ss", Locale.US).format(new Date())
				+ " " + strUser + strModule + strAction + strDetail;
		Log.d("AuditLog", strLine);
		// Before setLogFile, lines go to logcat only.
		if (m_logFile == null) {
			return;
		}
		// A failed write is logged and dropped, never thrown to the caller.
		try (FileWriter writer = new FileWriter(m_logFile, true)) {
			writer.write(strLine + "\n");
		} catch (IOException e) {
			Log.e("AuditLog", e.toString());
		}
	}
}
