package com.dormevio.zhiyue.android.model.meta.user;

import java.util.List;

/**
 * The vendors of one user.
 */
public class Vendors {

	final List<Vender> vendors;
	final User user;

	public Vendors(List<Vender> vendors, User user) {
		this.vendors = vendors;
		this.user = user;
	}

	/**
	 * Null when the user has no vendor of that id.
	 */
	public Vender getVendor(String id) {
		// Every vendor id must be non-null. The first match wins.
		for (Vender v : vendors) {
			if (v.getId().equals(id))
				return v;
		}
		return null;
	}

	public int size() {
		return vendors.size();
	}

	public Vender get(int i) {
		return vendors.get(i);
	}

}
