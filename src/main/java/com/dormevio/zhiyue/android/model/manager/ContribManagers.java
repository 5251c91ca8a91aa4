package com.dormevio.zhiyue.android.model.manager;

import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.NetworkUnusableException;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod.ExcuteType;
import com.dormevio.zhiyue.android.api.provider.ContribProvider;
import com.dormevio.zhiyue.android.api.provider.ContribProvider.ContribType;
import com.dormevio.zhiyue.android.model.meta.article.UserStat;
import com.dormevio.zhiyue.android.model.meta.contrib.ContribItem;
import com.dormevio.zhiyue.android.model.meta.contrib.ContribList;
import com.dormevio.zhiyue.android.model.meta.contrib.ContribStat;

import java.io.IOException;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;

import org.apache.http.HttpException;

/**
 * Holds the loaded contrib list of each type.
 */
public class ContribManagers {

	private final ContribProvider provider;
	/**
	 * Guarded by this. A type with no entry means nothing is loaded; loadNew may also store a null
	 * list.
	 */
	private final Map<ContribType, ContribList> lists = new EnumMap<ContribType, ContribList>(ContribType.class);

	public ContribManagers(ContribProvider provider) {
		this.provider = provider;
	}

	/**
	 * The held list, or null when none is loaded.
	 */
	public synchronized ContribList getContribList(ContribType type) {
		return lists.get(type);
	}

	/**
	 * Loads the first page, which replaces the held list.
	 */
	public ContribList loadNew(ExcuteType excuteType, ContribType type, String sort, String size)
			throws HttpException, DataParserException, IOException, NetworkUnusableException {
		// The query runs outside the lock, so held lists stay readable while it waits. Offset "0"
		// is the first page.
		ContribList list = provider.query(excuteType, type, sort, "0", size);
		synchronized (this) {
			lists.put(type, list);
		}
		return list;
	}

	/**
	 * Appends the next page to the held list; returns how many items came.
	 */
	public int loadMore(ContribType type, String sort, String size) throws HttpException,
			DataParserException, IOException, NetworkUnusableException {
		ContribList held = getContribList(type);
		// With no next page no request is made. With no held list the first page is fetched.
		if (held != null && held.noMore())
			return 0;
		ContribList page = provider.query(ExcuteType.REMOTE_ONLY, type, sort,
				held == null ? "0" : held.getNext(), size);
		if (page == null)
			return 0;
		synchronized (this) {
			// The list was replaced or dropped while the query ran, so the page becomes the list
			// instead of being appended to one no longer held.
			if (held == null || lists.get(type) != held) {
				lists.put(type, page);
				return page.size();
			}
			int added = 0;
			// Duplicates are skipped by id, so the count can be below the page size.
			for (ContribItem item : page.getItems()) {
				// a post made since the first page shifts the pages by one
				if (find(held, item.getId()) == null) {
					held.getItems().add(item);
					added++;
				}
			}
			// The next offset comes from the page even when some of its items were skipped.
			held.setNext(page.getNext());
			return added;
		}
	}

	/**
	 * Brings the held items of that id in step with a like, and the MYLIKE list with them.
	 */
	public synchronized void onLiked(String id, boolean like, ContribStat stat) {
		ContribItem liked = null;
		for (ContribList list : lists.values()) {
			// loadNew may have stored a null list.
			if (list == null)
				continue;
			// Every held copy of the post gets the same stat object; liked ends as the last copy
			// found.
			for (ContribItem item : list.getItems()) {
				if (!id.equals(item.getId()))
					continue;
				item.setStat(stat);
				if (item.getUserStat() == null)
					item.setUserStat(new UserStat());
				item.getUserStat().setLiked(like);
				liked = item;
			}
		}
		ContribList myLike = lists.get(ContribType.MYLIKE);
		if (myLike == null)
			return;
		ContribItem held = find(myLike, id);
		// A like goes to the front of MYLIKE only when some held list has the item; an unlike
		// removes it.
		if (like && held == null && liked != null)
			myLike.getItems().add(0, liked);
		else if (!like && held != null)
			myLike.getItems().remove(held);
	}

	/**
	 * A new post goes first in the held ALL and MYPOST lists.
	 */
	public synchronized void onPosted(ContribItem item) {
		// Other lists see the post only after their next load. Both lists hold the same item
		// instance.
		for (ContribType type : new ContribType[] { ContribType.ALL, ContribType.MYPOST }) {
			ContribList list = lists.get(type);
			if (list != null)
				list.getItems().add(0, item);
		}
	}

	/**
	 * Forgets the user's own lists and every cache, as when the user changes. The lists that all
	 * users share stay held, so a screen showing one still takes likes and further pages.
	 */
	public synchronized void clear() {
		// The cache files of every type are deleted, including the shared ones that stay held.
		lists.keySet().retainAll(EnumSet.of(ContribType.ALL, ContribType.NOTICE, ContribType.ESSENCE));
		for (ContribType type : ContribType.values())
			provider.getCacheFile(type).delete();
	}

	/**
	 * The first item with that id; id must not be null.
	 */
	private static ContribItem find(ContribList list, String id) {
		for (ContribItem item : list.getItems()) {
			if (id.equals(item.getId()))
				return item;
		}
		return null;
	}

}
