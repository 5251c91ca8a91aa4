/*
 * Opens a url from the intent in a WebView and checks each page url for a result marker. A url
 * that does not start with http is appended to the api_base string. When a started or finished
 * page url contains result=ok or result=dup, the screen ends with the matching result.
 */
package com.dormevio.zhiyue.android.view.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dormevio.zhiyue.android.R;

/**
 * In-app browser on the handed url (relative urls are taken from api_base). A page url carrying
 * result=ok ends it with RESULT_OK, result=dup with RESULT_DUPLICATE.
 */
public class InternalBrowser extends FrameActivity implements FrameActivity.FrameHeader2btn {

	/**
	 * The account behind the page is bound to another user already.
	 */
	public static final int RESULT_DUPLICATE = Activity.RESULT_FIRST_USER + 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.internal_browser);
		initHeader3Btn(getIntent().getStringExtra("title"), R.drawable.ico_arrowleft, 0, 0);
		// Cookies are accepted only when the needCookie extra is true. The setting is made on the
		// shared CookieManager, so it applies beyond this screen.
		CookieManager.getInstance().setAcceptCookie(
				getIntent().getBooleanExtra("needCookie", false));
		String url = getIntent().getStringExtra("url");
		if (url == null) {
			return;
		}
		if (!url.startsWith("http")) {
			url = getString(R.string.api_base) + url;
		}
		WebView webView = (WebView) findViewById(R.id.browser_web);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				checkResult(url);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				checkResult(url);
			}
		});
		webView.loadUrl(url);
	}

	private void checkResult(String url) {
		// Both page callbacks can see the same url, so a screen already finishing is skipped and
		// the result is set only once.
		if (isFinishing() || url == null) {
			return;
		}
		// These are plain substring checks, and ok is tested first: a url such as /bind?result=ok
		// ends the screen with RESULT_OK.
		if (url.contains("result=ok")) {
			setResult(RESULT_OK);
			finish();
		} else if (url.contains("result=dup")) {
			setResult(RESULT_DUPLICATE);
			finish();
		}
	}

	@Override
	public void btnActionHeaderLeft(View v) {
		finish();
	}

	@Override
	public void btnActionHeaderRight0(View v) {
	}
}
