/*
 * Grid for BookMark that turns touches into messages on BookMark's handler and keeps the bookmark
 * edit state in statics, which AppElementAdapterbook reads for its highlight. A tap either selects
 * a cell in edit mode or sends one open request, and further taps are blocked until tiaozhuan is
 * cleared. A horizontal fling moves Util.shuqiannum within 1..Util.shuqianpage. The context must
 * be a BookMark, since send and enterEditMode cast it.
 */
package com.rallanix.shangman;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

/**
 * BookMark's grid. Sends BookMark's handler: 99 a tap opens a bookmark, 0 a long press enters edit
 * mode, 4 delete, 5 share, 2 and 3 a fling to the previous or next page.
 */
public class GridViewInterceptorbook extends GridView implements AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener {
	/**
	 * These are static, so every instance and the adapter share one state; the constructor resets
	 * all three.
	 */
	public static boolean flag = false;// 编辑状态
	public static boolean tiaozhuan = false;// 已发出跳转
	public static int id = -1;// 选中的单元格，-1为没有
	public boolean shanchu = false;// 已按删除
	public boolean fenxiang = false;// 已按分享
	private DropListener dropListener;
	private GestureDetector detector;

	public interface DropListener {
		void drop(int from, int to);
	}

	public GridViewInterceptorbook(Context context) {
		super(context);
		// Reset here because the statics outlive any earlier grid.
		flag = false;
		tiaozhuan = false;
		id = -1;
		setOnItemClickListener(this);
		setOnItemLongClickListener(this);
		detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// Motion that is mostly vertical, or equal in both directions, is not a page turn;
				// for example, dx 30 and dy 40 return false and the grid scrolls as usual.
				if (e1 == null || Math.abs(e2.getX() - e1.getX()) <= Math.abs(e2.getY() - e1.getY()))
					return false;
				// On the first page a right fling sends nothing but still returns true, so the
				// gesture is consumed either way.
				if (e2.getX() > e1.getX() && Util.shuqiannum > 1) {// 向右，上一页
					Util.shuqiannum--;
					send(2);
				} else if (e2.getX() < e1.getX() && Util.shuqiannum < Util.shuqianpage) {// 向左，下一页
					Util.shuqiannum++;
					send(3);
				}
				return true;
			}
		});
	}

	public void setDropListener(DropListener listener) {
		dropListener = listener;
	}

	private void send(int what) {
		((BookMark) getContext()).handler.sendEmptyMessage(what);
	}

	// 进入编辑状态：删除、分享按钮可用，刷新单元格
	public void enterEditMode() {
		BookMark bookMark = (BookMark) getContext();
		bookMark.shanchuib.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Delete needs a selected cell. This class never resets shanchu or fenxiang, so
				// after one press further presses send nothing until another part of the program
				// clears the flag.
				if (!shanchu && id >= 0) {
					shanchu = true;
					send(4);
				}
			}
		});
		bookMark.fenxiangib.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!fenxiang) {
					fenxiang = true;
					send(5);
				}
			}
		});
		invalidateViews();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
		// flag is not set by this class; a long press only sends 0.
		if (flag) {// 编辑状态下选中
			id = position;
			invalidateViews();
		} else if (!tiaozhuan) {
			tiaozhuan = true;
			id = position;
			send(99);
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long rowId) {
		// Returning true keeps the long press from also firing onItemClick.
		send(0);
		return true;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// 翻页的滑动不再当作点按手指起点的单元格
		if (detector.onTouchEvent(ev))
			ev.setAction(MotionEvent.ACTION_CANCEL);
		return super.dispatchTouchEvent(ev);
	}
}
