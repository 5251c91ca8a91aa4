/*
 * Refreshes the current user in the model off the UI thread and calls the callback when that
 * worked. Failures are only logged, and the callback then hears nothing.
 */
package com.dormevio.zhiyue.android.view.ayncio;

import android.content.Context;
import android.os.AsyncTask;

import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod.ExcuteType;
import com.dormevio.zhiyue.android.utils.Log;

/**
 * Fetches the user with its vendors (the cached one when the server can't be reached) and tells
 * the callback when that succeeded.
 */
public class VendorQueryTask extends AsyncTask<Void, Void, Boolean> {

	private static final String TAG = "VendorQueryTask";

	public interface Callback {
		void success();
	}

	final ZhiyueApplication application;
	Callback callback;

	public VendorQueryTask(Context context) {
		// Keeping the application context rather than the given one means the task does not hold
		// on to an activity.
		application = (ZhiyueApplication) context.getApplicationContext();
	}

	public void setCallback(Callback callback) {
		this.callback = callback;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		try {
			// REMOTE_FIRST tries the server first, and the nav flag comes from the application.
			application.getZhiyueModel().queryUser(ExcuteType.REMOTE_FIRST, application.isNav());
			return true;
		} catch (Exception e) {
			Log.e(TAG, e);
			return false;
		}
	}

	@Override
	protected void onPostExecute(Boolean result) {
		// A false result ends the task silently, so callers cannot tell a failure apart from a
		// task that has not finished.
		if (result && callback != null) {
			callback.success();
		}
	}
}
