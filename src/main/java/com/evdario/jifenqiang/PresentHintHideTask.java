/*
 * Works like the detail hint task but sends what 264 and logs each run. page.handler is read at
 * fire time and must not be null then.
 */
package com.evdario.jifenqiang;

import android.os.Message;
import android.util.Log;

import java.util.TimerTask;

/**
 * Posts what 264 so the present hint is hidden on the handler's thread, not the Timer thread.
 */
final class PresentHintHideTask extends TimerTask 
{
	private PresentTabPage page;
	
	PresentHintHideTask(PresentTabPage page) 
	{
		this.page = page;
	}

	@Override
	public final void run() 
	{
		Log.i("TAG","run()");
		Message msg = new Message();
		msg.what = 264;
		page.handler.sendMessage(msg);
	}
}
