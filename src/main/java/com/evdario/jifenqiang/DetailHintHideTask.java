/*
 * Sends one message to PresentTabPage's handler each time the timer fires. The handler is read at
 * that moment, so it must be set by then.
 */
package com.evdario.jifenqiang;

import android.os.Message;

import java.util.TimerTask;

/**
 * Timer callbacks run on the Timer thread. Posting what 265 makes the detail hint hide on the
 * handler's thread.
 */
final class DetailHintHideTask extends TimerTask 
{	
	private PresentTabPage page;
	
	DetailHintHideTask(PresentTabPage page) 
	{
		this.page = page;
	}	
	
	@Override
	public final void run() 
	{
		Message msg = new Message();
		msg.what = 265;
		page.handler.sendMessage(msg);
	}
}
