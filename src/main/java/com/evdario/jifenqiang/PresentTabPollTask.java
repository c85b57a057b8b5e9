package com.evdario.jifenqiang;

import android.os.Message;

import java.util.TimerTask;

/**
 * Timer callbacks run on the Timer thread. Posting what 265 makes pollApps run on the handler's
 * thread.
 */
final class PresentTabPollTask extends TimerTask 
{	
	private PresentTabPage page;
	
	PresentTabPollTask(PresentTabPage page) 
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
