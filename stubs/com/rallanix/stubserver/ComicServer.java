/*
 * Serves the app's comic requests from in-memory state on an HttpServer bound to a free port of
 * the loopback address. Callers start it, pass port() to useProxy so that plain HTTP requests
 * arrive with their full url, and stop it when done. handle merges the query string, url-encoded
 * form fields and multipart text fields into one parameter map and answers any .png, .jpg or .gif
 * path with a generated PNG. Every other path, with trailing slashes stripped, goes to route,
 * which returns JSON, returns null for an unknown path (sent as 404), or throws (sent as 500 with
 * the exception text). Purchases are keyed by imsi: set_log with the chapter paycode records one
 * chapter and any other paycode records the whole comic. get_check then answers 2 for a bought
 * comic, 1 for a bought chapter, 3 for a comic sold per chapter when a cid is given, and 0
 * otherwise. Comments start seeded, with seven on comic 1, two on comic 2 and one on comic 4, and
 * are listed newest first, five per page.
 */
package com.rallanix.stubserver;

import static com.rallanix.stubserver.Catalogue.arr;
import static com.rallanix.stubserver.Catalogue.list;
import static com.rallanix.stubserver.Catalogue.obj;
import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

import com.rallanix.stubserver.Catalogue.Comic;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Stand-in for the comic service behind every url of the app (hosts under .example): comic
 * lists, details, chapters, pages, purchases, comments, logins, bookshelves, feedback, reading
 * records, shares and images. It answers from the Catalogue and from what clients sent it, kept
 * in memory per instance. It listens on 127.0.0.1 only; the app reaches it as a plain HTTP proxy
 * (see useProxy), so requests carry the full url and are routed by path whatever the host.
 */
public class ComicServer {
	private static final String CHAPTER_PAYCODE = "300000394003";
	private static final Pattern FORM_PART = Pattern.compile("name=\"([^\"]*)\"\r\n(?:[^\r\n]+\r\n)*\r\n([^\r\n]*)");

	private record Comment(int mid, int uid, String name, String message, long dateline, int source) {}

	private final HttpServer http;
	private final List<Comment> comments = new ArrayList<>();
	private final Map<Integer, List<Integer>> shelves = new HashMap<>(); // uid -> mids, oldest first
	private final Set<String> bought = new HashSet<>(); // "imsi|m|mid" whole comic, "imsi|c|cid" chapter
	private final Map<String, long[]> reads = new HashMap<>(); // "uid|mid" -> {cid, page, time}
	private final List<String[]> feedback = new ArrayList<>(); // {uid, username, content}
	private final List<byte[]> shares = new ArrayList<>();

	private ComicServer() throws IOException {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		http.createContext("/", this::handle);
		int[][] seed = { { 1, 7 }, { 2, 2 }, { 4, 1 } }; // comic id, comments
		long t = 1700000000L;
		for (int[] s : seed)
			for (int i = 0; i < s[1]; i++) {
				int uid = i % 2 == 0 ? 1001 : 1002;
				comments.add(new Comment(s[0], uid, Catalogue.userName(uid), "第" + (i + 1) + "条评论", t += 3600, i % 2));
			}
	}

	/** Starts a server on a free port of 127.0.0.1. */
	public static ComicServer start() throws IOException {
		ComicServer s = new ComicServer();
		s.http.start();
		return s;
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	/** Sends the JVM's plain HTTP traffic through the server at 127.0.0.1:port. */
	public static void useProxy(int port) {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
		System.clearProperty("http.nonProxyHosts");
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			byte[] body = ex.getRequestBody().readAllBytes();
			Map<String, String> q = params(ex.getRequestURI().getRawQuery());
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.startsWith("application/x-www-form-urlencoded"))
				q.putAll(params(new String(body, ISO_8859_1)));
			if (path == null)
				path = "";
			if (path.matches(".*\\.(png|jpg|gif)")) {
				send(ex, 200, "application/octet-stream", image(path));
				return;
			}
			if (type != null && type.startsWith("multipart/form-data")) {
				Matcher m = FORM_PART.matcher(new String(body, ISO_8859_1));
				while (m.find()) // text fields; a file part's name is followed by its filename
					q.put(m.group(1), new String(m.group(2).getBytes(ISO_8859_1), UTF_8));
			}
			String json = route(path.replaceAll("/+$", ""), q, body);
			if (json == null)
				send(ex, 404, "text/plain", "not found".getBytes(UTF_8));
			else
				send(ex, 200, "application/json; charset=UTF-8", json.getBytes(UTF_8));
		} catch (RuntimeException e) {
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(UTF_8));
		} finally {
			ex.close();
		}
	}

	private String route(String path, Map<String, String> q, byte[] body) {
		int mid = num(q, "mid", 0), uid = num(q, "uid", 0);
		String imsi = q.getOrDefault("imsi", "");
		Comic c = Catalogue.COMICS.get(mid);
		switch (path) {
		case "/comic/comic_controller/get_comic_list_with_type": {
			String theme = q.getOrDefault("theme", "");
			List<Comic> cs = comics(x -> theme.isEmpty() || theme.equals("全部") || x.theme.equals(theme));
			cs.sort(num(q, "order", 0) == 1 ? Comparator.comparingInt((Comic x) -> -x.id)
					: Comparator.comparingLong((Comic x) -> -x.modified));
			return listItems(page(cs, num(q, "prepage", 1), 4));
		}
		case "/comic/comic_controller/search_comic": {
			String k = q.getOrDefault("keyword", "").toLowerCase();
			return listItems(comics(x -> x.title.toLowerCase().contains(k) || x.author.toLowerCase().contains(k)));
		}
		case "/member/comment_controller/get_top_comic_list": {
			int type = num(q, "type", 1);
			List<Comic> cs = comics(x -> true);
			cs.sort(Comparator.comparingInt((Comic x) -> -(type == 1 ? x.click : type == 2 ? collects(x) : commentCount(x.id))));
			List<String> rows = list();
			for (Comic x : page(cs, 1, num(q, "pagesize", 10)))
				rows.add(obj("id", x.id, "Title", x.title, "author", x.author, "cover", x.cover(), "cartoon_theme", x.theme,
						"click_num", x.click, "collect_num", collects(x), "comment_num", commentCount(x.id)));
			return obj("result", "true", "data", arr(rows));
		}
		case "/comic/comic_controller/get_comic_detail_info":
			if (c == null)
				return "[]";
			return "[" + obj("id", c.id, "uid", c.uid, "author", c.author, "cover", c.cover(),
					"firstChapter", String.valueOf(c.chapters[0]), "lastChapter", String.valueOf(c.chapters[c.chapters.length - 1]),
					"comment_num", commentCount(c.id), "Title", c.title, "cartoon_theme", c.theme,
					"havebuy", bought.contains(imsi + "|m|" + mid) ? 1 : 0, "Summary", c.summary) + "]";
		case "/comic/comic_controller/get_comic_chapter_list": {
			List<String> rows = list();
			for (int k = 0; c != null && k < c.chapters.length; k++) {
				boolean have = bought.contains(imsi + "|m|" + mid) || bought.contains(imsi + "|c|" + c.chapters[k]);
				rows.add(obj("id", c.chapters[k], "Title", "第" + (k + 1) + "话", "ctitle", c.title, "total_page", c.pages[k],
						"have_buy", have ? 1 : 0, "shoufei_num", c.shoufei, "dzsf_flag", c.dzsf));
			}
			return arr(rows).json();
		}
		case "/comic/comic_controller/get_comic_chapter_piclist": {
			int cid = num(q, "cid", 0);
			Comic x = Catalogue.comicOfChapter(cid);
			List<String> rows = list();
			if (x != null) {
				int k = cid % 100 - 1;
				String next = k + 1 < x.chapters.length ? String.valueOf(x.chapters[k + 1]) : "0";
				String prv = k > 0 ? String.valueOf(x.chapters[k - 1]) : "0";
				for (int n = 1; n <= x.pages[k]; n++)
					rows.add(obj("pic", "http://img.comics.example/page/" + cid + "_" + n + ".png", "jifei", k >= x.shoufei ? 1 : 0,
							"next", next, "prv", prv, "comicid", String.valueOf(x.id)));
			}
			return arr(rows).json();
		}
		case "/comic/jifei/get_check": {
			String cid = q.getOrDefault("cid", "");
			String code = bought.contains(imsi + "|m|" + mid) ? "2" : !cid.isEmpty() && bought.contains(imsi + "|c|" + cid) ? "1"
					: c != null && c.dzsf == 1 && !cid.isEmpty() ? "3" : "0";
			return obj("code", code);
		}
		case "/comic/jifei/set_log":
			if (CHAPTER_PAYCODE.equals(q.get("paycode")))
				bought.add(imsi + "|c|" + q.getOrDefault("cid", ""));
			else
				bought.add(imsi + "|m|" + mid);
			return obj("code", "1");
		case "/member/comment_controller/latest_comment_list": {
			int id = num(q, "id", 0);
			List<String> rows = list();
			List<Comment> cs = new ArrayList<>();
			for (int i = comments.size() - 1; i >= 0; i--)
				if (comments.get(i).mid() == id)
					cs.add(comments.get(i));
			for (Comment x : page(cs, num(q, "prepage", 1), 5))
				rows.add(obj("face_url", "http://img.comics.example/face/" + x.uid() + ".png", "dateline", x.dateline(),
						"name", x.name(), "message", x.message(), "source", x.source()));
			return rows.isEmpty() ? obj("result", "false") : obj("result", "true", "data", arr(rows));
		}
		case "/member/comment_controller/publish_comment_apply": {
			int id = num(q, "id", 0), author = num(q, "authorid", 0);
			String msg = q.getOrDefault("message", "");
			if (msg.isEmpty() || !Catalogue.COMICS.containsKey(id))
				return obj("result", "false");
			comments.add(new Comment(id, author, Catalogue.userName(author), msg, System.currentTimeMillis() / 1000, num(q, "source", 0) == 1 ? 1 : 0));
			return obj("result", "true");
		}
		case "/member/comment_controller/user_login_check": {
			String[] u = Catalogue.USERS.get(q.getOrDefault("username", ""));
			if (u == null || !u[0].equals(q.get("password")))
				return obj("result", "false");
			return obj("result", "true", "uid", Integer.parseInt(u[1]));
		}
		case "/member/member_controller/get_member_bookshelf": {
			List<Integer> mids = new ArrayList<>(shelves.getOrDefault(uid, List.of()));
			java.util.Collections.reverse(mids);
			List<String> rows = list();
			for (int m : page(mids, num(q, "prepage", 1), num(q, "pagesize", 30))) {
				Comic x = Catalogue.COMICS.get(m);
				long[] r = reads.get(uid + "|" + m);
				rows.add(obj("uid", uid, "mid", String.valueOf(m), "Title", x.title, "cover", x.cover(), "ModifiedDate", x.modified,
						"readtime", r == null ? 0 : r[2], "chapter_num", x.chapters.length));
			}
			return obj("result", "true", "data", arr(rows));
		}
		case "/member/member_controller/set_member_bookshelf": {
			if (c == null)
				return obj("result", "false", "data", "没有这部漫画");
			List<Integer> mids = shelves.computeIfAbsent(uid, k -> new ArrayList<>());
			if (mids.contains(mid))
				return obj("result", "true", "data", "已经收藏过了");
			mids.add(mid);
			return obj("result", "true", "data", "收藏成功");
		}
		case "/member/member_controller/del_member_bookshelf":
			shelves.getOrDefault(uid, new ArrayList<>()).remove(Integer.valueOf(mid));
			return obj("result", "true");
		case "/member/comment_controller/set_member_callback": {
			String content = q.getOrDefault("content", "");
			if (content.isEmpty())
				return obj("result", false);
			feedback.add(new String[] { q.getOrDefault("uid", ""), q.getOrDefault("username", ""), content });
			return obj("result", true);
		}
		case "/space/space/set_myRead_list":
			reads.put(uid + "|" + num(q, "comicid", 0),
					new long[] { num(q, "chapterid", 0), num(q, "pagenum", 0), System.currentTimeMillis() / 1000 });
			return obj("result", "true");
		case "/weibo/weibo_controller/update_user_avatar":
			if (!new String(body, ISO_8859_1).contains("name=\"pic\"; filename="))
				return ""; // no picture sent: nothing to share
			shares.add(body);
			return "http://img.comics.example/share/" + q.getOrDefault("uid", "0") + "_" + shares.size() + ".png";
		default:
			return null;
		}
	}

	private List<Comic> comics(java.util.function.Predicate<Comic> p) {
		List<Comic> cs = new ArrayList<>();
		for (Comic x : Catalogue.COMICS.values())
			if (p.test(x))
				cs.add(x);
		return cs;
	}

	private static String listItems(List<Comic> cs) {
		List<String> rows = list();
		for (Comic x : cs)
			rows.add(obj("id", x.id, "Title", x.title, "author", x.author, "cover", x.cover(), "Summary", x.summary,
					"cartoon_theme", x.theme));
		return arr(rows).json();
	}

	private int commentCount(int mid) {
		int n = 0;
		for (Comment x : comments)
			if (x.mid() == mid)
				n++;
		return n;
	}

	private int collects(Comic c) {
		int n = c.collect;
		for (List<Integer> mids : shelves.values())
			if (mids.contains(c.id))
				n++;
		return n;
	}

	/** Page p (1-based) of the given size. */
	private static <T> List<T> page(List<T> l, int p, int size) {
		int from = Math.max(0, (p - 1) * size);
		return from >= l.size() ? List.of() : l.subList(from, Math.min(l.size(), from + Math.max(0, size)));
	}

	private static int num(Map<String, String> q, String key, int def) {
		try {
			return Integer.parseInt(q.get(key).trim());
		} catch (RuntimeException e) {
			return def;
		}
	}

	private static Map<String, String> params(String raw) {
		Map<String, String> q = new HashMap<>();
		if (raw == null)
			return q;
		for (String pair : raw.split("&")) {
			int i = pair.indexOf('=');
			q.put(decode(i < 0 ? pair : pair.substring(0, i)), i < 0 ? "" : decode(pair.substring(i + 1)));
		}
		return q;
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, UTF_8);
		} catch (IllegalArgumentException e) {
			return s;
		}
	}

	/** A plain image whose colour and size follow from the path (pages, faces, covers). */
	private static byte[] image(String path) throws IOException {
		int w = 120, h = 160;
		if (path.contains("/page/")) {
			w = 240;
			h = 340;
		} else if (path.contains("/face/")) {
			w = h = 48;
		}
		int rgb = path.hashCode() & 0x7f7f7f | 0x404040, edge = rgb >> 1 & 0x7f7f7f;
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++)
				img.setRGB(x, y, x < 3 || y < 3 || x >= w - 3 || y >= h - 3 ? edge : rgb);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, data.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(data);
		}
	}
}
