package com.dormevio.zhiyue.android;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The user's choices kept between runs.
 */
public class UserSettings {

	private static final String POST_TARGETS = "post_targets";

	private final SharedPreferences preferences;

	public UserSettings(Context context) {
		// Kept in its own private file, apart from the app's "app" preferences.
		preferences = context.getSharedPreferences("user_settings", Context.MODE_PRIVATE);
	}

	/**
	 * The vendor ids a new post is shared to, each followed by a comma; null when never set.
	 */
	public String getPostTargets() {
		return preferences.getString(POST_TARGETS, null);
	}

	public void setPostTargets(String targets) {
		// apply writes to disk in the background, but a read right after already sees the new
		// value.
		preferences.edit().putString(POST_TARGETS, targets).apply();
	}
}
