/*
 * Adapts a list of AppElementbook cells to the bookmark grid, inflating one cell layout per
 * position and filling in its image and three text fields. move reorders the shared list in place
 * for a drag, shifting each cell between the two positions by one slot, then refreshes the grid.
 * The gray highlight reads the static edit flag and the selected index of GridViewInterceptorbook,
 * so those must be set before the grid redraws.
 */
package com.rallanix.shangman;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

/**
 * The bookmark grid's cells: image, title, chapter and date. In edit mode the selected cell is
 * highlighted.
 */
public class AppElementAdapterbook extends BaseAdapter {
	/**
	 * The list is held, not copied, so move also changes the caller's list.
	 */
	private List<AppElementbook> data;// 书签集合
	private Context context;
	private int res;// 单元格布局

	public AppElementAdapterbook(Context c, List<AppElementbook> list, int res) {
		super();
		this.data = list;
		this.context = c;
		this.res = res;
	}

	// 拖动第from位放在第to位上
	public void move(Object item, int fromPosition, int toPosition) {
		// Worked example, from 4 to 1: the loop runs i=4,3,2 and copies data[i-1] into data[i], so
		// slots 2..4 take the old 1..3 and slot 1 then receives the item. From 1 to 4: slots 1..3
		// take the old 2..4.
		if (fromPosition > toPosition) {
			for (int i = fromPosition; i > toPosition; i--) {
				data.set(i, data.get(i - 1));
			}
		} else {
			for (int i = fromPosition + 1; i <= toPosition; i++) {
				data.set(i - 1, data.get(i));
			}
		}
		// item must be the element that was at fromPosition, because the loops have already
		// overwritten that slot; passing any other object would lose it from the list.
		data.set(toPosition, (AppElementbook) item);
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AppElementbook app = data.get(position);
		// A fresh cell is inflated on every call and convertView is ignored, so the gray
		// background from an earlier selection is never inherited.
		View cell = LayoutInflater.from(context).inflate(res, parent, false);
		((ImageView) cell.findViewById(R.id.bookmark_image)).setImageBitmap(app.image);
		((TextView) cell.findViewById(R.id.bookmark_title)).setText(app.appNameTitle);
		((TextView) cell.findViewById(R.id.bookmark_chapter)).setText(app.appNamezhang);
		((TextView) cell.findViewById(R.id.bookmark_date)).setText(app.appNamedate);
		// 编辑状态下选中的书签
		if (GridViewInterceptorbook.flag && GridViewInterceptorbook.id == position)
			cell.setBackgroundColor(Color.GRAY);
		return cell;
	}
}
