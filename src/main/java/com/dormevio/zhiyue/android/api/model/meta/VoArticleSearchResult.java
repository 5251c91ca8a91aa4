package com.dormevio.zhiyue.android.api.model.meta;

import java.util.List;

public class VoArticleSearchResult {

	/** All matches, not only this page. */
	int count;
	/**
	 * Only this page, so count may be larger than its size.
	 */
	List<FeedItemBvo> items;

	public int getCount() {
		return count;
	}

	public List<FeedItemBvo> getItems() {
		return items;
	}

}
