/*
 * One draft image, known here only by its file path.
 */
package com.dormevio.zhiyue.android.model.meta.draft;

public class ImageDraftImpl {

	String path;

	public String getPath() {
		return path;
	}
}
