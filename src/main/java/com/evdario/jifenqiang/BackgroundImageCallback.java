/*
 * Callback for an asynchronous image load that sets the loaded drawable as the background of the
 * ImageView given at construction.
 */
package com.evdario.jifenqiang;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.evdario.jifenqiang.util.DrawableCallback;

final class BackgroundImageCallback implements DrawableCallback {
	private final ImageView view;

	BackgroundImageCallback(ImageView view) {
		this.view = view;
	}

	@Override
	public final void onDrawableLoaded(Object appInfoObject, String url,
			Drawable drawable) {
		// A result without a URL is ignored; a null drawable with a URL still clears the
		// background.
		if(url != null){
			view.setBackgroundDrawable(drawable);
	    }
	}
}
