/*
 * Loads one contrib page by type, sort, offset and size from the contribs path. It goes through
 * ContentProviderTemplateMethod, so the ExcuteType chooses cache or server. Each type has its own
 * cache file in the cache dir; for example, MYLIKE uses contribs_MYLIKE.json.
 */
package com.dormevio.zhiyue.android.api.provider;

import com.dormevio.zhiyue.android.api.ZhiyueApi;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.NetworkUnusableException;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod.ExcuteType;
import com.dormevio.zhiyue.android.model.meta.contrib.ContribList;

import java.io.File;
import java.io.IOException;

import org.apache.http.HttpException;

/**
 * Loads pages of the contrib lists; the first page of each type is cached.
 */
public class ContribProvider {

	/**
	 * The ordinal is saved and restored: keep the order.
	 */
	public enum ContribType {
		ALL, NOTICE, ESSENCE, MYPOST, MYLIKE, CHNAGED
	}

	private final ZhiyueApi api;
	private final File cacheDir;

	public ContribProvider(ZhiyueApi api, File cacheDir) {
		this.api = api;
		this.cacheDir = cacheDir;
	}

	public File getCacheFile(ContribType type) {
		// Built from name(), so renaming a constant changes its file and leaves the old cache
		// unused.
		return new File(cacheDir, "contribs_" + type.name() + ".json");
	}

	public ContribList query(ExcuteType excuteType, final ContribType type, final String sort,
			final String offset, final String size) throws HttpException, DataParserException,
			IOException, NetworkUnusableException {
		// A new template object on each call; no state is kept between calls.
		return new ContentProviderTemplateMethod<ContribList>(getCacheFile(type), ContribList.class) {
			@Override
			protected ContribList queryRemote() throws HttpException, DataParserException,
					IOException, NetworkUnusableException {
				// Sends the type's name, for example "NOTICE"; a null sort, offset or size is sent
				// as an empty value.
				return api.get("contribs", ContribList.class, "type", type.name(), "sort", sort,
						"offset", offset, "size", size);
			}
		}.query(excuteType);
	}

}
