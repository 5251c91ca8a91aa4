package com.dormevio.zhiyue.android.api.provider;

import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.JsonFormaterException;
import com.dormevio.zhiyue.android.api.io.exception.NetworkUnusableException;
import com.dormevio.zhiyue.android.utils.json.JsonObjectMapper;
import com.dormevio.zhiyue.android.utils.json.JsonParser;
import com.dormevio.zhiyue.android.utils.json.JsonWriter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.http.HttpException;

/**
 * A load of one value that the server gives and a JSON cache file keeps. Subclasses say how to
 * fetch it; the ExcuteType says where to take it from.
 */
public abstract class ContentProviderTemplateMethod<T> {

	public enum ExcuteType {
		/** The cache only. */
		LOCAL,
		/** The server; the answer is cached. */
		REMOTE,
		/** The cache, or the server when the cache is empty. */
		LOCAL_FIRST,
		/** The server, or the cache when the server fails. */
		REMOTE_FIRST,
		/** The server, and nothing is cached (for further pages). */
		REMOTE_ONLY
	}

	private final File cache;
	private final Class<T> type;

	protected ContentProviderTemplateMethod(File cache, Class<T> type) {
		this.cache = cache;
		this.type = type;
	}

	protected abstract T queryRemote() throws HttpException, DataParserException, IOException,
			NetworkUnusableException;

	public T query(ExcuteType excuteType) throws HttpException, DataParserException, IOException,
			NetworkUnusableException {
		switch (excuteType) {
		case LOCAL:
			return readCache();
		case LOCAL_FIRST:
			T local = readCache();
			// A missing or unreadable cache reads as null and falls through to the server.
			return local != null ? local : remote();
		case REMOTE_FIRST:
			try {
				return remote();
			} catch (Exception e) {
				T cached = readCache();
				if (cached == null)
					throw e;
				return cached;
			}
		case REMOTE_ONLY:
			// Skips store, so a later page never overwrites the cached first page.
			return queryRemote();
		default:
			return remote();
		}
	}

	private T remote() throws HttpException, DataParserException, IOException, NetworkUnusableException {
		T value = queryRemote();
		store(value);
		return value;
	}

	/**
	 * Writes the value to the cache (null leaves it as it is).
	 */
	public void store(T value) throws IOException {
		// A null answer keeps the old cache.
		if (value == null)
			return;
		try {
			FileOutputStream out = new FileOutputStream(cache);
			out.write(JsonWriter.writeValue(value).getBytes("UTF-8"));
			out.close();
		} catch (JsonFormaterException e) {
			// The stream has already emptied the file. Deleting it keeps an empty file from being
			// read as the cache.
			cache.delete();
		}
	}

	/**
	 * Null when there is no cache or it can't be read.
	 */
	private T readCache() {
		if (!cache.exists())
			return null;
		try {
			FileInputStream in = new FileInputStream(cache);
			// Sized from the file length up front. The loop stops early if the file turns out
			// shorter.
			byte[] bytes = new byte[(int) cache.length()];
			int n = 0;
			while (n < bytes.length) {
				int r = in.read(bytes, n, bytes.length - n);
				if (r < 0)
					break;
				n += r;
			}
			in.close();
			return JsonParser.getValue(JsonObjectMapper.getObjectMapper(), new String(bytes, 0, n, "UTF-8"), type);
		} catch (IOException e) {
			return null;
		} catch (DataParserException e) {
			return null;
		}
	}

}
