package com.dormevio.zhiyue.android.model.meta.card;

import com.dormevio.zhiyue.android.model.meta.article.Article;

/**
 * An article as one card, with the clip it came from (null when opened from elsewhere).
 */
public class CardMetaAtom {

	/**
	 * Stored as given; the constructor does not compare it with the article's own item id.
	 */
	String itemId;
	Article article;
	CardLink clip;

	public CardMetaAtom() {
	}

	public CardMetaAtom(String itemId, Article article, CardLink clip) {
		this.itemId = itemId;
		this.article = article;
		this.clip = clip;
	}

	public String getItemId() {
		return itemId;
	}

	public Article getArticle() {
		return article;
	}

	public CardLink getClip() {
		return clip;
	}

}
