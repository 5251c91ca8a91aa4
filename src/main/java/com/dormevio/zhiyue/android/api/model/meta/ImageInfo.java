/*
 * Width and height of one entry in an article's images map.
 */
package com.dormevio.zhiyue.android.api.model.meta;

public class ImageInfo {

	int width;
	int height;

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

}
