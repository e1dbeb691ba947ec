/*
 * Supplies cover drawables in three steps: a soft-reference memory cache keyed by URL, then a
 * local file under sdcard/ShangMan/MH named after the URL's last path segment, and finally a
 * background fetch. The fetch treats imageUrl as a JSON endpoint, downloads the "cover" of its
 * first element, caches it, and delivers it through ImageCallback. In that last case loadDrawable
 * returns null immediately.
 */
package com.rallanix.shangman;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

public class FinishImageLoader {
	private Map<String, SoftReference<Drawable>> imageCache=new ConcurrentHashMap<String, SoftReference<Drawable>>();
	private BlockingQueue<Runnable> queue= new LinkedBlockingQueue<Runnable>(); 
	/**
	 * The queue is unbounded, so at most 10 fetches run at once and the rest wait.
	 */
	private ThreadPoolExecutor executor = new ThreadPoolExecutor(10,20,60,TimeUnit.SECONDS,queue);
	public Drawable loadDrawable(final int position,final String imageUrl,final ImageCallback imageCallback)
	{
		if(imageCache.containsKey(imageUrl))
		{
			SoftReference<Drawable> softReference=imageCache.get(imageUrl);
			Drawable drawable=softReference.get();
			if(drawable!=null)
			{
				return drawable;
			}
		}
		// The substring keeps the leading slash, so ".../12.json" becomes the path
		// "sdcard/ShangMan/MH//12.json".
		File file=new File("sdcard/ShangMan/MH/"+imageUrl.substring(imageUrl.lastIndexOf("/")));
		if(file.exists())
		{
			// Drawables decoded from local files are not added to imageCache, so the file is
			// decoded again on each call.
			return new BitmapDrawable(Util.createFitinBitmap("sdcard/ShangMan/MH/"+imageUrl.substring(imageUrl.lastIndexOf("/"))));
		}
		else
		{
		   // The Handler is bound to the calling thread, which must have a Looper, and imageLoaded
		   // runs on that thread.
		   final Handler handler=new Handler(){
			   public void handleMessage(Message message){
				   imageCallback.imageLoaded((Drawable)message.obj,position);
			   }
		   };
		   executor.execute(new Runnable(){
			   public void run(){
				   try{
					   String json=JSONProvider.getJSONData(imageUrl);
					   JSONArray lista=new JSONArray(json);
					   Bitmap bmp=Util.getIMG(((JSONObject)lista.get(0)).getString("cover"));
					   Drawable drawable=new BitmapDrawable(bmp);
					   imageCache.put(imageUrl, new SoftReference<Drawable>(drawable));
					   handler.sendMessage(handler.obtainMessage(0,drawable));
				   }
				   catch(Exception e)
				   {
					   // Failures are only printed, so the callback never fires for that image.
					   e.printStackTrace();
				   }				   
			   }
			});
			return null;	
		   }
		}
	public interface ImageCallback
	{
		  public void imageLoaded(Drawable imageDrawable,int position);
	}
}
