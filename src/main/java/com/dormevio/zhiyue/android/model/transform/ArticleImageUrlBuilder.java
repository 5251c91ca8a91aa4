package com.dormevio.zhiyue.android.model.transform;

import com.dormevio.zhiyue.android.api.io.net.ZhiyueUrl;
import com.dormevio.zhiyue.android.api.model.meta.ImageInfo;

import java.io.File;

/**
 * Gives the urls of an article's images; localDir (may be null) is where local copies live.
 */
public class ArticleImageUrlBuilder {

	private final String localDir;

	public ArticleImageUrlBuilder(String localDir) {
		this.localDir = localDir;
	}

	public String getImageUrl(String imageId, ImageInfo imageInfo) {
		// imageInfo must not be null; its size goes into the url.
		return ZhiyueUrl.genImageUrl0(imageId, imageInfo.getWidth(), imageInfo.getHeight());
	}

	public String getImageLocalDir() {
		return localDir;
	}

	/**
	 * The file url of the local copy of a remote image url, named by the url's hash.
	 */
	public String getLocalImageUrl(String url) {
		// The name is the hex of String.hashCode, e.g. 255 gives "ff". Urls with equal hashes
		// share a file. With localDir null the path is relative.
		return "file://" + new File(localDir, Integer.toHexString(url.hashCode())).getPath();
	}
}
