/*
 * Collects a user name and password, then logs in with a Login task built from the application's
 * model and startup arguments. Blank input is rejected before any request is made. A failure shows
 * a notice that includes the exception message when there is one. A success tells the application
 * that the user changed and finishes with result 1, which callers started through startForResult
 * can act on.
 */
package com.dormevio.zhiyue.android.view.activity.vip;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.AppStartup;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;
import com.dormevio.zhiyue.android.view.ayncio.Login;

/**
 * Login with name and password; ends with result 1 when it went through.
 */
public class VipLoginActivity extends FrameActivity implements FrameActivity.FrameHeader2btn {

	/**
	 * A plain start, for callers that do not need to know whether the login went through.
	 */
	public static void start(Activity activity) {
		activity.startActivity(new Intent(activity, VipLoginActivity.class));
	}

	/**
	 * The caller's onActivityResult gets requestCode back, together with result 1 on success.
	 */
	public static void startForResult(Activity activity, int requestCode) {
		activity.startActivityForResult(new Intent(activity, VipLoginActivity.class), requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vip_login);
		initHeader3Btn("登录", R.drawable.ico_arrowleft, 0, 0);
	}

	public void btnLogin(View v) {
		String name = ((EditText) findViewById(R.id.login_name)).getText().toString();
		String password = ((EditText) findViewById(R.id.login_password)).getText().toString();
		// A whitespace-only field counts as blank, so no task is created for it.
		if (StringUtils.isBlank(name) || StringUtils.isBlank(password)) {
			notice("请输入用户名和密码");
			return;
		}
		final ZhiyueApplication application = (ZhiyueApplication) getApplication();
		Login login = new Login(application.getZhiyueModel(), application.appStartupArgs(),
				application.needCover(), application.getDisplayMetrics(), name, password, this,
				application.isNav());
		login.setCallback(new Login.Callback() {
			@Override
			public void onResult(AppStartup result, Exception e) {
				if (e != null) {
					// The notice shows the prefix alone when getMessage is null, and otherwise the
					// prefix followed by ':' and the message.
					notice("登录失败" + (e.getMessage() == null ? "" : ":" + e.getMessage()));
				} else {
					application.onUserChanged();
					// Only the success path sets a result, so pressing back or leaving after a
					// failure returns the default canceled result.
					setResult(1);
					finish();
				}
			}
		});
		login.execute();
	}

	@Override
	public void btnActionHeaderLeft(View v) {
		finish();
	}

	@Override
	public void btnActionHeaderRight0(View v) {
	}
}
