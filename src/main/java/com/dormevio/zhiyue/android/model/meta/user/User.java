package com.dormevio.zhiyue.android.model.meta.user;

import com.dormevio.zhiyue.android.api.model.meta.VoUserMe;

public class User {

	String id;
	String name;
	String avatar;
	long createTime;
	boolean anonymous;
	int blockComment;
	int role;
	int expireSeconds;
	int vip;
	Vendors vendors;

	public User(VoUserMe um) {
		id = um.getUserId();
		name = um.getName();
		avatar = um.getAvatar();
		createTime = um.getCreateTime();
		// The source flag counts as anonymous only when it equals 1.
		anonymous = (um.getAnonymous() == 1);
		blockComment = um.getBlockComment();
		role = um.getRole();
		expireSeconds = um.getExpireSeconds();
		vip = um.getVip();
		vendors = um.getVendors() == null ? null : new Vendors(um.getVendors(), this);
	}

	public Vendors getVendors() {
		return vendors;
	}

	public void setVendors(Vendors vendors) {
		this.vendors = vendors;
	}

	public int getExpireSeconds() {
		return expireSeconds;
	}

	public void setExpireSeconds(int expireSeconds) {
		this.expireSeconds = expireSeconds;
	}

	public int getVip() {
		return vip;
	}

	/**
	 * VIP status lapses once the session has expired.
	 */
	public boolean isVip() {
		return vip == 1 && !expired();
	}

	public void setVip(int vip) {
		this.vip = vip;
	}

	public String getId() {
		return id;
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

	public boolean isAnonymous() {
		// An expired user is treated as anonymous even if the flag was off.
		return anonymous || expired();
	}

	public int getBlockComment() {
		return blockComment;
	}

	public int getRole() {
		return role;
	}

	public boolean isAdmin() {
		return role == 1 && !expired();
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	/**
	 * -1 means never expires. Otherwise the age in seconds since createTime is compared, e.g.
	 * createTime 1000, now 5000 s and limit 3600 gives age 4000, so expired. This assumes
	 * createTime is in seconds.
	 */
	private boolean expired() {
		return getExpireSeconds() == -1 ? false : System.currentTimeMillis() / 1000 - createTime > getExpireSeconds();
	}

}
