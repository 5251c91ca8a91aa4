/*
 * A note attached to an article, holding only its text.
 */
package com.dormevio.zhiyue.android.model.meta.article;

public class ArticleNote {

	String text;

	public String getText() {
		return text;
	}

}
