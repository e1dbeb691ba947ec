/*
 * Binds topItem entries to rows inflated from R.layout.topitem and reuses rows through a ViewCache
 * stored in the row's tag. Covers load through AsyncImageLoader. Each ImageView is tagged with its
 * cover URL, so the callback finds only a view still showing that URL. A null text field hides its
 * TextView.
 */
package com.rallanix.shangman;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.rallanix.shangman.AsyncImageLoader.ImageCallback;

import java.util.ArrayList;

/**
 * Comic list rows. A tap on a row opens that comic's Opus page.
 */
public class topItemListAdapter extends ArrayAdapter<topItem> {
	private ListView listView;
	private AsyncImageLoader asyncImageLoader;
	private float ratio;

	public topItemListAdapter(final Activity activity, final ArrayList<topItem> items, ListView listView, float ratio) {
		// Resource 0, because getView inflates rows itself.
		super(activity, 0, items);
		this.listView = listView;
		this.ratio = ratio;
		asyncImageLoader = new AsyncImageLoader();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// the footer "more" row lies past the items
				if (position >= items.size())
					return;
				Intent intent = new Intent(activity, Opus.class);
				// The comic id goes to Opus as the string extra "id".
				intent.putExtra("id", items.get(position).getId());
				activity.startActivity(intent);
			}
		});
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Activity activity = (Activity) getContext();
		View rowView = convertView;
		ViewCache viewCache;
		if (rowView == null) {
			rowView = activity.getLayoutInflater().inflate(R.layout.topitem, null);
			viewCache = new ViewCache(rowView);
			rowView.setTag(viewCache);
		} else {
			viewCache = (ViewCache) rowView.getTag();
		}
		topItem item = getItem(position);
		ImageView imageView = viewCache.getImageView(null);
		// Ratio 1.5 gives a 144x192 cover.
		imageView.getLayoutParams().width = (int) (96 * ratio);
		imageView.getLayoutParams().height = (int) (128 * ratio);
		// The tag is set before loading starts. A recycled row gets the new URL as its tag, so a
		// late image for the old URL finds no view.
		imageView.setTag(item.getCover());
		Drawable cachedImage = asyncImageLoader.loadDrawable(item.getCover(), new ImageCallback() {
			public void imageLoaded(Drawable imageDrawable, String imageUrl) {
				ImageView imageViewByTag = (ImageView) listView.findViewWithTag(imageUrl);
				if (imageViewByTag != null && imageDrawable != null)
					imageViewByTag.setImageDrawable(imageDrawable);
			}
		});
		// null means the image is not cached yet; the placeholder shows until the callback sets
		// the image.
		if (cachedImage == null)
			imageView.setImageResource(R.drawable.comic_default);
		else
			imageView.setImageDrawable(cachedImage);
		setText(viewCache.gettextTitle(null), item.getTitle());
		setText(viewCache.gettextauthor(null), item.getAuthor());
		setText(viewCache.getcartoon_theme(), item.getCartoon_theme());
		setText(viewCache.gettypenum(), item.getTypenum());
		setText(viewCache.getnum(), item.getNum());
		setText(viewCache.getTextSummary("summary"), item.getSummary());
		return rowView;
	}

	//没有内容的项不显示
	private void setText(TextView textView, String text) {
		// The text is set even when the view is hidden, so a reused row never keeps an old value.
		textView.setVisibility(text == null ? View.GONE : View.VISIBLE);
		textView.setText(text);
	}
}
