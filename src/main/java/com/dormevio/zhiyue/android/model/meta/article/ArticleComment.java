/*
 * A comment on an article: the commenter's name and its text.
 */
package com.dormevio.zhiyue.android.model.meta.article;

public class ArticleComment {

	/** The commenting user's name. */
	String name;
	String text;

	public String getName() {
		return name;
	}

	public String getText() {
		return text;
	}

}
