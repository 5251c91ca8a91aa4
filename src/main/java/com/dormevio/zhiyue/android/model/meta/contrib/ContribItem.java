/*
 * A community post as a list page delivers it: id, title, parsed content, comments, share url, and
 * two mutable parts, the counters and the current user's stat. ContribManagers.onLiked replaces
 * stat and sets the liked flag on every held item whose id matches, in every held list.
 */
package com.dormevio.zhiyue.android.model.meta.contrib;

import com.dormevio.zhiyue.android.model.meta.article.Article;
import com.dormevio.zhiyue.android.model.meta.article.ArticleComment;
import com.dormevio.zhiyue.android.model.meta.article.ArticleContent;
import com.dormevio.zhiyue.android.model.meta.article.UserStat;

import java.util.List;

/**
 * One community post. Notices also carry the article they announce.
 */
public class ContribItem {

	String id;
	String title;
	ArticleContent content;
	Article article;
	List<ArticleComment> comments;
	/**
	 * May be null; onLiked creates an empty UserStat before it sets the liked flag.
	 */
	UserStat userStat;
	ContribStat stat;
	String shareUrl;

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public ArticleContent getContent() {
		return content;
	}

	public Article getArticle() {
		return article;
	}

	public List<ArticleComment> getComments() {
		return comments;
	}

	public UserStat getUserStat() {
		return userStat;
	}

	public void setUserStat(UserStat userStat) {
		this.userStat = userStat;
	}

	public ContribStat getStat() {
		return stat;
	}

	public void setStat(ContribStat stat) {
		this.stat = stat;
	}

	public String getShareUrl() {
		return shareUrl;
	}

}
