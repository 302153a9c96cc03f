/*
 * Drives a real start end to end. The SchoolServer starts on a fixed port, AsyncTasks are made to
 * run inline, and Login is built through its lifecycle and rendered. The credentials come from
 * system properties and the login button is clicked. The activity Login starts, if any, is
 * rendered the same way.
 */
package com.zenvotec.unicampus;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenvotec.unicampus.regency.Login;
import com.zenvotec.unicampus.regency.R;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import schoolstub.SchoolServer;

/**
 * The host's part of a start, for README's start command (not part of the test run): starts the
 * school server's stand-in on 8080 (the launcher's default URL), opens the launcher, prints what
 * it shows and draws it to target/start.png; then signs in as -Duser (default S1001) and does the
 * same for the home (target/home.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		SchoolServer server = SchoolServer.start(8080);
		TestApp.server = server;
		// Background work runs inline on the calling thread, so the sign-in request finishes
		// without a real executor and idle delivers its result.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		show(login, "target/start.png");
		((TextView) login.findViewById(R.id.et_username)).setText(System.getProperty("user", "S1001"));
		((TextView) login.findViewById(R.id.et_password)).setText(System.getProperty("password", "pass1"));
		login.findViewById(R.id.btn_login).performClick();
		TestApp.idle();
		// Null when Login started nothing, as after a refused sign-in; the latest alert's text is
		// printed instead.
		Activity home = TestApp.next(login);
		if (home != null) {
			show(home, "target/home.png");
		} else {
			System.out.println("Not signed in: " + TestApp.lastAlert());
		}
		server.stop();
	}

	static void show(Activity activity, String strFile) throws Exception {
		View root = activity.getWindow().getDecorView();
		// EXACTLY specs force the decor to 480 by 800 px whatever its children ask, so the layout
		// matches the bitmap's size.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		System.out.println("== " + activity.getClass().getSimpleName());
		print(root);
		// The target directory must already exist, or FileOutputStream throws.
		try (FileOutputStream out = new FileOutputStream(strFile)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Drawn to " + strFile);
	}

	static void print(View view) {
		// GONE and INVISIBLE views are skipped together with all their children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView tv = (TextView) view;
			// TextView subclasses such as buttons and edit fields print too. An empty one prints
			// its hint in brackets, for example "[User]" for an empty field hinted User, or
			// "[null]" when it has no hint.
			System.out.println("  " + (tv.getText().length() > 0 ? tv.getText() : "[" + tv.getHint() + "]"));
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
