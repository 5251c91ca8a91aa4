/*
 * Starts InternalBrowser with a title, a url and a needCookie flag, so that the browser's answer
 * returns to the caller.
 */
package com.dormevio.zhiyue.android.view.activity.factory;

import android.app.Activity;
import android.content.Intent;

import com.dormevio.zhiyue.android.view.activity.InternalBrowser;

/**
 * Opens the in-app browser for a result; InternalBrowser reads these extras.
 */
public class InternalBrowserFactory {

	public static void startForResult(Activity activity, String title, String url,
			int requestCode, boolean needCookie) {
		Intent intent = new Intent(activity, InternalBrowser.class);
		intent.putExtra("title", title);
		intent.putExtra("url", url);
		intent.putExtra("needCookie", needCookie);
		// The result arrives in the caller's onActivityResult under requestCode, so the caller
		// must choose a code it can tell apart from its other requests.
		activity.startActivityForResult(intent, requestCode);
	}
}
