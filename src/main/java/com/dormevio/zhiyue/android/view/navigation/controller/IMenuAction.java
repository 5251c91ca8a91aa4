package com.dormevio.zhiyue.android.view.navigation.controller;

import android.view.View;

/**
 * Targets of the menu entries; the view is the tapped entry (its tag names the clip) or null.
 */
public interface IMenuAction {
	void gotoUserFeed(View v);

	void gotoMyLike(View v);

	void gotoContriblist(View v);

	void gotoChatting(View v);

	void gotoTougao(View v);

	/**
	 * In MenuAction, a view with no clip in its tag makes this call do nothing.
	 */
	void gotoClip(View v);

	void gotoSetting(View v);

	void gotoSearch(View v);

	void gotoShowVipInfo(View v);

	void gotoLogin(View v);

	void gotoPublish(View v);
}
