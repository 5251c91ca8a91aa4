/*
 * Runs one page load of a contrib list through the model's contrib managers off the UI thread.
 * loadNew picks between loadNew, which returns the list, and loadMore, which reports how many
 * items it added. The callback hears the start on the UI thread before the work, then exactly one
 * of its two finish methods with the error captured along the way.
 */
package com.dormevio.zhiyue.android.view.ayncio;

import android.os.AsyncTask;

import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod.ExcuteType;
import com.dormevio.zhiyue.android.api.provider.ContribProvider.ContribType;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.contrib.ContribList;

/**
 * Loads the first page (loadNew) or the next page of a contrib list in the background.
 */
public class ContribListLoader extends AsyncTask<Void, Void, ContribList> {

	public interface Callback {
		void onBeginLoadContrib();

		void onLoadNewContrib(ExcuteType ioType, Exception e, ContribList contribList);

		void onLoadMoreContrib(ExcuteType ioType, Exception e, int moreCount);
	}

	final ZhiyueModel zhiyueModel;
	final ExcuteType ioType;
	final ContribType type;
	final boolean loadNew;
	final String sort;
	final String size;
	Callback callback;
	Exception error;
	/**
	 * Stays 0 for a first-page load and for a failed load-more.
	 */
	int moreCount;

	public ContribListLoader(ZhiyueModel zhiyueModel, ExcuteType ioType, ContribType type,
			boolean loadNew, String sort, String size) {
		this.zhiyueModel = zhiyueModel;
		this.ioType = ioType;
		this.type = type;
		this.loadNew = loadNew;
		this.sort = sort;
		this.size = size;
	}

	public void setCallback(Callback callback) {
		this.callback = callback;
	}

	@Override
	protected void onPreExecute() {
		// Only a callback that is set before execute is called hears the start.
		if (callback != null) {
			callback.onBeginLoadContrib();
		}
	}

	@Override
	protected ContribList doInBackground(Void... params) {
		try {
			if (loadNew) {
				// Only this branch returns a list, and that list goes to onLoadNewContrib.
				return zhiyueModel.getContribManagers().loadNew(ioType, type, sort, size);
			}
			// A load-more yields a null list on purpose, because only the count is passed on.
			moreCount = zhiyueModel.getContribManagers().loadMore(type, sort, size);
		} catch (Exception e) {
			error = e;
		}
		return null;
	}

	@Override
	protected void onPostExecute(ContribList contribList) {
		if (callback == null) {
			return;
		}
		// The same flag that chose the work chooses the callback, so a first-page load never
		// reaches onLoadMoreContrib.
		if (loadNew) {
			callback.onLoadNewContrib(ioType, error, contribList);
		} else {
			callback.onLoadMoreContrib(ioType, error, moreCount);
		}
	}
}
