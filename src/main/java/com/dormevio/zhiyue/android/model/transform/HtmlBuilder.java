/*
 * Accumulates an HTML fragment in one StringBuilder; each add method appends at the end, so the
 * output order is the call order, and toString returns everything added so far.
 */
package com.dormevio.zhiyue.android.model.transform;

import android.text.TextUtils;

/**
 * Builds an HTML fragment; every text handed in is escaped.
 */
public class HtmlBuilder {

	private final StringBuilder sb;

	public HtmlBuilder(int capacity) {
		sb = new StringBuilder(capacity);
	}

	public void addText(String text) {
		sb.append(escape(text));
	}

	/**
	 * The index is the image's place among the article's images.
	 */
	public void addImage(String url, int width, int height, int index) {
		// Width, height and index are ints and go in unescaped; only the url passes through
		// escape.
		sb.append("<img src=\"").append(escape(url)).append("\" width=\"").append(width)
				.append("\" height=\"").append(height).append("\" data-index=\"").append(index).append("\"/>");
	}

	public void addComment(String comment) {
		sb.append("<span class=\"comment\">").append(escape(comment)).append("</span>");
	}

	public void addAnchor(String clazz, String href, String text) {
		sb.append("<a class=\"").append(escape(clazz)).append("\" href=\"").append(escape(href)).append("\">")
				.append(escape(text)).append("</a>");
	}

	/**
	 * Null becomes the empty string, and htmlEncode replaces quotes as well as angle brackets and
	 * ampersands, so a value cannot end a double-quoted attribute.
	 */
	private static String escape(String s) {
		return s == null ? "" : TextUtils.htmlEncode(s);
	}

	@Override
	public String toString() {
		return sb.toString();
	}
}
