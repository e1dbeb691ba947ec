/*
 * Autocomplete adapter. As text is typed, the framework's filter calls runQueryOnBackgroundThread,
 * which selects _id and the given column from the given table where the value starts with the
 * text. Each row is shown, and turned back into text, from that column. The owner must call close
 * to release the cursor and the helper.
 */
package com.rallanix.shangman;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.rallanix.shangman.data.DBHelper;

/**
 * Suggests the stored values of one column of one table that start with the typed text.
 */
public class MyCursorAdapter extends CursorAdapter {
	private DBHelper helper;
	private String table;
	private String column;

	public MyCursorAdapter(Context context, Cursor c, String table, String column) {
		// With autoRequery false, the cursor is not run again when the content changes.
		super(context, c, false);
		helper = new DBHelper(context);
		this.table = table;
		this.column = column;
	}

	@Override
	public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
		String text = constraint == null ? "" : constraint.toString();
		// The typed text goes in as a bound parameter; for example, "ab" is matched as "ab%", and
		// null or empty input matches every non-null value. The table and column names are joined
		// straight into the SQL.
		return helper.getReadableDatabase().rawQuery("SELECT _id, " + column + " FROM " + table + " WHERE " + column + " LIKE ?",
				new String[] { text + "%" });
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return LayoutInflater.from(context).inflate(android.R.layout.simple_dropdown_item_1line, parent, false);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		((TextView) view).setText(convertToString(cursor));
	}

	@Override
	public CharSequence convertToString(Cursor cursor) {
		// Index 1 is the requested column, because _id is column 0 of the query.
		return cursor.getString(1);
	}

	// 关闭游标和数据库
	public void close() {
		if (getCursor() != null)
			getCursor().close();
		helper.close();
	}
}
