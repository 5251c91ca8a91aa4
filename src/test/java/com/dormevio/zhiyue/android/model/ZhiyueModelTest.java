/*
 * Exercises the application's ZhiyueModel against a stub server started fresh for each test, then
 * stops the server partway through some tests to see how each ExcuteType behaves offline. The
 * cases cover cache modes for the app clips, paging of the contrib list, and which exception type
 * each failing call throws.
 */
package com.dormevio.zhiyue.android.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.dormevio.zhiyue.android.StubServerTest;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.io.exception.NetworkUnusableException;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod.ExcuteType;
import com.dormevio.zhiyue.android.api.provider.ContribProvider.ContribType;
import com.dormevio.zhiyue.android.model.manager.ContribManagers;
import com.dormevio.zhiyue.android.model.meta.contrib.ContribList;

import org.apache.http.HttpException;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class ZhiyueModelTest extends StubServerTest {

	/**
	 * The model comes from Robolectric's application, so its cache and login state begin empty for
	 * every test.
	 */
	private static ZhiyueModel model() {
		return ((ZhiyueApplication) RuntimeEnvironment.getApplication()).getZhiyueModel();
	}

	@Test
	public void cacheModesOfClips() throws Exception {
		ZhiyueModel m = model();
		// Nothing has been fetched yet, so LOCAL finds nothing and returns null.
		assertNull(m.queryAppClips(ExcuteType.LOCAL, false));
		// On an empty cache, LOCAL_FIRST fetches the 9 clips from the server and stores them,
		// which is why the LOCAL query on the next line succeeds.
		assertEquals(9, m.queryAppClips(ExcuteType.LOCAL_FIRST, false).size());
		assertEquals("讨论区", m.queryAppClips(ExcuteType.LOCAL, false).getClip(3).getName());
		server.stop();
		// With the server down, LOCAL_FIRST and REMOTE_FIRST both fall back to the 9 cached clips.
		assertEquals(9, m.queryAppClips(ExcuteType.LOCAL_FIRST, false).size());
		assertEquals(9, m.queryAppClips(ExcuteType.REMOTE_FIRST, false).size());
		// No user was ever cached in this test, so REMOTE_FIRST has nothing to fall back on.
		assertThrows(NetworkUnusableException.class, () -> m.queryUser(ExcuteType.REMOTE_FIRST, false));
		// REMOTE_ONLY ignores the cache and fails even though clips are held.
		assertThrows(NetworkUnusableException.class, () -> m.queryAppClips(ExcuteType.REMOTE_ONLY, false));
		assertEquals(9, m.getAppClips().size());
	}

	@Test
	public void contribPaging() throws Exception {
		ContribManagers cm = model().getContribManagers();
		ContribList list = cm.loadNew(ExcuteType.REMOTE, ContribType.ALL, "0", "20");
		assertEquals(20, list.size());
		assertFalse(list.noMore());
		assertEquals(20, cm.loadMore(ContribType.ALL, "0", "20"));
		// The stub holds 45 contribs: pages of 20, 20 and 5, with the short last page setting
		// noMore.
		assertEquals(5, cm.loadMore(ContribType.ALL, "0", "20"));
		assertEquals(45, cm.getContribList(ContribType.ALL).size());
		// loadMore appends into the same list object that loadNew returned, so the last id shows
		// up at index 44.
		assertEquals("c45", list.get(44).getId());
		assertTrue(list.noMore());
		assertEquals(0, cm.loadMore(ContribType.ALL, "0", "20"));
		// loadNew starts over, cutting the held list back to one page of 20.
		assertEquals(20, cm.loadNew(ExcuteType.REMOTE, ContribType.ALL, "0", "20").size());
		assertEquals(20, cm.getContribList(ContribType.ALL).size());
	}

	@Test
	public void errorsComeAsDeclaredExceptions() throws Exception {
		ZhiyueModel m = model();
		// A wrong password surfaces as HttpException and leaves the user anonymous.
		assertThrows(HttpException.class, () -> m.login("demo", "wrong", null));
		assertTrue(m.isUserAnonymous());
		m.login("demo", "demo123", null);
		assertEquals("demo", m.getUser().getName());
		assertEquals("demo", m.queryUser(ExcuteType.LOCAL, false).getName());
		assertEquals("社区开放日活动通知", m.getArticle("a1").getTitle());
		assertThrows(HttpException.class, () -> m.getArticle("nope"));
		server.stop();
		// Once the server is stopped, getArticle reports NetworkUnusableException while
		// getMessageCount reports HttpException.
		assertThrows(NetworkUnusableException.class, () -> m.getArticle("a1"));
		assertThrows(HttpException.class, () -> m.getMessageCount());
	}
}
