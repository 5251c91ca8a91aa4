/*
 * Shows the current user's name and VIP state, and logs the user out through a VipLogout task. A
 * successful logout tells the application that the user changed, stops its message checker and
 * chat receiver, and finishes with result 1. A failed logout only shows a notice and leaves the
 * screen and those services as they were.
 */
package com.dormevio.zhiyue.android.view.activity.vip;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.AppStartup;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;
import com.dormevio.zhiyue.android.view.ayncio.Login;
import com.dormevio.zhiyue.android.view.ayncio.VipLogout;

/**
 * The user's name and VIP state, with a logout; ends with result 1 when the user logged out.
 */
public class VipInfoActivity extends FrameActivity implements FrameActivity.FrameHeader2btn {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vip_info);
		initHeader3Btn("我的账号", R.drawable.ico_arrowleft, 0, 0);
		User user = ((ZhiyueApplication) getApplication()).getZhiyueModel().getUser();
		// With no user, both text views keep whatever the layout gives them.
		if (user != null) {
			((TextView) findViewById(R.id.vip_name)).setText(user.getName());
			((TextView) findViewById(R.id.vip_state)).setText(user.isVip() ? "VIP会员" : "普通用户");
		}
	}

	public void btnLogout(View v) {
		final ZhiyueApplication application = (ZhiyueApplication) getApplication();
		VipLogout logout = new VipLogout(application.getZhiyueModel(),
				application.appStartupArgs(), application.needCover(),
				application.getDisplayMetrics(), null, this, application.isNav());
		// The callback runs on the UI thread after the task's onPostExecute, which has already
		// called onAppStartupSuccess whenever a startup came back.
		logout.setCallback(new Login.Callback() {
			@Override
			public void onResult(AppStartup result, Exception e) {
				// The result stays unset and the screen stays open, so the user can try again.
				if (e != null) {
					notice("退出登录失败");
				} else {
					// The message checker and the chat receiver are stopped only after a confirmed
					// logout.
					application.onUserChanged();
					application.stopNewMessageChecker();
					application.stopChattingMessageReciver();
					// Result 1 is what a caller that started this screen for a result checks to
					// refresh its own user display.
					setResult(1);
					finish();
				}
			}
		});
		logout.execute();
	}

	@Override
	public void btnActionHeaderLeft(View v) {
		finish();
	}

	@Override
	public void btnActionHeaderRight0(View v) {
	}
}
