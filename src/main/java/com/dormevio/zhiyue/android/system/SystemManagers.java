package com.dormevio.zhiyue.android.system;

import android.content.Context;
import android.graphics.Paint;
import android.util.DisplayMetrics;

public class SystemManagers {

	private final Context context;

	public SystemManagers(Context context) {
		this.context = context;
	}

	public DisplayMetrics getDisplayMetrics() {
		return context.getResources().getDisplayMetrics();
	}

	/**
	 * The screen height left to the app: the display height less the status bar.
	 */
	public int getUserFrameHeight() {
		// The platform's own status bar dimen; a missing one counts as 0.
		int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		int statusBar = id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
		return getDisplayMetrics().heightPixels - statusBar;
	}

	/**
	 * Height in pixels of text drawn at size, one line per '\n'-separated line.
	 */
	public static int getTextHeight(String text, float size, int color) {
		Paint paint = new Paint();
		paint.setTextSize(size);
		paint.setColor(color);
		Paint.FontMetrics fm = paint.getFontMetrics();
		// Splitting with -1 keeps trailing empty lines, so "a\n" is two lines. A line height of
		// 18.4 over 2 lines gives ceil(36.8) = 37. Colour does not affect height.
		return (int) Math.ceil((fm.descent - fm.ascent) * text.split("\n", -1).length);
	}
}
