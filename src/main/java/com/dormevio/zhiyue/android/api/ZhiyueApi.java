/*
 * Sends requests with HttpURLConnection to paths under a base that ends in a slash. It reads the
 * whole answer as UTF-8 and maps it to the wanted type with the shared object mapper. get and post
 * both build a form-encoded string from the pairs and go through call. Connection-refused and
 * unknown-host errors become NetworkUnusableException. Each call opens and disconnects its own
 * connection.
 */
package com.dormevio.zhiyue.android.api;

import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.NetworkUnusableException;
import com.dormevio.zhiyue.android.utils.json.JsonObjectMapper;
import com.dormevio.zhiyue.android.utils.json.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;

import org.apache.http.HttpException;

/**
 * JSON calls to the server. Parameters are name, value pairs; GET sends them in the url, POST
 * form-encoded in the body. Any answer but 200 is an HttpException.
 */
public class ZhiyueApi {

	private final String base;

	public ZhiyueApi(String apiBase) {
		base = apiBase.endsWith("/") ? apiBase : apiBase + "/";
	}

	public <T> T get(String path, Class<T> type, String... params) throws HttpException,
			DataParserException, IOException, NetworkUnusableException {
		String query = encode(params);
		// A path that already has a query gets "&": "user?width=1" with nav 1 becomes
		// "user?width=1&nav=1". With no pairs, the path is unchanged.
		return call("GET", path + (query.length() == 0 ? "" : (path.contains("?") ? "&" : "?") + query), null, type);
	}

	public <T> T post(String path, Class<T> type, String... params) throws HttpException,
			DataParserException, IOException, NetworkUnusableException {
		return call("POST", path, encode(params), type);
	}

	private <T> T call(String method, String path, String body, Class<T> type) throws HttpException,
			DataParserException, IOException, NetworkUnusableException {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(base + path).openConnection();
			// A timeout is an IOException and is not turned into NetworkUnusableException.
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			conn.setRequestMethod(method);
			// Only post passes a body; logout's empty body still opens output and writes zero
			// bytes.
			if (body != null) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream out = conn.getOutputStream();
				out.write(body.getBytes("UTF-8"));
				out.close();
			}
			int code = conn.getResponseCode();
			// Checked before reading, so no error body is ever parsed.
			if (code != HttpURLConnection.HTTP_OK)
				throw new HttpException(method + " " + path + ": HTTP " + code);
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0;)
				bytes.write(buf, 0, n);
			in.close();
			return JsonParser.getValue(JsonObjectMapper.getObjectMapper(), bytes.toString("UTF-8"), type);
		} catch (ConnectException e) {
			throw new NetworkUnusableException(e.getMessage(), e);
		} catch (UnknownHostException e) {
			throw new NetworkUnusableException(e.getMessage(), e);
		} finally {
			// In finally, so the connection is closed on failures too.
			if (conn != null)
				conn.disconnect();
		}
	}

	private static String encode(String... params) throws IOException {
		StringBuilder sb = new StringBuilder();
		// A trailing name without a value is dropped: ("a","1","b") gives "a=1". A null value is
		// sent as empty.
		for (int i = 0; i + 1 < params.length; i += 2) {
			if (sb.length() > 0)
				sb.append('&');
			sb.append(URLEncoder.encode(params[i], "UTF-8")).append('=')
					.append(URLEncoder.encode(params[i + 1] == null ? "" : params[i + 1], "UTF-8"));
		}
		return sb.toString();
	}

}
