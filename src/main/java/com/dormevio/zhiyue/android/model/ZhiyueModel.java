/*
 * Sits between the screens and ZhiyueApi, with one server path per call. Results that screens
 * share (user, app clips, startup args) are held in volatile fields, so other threads see the
 * newest value. The user and clips go through ContentProviderTemplateMethod with user.json and
 * clips.json in the cache dir; community lists are left to ContribManagers over a ContribProvider.
 * Login and logout pass through startup, which saves the args later user requests reuse and
 * replaces the user. like and postContrib update the held lists only after the server answers.
 */
package com.dormevio.zhiyue.android.model;

import android.content.Context;
import android.util.Base64;

import com.dormevio.zhiyue.android.api.ZhiyueApi;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.NetworkUnusableException;
import com.dormevio.zhiyue.android.api.io.net.ZhiyueUrl;
import com.dormevio.zhiyue.android.api.model.meta.AppStartup;
import com.dormevio.zhiyue.android.api.model.meta.ArticleWithNoteBvo;
import com.dormevio.zhiyue.android.api.model.meta.VoSearchResult;
import com.dormevio.zhiyue.android.api.model.meta.VoUserMe;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod.ExcuteType;
import com.dormevio.zhiyue.android.api.provider.ContribProvider;
import com.dormevio.zhiyue.android.model.manager.ContribManagers;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMetaList;
import com.dormevio.zhiyue.android.model.meta.contrib.ContribItem;
import com.dormevio.zhiyue.android.model.meta.contrib.ContribStat;
import com.dormevio.zhiyue.android.model.meta.personal.MessageCount;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.model.meta.user.Vendors;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.json.JsonWriter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import org.apache.http.HttpException;

/**
 * The app's data: the user, the columns (clips) and the community lists, held in memory, cached
 * in the cache dir and loaded from the server.
 */
public class ZhiyueModel {

	private static final String TAG = "ZhiyueModel";

	private final ZhiyueApi api;
	private final File cacheDir;
	/**
	 * Screen width in pixels, from the application's display metrics at creation.
	 */
	private final int maxWidthPixels;
	private final ContribManagers contribManagers;

	private volatile User user;
	private volatile ClipMetaList appClips;
	/** Screen size as url parameters, from the last login or logout; sent with the user. */
	private volatile String startupArgs;

	public ZhiyueModel(Context context, String apiBase, int maxWidthPixels) {
		// Also sets the static base that image urls use, shared by the whole process.
		ZhiyueUrl.setBase(apiBase);
		api = new ZhiyueApi(apiBase);
		cacheDir = context.getCacheDir();
		this.maxWidthPixels = maxWidthPixels;
		contribManagers = new ContribManagers(new ContribProvider(api, cacheDir));
	}

	public User getUser() {
		return user;
	}

	/**
	 * True with no user yet.
	 */
	public boolean isUserAnonymous() {
		// Reads the field once, so the null test and the call see the same user even if another
		// thread replaces it.
		User u = user;
		return u == null || u.isAnonymous();
	}

	public Vendors getVendors() {
		User u = user;
		return u == null ? null : u.getVendors();
	}

	public int getMaxWidthPixels() {
		return maxWidthPixels;
	}

	public ContribManagers getContribManagers() {
		return contribManagers;
	}

	public ClipMetaList getAppClips() {
		return appClips;
	}

	public User queryUser(ExcuteType type, boolean nav) throws HttpException, DataParserException,
			IOException, NetworkUnusableException {
		VoUserMe vo = userProvider(nav).query(type);
		// A null result, as from LOCAL with no cache file, keeps the held user.
		if (vo != null)
			user = new User(vo);
		return user;
	}

	public AppStartup login(String name, String password, String startupArgs) throws HttpException,
			DataParserException, IOException, NetworkUnusableException {
		// The args go in the url, for example "login?width=1080&height=1920"; name and password go
		// in the form body.
		return startup(api.post(withArgs("login", startupArgs), AppStartup.class, "name", name,
				"password", password), startupArgs);
	}

	public AppStartup logout(String startupArgs) throws HttpException, DataParserException,
			IOException, NetworkUnusableException {
		return startup(api.post(withArgs("logout", startupArgs), AppStartup.class), startupArgs);
	}

	/**
	 * A new user: the old one's own community lists and the list caches are dropped.
	 */
	private AppStartup startup(AppStartup startup, String args) throws IOException {
		// Saved even when the answer has no user, so the next user request still sends them.
		startupArgs = args;
		if (startup != null && startup.getUser() != null) {
			user = new User(startup.getUser());
			// Written so a later LOCAL or LOCAL_FIRST query returns this user.
			userProvider(false).store(startup.getUser());
			// Runs only when a user came back; an answer without a user leaves the lists.
			contribManagers.clear();
		}
		return startup;
	}

	public boolean unbind(String target, boolean force, boolean nav) throws DataParserException,
			HttpException, IOException, NetworkUnusableException {
		// Booleans go as "1" or "0"; the result is true only for a Boolean true under "result".
		return isTrue(api.post("unbind", Map.class, "target", target, "force", force ? "1" : "0",
				"nav", nav ? "1" : "0"));
	}

	/**
	 * I/O failures come as HttpException.
	 */
	public MessageCount getMessageCount() throws HttpException, DataParserException {
		try {
			return api.get("messages/count", MessageCount.class);
		} catch (IOException e) {
			// Both wrapped, so callers, such as the chat and message checkers, catch just two
			// types.
			throw new HttpException(e.getMessage(), e);
		} catch (NetworkUnusableException e) {
			throw new HttpException(e.getMessage(), e);
		}
	}

	/**
	 * Unread chat messages; I/O failures come as HttpException.
	 */
	public int getChatCount() throws HttpException, DataParserException {
		try {
			Map<?, ?> result = api.get("chat/count", Map.class);
			Object count = result == null ? null : result.get("count");
			// A missing or non-numeric count gives 0: {"count":"3"} gives 0, because a string is
			// not a Number.
			return count instanceof Number ? ((Number) count).intValue() : 0;
		} catch (IOException e) {
			throw new HttpException(e.getMessage(), e);
		} catch (NetworkUnusableException e) {
			throw new HttpException(e.getMessage(), e);
		}
	}

	public VoSearchResult searchMoreArticles(String q, String offset) throws HttpException,
			DataParserException, IOException, NetworkUnusableException {
		// Not cached; each page is a fresh request.
		return api.get("search", VoSearchResult.class, "q", q, "offset", offset);
	}

	public ClipMetaList queryAppClips(ExcuteType type, boolean nav) throws HttpException,
			DataParserException, IOException, NetworkUnusableException {
		ClipMetaList clips = clipsProvider(nav).query(type);
		// A null result keeps the held clips.
		if (clips != null)
			appClips = clips;
		return clips;
	}

	/**
	 * Fetches the clips; when they differ from the held ones they are stored and true returned.
	 * Failures give false.
	 */
	public boolean checkAndUpdateAppClips(boolean nav) {
		try {
			// REMOTE_ONLY leaves clips.json as it is until the comparison below has decided.
			ClipMetaList remote = clipsProvider(nav).query(ExcuteType.REMOTE_ONLY);
			ClipMetaList held = appClips;
			// Compares the serialized JSON; with no clips held, any remote list counts as changed.
			if (remote == null
					|| (held != null && JsonWriter.writeValue(remote).equals(JsonWriter.writeValue(held))))
				return false;
			// A new provider instance, but the same clips.json file.
			clipsProvider(nav).store(remote);
			appClips = remote;
			return true;
		} catch (Exception e) {
			Log.e(TAG, e);
			return false;
		}
	}

	/**
	 * Also brings the held lists in step: the item's stat and liked flag, and the MYLIKE list.
	 */
	public ContribStat like(String contribId, boolean like) throws HttpException, DataParserException,
			IOException, NetworkUnusableException {
		ContribStat stat = api.post("like", ContribStat.class, "id", contribId, "like", like ? "1" : "0");
		// Runs only when post returns, so a failed request leaves the held lists unchanged.
		contribManagers.onLiked(contribId, like, stat);
		return stat;
	}

	/**
	 * Posts text and an optional image file (sent as base64); the new item goes first in the held
	 * lists of all posts and my posts.
	 */
	public ContribItem postContrib(String text, String targets, String imagePath) throws HttpException,
			DataParserException, IOException, NetworkUnusableException {
		// A blank path sends an empty image. Otherwise the whole file is read into memory and
		// base64 grows it by a third, so 3 MB becomes about 4 MB.
		String image = StringUtils.isBlank(imagePath) ? "" : Base64.encodeToString(readFile(imagePath),
				Base64.NO_WRAP);
		ContribItem item = api.post("contribs", ContribItem.class, "text", text, "targets", targets,
				"image", image);
		// A null answer leaves the held lists unchanged.
		if (item != null)
			contribManagers.onPosted(item);
		return item;
	}

	public ArticleWithNoteBvo getArticle(String id) throws HttpException, DataParserException,
			IOException, NetworkUnusableException {
		return api.get("article", ArticleWithNoteBvo.class, "id", id);
	}

	/**
	 * The newest version: keys versionCode and url.
	 */
	@SuppressWarnings("unchecked")
	public Map<String, Object> getVersion() throws HttpException, DataParserException, IOException,
			NetworkUnusableException {
		// A raw map; checkNewVersion checks the value types itself.
		return api.get("version", Map.class);
	}

	/**
	 * False when no target is bound.
	 */
	public boolean share(String id, String text, String targets) throws HttpException,
			DataParserException, IOException, NetworkUnusableException {
		return isTrue(api.post("share", Map.class, "id", id, "text", text, "targets", targets));
	}

	private ContentProviderTemplateMethod<VoUserMe> userProvider(final boolean nav) {
		// Built per call. Both nav values share user.json, so each answer overwrites the other's
		// cache.
		return new ContentProviderTemplateMethod<VoUserMe>(new File(cacheDir, "user.json"), VoUserMe.class) {
			@Override
			protected VoUserMe queryRemote() throws HttpException, DataParserException, IOException,
					NetworkUnusableException {
				// startupArgs is read at request time. Before any login or logout it is null, so
				// the path is plain "user".
				return api.get(withArgs("user", startupArgs), VoUserMe.class, "nav", nav ? "1" : "0");
			}
		};
	}

	private ContentProviderTemplateMethod<ClipMetaList> clipsProvider(final boolean nav) {
		return new ContentProviderTemplateMethod<ClipMetaList>(new File(cacheDir, "clips.json"),
				ClipMetaList.class) {
			@Override
			protected ClipMetaList queryRemote() throws HttpException, DataParserException, IOException,
					NetworkUnusableException {
				return api.get("clips", ClipMetaList.class, "nav", nav ? "1" : "0");
			}
		};
	}

	private static String withArgs(String path, String args) {
		// ("user", "?w=1") and ("user", "w=1") both give "user?w=1"; blank args leave the path
		// unchanged.
		return StringUtils.isBlank(args) ? path : path + "?" + (args.startsWith("?") ? args.substring(1) : args);
	}

	private static boolean isTrue(Map<?, ?> result) {
		// Only Boolean true counts; the string "true" or the number 1 gives false.
		return result != null && Boolean.TRUE.equals(result.get("result"));
	}

	private static byte[] readFile(String path) throws IOException {
		InputStream in = new FileInputStream(path);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			// Reads to the end of the file; the finally block closes the stream even when reading
			// fails.
			for (int n; (n = in.read(buf)) > 0;)
				out.write(buf, 0, n);
			return out.toByteArray();
		} finally {
			in.close();
		}
	}

}
