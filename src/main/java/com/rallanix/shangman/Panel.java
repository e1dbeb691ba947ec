/*
 * Inflated LinearLayout whose child panelHandle toggles the visibility of its child panelContent.
 * The content starts hidden, and isOpen reports whether it is visible.
 */
package com.rallanix.shangman;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Sliding panel of the bookrack: its handle opens and closes the content below it.
 */
public class Panel extends LinearLayout implements View.OnClickListener {
	private View handle;
	private View content;

	public Panel(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Both children must exist in the inflated layout, or setting the listener throws a
		// NullPointerException.
		handle = findViewById(R.id.panelHandle);
		content = findViewById(R.id.panelContent);
		handle.setOnClickListener(this);
		content.setVisibility(View.GONE);
	}

	public void onClick(View v) {
		content.setVisibility(isOpen() ? View.GONE : View.VISIBLE);
	}

	public boolean isOpen() {
		return content.getVisibility() == View.VISIBLE;
	}

	/**
	 * Closes without checking the state, so calling it on a closed panel has no effect.
	 */
	public void closeMyPanel() {
		content.setVisibility(View.GONE);
	}
}
