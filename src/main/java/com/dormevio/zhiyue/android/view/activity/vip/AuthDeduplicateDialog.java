/*
 * Shows an alert saying the social account is already bound elsewhere, with a button that just
 * dismisses it. When canLogout is true, a second button logs the user out through VipLogout. On
 * success it resets the app's user state, stops the message checkers, opens the login screen for a
 * result and finishes the current activity. On failure it shows the error text instead.
 */
package com.dormevio.zhiyue.android.view.activity.vip;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.DisplayMetrics;

import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.AppStartup;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.view.ayncio.Login;
import com.dormevio.zhiyue.android.view.ayncio.VipLogout;

public class AuthDeduplicateDialog {
	final Activity activity;

	public AuthDeduplicateDialog(Activity activity) {
		super();
		this.activity = activity;
	}

	public void show() {
		// No logout button here, so the -1 request code is never used.
		show(false, -1);
	}

	public void show(final boolean canLogout, final int loginActivityRequestCode) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage("该社交站账号已存在绑定！为保证账号安全，请解除和原账号的绑定后继续。")
				.setPositiveButton("知道了",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
		if (canLogout)
			builder.setNegativeButton("退出当前账号",
					new DialogInterface.OnClickListener() {
						private void notice(String notice) {
							Notice.notice(activity, notice);
						}

						@Override
						public void onClick(DialogInterface dialog, int which) {
							notice("退出中，请稍候...");
							// Application state is read when the button is clicked, not when the
							// dialog is built.
							final ZhiyueApplication zhiyueApplication = (ZhiyueApplication) activity
									.getApplication();
							ZhiyueModel zhiyueModel = zhiyueApplication
									.getZhiyueModel();
							String urlParams = zhiyueApplication
									.appStartupArgs();
							DisplayMetrics displayMetrics = zhiyueApplication
									.getDisplayMetrics();
							boolean needCover = zhiyueApplication.needCover();
							VipLogout vipLogout = new VipLogout(zhiyueModel,
									urlParams, needCover, displayMetrics, null,
									activity,zhiyueApplication.isNav());
							vipLogout.setCallback(new Login.Callback() {
								@Override
								public void onResult(AppStartup result,
										Exception e) {
									String msg = null;
									// A failure with no exception message gets the plain failure
									// text; otherwise the message is appended after a colon.
									if (e != null) {
										msg = e.getMessage();
										if (msg == null)
											msg = "退出登录失败";
										else
											msg = "退出登录失败:" + msg;
									} else {
										msg = "退出登录成功";
										zhiyueApplication.onUserChanged();
										zhiyueApplication
												.stopNewMessageChecker();
										zhiyueApplication
												.stopChattingMessageReciver();
										VipLoginActivity
												.startForResult(activity,
														loginActivityRequestCode);
										activity.finish();
									}
									// Called for both outcomes, so success also goes through
									// notifyFailed with the success text.
									Notice.notifyFailed(activity, msg);
								}
							});
							vipLogout.execute();
							// The dialog closes at once while logout runs in the background; the
							// callback reports the result later.
							dialog.dismiss();
						}
					});
		builder.create().show();
	}
}
