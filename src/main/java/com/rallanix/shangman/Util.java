/*
 * Holds app-wide static state, such as the design size, the logged-in uid, bookmark paging,
 * reading settings and activity references. It also holds static helpers for face images, dates,
 * cache freshness, multipart uploads and image download and scaling. Downloads go through save,
 * which writes a .tmp file and then renames it, so readers of the sdcard/ShangMan folders see only
 * whole files. imageUrl prefixes relative image paths with the image server before any download.
 */
package com.rallanix.shangman;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

/**
 * Shared state of the app and its image, date and upload helpers.
 */
public class Util {
	//设计尺寸
	public static int baseWidth = 480;
	/**
	 * Screens divide their pixel size by baseWidth and baseHeight to get Ratio and RatioV.
	 */
	public static int baseHeight = 854;
	//登录用户，0为未登录
	public static int uid = 0;
	//书签当前页和总页数
	public static int shuqiannum = 1;
	public static int shuqianpage = 1;
	public static String[] THEME = { "全部", "热血", "搞笑", "恋爱", "悬疑" };
	//表情
	public static int[] images = { R.drawable.face0, R.drawable.face1, R.drawable.face2, R.drawable.face3,
			R.drawable.face4, R.drawable.face5, R.drawable.face6, R.drawable.face7 };
	public static boolean isSend = true;
	public static Activity opus;
	public static Activity app;
	public static Activity ismRead;
	//自动翻页间隔
	public static int time = 5000;
	//翻页震动
	public static boolean zhendong = false;
	//书签按钮打开书签页
	public static boolean shuqian = true;
	//最后阅读的章节和页
	public static String Num;
	public static int picpage;

	public interface activityLoad {
		void onCancel();

		void initLoad();

		void initEnd();
	}

	//表情列表
	public static class AppsAdapter extends BaseAdapter {
		private Context context;

		public AppsAdapter(Context context) {
			this.context = context;
		}

		/**
		 * One grid cell per entry of images; a position is the array index itself.
		 */
		public int getCount() {
			return images.length;
		}

		public Object getItem(int position) {
			return images[position];
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// A new ImageView is built on every call, and convertView is not reused.
			ImageView imageView = new ImageView(context);
			imageView.setImageResource(images[position]);
			return imageView;
		}
	}

	//表情写成图片标签，显示为表情图片
	public static CharSequence txtToImg(int num, Context context) {
		// The span covers the whole tag text, so a view draws the face picture while the string
		// still carries the img tag. For example, num 3 gives a tag ending a3.gif, drawn with
		// face3. A num outside 0 to 7 throws ArrayIndexOutOfBoundsException.
		SpannableString ss = new SpannableString("<img src=\"http://img.comics.example/face/a" + num + ".gif\">");
		ss.setSpan(new ImageSpan(context, images[num]), 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return ss;
	}

	public static String dateFormat(int seconds) {
		// Takes Unix seconds. Multiplying by 1000L in long avoids int overflow: 1,500,000,000
		// times 1000 overflows an int but not a long. The result uses the device's default time
		// zone.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(seconds * 1000L));
	}

	//缓存文件十分钟内有效
	public static boolean isFresh(long lastModified) {
		// Nine minutes old gives 540000 < 600000, so true; exactly ten minutes gives false.
		return System.currentTimeMillis() - lastModified < 10 * 60 * 1000;
	}

	//表单方式提交
	public static String post(String url, Map<String, String> params, Map<String, File> files) throws IOException {
		// The boundary includes the current time in milliseconds, so each request gets its own
		// separator.
		String boundary = "----ShangMan" + System.currentTimeMillis();
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		// Part order is text fields first, then files, then the closing boundary; a null map
		// simply adds no parts.
		DataOutputStream out = new DataOutputStream(conn.getOutputStream());
		if (params != null)
			for (Map.Entry<String, String> entry : params.entrySet()) {
				out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
						+ "\"\r\n\r\n" + entry.getValue() + "\r\n").getBytes("UTF-8"));
			}
		if (files != null)
			for (Map.Entry<String, File> entry : files.entrySet()) {
				out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
						+ "\"; filename=\"" + entry.getValue().getName()
						+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
				// Each file is read whole into memory before it is written to the body.
				out.write(JSONProvider.read(new FileInputStream(entry.getValue())));
				out.write("\r\n".getBytes("UTF-8"));
			}
		// The closing boundary ends with "--". The stream is closed before the response is read.
		out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
		out.close();
		try {
			// The finally block disconnects on both a read error and a normal return.
			return new String(JSONProvider.read(conn.getInputStream()), "UTF-8");
		} finally {
			conn.disconnect();
		}
	}

	//相对路径在图片服务器上
	private static String imageUrl(String url) {
		// The "http" prefix test also matches https URLs.
		return url.startsWith("http") ? url : "http://images.example/" + url;
	}

	public static Bitmap getHTTPIMG(String url) {
		try {
			InputStream in = new URL(imageUrl(url)).openStream();
			// decodeStream returns null when the data is not an image; an IOException also gives
			// null.
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			return bitmap;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	//下载图片到sd卡，AsyncImageLoader从那里读取
	public static Bitmap getHTTPIMG(String url, String type) {
		// The name keeps the last path segment with its slash; for example, a URL ending /a/b.jpg
		// maps to sdcard/ShangMan/b.jpg. Every call downloads again, and the file is decoded only
		// when save succeeds.
		File file = new File("sdcard/ShangMan" + url.substring(url.lastIndexOf("/")));
		return save(url, file) ? BitmapFactory.decodeFile(file.getPath()) : null;
	}

	public static Bitmap getIMG(String cover) {
		return getHTTPIMG(cover);
	}

	//下载漫画页，已存在时不再下载
	public static boolean getMHIMG(String url) {
		File file = new File("sdcard/ShangMan/MH" + url.substring(url.lastIndexOf("/")));
		// An existing file short-circuits the check, so a page already on disk is never fetched
		// twice.
		return file.exists() || save(url, file);
	}

	public static Bitmap getComicBitmap(String url, int sampleSize) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Reads the file that getMHIMG saved for the same URL. For example, sampleSize 2 halves
		// each side.
		options.inSampleSize = sampleSize;
		return BitmapFactory.decodeFile("sdcard/ShangMan/MH" + url.substring(url.lastIndexOf("/")), options);
	}

	private static boolean save(String url, File file) {
		// Creates the ShangMan or MH folder on the first download.
		file.getParentFile().mkdirs();
		File temp = new File(file.getPath() + ".tmp");
		try {
			InputStream in = new URL(imageUrl(url)).openStream();
			FileOutputStream out = new FileOutputStream(temp);
			out.write(JSONProvider.read(in));
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
			// The partial temp file is removed, so a failed download leaves nothing behind.
			temp.delete();
			return false;
		}
		// The target name appears only after a full write. A failed rename also returns false.
		return temp.renameTo(file);
	}

	//按屏幕宽度缩小读取
	public static Bitmap createFitinBitmap(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// This first pass only fills outWidth and outHeight; no pixels are decoded.
		BitmapFactory.decodeFile(path, options);
		// 1200 pixels wide gives 1200/480 = 2, so half size. Any width under 960 gives 1, which is
		// full size.
		options.inSampleSize = Math.max(1, options.outWidth / baseWidth);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	public static Bitmap imageScale(Bitmap bitmap, float r, float rv) {
		// Math.max keeps each side at least 1, since createScaledBitmap rejects zero; for example,
		// 100 * 0.005 truncates to 0 and becomes 1.
		return Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() * r)),
				Math.max(1, (int) (bitmap.getHeight() * rv)), true);
	}

	//书架书名的底图
	public static Bitmap getBookRackTextBg(Resources res) {
		// A fixed 134x30 bitmap filled with one flat color.
		Bitmap bitmap = Bitmap.createBitmap(134, 30, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.rgb(236, 226, 200));
		return bitmap;
	}
}
