package com.dormevio.zhiyue.android.api.io.net;

/**
 * Urls on the server; the model sets the base from api_base.
 */
public class ZhiyueUrl {

	/**
	 * Empty until ZhiyueModel calls setBase, so urls built before that have no host.
	 */
	private static String base = "";

	public static void setBase(String apiBase) {
		base = apiBase.endsWith("/") ? apiBase : apiBase + "/";
	}

	public static String genImageUrl0(String imageId, int w, int h) {
		return base + "img/" + imageId + "?w=" + w + "&h=" + h;
	}

}
