/*
 * Delivers a downloaded icon to the call tab grid: for a non-null drawable it searches the page's
 * recGrid for the view tagged with the URL and sets the drawable as its background, doing nothing
 * if the load failed or no view still carries that tag.
 */
package com.evdario.jifenqiang;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.evdario.jifenqiang.util.DrawableCallback;

final class CallTabImageCallback implements DrawableCallback
{
	private CallTabAdapter adapter;
	
	CallTabImageCallback(CallTabAdapter adapter)
	{
		this.adapter = adapter;
	}

	@Override
	public final void onDrawableLoaded(Object sender, String url, Drawable drawable)
	{
		if( drawable != null )
		{
			ImageView imageView = (ImageView) adapter.page.recGrid.findViewWithTag(url);
			if( imageView != null )
			{
				imageView.setBackgroundDrawable(drawable);
			}
		}
	}
}
