/*
 * Logs start failures and article build failures under one tag. An article failure gives two
 * entries: first the article id, then the exception with its trace.
 */
package com.dormevio.zhiyue.android.utils.trace;

import android.content.Context;

import com.dormevio.zhiyue.android.utils.Log;

/**
 * Records unexpected events in the log.
 */
public class ZhiyueEventTrace {

	private static final String TAG = "ZhiyueEventTrace";

	public static void startException(Context context, String msg) {
		Log.e(TAG, "start exception: " + msg);
	}

	public static void foundArticleMakeException(String articleId, Exception e) {
		Log.e(TAG, "article make exception: " + articleId);
		Log.e(TAG, e);
	}
}
