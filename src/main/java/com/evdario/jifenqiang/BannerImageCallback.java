/*
 * Builds the banner once its image has loaded. The image is scaled to the full screen width with
 * its aspect ratio kept, it slides down into the layout, and the layout is tagged with the app
 * info and made clickable so BannerClickListener can start the download.
 */
package com.evdario.jifenqiang;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evdario.jifenqiang.util.DrawableCallback;

public final class BannerImageCallback implements DrawableCallback {
	private final LinearLayout layout;
	private final int mode;
	private final Activity activity;

	BannerImageCallback(Activity activity, LinearLayout layout) {
		this.activity = activity;
		this.mode = 1;
		this.layout = layout;
	}

	@Override
	public final void onDrawableLoaded(Object appInfoObject, String url,
			Drawable drawable) {
		if (drawable != null) {
			ImageView adImg = new ImageView(activity);
			int defaultWidth = activity.getWindowManager()
					.getDefaultDisplay().getWidth();
			// The height scales with the width so the ratio is kept; for example, a 720-pixel
			// screen and a 480x80 image give 720*80/480 = 120. The integer division rounds down.
			int drawableHeight = defaultWidth * drawable.getMinimumHeight()
					/ drawable.getMinimumWidth();
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(defaultWidth, drawableHeight);
			adImg.setLayoutParams(params);
			adImg.setImageDrawable(drawable);

			// The banner starts its own height above its final position and moves down to zero
			// over one second; fill-after keeps it in the end position.
			TranslateAnimation animation = new TranslateAnimation(0, 0,
					-drawableHeight, 0);
			animation.setDuration(1000);
			animation.setFillAfter(true);

			layout.addView(adImg);
			// The tag is how the click listener later finds which app to download.
			layout.setTag(appInfoObject);
			layout.setVisibility(View.VISIBLE);
			layout.startAnimation(animation);
			layout.setOnClickListener(new BannerClickListener(layout, activity));
		}
	}
}
