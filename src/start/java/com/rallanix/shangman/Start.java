package com.rallanix.shangman;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.rallanix.stubserver.ComicServer;

import java.io.FileOutputStream;
import java.nio.ByteBuffer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: the stub server serving through the proxy settings, the LAUNCHER screen (Boutique)
 * under Robolectric, its comics printed and a screenshot written to target/screenshot-home.png.
 * An example, not a test (mvn test doesn't run it): see README.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
	@Test
	public void start() throws Exception {
		// Native graphics look up their JNI classes on first use; done on an app thread, that lookup
		// at times aborts the JVM ("Class not found: java/nio/FloatBuffer"). Do it here first.
		Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(ByteBuffer.allocate(4));
		ComicServer server = ComicServer.start();
		ComicServer.useProxy(server.port());
		Boutique home = Robolectric.buildActivity(Boutique.class).setup().get();
		ListView list = findList(home.getWindow().getDecorView());
		for (int i = 0; i < 100 && (list.getAdapter() == null || list.getAdapter().getCount() <= 1); i++)
			settle();
		for (int i = 0; i < 10; i++)
			settle(); // the covers
		ListAdapter adapter = list.getAdapter();
		System.out.println("Home screen (精品):");
		for (int i = 0; i < adapter.getCount(); i++)
			if (adapter.getItem(i) instanceof topItem)
				System.out.println("  " + ((topItem) adapter.getItem(i)).getTitle() + " — " + ((topItem) adapter.getItem(i)).getAuthor());
		View root = home.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream("../screenshot-home.png");
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screenshot: target/screenshot-home.png");
		server.stop();
	}

	private static void settle() throws InterruptedException {
		shadowOf(Looper.getMainLooper()).idle();
		Thread.sleep(100);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static ListView findList(View view) {
		if (view instanceof ListView)
			return (ListView) view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				ListView list = findList(((ViewGroup) view).getChildAt(i));
				if (list != null)
					return list;
			}
		return null;
	}
}
