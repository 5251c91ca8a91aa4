package com.dormevio.zhiyue.android.utils.bitmap;

public class ImageUtils {

	public static class ImageDrawInfo {
		public int imageWidth;
		public int imageHeight;
	}

	/**
	 * Draws the image width wide with its ratio kept, e.g. 400 x 300 at 200 gives 200 x 150. An
	 * image of unknown width keeps its height.
	 */
	public static ImageDrawInfo fixWidthOptimizeDrawInfoForStart(int imageWidth, int imageHeight, int width) {
		ImageDrawInfo info = new ImageDrawInfo();
		info.imageWidth = width;
		// The math is done in float before rounding, so 299 x 200 / 400 gives 150, not a truncated
		// 149. A width of 0 or less would divide by zero.
		info.imageHeight = imageWidth > 0 ? Math.round((float) imageHeight * width / imageWidth) : imageHeight;
		return info;
	}
}
