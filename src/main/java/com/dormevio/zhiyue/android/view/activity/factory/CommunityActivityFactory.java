/*
 * Builds the intent for CommunityActivity from a title, menu and post flags and a ContribType, for
 * a plain start or a start for a result. The getters read those extras back with defaults. The
 * type travels as its enum name and is turned back with valueOf.
 */
package com.dormevio.zhiyue.android.view.activity.factory;

import android.app.Activity;
import android.content.Intent;

import com.dormevio.zhiyue.android.api.provider.ContribProvider.ContribType;
import com.dormevio.zhiyue.android.view.activity.community.CommunityActivity;

/**
 * Opens the community screen. Without extras it is the top-level screen: menu and post button on,
 * all posts.
 */
public class CommunityActivityFactory {
	private static final String TITLE = "title";
	private static final String NEED_MENU = "needMenu";
	private static final String NEED_POST = "needPost";
	private static final String CONTRIB_TYPE = "contribType";

	private static Intent intent(Activity activity, String title, boolean needMenu,
			ContribType type, boolean needPost) {
		Intent intent = new Intent(activity, CommunityActivity.class);
		intent.putExtra(TITLE, title);
		intent.putExtra(NEED_MENU, needMenu);
		intent.putExtra(NEED_POST, needPost);
		// type must not be null. name() stores the constant's name, which getArgContribType hands
		// to valueOf.
		intent.putExtra(CONTRIB_TYPE, type.name());
		return intent;
	}

	public static void start(Activity activity, String title, boolean needMenu,
			ContribType type, boolean needPost) {
		activity.startActivity(intent(activity, title, needMenu, type, needPost));
	}

	public static void startForResult(Activity activity, boolean needMenu, ContribType type,
			boolean needPost, int requestCode) {
		// No title is passed when started for a result, so getArgTitle returns null there.
		activity.startActivityForResult(intent(activity, null, needMenu, type, needPost),
				requestCode);
	}

	public static boolean getArgNeedMenu(Intent intent) {
		// true when the extra is absent, the same as for getArgNeedPost below.
		return intent.getBooleanExtra(NEED_MENU, true);
	}

	public static boolean getArgNeedPost(Intent intent) {
		return intent.getBooleanExtra(NEED_POST, true);
	}

	public static String getArgTitle(Intent intent) {
		return intent.getStringExtra(TITLE);
	}

	public static ContribType getArgContribType(Intent intent) {
		String type = intent.getStringExtra(CONTRIB_TYPE);
		// A missing type means ALL. A name that is not a ContribType constant makes valueOf throw
		// IllegalArgumentException.
		return type == null ? ContribType.ALL : ContribType.valueOf(type);
	}
}
