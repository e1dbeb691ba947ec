/*
 * Holds a fixed catalogue of twelve comics and two users, built once in the static block, plus a
 * small JSON writer that ComicServer uses. Each comic derives its chapters from its id: even ids
 * get four chapters and odd ids three, and chapter ids run upward from id*100+1, so comic 7 has
 * chapters 701 to 703. A negative free-chapter count is replaced by the chapter count, which
 * leaves every chapter free.
 */
package com.rallanix.stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the comic service's database: the fixed catalogue (comics, chapters, pages,
 * users) that ComicServer serves, plus a small JSON writer.
 */
class Catalogue {
	static final class Comic {
		final int id, uid, click, collect;
		final long modified;
		final String title, author, theme, summary;
		final int[] chapters, pages; // chapter ids, page count of each chapter
		final int shoufei, dzsf; // free chapters at the start; 1 = sold per chapter

		Comic(int id, String title, String author, int uid, String theme, String summary, int click, int collect, int days, int shoufei, int dzsf) {
			this.id = id; this.title = title; this.author = author; this.uid = uid; this.theme = theme;
			this.summary = summary; this.click = click; this.collect = collect;
			this.modified = 1700000000L + days * 86400L;
			int n = id % 2 == 0 ? 4 : 3;
			chapters = new int[n];
			pages = new int[n];
			for (int k = 0; k < n; k++) {
				chapters[k] = id * 100 + k + 1;
				pages[k] = 3 + (id + k) % 3;
			}
			this.shoufei = shoufei < 0 ? n : shoufei;
			this.dzsf = dzsf;
		}

		String cover() { return "cover/" + id + ".png"; }
	}

	static final Map<Integer, Comic> COMICS = new LinkedHashMap<>();
	/** username -> {password, uid} */
	static final Map<String, String[]> USERS = new LinkedHashMap<>();

	static {
		add(new Comic(1, "烈焰少年", "风行", 2001, "热血", "少年踏上寻找火焰之心的旅程。", 1520, 88, 5, -1, 0));
		add(new Comic(2, "爆笑校园日记", "小米粒", 2002, "搞笑", "一个班级里每天发生的傻事。", 980, 120, 9, -1, 0));
		add(new Comic(3, "星河恋曲", "夏夜", 2003, "恋爱", "两个在天文台相遇的人。", 2210, 65, 2, 2, 0));
		add(new Comic(4, "迷雾侦探", "墨白", 2004, "悬疑", "雾城里接连发生的怪案。", 760, 40, 7, -1, 0));
		add(new Comic(5, "铁拳之路", "风行", 2001, "热血", "   ", 430, 12, 1, -1, 0));
		add(new Comic(6, "开心饭团", "小米粒", 2002, "搞笑", "饭团店里的欢乐日常。", 1310, 97, 8, -1, 0));
		add(new Comic(7, "暗夜追踪", "墨白", 2004, "悬疑", "午夜电台里传来的求救声。", 1890, 150, 4, 1, 1));
		add(new Comic(8, "樱花约定", "夏夜", 2003, "恋爱", "十年前樱花树下的约定。", 640, 30, 6, -1, 0));
		add(new Comic(9, "龙之战士", "Stone", 2005, "热血", "最后的龙骑士守护王国。", 2750, 210, 3, -1, 0));
		add(new Comic(10, "Happy Team 呆萌小队", "Stone", 2005, "搞笑", "四个笨蛋组成的冒险小队。", 520, 18, 0, -1, 0));
		add(new Comic(11, "雨巷来信", "林溪", 2006, "恋爱", "雨巷尽头寄来的旧信。", 320, 9, -1, -1, 0));
		add(new Comic(12, "钟楼疑案", "林溪", 2006, "悬疑", "钟楼停摆那夜的失踪案。", 260, 6, -2, -1, 0));
		USERS.put("reader", new String[] { "123456", "1001" });
		USERS.put("tester", new String[] { "abc123", "1002" });
	}

	private static void add(Comic c) { COMICS.put(c.id, c); }

	static Comic comicOfChapter(int cid) {
		Comic c = COMICS.get(cid / 100);
		return c != null && cid % 100 >= 1 && cid % 100 <= c.chapters.length ? c : null;
	}

	static String userName(int uid) {
		for (Map.Entry<String, String[]> e : USERS.entrySet())
			if (e.getValue()[1].equals(String.valueOf(uid)))
				return e.getKey();
		return "user" + uid;
	}

	/** A JSON value written as given (a nested object or array). */
	record Raw(String json) {}

	/** {"k1":v1,...} from alternating keys and values (String, Number, Boolean or Raw). */
	static String obj(Object... kv) {
		StringBuilder sb = new StringBuilder("{");
		for (int i = 0; i < kv.length; i += 2) {
			if (i > 0) sb.append(',');
			quote(sb, (String) kv[i]).append(':');
			Object v = kv[i + 1];
			if (v instanceof String) quote(sb, (String) v);
			else if (v instanceof Raw) sb.append(((Raw) v).json());
			else sb.append(v);
		}
		return sb.append('}').toString();
	}

	static Raw arr(List<String> items) { return new Raw("[" + String.join(",", items) + "]"); }

	static List<String> list() { return new ArrayList<>(); }

	private static StringBuilder quote(StringBuilder sb, String s) {
		sb.append('"');
		for (char ch : s.toCharArray()) {
			if (ch == '"' || ch == '\\') sb.append('\\').append(ch);
			else if (ch < 0x20) sb.append(String.format("\\u%04x", (int) ch));
			else sb.append(ch);
		}
		return sb.append('"');
	}
}
