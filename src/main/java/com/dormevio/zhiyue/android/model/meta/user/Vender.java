/*
 * One bindable social account as the list of vendors holds it: its id, display name, bind page,
 * bound state and bound name.
 */
package com.dormevio.zhiyue.android.model.meta.user;

/**
 * A social network the user can bind.
 */
public class Vender {

	public static final String SINA_WEIBO_TAG = "sina_weibo";
	public static final String TENGXUN_WEIBO_TAG = "tengxun_weibo";
	public static final String QQ_TAG = "qq";

	/**
	 * Must not be null: Vendors.getVendor calls equals on it for each vendor.
	 */
	String id;
	String name;
	/** The bind page. */
	String url;
	boolean binded;
	String bindName;
	boolean needCookie;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getUrl() {
		return url;
	}

	public boolean isBinded() {
		return binded;
	}

	public String getBindName() {
		return bindName;
	}

	public boolean needCookie() {
		return needCookie;
	}

}
