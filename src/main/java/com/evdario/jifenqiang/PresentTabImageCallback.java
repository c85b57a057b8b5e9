/*
 * Puts a loaded icon into the present tab list: for a non-null drawable it looks up the view
 * tagged with the URL inside page.downloadList and sets the drawable as its background, skipping
 * failed loads and rows that were rebound to another URL.
 */
package com.evdario.jifenqiang;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.evdario.jifenqiang.util.DrawableCallback;

final class PresentTabImageCallback implements DrawableCallback
{
	private PresentTabAdapter adapter;
	
	PresentTabImageCallback(PresentTabAdapter adapter)
	{
		this.adapter = adapter;
	}

	@Override
	public final void onDrawableLoaded(Object sender, String url, Drawable drawable)
	{
		if( drawable != null )
		{
			ImageView imageView = (ImageView) adapter.page.downloadList.findViewWithTag(url);
			if( imageView != null )
			{
				imageView.setBackgroundDrawable(drawable);
			}
		}
	}
}
