package com.dormevio.zhiyue.android.view.ayncio;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.DisplayMetrics;

import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.AppStartup;
import com.dormevio.zhiyue.android.model.ZhiyueModel;

/**
 * Logs in in the background and hands the AppStartup, or the failure, to the callback.
 * needCover, the metrics and nav are accepted for the callers' sake; the login needs none of them.
 */
public class Login extends AsyncTask<Void, Void, AppStartup> {

	public interface Callback {
		void onResult(AppStartup result, Exception e);
	}

	final ZhiyueModel zhiyueModel;
	final String urlParams;
	final String name;
	final String password;
	final Activity activity;
	Callback callback;
	Exception error;

	public Login(ZhiyueModel zhiyueModel, String urlParams, boolean needCover,
			DisplayMetrics displayMetrics, String name, String password, Activity activity,
			boolean nav) {
		this.zhiyueModel = zhiyueModel;
		this.urlParams = urlParams;
		this.name = name;
		this.password = password;
		this.activity = activity;
	}

	public void setCallback(Callback callback) {
		this.callback = callback;
	}

	/**
	 * Hook for subclasses; VipLogout swaps the login call for a logout.
	 */
	AppStartup startup() throws Exception {
		return zhiyueModel.login(name, password, urlParams);
	}

	@Override
	protected AppStartup doInBackground(Void... params) {
		try {
			return startup();
		} catch (Exception e) {
			// Read on the UI thread in onPostExecute, after this returns.
			error = e;
			return null;
		}
	}

	@Override
	protected void onPostExecute(AppStartup result) {
		// The application hears of the startup before the callback runs.
		if (result != null) {
			((ZhiyueApplication) activity.getApplication()).onAppStartupSuccess();
		}
		if (callback != null) {
			callback.onResult(result, error);
		}
	}
}
