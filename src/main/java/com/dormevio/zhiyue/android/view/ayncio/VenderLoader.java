package com.dormevio.zhiyue.android.view.ayncio;

import android.os.AsyncTask;

import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod.ExcuteType;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.user.Vendors;
import com.dormevio.zhiyue.android.utils.Log;

/**
 * Loads the user in the background and gives its vendors; null when the load failed.
 */
public class VenderLoader extends AsyncTask<Void, Void, Vendors> {

	private static final String TAG = "VenderLoader";

	public interface AnonymousCheckCallback {
		void onNotAnonymous(Object context);

		void onAnonymous(Object context);
	}

	final ZhiyueModel zhiyueModel;
	final ExcuteType ioType;
	final boolean nav;

	public VenderLoader(ZhiyueModel zhiyueModel, ExcuteType ioType, boolean nav) {
		this.zhiyueModel = zhiyueModel;
		this.ioType = ioType;
		this.nav = nav;
	}

	@Override
	protected Vendors doInBackground(Void... params) {
		try {
			zhiyueModel.queryUser(ioType, nav);
			// Vendors are read only after queryUser succeeded; any failure gives null.
			return zhiyueModel.getVendors();
		} catch (Exception e) {
			Log.e(TAG, e);
			return null;
		}
	}

	/**
	 * Loads the user, then tells the callback whether it is anonymous, handing back context. A
	 * failed load leaves the user as the model held it.
	 */
	public static void checkAnonymous(ZhiyueModel zhiyueModel, ExcuteType ioType, int requestCode,
			final AnonymousCheckCallback callback, final Object context, boolean nav) {
		new VenderLoader(zhiyueModel, ioType, nav) {
			@Override
			protected void onPostExecute(Vendors result) {
				// The result is ignored: the model's anonymous flag decides, so a failed load
				// answers from the user the model held before.
				if (zhiyueModel.isUserAnonymous()) {
					callback.onAnonymous(context);
				} else {
					callback.onNotAnonymous(context);
				}
			}
		}.execute();
	}
}
