/*
 * Checks the Feedback list as S1001: a row's shortened status, a details dialog with no remarks,
 * and adding feedback through AddFeedback. AddFeedback's result is handed back to the list with
 * receiveResult, which makes it reload from the server. Changing the server's academic year then
 * makes a reload bring no rows. cell builds one row view from the adapter to read a single text
 * view.
 */
package com.zenvotec.unicampus.feedback;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvotec.unicampus.TestApp;
import com.zenvotec.unicampus.regency.AddFeedback;
import com.zenvotec.unicampus.regency.Feedback;
import com.zenvotec.unicampus.regency.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Feed back from the home as S1001: the list, a feedback's details, adding one. */
public class FeedbackTest extends TestApp {

	static String cell(ListView list, int nRow, int nId) {
		// The row is built with no recycled view, so it can be read whether or not it is on
		// screen.
		return ((TextView) list.getAdapter().getView(nRow, null, list).findViewById(nId)).getText().toString();
	}

	@Test
	public void addedFeedbackIsListedAndDetailsShowDashForNoRemarks() throws Exception {
		Feedback feedback = (Feedback) TestApp.open(TestApp.signIn("S1001", "pass1"), R.string.txt_dash_fb);
		ListView list = (ListView) feedback.findViewById(R.id.listView1);
		assertEquals(2, list.getAdapter().getCount());
		// The list shows a status cut to five letters and "..".
		assertEquals("Resol..", cell(list, 0, R.id.textView4));

		list.performItemClick(null, 1, 1);
		Dialog details = ShadowDialog.getLatestDialog();
		assertEquals("In Progress", ((TextView) details.findViewById(R.id.text_no1)).getText().toString());
		// A feedback with no remarks shows "--" in its details.
		assertEquals("--", ((TextView) details.findViewById(R.id.text_desc1)).getText().toString());
		details.dismiss();

		feedback.findViewById(R.id.add).performClick();
		AddFeedback add = (AddFeedback) TestApp.next(feedback);
		add.findViewById(R.id.btn_submit).performClick();
		TestApp.idle();
		assertEquals(add.getString(R.string.feedback_empty), TestApp.lastAlert());
		// An empty description brings the alert and keeps the add screen open.
		assertFalse(add.isFinishing());
		((EditText) add.findViewById(R.id.et_description)).setText("Canteen needs fruit, not chips");
		add.findViewById(R.id.btn_submit).performClick();
		TestApp.idle();
		assertTrue(add.isFinishing());
		// The code is 1, RESULT_FIRST_USER, not RESULT_OK (-1).
		assertEquals(1, shadowOf(add).getResultCode());
		// Delivers AddFeedback's code to Feedback as an activity result, which reloads the list
		// with the new row last.
		shadowOf(feedback).receiveResult(add.getIntent(), 1, null);
		TestApp.idle();
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("Canteen needs fruit, not chips", cell(list, 2, R.id.textView2));
		assertEquals("--", cell(list, 2, R.id.textView5));
		assertFalse(feedback.isFinishing());

		// A new academic year at the school: the next reload has no rows, and the list shows none.
		TestApp.server.data().base.put("AcademicYearID", "next");
		shadowOf(feedback).receiveResult(add.getIntent(), 1, null);
		TestApp.idle();
		// getCount on the list itself shows the reload left it empty.
		assertEquals(0, list.getCount());
	}
}
