/*
 * Shows toasts through the given context: short ones for plain notices and long ones for failures,
 * with the fixed messages read from string resources.
 */
package com.dormevio.zhiyue.android.utils;

import android.content.Context;
import android.widget.Toast;

import com.dormevio.zhiyue.android.R;

public class Notice {

	public static void notice(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	public static void notifyFailed(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_LONG).show();
	}

	public static void notifyNetWorkUnusable(Context context) {
		// Failure messages use the long duration so they stay on screen longer than plain notices.
		notifyFailed(context, context.getString(R.string.network_unusable));
	}

	public static void notifyGetAppclipsFailed(Context context) {
		notifyFailed(context, context.getString(R.string.get_appclips_failed));
	}

	public static void notifyReadyToExit(Context context) {
		notice(context, context.getString(R.string.ready_to_exit));
	}
}
