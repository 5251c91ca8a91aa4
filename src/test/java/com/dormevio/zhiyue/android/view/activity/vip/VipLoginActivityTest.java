/*
 * Drives the login screen through the grid menu under Robolectric. The first test opens login from
 * the grid's user avatar and checks three inputs: an empty password, a wrong password, then the
 * right one. It then hands the result back to the grid by hand. The second test logs the model in
 * directly and checks that the same avatar then opens the VIP info screen with the user's name and
 * state. Both tests share avatar() and login(): avatar() fires the avatar click and returns the
 * intent it started, and login() fills both fields and presses the form's submit control.
 */
package com.dormevio.zhiyue.android.view.activity.vip;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.StubServerTest;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.view.navigation.GridMenuActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class VipLoginActivityTest extends StubServerTest {
	/**
	 * Consumes the intent from Robolectric's started-activity queue after asserting its class, so
	 * each call needs a fresh click on the avatar.
	 */
	private Intent avatar(GridMenuActivity grid, Class<?> opens) {
		grid.findViewById(R.id.user_avatar).performClick();
		Intent i = shadowOf(grid).getNextStartedActivity();
		assertEquals(opens.getName(), i.getComponent().getClassName());
		return i;
	}

	private void login(Activity a, String name, String password) {
		((EditText) a.findViewById(R.id.login_name)).setText(name);
		((EditText) a.findViewById(R.id.login_password)).setText(password);
		// The submit control is found by position, as the last child of the name field's parent,
		// so this helper depends on that layout order.
		ViewGroup g = (ViewGroup) a.findViewById(R.id.login_name).getParent();
		g.getChildAt(g.getChildCount() - 1).performClick();
	}

	@Test
	public void loginRefusesEmptyAndWrongThenCallerContinues() throws Exception {
		GridMenuActivity grid = Robolectric.buildActivity(GridMenuActivity.class).setup().get();
		Intent i = avatar(grid, VipLoginActivity.class);
		VipLoginActivity a = Robolectric.buildActivity(VipLoginActivity.class, i).setup().get();
		ZhiyueApplication app = (ZhiyueApplication) a.getApplication();
		// This is asserted without waitFor, so the empty-field toast must appear synchronously on
		// the click.
		login(a, "demo", "");
		assertEquals("请输入用户名和密码", ShadowToast.getTextOfLatestToast());
		login(a, "demo", "bad");
		// The wrong-password toast comes asynchronously, so the test waits for its prefix.
		// Afterwards the screen must still be open and the model still anonymous.
		waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("登录失败:"));
		assertFalse(a.isFinishing());
		assertTrue(app.getZhiyueModel().isUserAnonymous());
		login(a, "demo", "demo123");
		waitFor(a::isFinishing);
		// Result code 1 is the success value the grid receives below. Robolectric does not pass
		// results between built activities, so the test feeds the code back with receiveResult.
		assertEquals(1, shadowOf(a).getResultCode());
		assertFalse(app.getZhiyueModel().isUserAnonymous());
		shadowOf(grid).receiveResult(i, 1, null);
		// Handling that result must leave the application with a new-message checker, read here by
		// reflection. The two stop calls after it are cleanup for this test.
		assertNotNull(ReflectionHelpers.getField(app, "newMessageChecker"));
		app.stopNewMessageChecker();
		app.stopChattingMessageReciver();
	}

	@Test
	public void footerAvatarOfLoggedInUserShowsVipInfo() throws Exception {
		GridMenuActivity grid = Robolectric.buildActivity(GridMenuActivity.class).setup().get();
		ZhiyueModel model = ((ZhiyueApplication) grid.getApplication()).getZhiyueModel();
		// The model's user appears only after startup work finishes, so the test waits for it
		// before calling login on the model. This skips the login screen.
		waitFor(() -> model.getUser() != null);
		model.login("demo", "demo123", "");
		// Once logged in, the same avatar click must start VipInfoActivity instead of
		// VipLoginActivity.
		Activity v = Robolectric.buildActivity(VipInfoActivity.class, avatar(grid, VipInfoActivity.class)).setup().get();
		assertEquals("demo", ((TextView) v.findViewById(R.id.vip_name)).getText().toString());
		assertEquals("VIP会员", ((TextView) v.findViewById(R.id.vip_state)).getText().toString());
	}
}
