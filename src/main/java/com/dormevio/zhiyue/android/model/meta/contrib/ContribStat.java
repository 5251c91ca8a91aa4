/*
 * A post's like and comment counts, replaced whole when a like lands.
 */
package com.dormevio.zhiyue.android.model.meta.contrib;

public class ContribStat {

	int likeCount;
	int commentCount;

	public int getLikeCount() {
		return likeCount;
	}

	public int getCommentCount() {
		return commentCount;
	}

}
