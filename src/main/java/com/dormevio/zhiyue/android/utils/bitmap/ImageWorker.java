package com.dormevio.zhiyue.android.utils.bitmap;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public class ImageWorker {

	/**
	 * Takes the images off every ImageView in view's tree so their bitmaps can be freed. The
	 * bitmaps are not recycled here, as resource bitmaps are shared between views.
	 */
	public static void recycleImageViewChilds(View view) {
		if (view instanceof ImageView) {
			((ImageView) view).setImageDrawable(null);
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++)
				recycleImageViewChilds(group.getChildAt(i));
		}
	}

	/**
	 * True when an ImageView in view's tree still shows a recycled bitmap.
	 */
	public static boolean hasRecycledImageViewChilds(View view) {
		if (view instanceof ImageView) {
			Drawable d = ((ImageView) view).getDrawable();
			// Any other kind of drawable counts as not recycled.
			if (d instanceof BitmapDrawable) {
				Bitmap bitmap = ((BitmapDrawable) d).getBitmap();
				return bitmap != null && bitmap.isRecycled();
			}
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			// The walk stops at the first recycled bitmap found.
			for (int i = 0; i < group.getChildCount(); i++)
				if (hasRecycledImageViewChilds(group.getChildAt(i)))
					return true;
		}
		return false;
	}
}
