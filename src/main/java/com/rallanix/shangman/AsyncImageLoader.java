package com.rallanix.shangman;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AsyncImageLoader {
	/**
	 * Static, so it is shared by all loaders, yet each constructor swaps in an empty map. Download
	 * threads write it while the UI thread reads it, so it is a concurrent map. Soft references
	 * may be cleared under memory pressure, so every read checks for null.
	 */
	private static Map<String, SoftReference<Drawable>> imageCache;
	
	public AsyncImageLoader() {
		imageCache = new ConcurrentHashMap<String, SoftReference<Drawable>>();
	}

	/**
	 * Returns a drawable at once when it is in memory or on the SD card. Otherwise returns null
	 * and later passes the network result to the callback.
	 */
	public Drawable loadDrawable(final String imageUrl,
			final ImageCallback imageCallback) { //try to load drawable
		if (imageCache.containsKey(imageUrl)) { 
			SoftReference<Drawable> softReference = imageCache.get(imageUrl);			
			Drawable drawable = softReference.get();
			
			if (drawable != null) { //cached drawable still alive
				return drawable;
			}
		}

		// The file name is the URL's last segment, including its slash: "a/b/c.jpg" maps to
		// "sdcard/ShangMan/c.jpg". imageUrl must contain '/', or substring throws.
		File imagePath = new File("sdcard/ShangMan/" + imageUrl.substring(imageUrl.lastIndexOf("/"))); //file cache dir
		if(imagePath.exists()) 
		{
			Bitmap bitmap = Util.createFitinBitmap("sdcard/ShangMan/" + imageUrl.substring(imageUrl.lastIndexOf("/")));
			// Disk hits are not added to the memory cache.
			return new BitmapDrawable(bitmap);
		}
		else //not in file cache, load it from network
		{		
			// Bound to the calling thread, so the callback runs there. That thread needs a Looper.
			final Handler handler = new Handler() {
				@Override
				public void handleMessage(Message message) {
					imageCallback.imageLoaded((Drawable) message.obj, imageUrl);
				}
			};
	
			new Thread() {
				@Override
				public void run() {
					Drawable drawable = loadImageFromUrl(imageUrl);
					// A failed download stores a reference to null, which the lookup above treats
					// as a miss, and leaves the placeholder shown.
					imageCache.put(imageUrl, new SoftReference<Drawable>(drawable)); //put into cache				
					Message message = handler.obtainMessage(0, drawable);					
					if (drawable != null)
						handler.sendMessage(message);
				}
			}.start();
		}
		
		return null;
	}
	
	/**
	 * Same as the two-argument version, except disk images are scaled by Ratio and RatioV. Memory
	 * and network results come back unscaled.
	 */
	public Drawable loadDrawable(final String imageUrl, 
								 final float Ratio,
								 final float RatioV,														
			final ImageCallback imageCallback) { //try to load drawable
		if (imageCache.containsKey(imageUrl)) { 
			SoftReference<Drawable> softReference = imageCache.get(imageUrl);			
			Drawable drawable = softReference.get();
			
			if (drawable != null) { //cached drawable still alive
				return drawable;
			}
		}

		File imagePath = new File("sdcard/ShangMan/" + imageUrl.substring(imageUrl.lastIndexOf("/"))); //file cache dir
		if(imagePath.exists()) 
		{
			Bitmap bitmap = Util.createFitinBitmap("sdcard/ShangMan/" + imageUrl.substring(imageUrl.lastIndexOf("/")));
			if (bitmap!=null)
			{
				bitmap = Util.imageScale(bitmap, Ratio, RatioV); //imageScale
			}
			
			return new BitmapDrawable(bitmap);
		}
		else //not in file cache, load it from network
		{		
			final Handler handler = new Handler() {
				@Override
				public void handleMessage(Message message) {
					imageCallback.imageLoaded((Drawable) message.obj, imageUrl);
				}
			};
	
			new Thread() {
				@Override
				public void run() {
					Drawable drawable = loadImageFromUrl(imageUrl);
					imageCache.put(imageUrl, new SoftReference<Drawable>(drawable)); //put into cache				
					Message message = handler.obtainMessage(0, drawable);					
					if (drawable != null)
						handler.sendMessage(message);
				}
			}.start();
		}
		
		return null;
	}

	/**
	 * URLs not starting with "http" are resolved against the image server. If opening fails, the
	 * stream stays null and null is returned. Util.getHTTPIMG is called with the same URL after
	 * decoding.
	 */
	public static Drawable loadImageFromUrl(String url) { //load image from url
		URL Url;
		InputStream i = null;
		try {		
			if(url.startsWith("http"))
			{
				Url = new URL(url);
			}
			else //relative path on the image server
			{
				Url = new URL("http://images.example/" + url);
			}
			
			i = (InputStream) Url.getContent();
		}
		catch (MalformedURLException e1) {
			e1.printStackTrace();
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		
		Drawable d = Drawable.createFromStream(i, "src");		
		try {
			if (i != null)
				i.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		Util.getHTTPIMG(url, "jpg");
		return d;
	}

	public interface ImageCallback {
		public void imageLoaded(Drawable imageDrawable, String imageUrl);
	}
	
	public interface ImageCallbackNew {
		public void imageLoaded(Drawable imageDrawable, float ratio, float ratioV, String imageUrl);
	}

	public void freeMemory() { //clear cache list
		imageCache.clear();
	}
	
	/**
	 * Returns the live map, not a copy.
	 */
	public static Map<String, SoftReference<Drawable>> getImageCache() { //get image cache
		return imageCache;
	}
}
