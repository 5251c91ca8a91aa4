/*
 * Maps a flat clip list onto page and position pairs by plain arithmetic. setAppClips swaps in a
 * new list, and every later count is taken from that list.
 */
package com.dormevio.zhiyue.android.view.navigation.controller;

import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMetaList;

/**
 * The app clips cut into grid pages of GridMenuPaperView.MAX_GRID_ITEM_PER_PAGE; no clips give no
 * pages.
 */
public class ClipMetaPage {
	private static final int PAGE_SIZE = GridMenuPaperView.MAX_GRID_ITEM_PER_PAGE;

	private ClipMetaList clips;

	public ClipMetaPage(ClipMetaList clips) {
		this.clips = clips;
	}

	public void setAppClips(ClipMetaList clips) {
		this.clips = clips;
	}

	private int size() {
		return clips == null ? 0 : clips.size();
	}

	public int getPageCount() {
		// This is ceiling division: with 8 items per page, 17 clips give (17 + 7) / 8 = 3 pages.
		return (size() + PAGE_SIZE - 1) / PAGE_SIZE;
	}

	public int getItemPageCount(int page) {
		// With 8 items per page and 17 clips, page 2 holds min(8, 17 - 16) = 1 item, and a page
		// past the end gives 0 rather than a negative count.
		return Math.max(0, Math.min(PAGE_SIZE, size() - page * PAGE_SIZE));
	}

	public ClipMeta getItem(int page, int position) {
		// Nothing checks the bounds here, so the list must be non-null and position must stay
		// below getItemPageCount(page).
		return clips.get(page * PAGE_SIZE + position);
	}
}
