/*
 * Tests the screen that binds and unbinds social accounts for a logged-in user. open logs in from
 * the settings screen, follows its last entry to this screen, and waits for a refreshed vendor
 * list with three rows. bind runs one binding round trip: click the row button, check that
 * InternalBrowser was requested with the vendor URL, feed the browser the URL reached by actually
 * requesting it, then hand the browser's result code back through receiveResult. The tests cover
 * unbinding, a successful bind, and a duplicate bind that offers to log out.
 */
package com.dormevio.zhiyue.android.view.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.StubServerTest;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.meta.user.Vendors;
import com.dormevio.zhiyue.android.view.activity.chatting.CycleScheduler;
import com.dormevio.zhiyue.android.view.activity.vip.NewMessageChecker;
import com.dormevio.zhiyue.android.view.activity.vip.VipLoginActivity;

import java.net.URL;
import java.net.URLConnection;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class SettingSNSConnectionActivityTest extends StubServerTest {
	private ZhiyueApplication app;
	private SettingSNSConnectionActivity a;
	private ListView list;

	private void open() throws Exception {
		SettingActivity s = Robolectric.buildActivity(SettingActivity.class).setup().get();
		app = (ZhiyueApplication) s.getApplication();
		// Logging in happens before the vendors are captured, so held is the list this screen is
		// expected to replace.
		app.getZhiyueModel().login("demo", "demo123", "");
		// The current vendor list is kept so that open can detect the reload by object identity.
		Vendors held = app.getZhiyueModel().getVendors();
		ViewGroup g = (ViewGroup) ((ViewGroup) s.findViewById(android.R.id.content)).getChildAt(0);
		// The entry for this screen is the last child of the settings layout. Clicking it only
		// records the intent that is used on the next line.
		g.getChildAt(g.getChildCount() - 1).performClick();
		a = Robolectric.buildActivity(SettingSNSConnectionActivity.class, shadowOf(s).getNextStartedActivity()).setup().get();
		list = (ListView) a.findViewById(R.id.sns_list);
		// The model's vendor list becomes a different object once the screen has reloaded it. The
		// row count confirms that all three rows are laid out, which text and bind rely on through
		// getChildAt.
		waitFor(() -> app.getZhiyueModel().getVendors() != held && list.getChildCount() == 3);
	}

	/**
	 * getChildAt returns only rows that are laid out, so row indexes here are positions among the
	 * visible children.
	 */
	private String text(int row, int id) {
		return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
	}

	/**
	 * Opening and closing the input stream sends a real request. getURL is read afterwards, so it
	 * gives the address the connection ended at after following any redirect.
	 */
	private static String visit(String url) throws Exception {
		URLConnection c = new URL(url).openConnection();
		c.getInputStream().close();
		return c.getURL().toString();
	}

	/**
	 * requestCode is the value the screen is expected to use when it starts the browser for that
	 * row.
	 */
	private IntentForResult bind(int row, int requestCode) throws Exception {
		list.getChildAt(row).findViewById(R.id.btn_sns_connect).performClick();
		IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(InternalBrowser.class.getName(), r.intent.getComponent().getClassName());
		assertEquals(requestCode, r.requestCode);
		String url = r.intent.getStringExtra("url");
		assertEquals(app.getZhiyueModel().getVendors().get(row).getUrl(), url);
		InternalBrowser b = Robolectric.buildActivity(InternalBrowser.class, r.intent).setup().get();
		WebView w = (WebView) b.findViewById(R.id.browser_web);
		// Calling onPageStarted with the final URL simulates the browser landing on the callback
		// page. The browser is expected to finish itself with a result code.
		shadowOf(w).getWebViewClient().onPageStarted(w, visit(url), null);
		assertTrue(b.isFinishing());
		// Passing the original intent lets the shadow match the pending request, so the activity's
		// result handler receives the browser's result code.
		shadowOf(a).receiveResult(r.intent, shadowOf(b).getResultCode(), null);
		return r;
	}

	@Test
	public void listShowsVendorsAndUnbinds() throws Exception {
		open();
		assertEquals("新浪微博", text(0, R.id.sns_name));
		assertEquals("demo的微博", text(0, R.id.sns_username));
		assertEquals("解绑", text(0, R.id.btn_sns_connect));
		assertEquals("绑定", text(1, R.id.btn_sns_connect));
		assertEquals("绑定", text(2, R.id.btn_sns_connect));
		// Unbinding through the model first makes the following click fail. The test expects the
		// failure toast, and the user-changed flag stays false.
		app.getZhiyueModel().unbind("sina_weibo", false, false);
		TextView b = (TextView) list.getChildAt(0).findViewById(R.id.btn_sns_connect);
		b.performClick();
		waitFor(() -> "解绑失败:false".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(app.isUserChanged());
		// The vendor URL is requested again before the next attempt. The test depends only on that
		// request reaching the server.
		visit(app.getZhiyueModel().getVendors().get(0).getUrl());
		b.performClick();
		// The second click comes while the first unbind is still running, so it only shows the
		// please-wait toast instead of starting another unbind.
		b.performClick();
		assertEquals("正在解绑，请稍候", ShadowToast.getTextOfLatestToast());
		waitFor(() -> "绑定".equals(text(0, R.id.btn_sns_connect)));
		assertEquals("解绑成功", ShadowToast.getTextOfLatestToast());
		assertTrue(app.isUserChanged());
	}

	@Test
	public void bindOkReloadsList() throws Exception {
		open();
		// Row 1 is expected to start the browser with request code 2. The bind succeeds, and the
		// row then shows the unbind label and the new account name.
		bind(1, 2);
		waitFor(() -> "解绑".equals(text(1, R.id.btn_sns_connect)));
		assertEquals("demo@tengxun_weibo", text(1, R.id.sns_username));
	}

	@Test
	public void bindDupOffersLogoutThatLogsOut() throws Exception {
		open();
		// The checker is started so that the test can later prove that logging out stops it.
		app.startNewMessageChecker();
		// Both fields are private, so they are read through reflection.
		NewMessageChecker c = ReflectionHelpers.getField(app, "newMessageChecker");
		CycleScheduler chat = ReflectionHelpers.getField(app, "chattingScheduler");
		// The bind for row 2 leaves the row unbound and shows a dialog. Its negative button is the
		// logout action.
		IntentForResult qq = bind(2, 3);
		assertEquals("绑定", text(2, R.id.btn_sns_connect));
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(d.isShowing());
		// Logging out finishes the screen, makes the user anonymous, cancels the chat scheduler,
		// stops the message checker, and then asks for login with request code 4.
		d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		waitFor(a::isFinishing);
		assertTrue(app.getZhiyueModel().isUserAnonymous());
		assertTrue(chat.isCanceled());
		// The checker may still be running one cycle when logout returns, so the test waits for it
		// to go idle.
		waitFor(() -> !c.isRuning() && !c.isScheduled());
		IntentForResult login = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(VipLoginActivity.class.getName(), login.intent.getComponent().getClassName());
		assertEquals(4, login.requestCode);
		// Delivering the duplicate result code directly shows the dialog again without another
		// browser round trip.
		shadowOf(a).receiveResult(qq.intent, InternalBrowser.RESULT_DUPLICATE, null);
		// With the server stopped, the logout request fails.
		server.stop();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// String.valueOf turns a missing toast into the text "null", so polling cannot throw
		// before the failure toast appears.
		waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("退出登录失败:"));
	}
}
