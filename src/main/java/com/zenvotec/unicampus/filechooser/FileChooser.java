/*
 * Lets the user browse external storage and return one file to the caller. onCreate reads the
 * extension filter and starts at the storage root. fill rebuilds the shown names and m_lstFiles in
 * step, so a tapped position maps to its File. Tapping a folder calls fill again; tapping a file
 * finishes with the result. The home button finishes without setting a result, which the caller
 * receives as RESULT_CANCELED.
 */
package com.zenvotec.unicampus.filechooser;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvotec.unicampus.regency.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Lists the folders and the files under the device's storage whose names end with one of the
 * "filterFileExtension" extensions; ".." goes back up. A chosen file is returned as RESULT_OK with
 * its full path ("fileSelected") and its name ("filename").
 */
public class FileChooser extends Activity {

	/**
	 * Browsing starts here, and no ".." entry is offered at this folder.
	 */
	File m_rootDir = null;
	/**
	 * Kept in the same order as the shown names and rebuilt by every fill.
	 */
	List<File> m_lstFiles = null;
	ArrayList<String> m_lstExtensions = null;
	ListView m_lvFiles = null;
	TextView m_tvPath = null;
	Typeface m_TypeFace = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.filechooser);
		m_TypeFace = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light_1.ttf");
		TextView tv_title = (TextView) findViewById(R.id.title);
		tv_title.setText(getString(R.string.txt_choose_file));
		tv_title.setTypeface(m_TypeFace);
		findViewById(R.id.menu).setVisibility(View.INVISIBLE);
		findViewById(R.id.options).setVisibility(View.INVISIBLE);
		findViewById(R.id.home).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		m_tvPath = (TextView) findViewById(R.id.tv_path);
		m_tvPath.setTypeface(m_TypeFace);
		// Null when the extra is absent, which lets every file through.
		m_lstExtensions = getIntent().getStringArrayListExtra("filterFileExtension");
		m_lvFiles = (ListView) findViewById(R.id.lv_files);
		m_lvFiles.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				File file = m_lstFiles.get(position);
				if (file.isDirectory()) {
					fill(file);
					return;
				}
				Intent data = new Intent();
				data.putExtra("fileSelected", file.getAbsolutePath());
				data.putExtra("filename", file.getName());
				setResult(RESULT_OK, data);
				finish();
			}
		});
		m_rootDir = Environment.getExternalStorageDirectory();
		fill(m_rootDir);
	}

	/** Shows the folder: ".." (below the storage's top), its folders, then its matching files. */
	private void fill(File dir) {
		m_tvPath.setText(dir.getAbsolutePath());
		m_lstFiles = new ArrayList<File>();
		List<String> names = new ArrayList<String>();
		// ".." maps to the parent File. equals compares paths, so only the exact root hides it.
		if (!dir.equals(m_rootDir)) {
			m_lstFiles.add(dir.getParentFile());
			names.add("..");
		}
		// listFiles returns null for an unreadable folder, which leaves only the ".." entry.
		File[] children = dir.listFiles();
		if (children != null) {
			// The entries are sorted once by path. Folders are listed first and then matching
			// files, each group in that order.
			Arrays.sort(children);
			for (File file : children) {
				if (file.isDirectory()) {
					m_lstFiles.add(file);
					names.add(file.getName() + "/");
				}
			}
			for (File file : children) {
				if (file.isFile() && hasExtension(file.getName())) {
					m_lstFiles.add(file);
					names.add(file.getName());
				}
			}
		}
		m_lvFiles.setAdapter(new ArrayAdapter<String>(this, R.layout.spinner_row, R.id.textView1, names));
	}

	private boolean hasExtension(String strName) {
		if (m_lstExtensions == null)
			return true;
		for (String strExt : m_lstExtensions) {
			// A case-insensitive suffix test: ".pdf" matches "Notes.PDF". A filter without a dot
			// also matches names that merely end in those letters. An empty list shows no files at
			// all.
			if (strName.toLowerCase().endsWith(strExt.toLowerCase()))
				return true;
		}
		return false;
	}
}
