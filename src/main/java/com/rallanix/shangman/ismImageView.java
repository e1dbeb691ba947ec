/*
 * An ImageView subclass with only a context constructor and no added behaviour.
 */
package com.rallanix.shangman;

import android.content.Context;
import android.widget.ImageView;

public class ismImageView extends ImageView{
	public ismImageView(Context context) {
		super(context);
	}
}
