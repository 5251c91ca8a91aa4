package com.dormevio.zhiyue.android.utils;

public class StringUtils {

	/**
	 * True for null, empty or whitespace-only text.
	 */
	public static boolean isBlank(String s) {
		return s == null || s.trim().length() == 0;
	}

	/**
	 * The exact negation of isBlank, so null counts as blank.
	 */
	public static boolean isNotBlank(String s) {
		return !isBlank(s);
	}
}
