/*
 * Checks ClipMetaPage's six-per-page split over a live ClipMetaList: 13 clips give 3 pages, page 1
 * is full at 6 and page 2 holds the 13th clip. The page and item counts follow later removes and
 * clears, so the pages read the list directly.
 */
package com.dormevio.zhiyue.android.view.navigation.controller;

import static org.junit.Assert.*;

import com.dormevio.zhiyue.android.StubServerTest;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMetaList;

import org.junit.Test;

public class ClipMetaPageTest extends StubServerTest {

	@Test
	public void pagesOfSixWithLastPartlyFilled() {
		ClipMetaList clips = new ClipMetaList();
		for (int i = 0; i < 13; i++)
			clips.add(new ClipMeta());
		ClipMetaPage pages = new ClipMetaPage(clips);
		assertEquals(3, pages.getPageCount());
		assertEquals(6, pages.getItemPageCount(1));
		assertEquals(1, pages.getItemPageCount(2));
		assertSame(clips.get(12), pages.getItem(2, 0));
		// Twelve clips make exactly two full pages, so page index 2 now reports 0 items rather
		// than failing.
		clips.remove(0);
		assertEquals(2, pages.getPageCount());
		assertEquals(0, pages.getItemPageCount(2));
		clips.clear();
		assertEquals(0, pages.getPageCount());
		assertEquals(0, pages.getItemPageCount(0));
	}
}
