/*
 * Returns a cover bitmap at once when it is in the soft-reference cache or stored as a file on the
 * SD card. Otherwise it returns null and starts a thread that downloads the image, caches it and
 * posts it to the callback through a Handler. The Handler is created inside loadBitmap, so the
 * method must be called on a thread with a Looper, such as the UI thread. Callers show a
 * placeholder for null and update the view in the callback.
 */
package com.rallanix.shangman;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.HashMap;

/**
 * Cover loader of the bookrack list: from memory or the SD card at once, else from the network
 * through the callback.
 */
public class BookrackImages {
	private HashMap<String, SoftReference<Bitmap>> imageCache = new HashMap<String, SoftReference<Bitmap>>();

	public Bitmap loadBitmap(final String imageUrl, final CallBackFun callBack) {
		if (imageCache.containsKey(imageUrl)) {
			// A soft reference the collector has cleared yields null, and the method falls through
			// to the disk or network load.
			Bitmap bitmap = imageCache.get(imageUrl).get();
			if (bitmap != null)
				return bitmap;
		}
		// The file name is the url's last segment including its slash; for example, a url ending
		// "/c/42.jpg" gives "sdcard/ShangMan//42.jpg". Hits on disk are not added to the memory
		// cache.
		String path = "sdcard/ShangMan/" + imageUrl.substring(imageUrl.lastIndexOf("/"));
		if (new File(path).exists())
			return Util.createFitinBitmap(path);
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message message) {
				callBack.ImageLoaded((Bitmap) message.obj, imageUrl);
			}
		};
		new Thread() {
			@Override
			public void run() {
				Bitmap bitmap = Util.getHTTPIMG(imageUrl, "jpg");
				imageCache.put(imageUrl, new SoftReference<Bitmap>(bitmap));
				handler.sendMessage(handler.obtainMessage(0, bitmap));
			}
		}.start();
		return null;
	}

	public interface CallBackFun {
		public void ImageLoaded(Bitmap imageBitmap, String imageUrl);
	}
}
