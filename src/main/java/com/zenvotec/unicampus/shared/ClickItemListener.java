/*
 * Maps the tapped label's text to a screen class through two parallel tables and starts that
 * screen with a slide animation. The logout label instead clears the stored settings, stops
 * MessengerService and returns to Login in a fresh task. The drawer is closed first on every tap.
 */
package com.zenvotec.unicampus.shared;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.zenvotec.unicampus.accordattendance.AttendanceModule;
import com.zenvotec.unicampus.accordattendance.AttendanceModulebatchregular;
import com.zenvotec.unicampus.regency.Attendance;
import com.zenvotec.unicampus.regency.Attendance1;
import com.zenvotec.unicampus.regency.Communication;
import com.zenvotec.unicampus.regency.FeeDetails;
import com.zenvotec.unicampus.regency.Feedback;
import com.zenvotec.unicampus.regency.Login;
import com.zenvotec.unicampus.regency.MessengerService;
import com.zenvotec.unicampus.regency.R;
import com.zenvotec.unicampus.regency.StaffHomework;
import com.zenvotec.unicampus.regency.StudentPhotoUploading;
import com.zenvotec.unicampus.regency.TimeTable;

/**
 * A tap on a menu label: opens that label's screen, or logs out. From a screen (bHome false) the
 * screen is finished; its own label, and labels whose screen is not in this app, only close the
 * menu.
 */
public class ClickItemListener implements AdapterView.OnItemClickListener {

	Activity m_activity;
	boolean m_bHome;
	DrawerGarment m_drawer;
	String m_strTitle;

	public ClickItemListener(Activity activity, boolean bHome, DrawerGarment drawer, int nScreen, String strTitle) {
		m_activity = activity;
		m_bHome = bHome;
		m_drawer = drawer;
		m_strTitle = strTitle;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Items are the label Strings themselves and are compared as text with string resources,
		// so a label matches only if it equals the resource's text in the current locale.
		String strLabel = (String) parent.getItemAtPosition(position);
		if (m_drawer != null) {
			m_drawer.closeDrawer();
		}
		// Logout is tested before the table, so it works although its label has no screen entry.
		if (strLabel.equals(m_activity.getString(R.string.txt_dash_lg))) {
			new AppSettings(m_activity).clear();
			m_activity.stopService(new Intent(m_activity, MessengerService.class));
			Intent intent = new Intent(m_activity, Login.class);
			// NEW_TASK with CLEAR_TASK drops every screen below Login, so back cannot return to a
			// signed-in screen.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			m_activity.startActivity(intent);
			m_activity.finish();
			return;
		}
		Class<?> screen = getScreen(strLabel);
		// Null means the label has no screen here. The title check keeps a screen from starting a
		// copy of itself.
		if (screen == null || strLabel.equals(m_strTitle)) {
			return;
		}
		m_activity.startActivity(new Intent(m_activity, screen));
		m_activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		// Home stays below the new screen. Any other screen is replaced, so menu taps from a
		// screen do not pile screens up.
		if (!m_bHome) {
			m_activity.finish();
		}
	}

	/**
	 * Index i of labels pairs with index i of screens, so both arrays must keep the same length
	 * and order; for example, the third label, txt_dash_tt, yields TimeTable. Returns null when no
	 * label text matches.
	 */
	Class<?> getScreen(String strLabel) {
		int[] labels = { R.string.txt_dash_at, R.string.txt_dash_at1, R.string.txt_dash_tt, R.string.txt_dash_fd,
				R.string.txt_dash_fb, R.string.txt_dash_hw, R.string.communication, R.string.txt_dash_sp,
				R.string.txt_dash_sat, R.string.txt_dash_bat };
		Class<?>[] screens = { Attendance.class, Attendance1.class, TimeTable.class, FeeDetails.class,
				Feedback.class, StaffHomework.class, Communication.class, StudentPhotoUploading.class,
				AttendanceModule.class, AttendanceModulebatchregular.class };
		for (int i = 0; i < labels.length; i++) {
			if (strLabel.equals(m_activity.getString(labels[i]))) {
				return screens[i];
			}
		}
		return null;
	}
}
