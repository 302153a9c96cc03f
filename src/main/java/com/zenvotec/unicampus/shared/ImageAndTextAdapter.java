/*
 * Extends ArrayAdapter so the labels drive the row count and getItem. getView fills each row with
 * the label and with the icon at the same position in the second list.
 */
package com.zenvotec.unicampus.shared;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvotec.unicampus.regency.R;

import java.util.List;

/** Menu rows: an icon and its label, from two parallel lists. */
public class ImageAndTextAdapter extends ArrayAdapter<String> {

	int m_nRowLayout;
	List<Integer> m_lstIcons;

	public ImageAndTextAdapter(Context context, int nRowLayout, List<String> lstLabels, List<Integer> lstIcons) {
		super(context, nRowLayout, lstLabels);
		m_nRowLayout = nRowLayout;
		m_lstIcons = lstIcons;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows are refilled rather than inflated again. The row layout must hold
		// textView1 and imageView1, and the icon list must be at least as long as the label list.
		View row = convertView != null ? convertView
				: View.inflate(getContext(), m_nRowLayout, null);
		((TextView) row.findViewById(R.id.textView1)).setText(getItem(position));
		((ImageView) row.findViewById(R.id.imageView1)).setImageResource(m_lstIcons.get(position));
		return row;
	}
}
