/*
 * Holds an article's list-level fields: ids, title, date, summary, source, main image and integer
 * flags for comment, share and like support. Neither constructor sets href or action, so both stay
 * 0 until their setters are called, as ArticleBuilder does right after construction.
 */
package com.dormevio.zhiyue.android.model.meta.article;

public class ArticleMeta {

	String id;
	/** The item (card) id the article is shown under. */
	String itemId;
	String title;
	long date;
	String anchor;
	String summary;
	String source;
	String imageId;
	int showModel;
	String position;
	int hasMapPoint;
	int supportComment;
	int supportShare;
	int supportLike;
	int hide;
	/** 1 shows the article's link. */
	int href;
	int action;

	public ArticleMeta() {
	}

	/**
	 * The groupId argument is stored as itemId; ArticleBuilder passes the server article's item id
	 * in this place.
	 */
	public ArticleMeta(final String id, final String groupId, final String title,
			long date, final String anchor, final String summary,
			final String source, final String imageId, final int showModel,
			final String position, final int hasMapPoint,
			final int supportComment, final int supportShare,
			final int supportLike, final int hide) {
		this.id = id;
		this.itemId = groupId;
		this.title = title;
		this.date = date;
		this.anchor = anchor;
		this.summary = summary;
		this.source = source;
		this.imageId = imageId;
		this.showModel = showModel;
		this.position = position;
		this.hasMapPoint = hasMapPoint;
		this.supportComment = supportComment;
		this.supportShare = supportShare;
		this.supportLike = supportLike;
		this.hide = hide;
	}

	public String getId() {
		return id;
	}

	public String getItemId() {
		return itemId;
	}

	public String getTitle() {
		return title;
	}

	public String getImageId() {
		return imageId;
	}

	/**
	 * The flag getters are named apart from their fields: getShare reads supportShare, getCmtAble
	 * reads supportComment and getLikeAble reads supportLike.
	 */
	public int getShare() {
		return supportShare;
	}

	public int getCmtAble() {
		return supportComment;
	}

	public int getLikeAble() {
		return supportLike;
	}

	public int getHref() {
		return href;
	}

	public void setHref(int href) {
		this.href = href;
	}

	public int getAction() {
		return action;
	}

	public void setAction(int action) {
		this.action = action;
	}

}
