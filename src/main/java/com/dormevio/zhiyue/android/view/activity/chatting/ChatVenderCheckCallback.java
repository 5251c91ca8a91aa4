/*
 * Decides what opening the chat does. check asks VenderLoader, reading local data first, whether
 * the current user is anonymous, and VenderLoader then calls one of the two methods here. A known
 * user goes straight to ChattingActivity. An anonymous user goes to the VIP login with the stored
 * request code, so the result comes back to that activity's onActivityResult under the same code.
 */
package com.dormevio.zhiyue.android.view.activity.chatting;

import android.app.Activity;
import android.content.Intent;

import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod.ExcuteType;
import com.dormevio.zhiyue.android.view.activity.vip.VipLoginActivity;
import com.dormevio.zhiyue.android.view.ayncio.VenderLoader;

/**
 * Opens the chat for a known user; an anonymous one is sent to log in with the request code.
 */
public class ChatVenderCheckCallback implements VenderLoader.AnonymousCheckCallback {
	private final Activity activity;
	/**
	 * The same code goes to VenderLoader and to the login, so a result can be matched to this
	 * check.
	 */
	private final int requestCode;

	public ChatVenderCheckCallback(Activity activity, int requestCode) {
		this.activity = activity;
		this.requestCode = requestCode;
	}

	public void check() {
		ZhiyueApplication application = (ZhiyueApplication) activity.getApplication();
		VenderLoader.checkAnonymous(application.getZhiyueModel(), ExcuteType.LOCAL_FIRST,
				requestCode, this, activity, application.isNav());
	}

	@Override
	public void onNotAnonymous(Object context) {
		activity.startActivity(new Intent(activity, ChattingActivity.class));
	}

	@Override
	public void onAnonymous(Object context) {
		VipLoginActivity.startForResult(activity, requestCode);
	}
}
