/*
 * Runs the model's queryAppClips off the UI thread with the given ExcuteType and nav flag. Any
 * exception is kept in error, and the background step then returns null. Both the error and the
 * list reach the callback on the UI thread.
 */
package com.dormevio.zhiyue.android.view.ayncio;

import android.os.AsyncTask;

import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod.ExcuteType;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMetaList;

/**
 * Loads the app's columns in the background.
 */
public class AppClipsLoader extends AsyncTask<Void, Void, ClipMetaList> {

	public interface Callback {
		void handle(Exception error, ClipMetaList appclips);
	}

	final ZhiyueModel zhiyueModel;
	final ExcuteType ioType;
	final boolean nav;
	Callback callback;
	/**
	 * Written in doInBackground and read in onPostExecute; AsyncTask runs those steps in that
	 * order, so the value set in the background is visible afterwards.
	 */
	Exception error;

	public AppClipsLoader(ZhiyueModel zhiyueModel, ExcuteType ioType, boolean nav) {
		this.zhiyueModel = zhiyueModel;
		this.ioType = ioType;
		this.nav = nav;
	}

	public void setCallback(Callback callback) {
		this.callback = callback;
	}

	@Override
	protected ClipMetaList doInBackground(Void... params) {
		try {
			return zhiyueModel.queryAppClips(ioType, nav);
		} catch (Exception e) {
			error = e;
			return null;
		}
	}

	@Override
	protected void onPostExecute(ClipMetaList appclips) {
		// A callback that is still unset at this point means the result is dropped.
		if (callback != null) {
			callback.handle(error, appclips);
		}
	}
}
