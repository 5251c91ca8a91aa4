/*
 * Holds an item id, its link, an image index and candidate image ids in final fields. ShareAction
 * builds it when a share starts and reads it back through the getters.
 */
package com.dormevio.zhiyue.android.view.activity.community;

import java.util.ArrayList;

/**
 * What a share hands to ShareActivity; kept while the user binds a weibo first.
 */
public class ShareInfo {

	final String articleId;
	final String shareUrl;
	final int shareImageIndex;
	/**
	 * The list is stored as passed, not copied.
	 */
	final ArrayList<String> candiateImages;

	public ShareInfo(String articleId, String shareUrl, int shareImageIndex,
			ArrayList<String> candiateImages) {
		this.articleId = articleId;
		this.shareUrl = shareUrl;
		this.shareImageIndex = shareImageIndex;
		this.candiateImages = candiateImages;
	}

	public String getArticleId() {
		return articleId;
	}

	public String getShareUrl() {
		return shareUrl;
	}

	public int getShareImageIndex() {
		return shareImageIndex;
	}

	public ArrayList<String> getCandiateImages() {
		return candiateImages;
	}
}
