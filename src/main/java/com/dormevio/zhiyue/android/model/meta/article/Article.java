package com.dormevio.zhiyue.android.model.meta.article;

import com.dormevio.zhiyue.android.api.model.meta.ImageInfo;
import com.dormevio.zhiyue.android.utils.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Article extends ArticleMeta {

	ArticleContent content;
	ArticleStat stat;
	ArticleNote note;
	List<ArticleComment> comment;
	UserStat userStat;
	
	public Article() {
	}

	public void setUserStat(UserStat userStat) {
		this.userStat = userStat;
	}

	public UserStat getUserStat() {
		return userStat;
	}

	public List<ArticleComment> getComment() {
		return comment;
	}

	public ImageInfo getMainImageInfo() {
		return getImageInfo(getImageId());
	}

	/**
	 * Returns null when the id is null, when no content has been merged yet, or when the content
	 * has no image map.
	 */
	public ImageInfo getImageInfo(final String imageId) {
		if (imageId == null || content == null) {
			return null;
		}
		HashMap<String, ImageInfo> map = content.getImages();
		if (map != null)
			return map.get(imageId);
		return null;
	}

	public Article(final String id, final String groupId, final String title,
			long date, final String anchor, final String summary,
			final String source, final String imageId, final int showModel,
			final String position, final int hasMapPoint,
			final int supportComment, final int supportShare,
			final int supportLike, final int hide) {

		super(id, groupId, title, date, anchor, summary, source, imageId,
				showModel, position, hasMapPoint, supportComment, supportShare,
				supportLike, hide);

		// Only this constructor starts with an empty comment list; the no-argument one leaves it
		// null until merged or set.
		comment = new ArrayList<ArticleComment>(0);
	}

	/**
	 * Copies only the parts the other article actually carries, so a partial update never wipes
	 * data already held here.
	 */
	public void merger(final Article article) {
		Log.d(Article.class.getSimpleName(), "merger article " + article.getId());
		if (article.getContent() != null) {
			content = article.getContent();
		}
		if (article.getStat() != null) {
			stat = article.getStat();
		}
		if (article.getNote() != null) {
			note = article.getNote();
		}
		if (article.getComment() != null) {
			comment = article.getComment();
		}
		 // User stats are merged field by field into an existing object instead of being replaced,
		 // unlike the other parts.
		 if(article.getUserStat()!=null){
			 if(userStat==null)
				 setUserStat(article.getUserStat());
			 else
				 userStat.meger(article.getUserStat());
		 }
	
	}

	public void setComment(List<ArticleComment> comment) {
		this.comment = comment;
	}

	public void setContent(ArticleContent content) {
		this.content = content;
	}

	public void setStat(ArticleStat stat) {
		this.stat = stat;
	}

	public void setNote(ArticleNote note) {
		this.note = note;
	}

	/**
	 * Reads as zero while no stat has been loaded.
	 */
	public int getLikeCount() {
		return stat==null?0:stat.getLikeCount();
	}

	public ArticleContent getContent() {
		return content;
	}

	public ArticleStat getStat() {
		return stat;
	}

	public ArticleNote getNote() {
		return note;
	}

}
