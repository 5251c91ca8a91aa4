package com.dormevio.zhiyue.android;

/**
 * Holds enums whose constant names are read from string resources by ZhiyueApplication.
 */
public class AppParams {

	/**
	 * Whether articles may be shared; set by R.string.article_share_stat.
	 */
	public enum ArticleShareStat {
		ALL_OPEN, ALL_CLOSE
	}
}
