/*
 * Before sharing, loads the user's vendors through VenderLoader, local data first, and checks in
 * onPostExecute whether either weibo vendor is bound. If one is, ShareActivity opens with the
 * ShareInfo's fields. If not, the callback receives the ShareInfo so the share can go on after
 * binding; with no callback the tap does nothing.
 */
package com.dormevio.zhiyue.android.view.activity.community;

import android.app.Activity;

import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod.ExcuteType;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.user.Vender;
import com.dormevio.zhiyue.android.model.meta.user.Vendors;
import com.dormevio.zhiyue.android.view.activity.ShareActivity;
import com.dormevio.zhiyue.android.view.ayncio.VenderLoader;

/**
 * Shares to a weibo: opens ShareActivity when the user has a weibo bound, else asks the callback
 * to get one bound.
 */
public class ShareAction {

	public interface WeiboNotBindOnShareCallback {
		void onNotBind(ShareInfo shareInfo);
	}

	public static void share(final Activity activity, ZhiyueModel zhiyueModel, boolean nav,
			final ShareInfo shareInfo, final WeiboNotBindOnShareCallback callback) {
		new VenderLoader(zhiyueModel, ExcuteType.LOCAL_FIRST, nav) {
			@Override
			protected void onPostExecute(Vendors vendors) {
				// Either weibo is enough. A null vendor list, or a vendor missing from it, counts
				// as not bound.
				if (isBinded(vendors, Vender.SINA_WEIBO_TAG)
						|| isBinded(vendors, Vender.TENGXUN_WEIBO_TAG)) {
					ShareActivity.start(activity, shareInfo.getArticleId(),
							shareInfo.getShareUrl(), shareInfo.getShareImageIndex(),
							shareInfo.getCandiateImages());
				} else if (callback != null) {
					callback.onNotBind(shareInfo);
				}
			}
		}.execute();
	}

	private static boolean isBinded(Vendors vendors, String id) {
		Vender vender = vendors == null ? null : vendors.getVendor(id);
		return vender != null && vender.isBinded();
	}
}
