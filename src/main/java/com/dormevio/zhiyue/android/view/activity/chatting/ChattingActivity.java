package com.dormevio.zhiyue.android.view.activity.chatting;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;
import com.dormevio.zhiyue.android.view.navigation.controller.MenuAction;

/**
 * The chat screen, titled with the name of the chat entry that opened it.
 */
public class ChattingActivity extends FrameActivity implements FrameActivity.FrameHeader2btn {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.frame_title);
		// The title comes from the application, not from the intent, so it is whatever the
		// application holds when this screen opens.
		initHeader3Btn(((ZhiyueApplication) getApplication()).getChattingTitle(),
				R.drawable.ico_arrowleft, 0, 0);
	}

	@Override
	public void btnActionHeaderLeft(View v) {
		finish();
	}

	@Override
	public void btnActionHeaderRight0(View v) {
	}

	/**
	 * After the login asked for the chat: result 1 (logged in) opens the chat.
	 */
	public static void onBindSnsActivityResult(Activity activity, int resultCode,
			MenuAction menuAction) {
		// Any other result, such as a login that was left, keeps the user where they were.
		// gotoChatting is handed null.
		if (resultCode == 1) {
			menuAction.gotoChatting(null);
		}
	}
}
