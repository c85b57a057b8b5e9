/*
 * Handles a tap on a call tab cell. An installed app is handed to AppUtils.openOrInstallApp;
 * otherwise a progress dialog kept on the page is shown and an IntegralDetailRequest for the app
 * id runs on a new thread, reporting to the page's messageHandler.
 */
package com.evdario.jifenqiang;

import android.app.ProgressDialog;
import android.view.View;

import com.evdario.jifenqiang.util.AppUtils;

import unnamed.AppBean;
import unnamed.IntegralDetailRequest;

final class CallTabItemClickListener implements View.OnClickListener
{
	private final AppBean appBean;
	private CallTabAdapter adapter;
	
	CallTabItemClickListener(CallTabAdapter adapter, final AppBean appBean)
	{
		this.adapter = adapter;
		this.appBean = appBean;
	}

	@Override
	public final void onClick(View view) 
	{
		// Keeps the text after the last slash, e.g. a/b/game.apk gives game.apk; with no slash the
		// index is -1 and the whole URL is kept.
		String apkName = appBean.downloadUrl.substring(appBean.downloadUrl.lastIndexOf("/") + 1);
		
		if( AppUtils.isAppInstalled(appBean.packageName) )
		{
			try
			{
				// Any failure while opening is only printed, so the tap has no visible effect.
				AppUtils.openOrInstallApp(appBean.packageName, apkName, adapter.page.context);
			}
			catch(Exception e )
			{
				e.printStackTrace();
			}
		}
		else
		{
			// Created on first use and stored on the page, so later taps reuse the same dialog.
			if( adapter.page.loadingDialog == null )
			{
				adapter.page.loadingDialog = new ProgressDialog(adapter.page.context);
				adapter.page.loadingDialog.setMessage("请稍候...");
			}
			
			adapter.page.loadingDialog.show();
			
			new Thread(new IntegralDetailRequest(adapter.page.context, adapter.page.messageHandler, appBean.appId)).start();
		}
	}
}
