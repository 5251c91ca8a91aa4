/*
 * A ViewPager adapter whose pages are GridMenuPaperView views built over one shared ClipMetaPage
 * of the application's clips, each page also getting the menu action and image fetcher. The
 * constructor installs the adapter on the given pager, so creating it is enough to show pages.
 * resetAppClips replaces the clips inside that same ClipMetaPage, and because getItemPosition
 * answers POSITION_NONE, the following notifyDataSetChanged destroys and rebuilds every live page.
 * destroyItem recycles a page's images before taking the page out of the container.
 */
package com.dormevio.zhiyue.android.view.navigation.controller;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMetaList;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;

/**
 * Fills the grid pager with one GridMenuPaperView per page of app clips.
 */
public class GridMenuPapersController extends PagerAdapter {
	private final Activity activity;
	private final ZhiyueScopedImageFetcher imageFetcher;
	private final ViewPager pager;
	private final IMenuAction menuAction;
	private final ClipMetaPage appClips;

	public GridMenuPapersController(Activity activity, ZhiyueScopedImageFetcher imageFetcher,
			ViewPager pager, IMenuAction menuAction) {
		this.activity = activity;
		this.imageFetcher = imageFetcher;
		this.pager = pager;
		this.menuAction = menuAction;
		// Built from the model's current clips; later resets change this same object rather than
		// replacing the field, so pages built earlier keep pointing at it.
		appClips = new ClipMetaPage(((ZhiyueApplication) activity.getApplication())
				.getZhiyueModel().getAppClips());
		// This must come after appClips is set, because ViewPager.setAdapter reads getCount
		// straight away.
		pager.setAdapter(this);
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		pager.setOnPageChangeListener(listener);
	}

	/**
	 * Rebuilds every page from the given clips and shows the first one.
	 */
	public void resetAppClips(ClipMetaList clips) {
		// The clips are swapped before notifying so that getCount already reports the new page
		// count when the pager re-reads it.
		appClips.setAppClips(clips);
		notifyDataSetChanged();
		// Without this, the pager could stay on an index past the end of a shorter clip set.
		pager.setCurrentItem(0);
	}

	@Override
	public int getCount() {
		return appClips.getPageCount();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Each page is keyed by its own View, which is the object that instantiateItem returns.
		return view == object;
	}

	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE makes the pager treat every page as stale on notifyDataSetChanged, so no
		// page keeps showing old clips after resetAppClips.
		return POSITION_NONE;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ZhiyueApplication application = (ZhiyueApplication) activity.getApplication();
		View page = new GridMenuPaperView(activity, application.getDisplayMetrics(), imageFetcher,
				activity.getLayoutInflater(), appClips, position, menuAction).getView();
		container.addView(page);
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		View page = (View) object;
		// Images are recycled while the page is still attached, before removeView drops it.
		ImageWorker.recycleImageViewChilds(page);
		container.removeView(page);
	}
}
