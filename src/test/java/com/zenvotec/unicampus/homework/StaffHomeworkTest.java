/*
 * Tests StaffHomework as T201 together with the FileChooser it starts. A task is posted by filling
 * the form with fillForm, choosing notes.txt in a FileChooser built from the intent the screen
 * started for a result, and handing the chooser's result back. The history list, its details popup
 * and deletion are then checked against the server. items turns an adapter into toString values,
 * and pick and tap find positions by exact text. Other tests check that submit names the first
 * empty field, that clear works with the server stopped, and how FileChooser filters and moves
 * between folders.
 */
package com.zenvotec.unicampus.homework;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvotec.unicampus.TestApp;
import com.zenvotec.unicampus.filechooser.FileChooser;
import com.zenvotec.unicampus.regency.Home;
import com.zenvotec.unicampus.regency.R;
import com.zenvotec.unicampus.regency.StaffHomework;
import com.zenvotec.unicampus.shared.AppSettings;

import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import schoolstub.School;

/** Staff homework: post a task with an attachment, see it in the history, delete it; FileChooser. */
public class StaffHomeworkTest extends TestApp {

	@Test
	public void postsHomeworkWithAttachmentShowsAndDeletesIt() throws Exception {
		// The file must exist before the chooser lists its folder; its text is compared with the
		// uploaded copy below.
		Files.write(new File(Environment.getExternalStorageDirectory(), "notes.txt").toPath(), "Read chapter 3".getBytes());
		StaffHomework hw = (StaffHomework) TestApp.open(TestApp.signIn("T201", "pass1"), R.string.txt_dash_hw);
		LinearLayout history = hw.findViewById(R.id.ll_history);
		assertEquals(3, history.getChildCount()); // header and T201's two tasks
		fillForm(hw);
		((TextView) hw.findViewById(R.id.et_details)).setText("Write tables 6, 7 and 8 twice; 6 x 7 = 42");
		hw.findViewById(R.id.btn_choose).performClick();
		ShadowActivity.IntentForResult started = shadowOf(hw).getNextStartedActivityForResult();
		// The chooser is built from the very intent StaffHomework started, so it sees the same
		// extras.
		FileChooser chooser = Robolectric.buildActivity(FileChooser.class, started.intent).setup().get();
		tap(chooser.findViewById(R.id.lv_files), "notes.txt");
		// Passes the chooser's code and result intent back as the screen's activity result.
		shadowOf(hw).receiveResult(started.intent, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
		assertEquals("notes.txt", text(hw, R.id.tv_nochoose));

		hw.findViewById(R.id.btn_submit).performClick();
		TestApp.idle();
		assertEquals("Attachment uploaded successfully", TestApp.lastToast());
		assertEquals("", text(hw, R.id.et_title));
		assertEquals(4, history.getChildCount());
		// The new task comes right after the header, before the older ones.
		ViewGroup newest = (ViewGroup) history.getChildAt(1);
		assertEquals("4", ((TextView) newest.findViewById(R.id.taskid)).getText().toString());
		assertEquals("Class 1/B", ((TextView) newest.findViewById(R.id.tv_class)).getText().toString());

		newest.performClick();
		Dialog popup = ShadowDialog.getLatestDialog();
		Map<String, String> details = new HashMap<String, String>();
		LinearLayout rows = popup.findViewById(R.id.ll_list);
		for (int i = 0; i < rows.getChildCount(); i++) {
			details.put(((TextView) rows.getChildAt(i).findViewById(R.id.tv_key)).getText().toString(),
					((TextView) rows.getChildAt(i).findViewById(R.id.tv_value)).getText().toString().substring(2));
		}
		assertEquals("Plants", details.get("Title"));
		assertEquals("Write tables 6, 7 and 8 twice; 6 x 7 = 42", details.get("Details"));
		assertEquals("Science", details.get("SubjectName"));
		assertEquals(School.format(TestApp.server.data().day(1), "d MMM yyyy"), details.get("DueDate"));
		// The popup does not list a ClassID row.
		assertFalse(details.containsKey("ClassID"));
		assertEquals(TestApp.server.url() + "Attachment/4_notes_1_12.txt", details.get("AttachmentPath"));
		// Reading the attachment URL returns the file's text, so the upload reached the server.
		assertEquals("Read chapter 3", new String(new URL(details.get("AttachmentPath")).openStream().readAllBytes(),
				StandardCharsets.UTF_8));

		popup.findViewById(R.id.btn_delete).performClick();
		TestApp.idle();
		// Deleting removes the task's row.
		assertEquals(3, history.getChildCount());
	}

	@Test
	public void submitNamesTheFirstMissingFieldAndSendsNothing() {
		StaffHomework hw = (StaffHomework) TestApp.open(TestApp.signIn("T201", "pass1"), R.string.txt_dash_hw);
		String[] messages = { "Subject", "Class", "Section", "Title", "Due date" };
		// Each pass submits, expects the toast naming field i, then fills that field, so the next
		// submit names the next one.
		for (int i = 0; i < messages.length; i++) {
			hw.findViewById(R.id.btn_submit).performClick();
			TestApp.idle();
			assertEquals(messages[i] + " should not be Empty", TestApp.lastToast());
			fillForm(hw, i);
		}
		// None of the refused submits added a task.
		assertEquals(3, ((LinearLayout) hw.findViewById(R.id.ll_history)).getChildCount());
	}

	@Test
	public void clearEmptiesTheFormOfStaffWithoutClassesWhileTheServerIsDown() {
		Home home = TestApp.signIn("T201", "pass1");
		// Empty teaching classes and a stopped server are both set before the screen opens.
		new AppSettings(home).setAppSetting("TeachingClassIds", "");
		TestApp.server.stop();
		StaffHomework hw = (StaffHomework) TestApp.open(home, R.string.txt_dash_hw);
		((TextView) hw.findViewById(R.id.et_title)).setText("Plants");
		hw.findViewById(R.id.btn_clear).performClick();
		assertEquals("", text(hw, R.id.et_title));
	}

	@Test
	public void fileChooserShowsFoldersAndMatchingFilesAndReturnsTheChoice() throws Exception {
		File root = Environment.getExternalStorageDirectory();
		File docs = new File(root, "docs");
		docs.mkdirs();
		// The folder holds a.txt, b.pdf and docs/c.JPG.
		for (File file : new File[] { new File(root, "a.txt"), new File(root, "b.pdf"), new File(docs, "c.JPG") }) {
			file.createNewFile();
		}
		android.content.Intent intent = new android.content.Intent().putStringArrayListExtra("filterFileExtension",
				new ArrayList<String>(Arrays.asList(".txt", ".jpg")));
		FileChooser chooser = Robolectric.buildActivity(FileChooser.class, intent).setup().get();
		ListView list = chooser.findViewById(R.id.lv_files);
		// Folders end in "/", and b.pdf is hidden by the filter.
		assertEquals(Arrays.asList("docs/", "a.txt"), items(list));
		tap(list, "docs/");
		// A subfolder lists ".." first; c.JPG is shown although the filter has ".jpg", so the
		// match ignores case.
		assertEquals(Arrays.asList("..", "c.JPG"), items(list));
		tap(list, "..");
		assertEquals(Arrays.asList("docs/", "a.txt"), items(list));
		tap(list, "docs/");
		tap(list, "c.JPG");
		assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
		// The result carries the absolute path as fileSelected and the bare name as filename.
		assertEquals(new File(docs, "c.JPG").getAbsolutePath(), shadowOf(chooser).getResultIntent().getStringExtra("fileSelected"));
		assertEquals("c.JPG", shadowOf(chooser).getResultIntent().getStringExtra("filename"));
		assertTrue(chooser.isFinishing());
	}

	/** Fills the form: Science, Class 1, section B, title, due date tomorrow. */
	static void fillForm(StaffHomework hw) {
		// Fields 0 to 4 are filled in submit's checking order; 4 takes the default branch.
		for (int i = 0; i < 5; i++) {
			fillForm(hw, i);
		}
	}

	static void fillForm(StaffHomework hw, int nField) {
		switch (nField) {
		case 0: pick(hw, R.id.auto_subject, "Science"); break;
		case 1: pick(hw, R.id.et_class, "Class 1"); break;
		case 2: pick(hw, R.id.et_section, "B"); break;
		case 3: ((TextView) hw.findViewById(R.id.et_title)).setText("Plants"); break;
		default:
			// A touch-down opens the picker, and confirming keeps the date it starts on.
			hw.findViewById(R.id.et_duedate).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
			((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			TestApp.idle();
		}
	}

	/** Chooses an entry of a drop-down field as a tap on it does. */
	static void pick(Activity activity, int nField, String strItem) {
		AutoCompleteTextView field = activity.findViewById(nField);
		int nPosition = items(field.getAdapter()).indexOf(strItem);
		// A missing entry fails with its own text as the message.
		assertTrue(strItem, nPosition >= 0);
		// The item listener gets null parent and view, with id equal to position.
		field.getOnItemClickListener().onItemClick(null, null, nPosition, nPosition);
		TestApp.idle();
	}

	static void tap(ListView list, String strItem) {
		int nPosition = items(list).indexOf(strItem);
		assertTrue(strItem, nPosition >= 0);
		// Uses the position as the id as well.
		list.performItemClick(null, nPosition, nPosition);
	}

	static List<String> items(ListView list) {
		return items(list.getAdapter());
	}

	static List<String> items(ListAdapter adapter) {
		List<String> items = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			items.add(adapter.getItem(i).toString());
		}
		return items;
	}

	static String text(Activity activity, int nId) {
		return ((TextView) activity.findViewById(nId)).getText().toString();
	}
}
