/*
 * Shows stored shangManUserData rows as bookmark cells with a cover, the comic name and a close
 * button. The cover is decoded from the bookmark url through Util.getComicBitmap, and the default
 * comic image is used when there is no url or no bitmap. Pressing close clears the row's bookmark
 * fields, writes the row back through UpdateBookMarkRead and removes it from this adapter.
 */
package com.rallanix.shangman;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallanix.shangman.data.DBbean.shangManUserData;
import com.rallanix.shangman.data.shangManUserDataDaoImpl;

import java.util.List;

/**
 * Bookmark cells of the bookrack panel: the comic's name over its marked page. A cell whose id is 1
 * shows a delete button that removes the bookmark.
 */
public class BookMarkAdapter extends ArrayAdapter<shangManUserData> {
	private shangManUserDataDaoImpl userdata;

	public BookMarkAdapter(Context context, int resource, List<shangManUserData> list) {
		super(context, resource, list);
		userdata = new shangManUserDataDaoImpl(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final shangManUserData data = getItem(position);
		View cell = ((Activity) getContext()).getLayoutInflater().inflate(R.layout.appelement, null);
		ImageView cover = (ImageView) cell.findViewById(R.id.coverImageView);
		// The url is null-checked first, so a row without a bookmark never calls the loader.
		Bitmap bitmap = data.getBmurl() == null ? null : Util.getComicBitmap(data.getBmurl(), 1);
		if (bitmap == null)
			cover.setImageResource(R.drawable.comic_default);
		else
			cover.setImageBitmap(bitmap);
		((TextView) cell.findViewById(R.id.txtTitle)).setText(data.getBname());
		ImageView close = (ImageView) cell.findViewById(R.id.closeImageView);
		// The button is visible only for a row whose id is exactly 1; every other row hides it.
		close.setVisibility(data.getId() == 1 ? View.VISIBLE : View.GONE);
		close.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				//删除书签，收藏保留
				data.setBmchapter(null);
				data.setBmpage(0);
				data.setBmurl(null);
				userdata.UpdateBookMarkRead(data);
				// remove changes the adapter's list and notifies the view, so the cell disappears
				// without a reload.
				remove(data);
			}
		});
		return cell;
	}
}
