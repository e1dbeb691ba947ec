/*
 * Fetches JSON text over HttpURLConnection and caches each reply as a file under
 * /sdcard/ShangMan/, named from the url's path and query. getJSONData(url) reads that file when
 * Util.isFresh accepts its modification time; otherwise it calls the two-argument form. The
 * two-argument form always fetches, writes the cache and returns the text even when the write
 * fails. deleteJsonData removes one cached reply, so the next read fetches again.
 */
package com.rallanix.shangman;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches the server's JSON. Replies are cached on the SD card, one file per url, and a fresh
 * cache file answers getJSONData(url) without the network.
 */
public class JSONProvider {
	private static final String CACHE_DIR = "/sdcard/ShangMan/";

	//有新鲜缓存时读缓存，否则从网络获取并缓存
	public static String getJSONData(String url) throws IOException {
		File file = cacheFile(url);
		if (file.exists() && Util.isFresh(file.lastModified()))
			return new String(read(new FileInputStream(file)), "UTF-8");
		// The string's value is not used; passing any second argument forces a network read.
		return getJSONData(url, "");
	}

	//从网络获取并更新缓存
	public static String getJSONData(String url, String refresh) throws IOException {
		String json = getJSONDataFromWeb(url);
		File file = cacheFile(url);
		// Creates the cache folder on first use; if that fails, the failure shows up as the caught
		// write error below.
		file.getParentFile().mkdirs();
		try {
			FileOutputStream out = new FileOutputStream(file);
			out.write(json.getBytes("UTF-8"));
			out.close();
		} catch (IOException e) {
			//存不下的回答（如文件名过长）照样返回
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * refresh is ignored here as well; the call always goes to the network.
	 */
	public static String getJSONData(String url, int refresh) throws IOException {
		return getJSONData(url, "");
	}

	//只从网络获取
	public static String getJSONDataFromWeb(String url) throws IOException {
		// Network errors propagate as IOException, and the cache is written only after a complete
		// read.
		HttpURLConnection connection = (HttpURLConnection) new URL(encode(url)).openConnection();
		try {
			return new String(read(connection.getInputStream()), "UTF-8");
		} finally {
			connection.disconnect();
		}
	}

	public static void deleteJsonData(String url) {
		cacheFile(url).delete();
	}

	//把url变成文件名；各个接口域名是同一个服务器，不计域名
	public static String replaceStr(String url) {
		// Strips the scheme and host, then replaces characters that file names can't hold; for
		// example, "/a/b?id=3&x=1" becomes "_a_b_id_3_x_1". Because the host is dropped, two hosts
		// with the same path share one cache file.
		return url.replaceFirst("^\\w+://[^/]*", "").replaceAll("[/:?&=*\"<>|\\\\]", "_");
	}

	private static File cacheFile(String url) {
		return new File(CACHE_DIR + replaceStr(url) + ".json");
	}

	// Percent-encodes the characters a request line can't carry (Chinese query values).
	private static String encode(String url) throws IOException {
		StringBuilder sb = new StringBuilder();
		for (byte b : url.getBytes("UTF-8")) {
			// The bytes of multibyte UTF-8 characters are negative in Java and become %XX, and a
			// space becomes %20. Every other ASCII byte, including a % already present, passes
			// through unchanged.
			if (b < 0 || b == ' ')
				sb.append(String.format("%%%02X", b & 0xff));
			else
				sb.append((char) b);
		}
		return sb.toString();
	}

	static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) != -1;)
			out.write(buffer, 0, n);
		// The stream is closed here, once it has been read to the end.
		in.close();
		return out.toByteArray();
	}
}
