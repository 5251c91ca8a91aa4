package com.dormevio.zhiyue.android.api.model.meta;

/**
 * New likes (star) and comments on the user's posts since the changed list was last fetched.
 */
public class MyFeedback {

	int star;
	int comment;

	public int getStar() {
		return star;
	}

	public int getComment() {
		return comment;
	}

	@Override
	public String toString() {
		// The notice text, with both counts filled in.
		return "你有" + star + "个新赞、" + comment + "条新评论，点击查看";
	}

}
