package com.dormevio.zhiyue.android.view.controller;

import android.content.Context;
import android.content.Intent;

/**
 * Badge updates go out as a broadcast of ACTION with the count and the Type name.
 */
public class BadgeRequestFactory {

	public static final String ACTION = "com.dormevio.zhiyue.android.BADGE_UPDATE";
	public static final String EXTRA_COUNT = "count";
	public static final String EXTRA_TYPE = "type";

	public enum Type {
		message, comment, newmsg, chat
	}

	public static void sendBadgeUpdateIntent(Context context, int count, Type type) {
		Intent intent = new Intent(ACTION);
		// Limits delivery to receivers in this app.
		intent.setPackage(context.getPackageName());
		intent.putExtra(EXTRA_COUNT, count);
		// Sent as the enum name, e.g. "chat", so receivers must match by name.
		intent.putExtra(EXTRA_TYPE, type.name());
		context.sendBroadcast(intent);
	}
}
