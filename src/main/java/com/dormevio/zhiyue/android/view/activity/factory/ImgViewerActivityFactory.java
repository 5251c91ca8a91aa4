/*
 * Starts ImgViewerActivity with an intent that carries the image url and the title as string
 * extras.
 */
package com.dormevio.zhiyue.android.view.activity.factory;

import android.app.Activity;
import android.content.Intent;

import com.dormevio.zhiyue.android.view.activity.ImgViewerActivity;

/**
 * Opens the image viewer; ImgViewerActivity reads these extras.
 */
public class ImgViewerActivityFactory {

	public static void start(Activity activity, String url, String id, String title,
			String shareUrl, boolean share) {
		Intent intent = new Intent(activity, ImgViewerActivity.class);
		intent.putExtra("url", url);
		intent.putExtra("title", title);
		// A plain start, so no result comes back to the calling activity.
		activity.startActivity(intent);
	}
}
