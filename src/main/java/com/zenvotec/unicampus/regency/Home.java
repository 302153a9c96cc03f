/*
 * Shows the app's main menu as a list of icons with labels and hands every tap to
 * ClickItemListener. The header's menu, options and home buttons are hidden on this screen.
 */
package com.zenvotec.unicampus.regency;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvotec.unicampus.shared.ClickItemListener;
import com.zenvotec.unicampus.shared.ImageAndTextAdapter;

import java.util.Arrays;
import java.util.List;

/** The home: every screen of the app, and Logout. */
public class Home extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.home);
		((TextView) findViewById(R.id.title)).setText(getString(R.string.home));
		findViewById(R.id.menu).setVisibility(View.GONE);
		findViewById(R.id.options).setVisibility(View.GONE);
		findViewById(R.id.home).setVisibility(View.GONE);

		// Labels and icons are matched by position. The two lists must keep the same length and
		// order, so an entry added to one needs its partner at the same index in the other.
		List<String> strMenuItems = Arrays.asList(getString(R.string.txt_dash_at), getString(R.string.txt_dash_at1),
				getString(R.string.txt_dash_tt), getString(R.string.txt_dash_fd), getString(R.string.txt_dash_fb),
				getString(R.string.txt_dash_hw), getString(R.string.communication), getString(R.string.txt_dash_sp),
				getString(R.string.txt_dash_sat), getString(R.string.txt_dash_bat), getString(R.string.txt_dash_lg));
		List<Integer> menuIcons = Arrays.asList(R.drawable.attendance_ic, R.drawable.attendance_ic,
				R.drawable.time_table_ic, R.drawable.fee_ic, R.drawable.feedback_ic, R.drawable.home_work_ic,
				R.drawable.comunication_32x32, R.drawable.my_account_ic, R.drawable.attendance_ic,
				R.drawable.attendance_ic, R.drawable.logout_ic);
		ListView listView = (ListView) findViewById(R.id.listView1);
		listView.setAdapter(new ImageAndTextAdapter(this, R.layout.custom_listview, strMenuItems, menuIcons));
		listView.setOnItemClickListener(new ClickItemListener(this, true, null, 0, getString(R.string.home)));
	}
}
