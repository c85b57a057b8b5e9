/*
 * Dismisses one of two hints on the present tab by the clicked view's tag: 272 hides the present
 * hint, 273 hides the detail hint, and any other number does nothing.
 */
package com.evdario.jifenqiang;

import android.view.View;

final class PresentTabClickListener implements View.OnClickListener
{
	private PresentTabPage page;
	
	PresentTabClickListener(PresentTabPage page)
	{
		this.page = page;
	}

	@Override
	public void onClick(View view) 
	{
		// The tag must be set and hold a decimal integer, or toString or parseInt throws.
		final int tag = Integer.parseInt(view.getTag().toString());
		
		switch( tag )
		{
		case 272:
			PresentTabPage.hidePresentHint(page);
			break;
		case 273:
			PresentTabPage.hideDetailHint(page);
			break;
		}
	}
}
