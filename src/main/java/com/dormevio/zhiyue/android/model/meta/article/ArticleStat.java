/*
 * An article's counters; only the like count is kept here.
 */
package com.dormevio.zhiyue.android.model.meta.article;

public class ArticleStat {

	int likeCount;

	public int getLikeCount() {
		return likeCount;
	}

}
