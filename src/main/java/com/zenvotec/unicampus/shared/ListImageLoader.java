/*
 * Wraps the universal-image-loader singleton. The constructor initialises it once with default
 * settings, and DisplayImage starts an asynchronous load into the view. A listener shows the
 * progress bar while the load runs and hides it when the load ends, whether it succeeded or
 * failed.
 */
package com.zenvotec.unicampus.shared;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/** Loads a photo by URL into an ImageView through universal-image-loader, with a progress bar. */
public class ListImageLoader {

	ImageLoader m_imageLoader;

	public ListImageLoader(Context context) {
		m_imageLoader = ImageLoader.getInstance();
		if (!m_imageLoader.isInited()) {
			// Uses the application context so the process-wide loader does not keep an activity
			// alive.
			m_imageLoader.init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
		}
	}

	public void DisplayImage(String strUrl, ImageView imageView, final ProgressBar progressBar) {
		m_imageLoader.displayImage(strUrl, imageView, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				progressBar.setVisibility(View.VISIBLE);
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				// view is the target ImageView, made visible in case it was hidden. On failure its
				// visibility is left as it was.
				view.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.GONE);
			}

			@Override
			public void onLoadingFailed(String imageUri, View view,
					com.nostra13.universalimageloader.core.assist.FailReason failReason) {
				progressBar.setVisibility(View.GONE);
			}
		});
	}
}
