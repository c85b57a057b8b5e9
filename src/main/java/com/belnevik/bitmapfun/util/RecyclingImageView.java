/*
 * Changes ImageView only on detach, where the drawable is set to null.
 */
package com.belnevik.bitmapfun.util;

import android.content.Context;
import android.widget.ImageView;

/**
 * Grid cell view for a thumbnail; it drops its image when it leaves the window.
 */
public class RecyclingImageView extends ImageView {
	public RecyclingImageView(Context context) {
		super(context);
	}

	@Override
	protected void onDetachedFromWindow() {
		// A reattached cell stays blank until its image is set again, for example by loadImage.
		setImageDrawable(null);
		super.onDetachedFromWindow();
	}
}
