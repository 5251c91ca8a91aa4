package com.dormevio.zhiyue.android.model.meta.article;

/**
 * What the current user did with an item.
 */
public class UserStat {

	boolean liked;

	public boolean isLiked() {
		return liked;
	}

	public void setLiked(boolean liked) {
		this.liked = liked;
	}

	/**
	 * Copies other's liked flag; other must not be null.
	 */
	public void meger(UserStat other) {
		liked = other.liked;
	}

}
