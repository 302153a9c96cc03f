/*
 * Signs in a staff user, opens the student-photo screen, and steps through the class, section and
 * student pickers to a profile list and photo. An upload is simulated by answering the gallery
 * chooser with a content Uri. The screen's toast and the changed PhotoPath in TestApp.server's
 * data confirm the upload, and the bitmap's width tells the uploaded picture from the default one.
 * NATIVE graphics mode decodes real bitmaps, which the width check relies on. Stopping the server
 * at the end checks the failure toast.
 */
package com.zenvotec.unicampus.photo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvotec.unicampus.TestApp;
import com.zenvotec.unicampus.regency.R;
import com.zenvotec.unicampus.regency.StudentPhotoUploading;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

/** Student photos: class, section, student, profile; a new photo from the gallery is uploaded and shown. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StudentPhotoTest extends TestApp {

	StudentPhotoUploading m_screen;

	@Before
	public void setUp() throws Exception {
		m_screen = (StudentPhotoUploading) TestApp.open(TestApp.signIn("T201", "pass1"), R.string.txt_dash_sp);
	}

	@Test
	public void galleryPhotoIsUploadedAndShownInTheNextProfile() throws Exception {
		pick(R.id.actv_class, "Class 1");
		pick(R.id.actv_section, "A");
		pick(R.id.actv_name, "Bala Krishnan");
		// The profile reads back as key:value pairs, and the academic year shows the data's start
		// and end years.
		assertEquals("Name: Bala Krishnan|Admission No:ADM1002|Class Name: Class 1|Section: A|Institution: Green Valley School|"
				+ "Institution Adress: Hyderabad|Academic Year:" + TestApp.server.data().fromDate.getYear() + "-"
				+ TestApp.server.data().toDate.getYear() + "|", profile());
		ImageView photo = m_screen.findViewById(R.id.imageView1);
		// Before any upload, the screen shows the default drawable resource.
		assertEquals(R.drawable.def_image, shadowOf(photo.getDrawable()).getCreatedFromResId());

		photo.performClick();
		// The photo tap opens a dialog whose gallery option starts a chooser; the actual pick
		// intent is wrapped inside it as EXTRA_INTENT.
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_gallery).performClick();
		IntentForResult chooser = shadowOf(m_screen).getNextStartedActivityForResult();
		Intent pick = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		// Robolectric's MediaStore hands back a blank picture of its own for any Uri.
		Uri picture = Uri.parse("content://media/external/images/media/7");
		// The result answers the chooser intent the screen started, with the picked picture's Uri
		// as data.
		shadowOf(m_screen).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(picture));
		TestApp.idle();
		// The toast text keeps the JSON quotes that the server's message comes in.
		assertEquals("\"Uploaded successfully\"", TestApp.lastToast());
		int nWidth = width(photo);
		// Not 48, the default image's width, so the shown bitmap is the uploaded one; its width is
		// kept to recognise it later.
		assertNotEquals(48, nWidth);
		// The upload also rewrites the student's PhotoPath to the server's Photos URL named after
		// the user ID.
		assertEquals(TestApp.server.url() + "Photos/S1002.jpg",
				TestApp.server.data().find("students", "UserID", "S1002").getString("PhotoPath"));

		// The next profile loads the uploaded photo from its URL (the default image is 48 wide).
		photo.setImageDrawable(null);
		pick(R.id.actv_name, "Bala Krishnan");
		// The URL is loaded off the main thread, so this polls for up to 5 s (100 × 50 ms) until
		// the same width shows.
		for (int i = 0; i < 100 && width(photo) != nWidth; i++) {
			Thread.sleep(50);
			TestApp.idle();
		}
		assertEquals(nWidth, width(photo));

		// A student with no photo shows the default picture, not the one before.
		pick(R.id.actv_name, "Asha Rao");
		// Picking a student without a photo resets the image to the default resource.
		assertEquals(R.drawable.def_image, shadowOf(photo.getDrawable()).getCreatedFromResId());

		// An upload that cannot reach the server says so.
		TestApp.server.stop();
		photo.performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_gallery).performClick();
		chooser = shadowOf(m_screen).getNextStartedActivityForResult();
		shadowOf(m_screen).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(picture));
		TestApp.idle();
		// The message is passed to assertTrue, so a failure shows the toast that actually
		// appeared.
		assertTrue(TestApp.lastToast(), TestApp.lastToast().contains("refused"));
	}

	@Test
	public void sectionWithoutStudentsShowsTheNoDataDialog() {
		pick(R.id.actv_class, "Class 1");
		JSONArray students = TestApp.server.data().list("students");
		// Students whose SectionId is "12" are removed from the server's live data; walking
		// backwards keeps the remaining indices valid while removing.
		for (int i = students.length() - 1; i >= 0; i--) {
			if (students.optJSONObject(i).optString("SectionId").equals("12")) {
				students.remove(i);
			}
		}
		pick(R.id.actv_section, "B");
		// The no-data alert also keeps its JSON quotes.
		assertEquals("\"Oops! No data found!\"", TestApp.lastAlert());
	}

	/** Picks the item with that text from the drop-down list, as a tap on it does. */
	void pick(int nId, String strText) {
		AutoCompleteTextView view = m_screen.findViewById(nId);
		ListView list = new ListView(m_screen);
		list.setAdapter(view.getAdapter());
		@SuppressWarnings("unchecked")
		int nPosition = ((ArrayAdapter<String>) view.getAdapter()).getPosition(strText);
		assertTrue(strText, nPosition >= 0);
		view.getOnItemClickListener().onItemClick(list, null, nPosition, nPosition);
		TestApp.idle();
	}

	static int width(ImageView view) {
		Drawable drawable = view.getDrawable();
		// Anything other than a BitmapDrawable, including no drawable at all, counts as width 0.
		return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap().getWidth() : 0;
	}

	String profile() {
		ListAdapter adapter = ((ListView) m_screen.findViewById(R.id.listView1)).getAdapter();
		StringBuilder rows = new StringBuilder();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Rows are built through getView with no parent, so every row is read even if it is
			// not laid out.
			View row = adapter.getView(i, null, null);
			rows.append(((TextView) row.findViewById(R.id.tv_key)).getText()).append(":")
					.append(((TextView) row.findViewById(R.id.tv_value)).getText()).append("|");
		}
		return rows.toString();
	}
}
