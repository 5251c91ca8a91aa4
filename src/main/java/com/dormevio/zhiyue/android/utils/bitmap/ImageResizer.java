package com.dormevio.zhiyue.android.utils.bitmap;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;

public class ImageResizer {

	/**
	 * Null when the stream holds no image.
	 */
	public static Bitmap decodeStream(InputStream is) {
		// The stream is read but not closed; the caller closes it.
		return BitmapFactory.decodeStream(is);
	}
}
