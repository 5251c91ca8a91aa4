/*
 * One item of a search page, holding an article and a clip; either may be null.
 */
package com.dormevio.zhiyue.android.api.model.meta;

import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;

public class FeedItemBvo {

	ArticleWithNoteBvo article;
	ClipMeta clip;

	public ArticleWithNoteBvo getArticle() {
		return article;
	}

	public ClipMeta getClip() {
		return clip;
	}

}
