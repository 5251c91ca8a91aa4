/*
 * The user as the server's JSON gives it. ZhiyueModel writes it to user.json and reads it back,
 * then wraps it in User. Flags are ints, such as anonymous, where 1 marks the anonymous user. Any
 * field missing from the JSON is null or 0; vendors may be null.
 */
package com.dormevio.zhiyue.android.api.model.meta;

import com.dormevio.zhiyue.android.model.meta.user.Vender;

import java.util.List;

public class VoUserMe {

	String userId;
	String name;
	String avatar;
	/** Seconds. */
	long createTime;
	/** 1 for the anonymous user. */
	int anonymous;
	int blockComment;
	int role;
	/** -1 never expires. */
	int expireSeconds;
	int vip;
	List<Vender> vendors;

	public String getUserId() {
		return userId;
	}

	public String getName() {
		return name;
	}

	public String getAvatar() {
		return avatar;
	}

	public long getCreateTime() {
		return createTime;
	}

	public int getAnonymous() {
		return anonymous;
	}

	public int getBlockComment() {
		return blockComment;
	}

	public int getRole() {
		return role;
	}

	public int getExpireSeconds() {
		return expireSeconds;
	}

	public int getVip() {
		return vip;
	}

	public List<Vender> getVendors() {
		return vendors;
	}

}
