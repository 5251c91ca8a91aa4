package com.dormevio.zhiyue.android.model.meta.contrib;

import com.dormevio.zhiyue.android.api.model.meta.MyFeedback;

import java.util.ArrayList;
import java.util.List;

/**
 * A page, or several appended pages, of one contrib list.
 */
public class ContribList {

	/**
	 * Never null. getItems returns this live list, which ContribManagers appends to in place.
	 */
	List<ContribItem> items = new ArrayList<ContribItem>();
	/** Offset of the next page; null when there is none. */
	String next;
	MyFeedback counts;

	public List<ContribItem> getItems() {
		return items;
	}

	public String getNext() {
		return next;
	}

	public void setNext(String next) {
		this.next = next;
	}

	public int size() {
		return items.size();
	}

	public ContribItem get(int i) {
		return items.get(i);
	}

	/**
	 * Only a null next counts as the end; an empty string does not.
	 */
	public boolean noMore() {
		return next == null;
	}

	public MyFeedback getCounts() {
		return counts;
	}

	public void setCounts(MyFeedback counts) {
		this.counts = counts;
	}

}
