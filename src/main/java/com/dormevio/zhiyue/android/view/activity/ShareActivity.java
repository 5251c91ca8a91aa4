/*
 * Reads an item id and its link from the intent, shows the link, and on the header's right button
 * sends the typed text plus the link through the model. The vendor scan and the model call run on
 * an AsyncTask's background thread. The result comes back on the UI thread: success closes the
 * screen, and failure shows a notice and leaves the screen open with the typed text.
 */
package com.dormevio.zhiyue.android.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.user.Vendors;
import com.dormevio.zhiyue.android.utils.Log;

import java.util.ArrayList;

/**
 * Shares an item's link, with the user's text, to every bound vendor.
 */
public class ShareActivity extends FrameActivity implements FrameActivity.FrameHeader2btn {
	private static final String TAG = "ShareActivity";

	private String articleId;
	private String shareUrl;
	private EditText textInput;

	/**
	 * The extras are written under the keys "articleId" and "shareUrl", which onCreate reads back,
	 * so both sides must keep the same strings.
	 */
	public static void start(Activity activity, String articleId, String shareUrl,
			int shareImageIndex, ArrayList<String> candiateImages) {
		Intent intent = new Intent(activity, ShareActivity.class);
		intent.putExtra("articleId", articleId);
		intent.putExtra("shareUrl", shareUrl);
		activity.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share);
		initHeader3Btn("分享", R.drawable.ico_arrowleft, R.drawable.ico_postnew, 0);
		articleId = getIntent().getStringExtra("articleId");
		shareUrl = getIntent().getStringExtra("shareUrl");
		((TextView) findViewById(R.id.share_link)).setText(shareUrl);
		textInput = (EditText) findViewById(R.id.share_text);
	}

	@Override
	public void btnActionHeaderLeft(View v) {
		finish();
	}

	@Override
	public void btnActionHeaderRight0(View v) {
		// Text and link are joined by one space, so "hi" and link L give "hi L". Both values are
		// captured before the task starts, so the background thread uses what was typed at the
		// moment of the tap.
		final String text = textInput.getText().toString() + " " + shareUrl;
		final ZhiyueModel model = ((ZhiyueApplication) getApplication()).getZhiyueModel();
		new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... params) {
				// Builds a comma-terminated id list: bound vendors with ids a and c give "a,c,".
				// With none bound, or no vendor list, an empty string is still passed to share.
				StringBuilder targets = new StringBuilder();
				Vendors vendors = model.getVendors();
				// The null check sits in the loop condition, so a null vendor list skips the loop
				// instead of throwing.
				for (int i = 0; vendors != null && i < vendors.size(); i++) {
					if (vendors.get(i).isBinded()) {
						targets.append(vendors.get(i).getId()).append(',');
					}
				}
				// Any exception, network failures included, is logged and reported as false, so
				// onPostExecute treats it the same as a refused share.
				try {
					return model.share(articleId, text, targets.toString());
				} catch (Exception e) {
					Log.e(TAG, e);
					return false;
				}
			}

			@Override
			protected void onPostExecute(Boolean result) {
				// Runs on the UI thread, where notices and finish may be called.
				if (result) {
					notice("分享成功");
					finish();
				} else {
					notice("分享失败");
				}
			}
		}.execute();
	}
}
