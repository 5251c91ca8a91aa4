package com.dormevio.zhiyue.android.view.ayncio;

import android.app.Activity;
import android.util.DisplayMetrics;

import com.dormevio.zhiyue.android.api.model.meta.AppStartup;
import com.dormevio.zhiyue.android.model.ZhiyueModel;

/**
 * Logs out in the background; the server answers with the anonymous user's AppStartup.
 */
public class VipLogout extends Login {

	public VipLogout(ZhiyueModel zhiyueModel, String urlParams, boolean needCover,
			DisplayMetrics displayMetrics, String unused, Activity activity, boolean nav) {
		// No name or password; startup() below does not use them.
		super(zhiyueModel, urlParams, needCover, displayMetrics, null, null, activity, nav);
	}

	@Override
	AppStartup startup() throws Exception {
		return zhiyueModel.logout(urlParams);
	}
}
