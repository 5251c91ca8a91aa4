/*
 * Stand-in for the app's backend server, which can't be had: a small HTTP server on this machine's
 * loopback that answers the app's JSON calls from seed.json plus numbered items made here, and keeps
 * one client's state (login, vendor bindings, likes, posts, counts) in memory. Sign-in and social
 * binding are plain stand-ins: one seeded account, everything else refused.
 * Run alone with `server.ServerStub [port]` (default 8765) or in-process with start(port); reads
 * stubs/server/seed.json relative to the working directory (the project dir).
 */
package server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

public class ServerStub {

	private static final ObjectMapper JSON = new ObjectMapper();
	private static final String ANON = "";
	private static final long HOUR = 3600000L;

	private static class Contrib {
		String id, title, text, imageId, author, notice;
		long postTime, updateTime;
		int likeCount;
		boolean essence;
		List<String[]> comments = new ArrayList<>();
	}

	private final HttpServer server;
	private final JsonNode seed;
	private final JsonNode account;
	private final List<Contrib> contribs = new ArrayList<>();
	private final List<ObjectNode> articles = new ArrayList<>();
	private final Map<String, BufferedImage> uploads = new HashMap<>();
	/** Per user (ANON or the account name): vendor id to bound name. */
	private final Map<String, Map<String, String>> bound = new HashMap<>();
	private final Map<String, Set<String>> liked = new HashMap<>();
	/** The account's posts with news since the changed list was last fetched. */
	private final Set<String> changed = new LinkedHashSet<>();
	private int star, comment;
	private String user = ANON;
	private long loginTime;
	private int posted;

	private ServerStub(int port) throws IOException {
		seed = JSON.readTree(new File("stubs/server/seed.json"));
		account = seed.get("account");
		star = account.get("star").asInt();
		comment = account.get("comment").asInt();
		bound.put(ANON, new HashMap<>());
		Map<String, String> accountBound = new HashMap<>();
		seed.get("bound").fields().forEachRemaining(e -> accountBound.put(e.getKey(), e.getValue().asText()));
		bound.put(account.get("name").asText(), accountBound);
		liked.put(ANON, new HashSet<>());
		liked.put(account.get("name").asText(), new HashSet<>());
		seedData();
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public static ServerStub start(int port) throws IOException {
		return new ServerStub(port);
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		ServerStub stub = start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
		System.out.println("server stand-in on http://127.0.0.1:" + stub.port() + "/");
	}

	private void seedData() {
		long dayAgo = System.currentTimeMillis() - 24 * HOUR;
		String me = account.get("name").asText();
		for (JsonNode a : seed.get("articles"))
			articles.add(a.deepCopy());
		for (int n = 1; n <= seed.get("generate").get("campusArticles").asInt(); n++) {
			ObjectNode a = JSON.createObjectNode();
			a.put("id", "g" + n).put("clip", "6").put("title", "校园新闻 第" + n + "期").put("source", "校园新闻社")
					.put("summary", "第" + n + "期校园新闻摘要。").putNull("imageId");
			a.putObject("images");
			a.put("content", "<p>第" + n + "期校园新闻：本周校园里发生的事。</p>");
			articles.add(a);
		}
		for (JsonNode n : seed.get("notices")) {
			Contrib c = new Contrib();
			c.id = n.get("id").asText();
			c.title = n.get("title").asText();
			c.text = n.get("text").asText();
			c.notice = n.get("article").asText();
			c.author = "管理员";
			// the older notice was edited later: post and update order differ
			c.postTime = dayAgo - contribs.size() * HOUR;
			c.updateTime = dayAgo + contribs.size() * HOUR;
			contribs.add(c);
		}
		JsonNode topics = seed.get("topics"), authors = seed.get("authors");
		for (int i = 1; i <= seed.get("generate").get("contribs").asInt(); i++) {
			Contrib c = new Contrib();
			c.id = "c" + i;
			c.title = "讨论 #" + i;
			c.text = "第" + i + "条讨论：" + topics.get(i % topics.size()).asText();
			c.author = i % 6 == 0 ? me : authors.get(i % authors.size()).asText();
			c.postTime = dayAgo - i * 3 * HOUR;
			c.updateTime = c.postTime + (i % 4) * 4 * HOUR; // update order differs from post order
			c.likeCount = i % 7;
			c.essence = i % 4 == 0;
			if (i % 5 == 0)
				c.imageId = "c" + i + "img";
			if (i % 3 == 0) {
				c.comments.add(new String[] { "小红", "同意" });
				c.comments.add(new String[] { "阿强", "+1" });
			}
			if (i % 10 == 3) {
				liked.get(me).add(c.id);
				c.likeCount++;
			}
			if (c.author.equals(me) && changed.size() < 2)
				changed.add(c.id);
			contribs.add(c);
		}
	}

	private synchronized void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath().substring(1);
			Map<String, String> in = params(ex.getRequestURI().getRawQuery());
			if ("POST".equals(ex.getRequestMethod()))
				in.putAll(params(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
			String base = "http://" + ex.getRequestHeaders().getFirst("Host") + "/";
			boolean post = "POST".equals(ex.getRequestMethod());
			if (path.startsWith("img/")) {
				image(ex, path.substring(4), in);
			} else if (path.equals("bind")) {
				bind(ex, base, in.get("target"));
			} else if (path.equals("bind/done")) {
				send(ex, 200, "text/html; charset=utf-8",
						("<html><body>" + ("ok".equals(in.get("result")) ? "绑定成功" : "该账号已绑定其他用户")
								+ "</body></html>").getBytes(StandardCharsets.UTF_8));
			} else {
				Object answer = post ? post(path, in, base) : get(path, in, base);
				if (answer == null)
					send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
				else if (answer instanceof Integer)
					send(ex, (Integer) answer, "text/plain", "refused".getBytes(StandardCharsets.UTF_8));
				else
					send(ex, 200, "application/json; charset=utf-8", JSON.writeValueAsBytes(answer));
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	/** Null for an unknown call; an Integer is an error status. */
	private Object get(String path, Map<String, String> in, String base) {
		switch (path) {
		case "clips":
			return seed.get("clips");
		case "user":
			return user(base);
		case "messages/count":
			return JSON.createObjectNode().put("messages", loggedIn() ? account.get("messages").asInt() : 0)
					.put("comments", loggedIn() ? account.get("comments").asInt() : 0);
		case "chat/count":
			return JSON.createObjectNode().put("count", loggedIn() ? account.get("chatCount").asInt() : 0);
		case "version":
			return JSON.createObjectNode().put("versionCode", seed.get("version").get("versionCode").asInt())
					.put("url", base + "download");
		case "contribs":
			return contribs(in, base);
		case "search":
			return search(in.getOrDefault("q", ""), intOf(in.get("offset"), 0));
		case "article":
			ObjectNode a = article(in.get("id"));
			return a == null ? null : bvo(a);
		default:
			return null;
		}
	}

	private Object post(String path, Map<String, String> in, String base) throws IOException {
		switch (path) {
		case "login":
			if (!account.get("name").asText().equals(in.get("name"))
					|| !account.get("password").asText().equals(in.get("password")))
				return 403;
			user = account.get("name").asText();
			loginTime = System.currentTimeMillis() / 1000;
			return JSON.createObjectNode().set("user", user(base));
		case "logout":
			user = ANON;
			return JSON.createObjectNode().set("user", user(base));
		case "unbind":
			return JSON.createObjectNode().put("result", bound.get(user).remove(in.get("target")) != null);
		case "share":
			if (contrib(in.get("id")) == null && article(in.get("id")) == null)
				return null;
			boolean any = false;
			for (String t : in.getOrDefault("targets", "").split(","))
				any |= bound.get(user).containsKey(t);
			return JSON.createObjectNode().put("result", any);
		case "like":
			Contrib c = contrib(in.get("id"));
			if (!loggedIn())
				return 403;
			if (c == null)
				return null;
			boolean like = "1".equals(in.get("like"));
			if (like ? liked.get(user).add(c.id) : liked.get(user).remove(c.id))
				c.likeCount += like ? 1 : -1;
			return stat(c);
		case "contribs":
			return loggedIn() ? newContrib(in, base) : 403;
		default:
			return null;
		}
	}

	private boolean loggedIn() {
		return !user.equals(ANON);
	}

	private ObjectNode user(String base) {
		ObjectNode u = JSON.createObjectNode();
		boolean signedIn = loggedIn();
		u.put("userId", signedIn ? account.get("userId").asText() : "0").put("name", signedIn ? user : "游客").putNull("avatar")
				.put("createTime", signedIn ? loginTime : System.currentTimeMillis() / 1000).put("anonymous", signedIn ? 0 : 1)
				.put("blockComment", 0).put("role", signedIn ? account.get("role").asInt() : 0).put("expireSeconds", -1)
				.put("vip", signedIn ? account.get("vip").asInt() : 0);
		ArrayNode vendors = u.putArray("vendors");
		for (JsonNode v : seed.get("vendors")) {
			String id = v.get("id").asText();
			String bindName = bound.get(user).get(id);
			vendors.addObject().put("id", id).put("name", v.get("name").asText()).put("url", base + "bind?target=" + id)
					.put("binded", bindName != null).put("bindName", bindName)
					.put("needCookie", v.get("needCookie").asBoolean());
		}
		return u;
	}

	/** The bind page: binds the vendor unless another account holds it, then redirects. */
	private void bind(HttpExchange ex, String base, String target) throws IOException {
		boolean known = false;
		for (JsonNode v : seed.get("vendors"))
			known |= v.get("id").asText().equals(target);
		if (!known) {
			send(ex, 404, "text/plain", "no such vendor".getBytes(StandardCharsets.UTF_8));
			return;
		}
		boolean dup = false;
		for (JsonNode h : seed.get("heldByOther"))
			dup |= h.asText().equals(target);
		if (!dup)
			bound.get(user).put(target, (loggedIn() ? user : "游客") + "@" + target);
		ex.getResponseHeaders().set("Location", base + "bind/done?result=" + (dup ? "dup" : "ok"));
		send(ex, 302, "text/plain", new byte[0]);
	}

	private Object contribs(Map<String, String> in, String base) {
		String type = in.getOrDefault("type", "ALL");
		Set<String> mine = liked.get(user);
		List<Contrib> list = new ArrayList<>();
		for (Contrib c : contribs) {
			boolean take;
			switch (type) {
			case "NOTICE":
				take = c.notice != null;
				break;
			case "ESSENCE":
				take = c.notice == null && c.essence;
				break;
			case "MYPOST":
				take = c.author.equals(user);
				break;
			case "MYLIKE":
				take = mine.contains(c.id);
				break;
			case "CHNAGED":
				take = loggedIn() && changed.contains(c.id);
				break;
			case "ALL":
				take = c.notice == null;
				break;
			default:
				return 400;
			}
			if (take)
				list.add(c);
		}
		boolean byUpdate = "1".equals(in.get("sort"));
		list.sort(Comparator.comparingLong((Contrib c) -> byUpdate ? c.updateTime : c.postTime).reversed());
		int offset = intOf(in.get("offset"), 0), size = intOf(in.get("size"), 20);
		ObjectNode answer = JSON.createObjectNode();
		ArrayNode items = answer.putArray("items");
		for (int i = offset; i < Math.min(list.size(), offset + size); i++)
			items.add(item(list.get(i), base));
		if (offset + size < list.size())
			answer.put("next", String.valueOf(offset + size));
		else
			answer.putNull("next");
		if (type.equals("CHNAGED")) {
			star = comment = 0;
		} else if (loggedIn()) {
			answer.putObject("counts").put("star", star).put("comment", comment);
		}
		return answer;
	}

	private Object newContrib(Map<String, String> in, String base) throws IOException {
		String text = in.getOrDefault("text", "").trim();
		String image = in.getOrDefault("image", "");
		if (text.isEmpty() && image.isEmpty())
			return 400;
		Contrib c = new Contrib();
		c.id = "p" + (++posted);
		c.text = text;
		c.title = text.isEmpty() ? "图片" : text.substring(0, Math.min(20, text.length()));
		c.author = user;
		c.postTime = c.updateTime = System.currentTimeMillis();
		if (!image.isEmpty()) {
			BufferedImage img = ImageIO.read(new ByteArrayInputStream(Base64.getMimeDecoder().decode(image)));
			if (img == null)
				return 400;
			c.imageId = "u" + posted;
			uploads.put(c.imageId, img);
		}
		contribs.add(0, c);
		return item(c, base);
	}

	private ObjectNode item(Contrib c, String base) {
		ObjectNode o = JSON.createObjectNode();
		o.put("id", c.id).put("title", c.title);
		o.set("content", content(c.text, c.imageId, size(c.imageId)));
		if (c.notice != null) {
			ObjectNode a = article(c.notice);
			ObjectNode art = o.putObject("article");
			art.put("id", a.get("id").asText()).put("itemId", "i" + a.get("id").asText())
					.put("title", a.get("title").asText()).put("date", c.postTime)
					.put("summary", a.get("summary").asText()).put("source", a.get("source").asText())
					.set("imageId", a.get("imageId"));
			art.put("supportComment", 1).put("supportShare", 1).put("supportLike", 0);
			art.set("content", content(a.get("summary").asText(), a.get("imageId").asText(null), a.get("images")));
		}
		ArrayNode comments = o.putArray("comments");
		for (String[] cm : c.comments)
			comments.addObject().put("name", cm[0]).put("text", cm[1]);
		o.putObject("userStat").put("liked", liked.get(user).contains(c.id));
		o.set("stat", stat(c));
		o.put("shareUrl", base + "c/" + c.id);
		return o;
	}

	/** Images map of one image (or none). */
	private ObjectNode size(String imageId) {
		ObjectNode images = JSON.createObjectNode();
		if (imageId != null) {
			BufferedImage up = uploads.get(imageId);
			images.putObject(imageId).put("width", up == null ? 400 : up.getWidth())
					.put("height", up == null ? 300 : up.getHeight());
		}
		return images;
	}

	/** An ArticleContent: a text paragraph, then the image in its own paragraph. */
	private ObjectNode content(String text, String imageId, JsonNode images) {
		ObjectNode o = JSON.createObjectNode();
		ArrayNode paragraphs = o.putArray("paragraphs");
		if (!text.isEmpty())
			paragraphs.addArray().addObject().put("type", 0).put("text", text);
		if (imageId != null)
			paragraphs.addArray().addObject().put("type", 1).put("text", imageId);
		o.set("images", images);
		o.put("imageId", imageId);
		return o;
	}

	private ObjectNode stat(Contrib c) {
		return JSON.createObjectNode().put("likeCount", c.likeCount).put("commentCount", c.comments.size());
	}

	private Contrib contrib(String id) {
		for (Contrib c : contribs)
			if (c.id.equals(id))
				return c;
		return null;
	}

	private ObjectNode article(String id) {
		for (ObjectNode a : articles)
			if (a.get("id").asText().equals(id))
				return a;
		return null;
	}

	private JsonNode clip(String id) {
		for (JsonNode c : seed.get("clips"))
			if (c.get("id").asText().equals(id))
				return c;
		return null;
	}

	/** An ArticleWithNoteBvo. */
	private ObjectNode bvo(ObjectNode a) {
		String id = a.get("id").asText();
		ObjectNode o = JSON.createObjectNode();
		o.put("id", id).put("itemId", "i" + id).put("title", a.get("title").asText());
		o.putObject("source").put("name", a.get("source").asText());
		o.put("summary", a.get("summary").asText()).set("imageId", a.get("imageId"));
		o.put("date", 1700000000000L + articles.indexOf(a) * HOUR).put("content", a.get("content").asText());
		o.set("images", a.get("images"));
		o.put("share", 1).put("href", 0).put("cmtAble", 1).put("likeAble", 1).put("action", 0);
		o.putObject("note").put("text", "来源：" + a.get("source").asText());
		return o;
	}

	/** Articles whose title or text holds q, 20 a page, with the full count. */
	private ObjectNode search(String q, int offset) {
		List<ObjectNode> found = new ArrayList<>();
		String needle = q.toLowerCase();
		for (ObjectNode a : articles) {
			String text = (a.get("title").asText() + " " + a.get("content").asText().replaceAll("<[^>]*>", " "))
					.toLowerCase();
			if (!needle.isEmpty() && text.contains(needle))
				found.add(a);
		}
		ObjectNode answer = JSON.createObjectNode();
		ObjectNode article = answer.putObject("article");
		article.put("count", found.size());
		ArrayNode items = article.putArray("items");
		for (int i = offset; i < Math.min(found.size(), offset + 20); i++) {
			ObjectNode item = items.addObject();
			item.set("article", bvo(found.get(i)));
			item.set("clip", clip(found.get(i).get("clip").asText()));
		}
		return answer;
	}

	/** The uploaded image, or one of w x h in a colour drawn from the id. */
	private void image(HttpExchange ex, String id, Map<String, String> in) throws IOException {
		BufferedImage img = uploads.get(id);
		if (img == null) {
			int w = Math.max(1, Math.min(2048, intOf(in.get("w"), 200)));
			int h = Math.max(1, Math.min(2048, intOf(in.get("h"), 200)));
			img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = img.createGraphics();
			g.setColor(new Color(id.hashCode() & 0xffffff));
			g.fillRect(0, 0, w, h);
			g.dispose();
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(img, "png", png);
		send(ex, 200, "image/png", png.toByteArray());
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	private static Map<String, String> params(String raw) {
		Map<String, String> map = new LinkedHashMap<>();
		if (raw == null || raw.isEmpty())
			return map;
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			map.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
		return map;
	}

	private static int intOf(String s, int fallback) {
		try {
			return s == null ? fallback : Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return fallback;
		}
	}
}
