/*
 * Search answer; holds the article matches and their total count.
 */
package com.dormevio.zhiyue.android.api.model.meta;

public class VoSearchResult {

	VoArticleSearchResult article;

	public VoArticleSearchResult getArticle() {
		return article;
	}

}
