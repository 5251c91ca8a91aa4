/*
 * Holds an article as mapped by field name from server JSON. It has ids, title, source name,
 * summary, image id, date, HTML content, a map of string keys to image sizes, and int flags for
 * share, href, comment, like and action. There are no setters. Nothing is checked, so a field
 * missing from the JSON stays null or 0, and getImages returns the held map itself.
 */
package com.dormevio.zhiyue.android.api.model.meta;

import com.dormevio.zhiyue.android.model.meta.article.ArticleNote;

import java.util.HashMap;

/**
 * An article as the server sends it: content is HTML, to be parsed into paragraphs.
 */
public class ArticleWithNoteBvo {

	public static class Source {

		String name;

		public String getName() {
			return name;
		}

	}

	String id;
	String itemId;
	String title;
	Source source;
	String summary;
	String imageId;
	long date;
	String content;
	HashMap<String, ImageInfo> images;
	int share;
	int href;
	int cmtAble;
	int likeAble;
	int action;
	ArticleNote note;

	public String getId() {
		return id;
	}

	public String getItemId() {
		return itemId;
	}

	public String getTitle() {
		return title;
	}

	public Source getSource() {
		return source;
	}

	public String getSummary() {
		return summary;
	}

	public String getImageId() {
		return imageId;
	}

	public long getDate() {
		return date;
	}

	public String getContent() {
		return content;
	}

	public HashMap<String, ImageInfo> getImages() {
		return images;
	}

	public int getShare() {
		return share;
	}

	public int getHref() {
		return href;
	}

	public int getCmtAble() {
		return cmtAble;
	}

	public int getLikeAble() {
		return likeAble;
	}

	public int getAction() {
		return action;
	}

	public ArticleNote getNote() {
		return note;
	}

}
