/*
 * Checks imageResult on the two draft kinds, which reports the first image as the cover path along
 * with a count of images.
 */
package com.dormevio.zhiyue.android.model.meta.draft;

import static org.junit.Assert.*;

import com.dormevio.zhiyue.android.StubServerTest;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class DraftTest extends StubServerTest {

	@Test
	public void imageResultCountsImagesTakesFirstAsCoverAndNullWithout() {
		ImageResult r = new PostDraft(1, null, "t", "/a.jpg", 0, UploadStat.DRAFT).imageResult();
		assertEquals("/a.jpg", r.path);
		assertEquals(1, r.count);
		// A blank image path still returns a result, but with a count of 0.
		assertEquals(0, new PostDraft(1, null, "t", " ", 0, UploadStat.DRAFT).imageResult().count);
		// Tougao drafts with no image list, or with an empty one, return null instead of a zero
		// count.
		assertNull(new TougaoDraft(1, "t", UploadStat.DRAFT).imageResult());
		assertNull(new TougaoDraft(1, "t", "T", new ArrayList<>(), UploadStat.DRAFT).imageResult());
		ImageDraftImpl a = new ImageDraftImpl(), b = new ImageDraftImpl();
		a.path = "/a";
		b.path = "/b";
		r = new TougaoDraft(1, "t", "T", List.of(a, b), UploadStat.DRAFT).imageResult();
		assertEquals("/a", r.path);
		assertEquals(2, r.count);
	}
}
