package com.dormevio.zhiyue.android.view.navigation.controller;

import static org.junit.Assert.*;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.widget.GridView;

import com.dormevio.zhiyue.android.StubServerTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

public class GridMenuPaperViewTest extends StubServerTest {

	/**
	 * Frame height 446 px (470 less the status bar); column width, spacing x/y, padding l/t/b. At
	 * 1000 px wide (landscape) the rows overflow the height and keep the column gap.
	 */
	@Test
	@Config(qualifiers = "w320dp-h470dp-mdpi")
	public void itemSizeAndSpacingFollowScreen() {
		assertEquals("87 8 34 8 34 0", grid(200));
		assertEquals("125 23 5 23 5 0", grid(320));
		assertEquals("487 8 8 8 8 0", grid(1000));
	}

	/**
	 * Only layout is read, so no clips and no listener are needed. The metrics width alone sets
	 * the sizes.
	 */
	private static String grid(int width) {
		Context app = RuntimeEnvironment.getApplication();
		DisplayMetrics metrics = new DisplayMetrics();
		metrics.widthPixels = width;
		GridView g = (GridView) new GridMenuPaperView(app, metrics, null, LayoutInflater.from(app),
				new ClipMetaPage(null), 0, null).getView();
		return g.getRequestedColumnWidth() + " " + g.getRequestedHorizontalSpacing() + " " + g.getVerticalSpacing()
				+ " " + g.getPaddingLeft() + " " + g.getPaddingTop() + " " + g.getPaddingBottom();
	}
}
