/*
 * Adapts a list of AppElement to grid cells. For each position it inflates a new cell and starts
 * the cover load through a shared AsyncImageLoader, showing a default image until a background
 * download calls back. Unless a ratio is exactly 1, it then rescales the fixed design sizes of the
 * cell's children by the two ratios. The list is held by reference, not copied, and move reorders
 * it in place before refreshing the grid.
 */
package com.rallanix.shangman;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsoluteLayout;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;

import com.rallanix.shangman.AsyncImageLoader.ImageCallback;

import java.util.List;

public class AppElementAdapter extends BaseAdapter {
	private List<AppElement> data;// 应用集合
	private Context context;// 上下文的引用
	/**
	 * Static, so every adapter uses the loader made by whichever adapter was constructed last.
	 */
	private static AsyncImageLoader asyncImageLoader;
	/**
	 * Horizontal factor that scales the cell's fixed design widths and x offsets in getView.
	 */
	private float Ratio;
	/**
	 * Vertical factor that scales the cell's design heights and y offsets in getView.
	 */
	private float RatioV;

	// 构造函数
	public AppElementAdapter(Context c, List <AppElement> list, int res) {
		super();
		this.data = list;
		this.context = c;
		// A new loader also swaps AsyncImageLoader's static cache for an empty map, so building an
		// adapter discards every cached cover.
		asyncImageLoader = new AsyncImageLoader();
	}

	public AppElementAdapter(Context c, List<AppElement> list, int res,
			float Ratio, float RatioV) {
		super();
		this.data = list;
		this.context = c;
		this.Ratio = Ratio;
		this.RatioV = RatioV;
		asyncImageLoader = new AsyncImageLoader();
	}

	// 拖动事件
	// 拖动第few位数放在第To位上边
	public void move(Object item, int fromPosition, int toPosition) {
		// The slot at fromPosition is overwritten before item is written, so item must be the
		// element that was at fromPosition. Example: [A,B,C,D], moving D from 3 to 1, shifts C and
		// B up to give [A,B,B,C], then sets D to give [A,D,B,C].
		if (fromPosition > toPosition) {
			// 将from 减到 to
			for (int i = fromPosition; i > toPosition; i--) {
				data.set(i, data.get(i - 1));
			}
			data.set(toPosition, (AppElement) item);
		} else {
			// 将from 加到 to
			for (int i = fromPosition + 1; i <= toPosition; i++) {
				data.set(i - 1, data.get(i));
			}
			data.set(toPosition, (AppElement) item);
		}

		// 重新载入listview
		notifyDataSetChanged();

	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids follow slots, not items, once move reorders the
		// list.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final AppElement appElement = data.get(position);

		Activity activity = (Activity) context;
		LayoutInflater inflater = activity.getLayoutInflater();
		// convertView is ignored, so every call inflates a new cell.
		View rowView = inflater.inflate(R.layout.appelement, null);
		ImageView coverImage = (ImageView) rowView
				.findViewById(R.id.coverImageView);
		coverImage.setScaleType(ScaleType.FIT_XY);
		// 设置图片的地址为tag
		coverImage.setTag(appElement.coverImageUrl);
		// 设置图片
		Drawable cachedImage = asyncImageLoader.loadDrawable(
				appElement.coverImageUrl, new ImageCallback() {

					@Override
					public void imageLoaded(Drawable imageDrawable,
							String imageUrl) {
						// Looks the cover up by its URL tag inside this cell, so a late download
						// is applied only if the cell still shows that URL.
						ImageView imageViewByTag = (ImageView) rowView
								.findViewWithTag(appElement.coverImageUrl);
						if (imageViewByTag != null) {
							imageViewByTag.setImageDrawable(imageDrawable);
						}

					}
				});
		// Null means the image was not in memory or on disk and a download has started; the
		// default cover stays until the callback swaps it.
		if (cachedImage == null) {
			coverImage.setImageResource(R.drawable.comic_default);
		} else {
			coverImage.setImageDrawable(cachedImage);
		}
		ImageView textBg = (ImageView) rowView.findViewById(R.id.textImageView);
		//设置文本的背景底图
		Bitmap bm = Util.getBookRackTextBg(activity.getResources());
		textBg.setImageBitmap(bm);
		//设置名字
		TextView txtTitle = (TextView) rowView.findViewById(R.id.txtTitle);
		txtTitle.setText(appElement.appName);
		txtTitle.setTextColor(Color.rgb(48, 66, 83));
		txtTitle.setGravity(Gravity.CENTER);
		//设置关闭的按钮
		ImageView closeImage = (ImageView) rowView
				.findViewById(R.id.closeImageView);

		// The close button is tagged with the item's cid so it can be matched to its item.
		closeImage.setVisibility(View.GONE);// 初始默认隐藏
		closeImage.setTag(appElement.cid);// 放入MA的id
		// A ratio of exactly 1 keeps the sizes from the layout XML and skips all rescaling below.
		if(Ratio == 1|| RatioV == 1)   return rowView;

		/*COVERIMAGEVIEW*/
		
		coverImage.setLayoutParams(new AbsoluteLayout.LayoutParams(
				(int)(120f*Ratio),(int)(160f*RatioV),
				0, 0));
	    coverImage.layout((int)(10f*Ratio), 0, 0, 0);
		
		/*textBg, txtTitle*/

		textBg.setLayoutParams(new AbsoluteLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT, 0, (int)(105f*RatioV)));
		 
		// Sizes are design pixels times a ratio, truncated to int; for example, Ratio 1.5 turns
		// the 134 title width into 201.
		txtTitle.setLayoutParams(new AbsoluteLayout.LayoutParams(
				(int)(134f*Ratio),LayoutParams.WRAP_CONTENT, 0, (int)(115f*RatioV)));
		
		closeImage.setLayoutParams(new AbsoluteLayout.LayoutParams(
				(int)(56f*Ratio),(int)(56f*RatioV),(int)(95f*Ratio), 0));
		return rowView;
	}
}
