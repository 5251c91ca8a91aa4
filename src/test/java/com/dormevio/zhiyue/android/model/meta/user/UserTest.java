/*
 * Checks the expiry and anonymity rules of User built from VoUserMe JSON, the clearing and merging
 * of MessageCount, and how Article.merger combines two articles.
 */
package com.dormevio.zhiyue.android.model.meta.user;

import static org.junit.Assert.*;

import com.dormevio.zhiyue.android.StubServerTest;
import com.dormevio.zhiyue.android.api.model.meta.VoUserMe;
import com.dormevio.zhiyue.android.model.meta.article.*;
import com.dormevio.zhiyue.android.model.meta.personal.MessageCount;
import com.dormevio.zhiyue.android.utils.json.JsonObjectMapper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class UserTest extends StubServerTest {
	/**
	 * Every user built here has vip 1 and role 1, so any loss of VIP or admin rights in a test
	 * comes from expiry alone.
	 */
	private static User user(int anonymous, long createTime, int expire) throws Exception {
		return new User(JsonObjectMapper.getObjectMapper().readValue("{\"vip\":1,\"role\":1,\"anonymous\":" + anonymous
				+ ",\"createTime\":" + createTime + ",\"expireSeconds\":" + expire + "}", VoUserMe.class));
	}

	@Test
	public void expiryMakesAnonymousNotVipNotAdmin() throws Exception {
		long now = System.currentTimeMillis() / 1000;
		// Created 100 s ago with a lifetime of 10 s, this user has expired and so reads as
		// anonymous, not VIP and not admin.
		User u = user(0, now - 100, 10);
		assertTrue(u.isAnonymous());
		assertFalse(u.isVip() || u.isAdmin());
		// An expireSeconds of -1 never expires, even with a creation time of 0.
		u = user(0, 0, -1);
		assertFalse(u.isAnonymous());
		assertTrue(u.isVip() && u.isAdmin());
		assertTrue(user(1, now, -1).isAnonymous());
		// Of the anonymous values tried here, only 1 makes the user anonymous.
		assertFalse(user(2, now, -1).isAnonymous());
	}

	@Test
	public void countsClearAndMergeArticleMergerKeepsMissingParts() {
		MessageCount m = new MessageCount(), n = new MessageCount();
		m.setMessages(2);
		m.setComments(3);
		// Starting from 2 messages and 3 comments, clear(true) leaves 2. Merging n then gives 6,
		// which is n's 1 + 5 rather than a sum with m's counts, and clear(false) leaves 5.
		m.clear(true);
		assertEquals(2, m.totalCount());
		n.setMessages(1);
		n.setComments(5);
		m.merge(n);
		assertEquals(6, m.totalCount());
		m.clear(false);
		assertEquals(5, m.totalCount());
		Article a = new Article(), p = new Article();
		ArticleContent content = new ArticleContent();
		ArticleNote note = new ArticleNote();
		List<ArticleComment> comments = new ArrayList<>();
		UserStat mine = new UserStat(), theirs = new UserStat();
		ArticleStat stat = new ArticleStat();
		a.setContent(content);
		a.setNote(note);
		a.setComment(comments);
		a.setUserStat(mine);
		theirs.setLiked(true);
		p.setUserStat(theirs);
		p.setStat(stat);
		// a keeps its content, note and comments, because p has none, and takes p's stat because a
		// has none.
		a.merger(p);
		assertSame(content, a.getContent());
		assertSame(note, a.getNote());
		assertSame(comments, a.getComment());
		assertSame(stat, a.getStat());
		// a keeps its own UserStat object, but that object now carries p's liked flag.
		assertSame(mine, a.getUserStat());
		assertTrue(mine.isLiked());
	}
}
