/*
 * Lists the SNS vendors through SNSBindAdapter, which starts the binding flows with three request
 * codes. A successful result for those codes refreshes the user and the list, and a duplicate
 * result opens a dialog for an account already bound elsewhere. On finish the screen reports 1 if
 * a Sina or Tencent weibo vendor is bound, and RESULT_CANCELED otherwise.
 */
package com.dormevio.zhiyue.android.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.meta.user.Vender;
import com.dormevio.zhiyue.android.model.meta.user.Vendors;
import com.dormevio.zhiyue.android.view.activity.sns.SNSBindAdapter;
import com.dormevio.zhiyue.android.view.activity.vip.AuthDeduplicateDialog;

/**
 * Binds and unbinds the SNS accounts. Ends with result 1 when a weibo account is bound.
 */
public class SettingSNSConnectionActivity extends FrameActivity implements
		FrameActivity.FrameHeader2btn {
	/**
	 * Codes 1 to 3 form the range that onActivityResult handles; REQUEST_LOGIN is passed to the
	 * dialog for duplicate accounts.
	 */
	private static final int REQUEST_BIND_SINA_WEIBO = 1;
	private static final int REQUEST_BIND_TENGXUN_WEIBO = 2;
	private static final int REQUEST_BIND_QQ = 3;
	private static final int REQUEST_LOGIN = 4;

	private ZhiyueApplication application;
	private SNSBindAdapter adapter;

	public static void startForResult(Activity activity, int requestCode) {
		activity.startActivityForResult(new Intent(activity, SettingSNSConnectionActivity.class),
				requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_sns_connection);
		initHeader3Btn("社交账号绑定", R.drawable.ico_arrowleft, 0, 0);
		application = (ZhiyueApplication) getApplication();
		adapter = new SNSBindAdapter(application, application.getZhiyueModel(), this,
				REQUEST_BIND_SINA_WEIBO, REQUEST_BIND_TENGXUN_WEIBO, REQUEST_BIND_QQ);
		((ListView) findViewById(R.id.sns_list)).setAdapter(adapter);
		adapter.updateVendors();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Codes outside 1 to 3, REQUEST_LOGIN included, are left alone here.
		if (requestCode < REQUEST_BIND_SINA_WEIBO || requestCode > REQUEST_BIND_QQ) {
			return;
		}
		// Any other result code, such as RESULT_CANCELED, changes nothing.
		if (resultCode == RESULT_OK) {
			application.onUserChanged();
			adapter.updateVendors();
		} else if (resultCode == InternalBrowser.RESULT_DUPLICATE) {
			new AuthDeduplicateDialog(this).show(true, REQUEST_LOGIN);
		}
	}

	@Override
	public void finish() {
		// Because finish is overridden, every way out sets the result, the back button included.
		// For example, with only QQ bound the result is RESULT_CANCELED.
		setResult(isBound(Vender.SINA_WEIBO_TAG) || isBound(Vender.TENGXUN_WEIBO_TAG) ? 1
				: RESULT_CANCELED);
		super.finish();
	}

	private boolean isBound(String vendorId) {
		Vendors vendors = application.getZhiyueModel().getVendors();
		// A model with no vendors, or with no entry for the id, counts as not bound.
		Vender vender = vendors == null ? null : vendors.getVendor(vendorId);
		return vender != null && vender.isBinded();
	}

	@Override
	public void btnActionHeaderLeft(View v) {
		finish();
	}

	@Override
	public void btnActionHeaderRight0(View v) {
	}
}
