/*
 * Builds a ViewPager with a ViewPagerAdapter over two photo URLs that are first uploaded to
 * TestApp.server. It then polls the main looper until both pages' images turn visible as loading
 * finishes. It also checks that a tap on a page's image, or on the page itself, leaves that image
 * in the adapter's getM_ImageView.
 */
package com.zenvotec.unicampus.location;

import static org.junit.Assert.*;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.zenvotec.unicampus.TestApp;
import com.zenvotec.unicampus.regency.R;
import com.zenvotec.unicampus.shared.ViewPagerAdapter;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.robolectric.Robolectric;

/** ViewPagerAdapter: pages of the stub's photos, loaded by universal-image-loader on its own threads. */
public class PhotoPagerTest extends TestApp {

	@Test
	public void pagesShowTheStubsPhotosAndATapPicksOne() throws Exception {
		String[] photos = { upload("S1001.jpg"), upload("S1002.jpg") };
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ViewPager pager = new ViewPager(activity);
		activity.setContentView(pager);
		ViewPagerAdapter adapter = new ViewPagerAdapter(activity, photos);
		pager.setAdapter(adapter);
		TestApp.idle();
		// With the default offscreen limit of one, both page 0 and its neighbour, page 1, are
		// created.
		assertEquals(2, pager.getChildCount());

		ImageView[] images = { pager.getChildAt(0).findViewById(R.id.imageView1),
				pager.getChildAt(1).findViewById(R.id.imageView1) };
		long end = System.currentTimeMillis() + 10000;
		// Loading happens off the main thread, so this polls for up to 10 s, idling each time so
		// that results posted to the main looper are applied.
		while ((images[0].getVisibility() != View.VISIBLE || images[1].getVisibility() != View.VISIBLE)
				&& System.currentTimeMillis() < end) {
			Thread.sleep(50);
			TestApp.idle();
		}
		for (ImageView image : images) {
			assertEquals(View.VISIBLE, image.getVisibility());
			assertNotNull(image.getDrawable());
			// Once a photo is shown, its page's progress bar is gone.
			assertEquals(View.GONE, ((View) image.getParent()).findViewById(R.id.progressBar1).getVisibility());
		}
		images[0].performClick();
		assertSame(images[0], adapter.getM_ImageView());
		// A tap on the page view rather than on the image picks that page's image as well.
		pager.getChildAt(1).performClick();
		assertSame(images[1], adapter.getM_ImageView());
	}

	/** Uploads a PNG as the student's photo, as the photo screen does; returns the stub's URL of it. */
	static String upload(String strFile) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(TestApp.server.url() + "UploadImage/" + strFile
				+ "/gvs/PI").openConnection();
		connection.setDoOutput(true);
		try (OutputStream out = connection.getOutputStream()) {
			// The same PNG is sent under both names, so the two photos differ only by URL.
			out.write(Files.readAllBytes(Paths.get("src/main/res/drawable/def_image.png")));
		}
		// A non-200 answer fails the test here, before any URL is returned.
		assertEquals(200, connection.getResponseCode());
		return TestApp.server.url() + "Photos/" + strFile;
	}
}
