/*
 * Adds the inflated menu as an extra content view in the activity's FrameLayout root, full height
 * at the start edge. Opening, closing and the open test all work only through the menu's
 * visibility.
 */
package com.zenvotec.unicampus.shared;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

/**
 * The side menu: the given layout laid over the activity's content at its left edge, hidden
 * until openDrawer.
 */
public class DrawerGarment {

	View m_drawerView;

	public DrawerGarment(Activity activity, int nLayoutRes) {
		m_drawerView = activity.getLayoutInflater().inflate(nLayoutRes, null);
		m_drawerView.setVisibility(View.GONE);
		// Converts 260 dp to pixels and truncates: at density 2.0 the width is 520 px.
		int nWidth = (int) (260 * activity.getResources().getDisplayMetrics().density);
		activity.addContentView(m_drawerView, new FrameLayout.LayoutParams(nWidth,
				FrameLayout.LayoutParams.MATCH_PARENT, Gravity.START));
	}

	public void openDrawer() {
		m_drawerView.setVisibility(View.VISIBLE);
		// Raises the menu above its sibling content views so it draws on top.
		m_drawerView.bringToFront();
	}

	public void closeDrawer() {
		m_drawerView.setVisibility(View.GONE);
	}

	public boolean isDrawerOpened() {
		return m_drawerView.getVisibility() == View.VISIBLE;
	}
}
