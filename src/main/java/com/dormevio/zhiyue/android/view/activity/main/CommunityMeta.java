package com.dormevio.zhiyue.android.view.activity.main;

import com.dormevio.zhiyue.android.model.meta.article.Article;

/**
 * What the community screen opens at once, handed over as JSON: an article (a notice) or the
 * chat.
 */
public class CommunityMeta {
	Article article;
	/**
	 * Looked at only when article is null.
	 */
	boolean chat;
}
