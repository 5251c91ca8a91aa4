package com.dormevio.zhiyue.android.view.activity.main;

import android.app.Activity;

import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.ZhiyueModel;

/**
 * What the community screen's attached events need to open a screen.
 */
public class CommunityContext {
	/**
	 * Package-private so the attached event controller reads these directly.
	 */
	final Activity activity;
	final ZhiyueApplication application;

	public CommunityContext(Activity activity, ZhiyueApplication application,
			ZhiyueModel zhiyueModel) {
		this.activity = activity;
		this.application = application;
	}
}
