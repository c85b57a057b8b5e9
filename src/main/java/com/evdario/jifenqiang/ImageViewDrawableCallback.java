/*
 * Sets a loaded drawable directly on the one ImageView given at construction, unlike the tab
 * callbacks, which look the view up by URL tag; it acts whenever url is non-null, even when
 * drawable is null.
 */
package com.evdario.jifenqiang;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.evdario.jifenqiang.util.DrawableCallback;

final class ImageViewDrawableCallback implements DrawableCallback
{
	private final ImageView imageView;
	
	ImageViewDrawableCallback(ImageView imageView)
	{
		this.imageView = imageView;
	}

	@Override
	public final void onDrawableLoaded(Object sender, String url, Drawable drawable)
	{
		if( url != null ){
			imageView.setBackgroundDrawable(drawable);
		}
	}
}
