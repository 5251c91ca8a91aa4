package com.dormevio.zhiyue.android.model.meta.draft;

/**
 * The image part of a draft: the cover image path, whether the images are ready and how many
 * there are.
 */
public class ImageResult {

	/**
	 * Only path has a getter; success and count are set but not read here.
	 */
	final String path;
	final boolean success;
	final int count;

	public ImageResult(String path, boolean success, int count) {
		this.path = path;
		this.success = success;
		this.count = count;
	}

	/**
	 * Handed to the upload as the image path.
	 */
	public String getPath() {
		return path;
	}
}
