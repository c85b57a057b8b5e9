/*
 * Handles a tap on a present tab row. An installed app goes to AppUtils.openOrInstallApp;
 * otherwise the page's progressDialog is shown and an IntegralDetailRequest for the app id runs on
 * a new thread, reporting to page.handler.
 */
package com.evdario.jifenqiang;

import android.app.ProgressDialog;
import android.view.View;

import com.evdario.jifenqiang.util.AppUtils;

import unnamed.AppBean;
import unnamed.IntegralDetailRequest;

final class PresentTabItemClickListener implements View.OnClickListener
{
	private final AppBean appBean;
	
	private PresentTabAdapter adapter;

	PresentTabItemClickListener(PresentTabAdapter adapter, final AppBean appBean)
	{
		this.adapter = adapter;
		this.appBean = appBean;
	}

	@Override
	public final void onClick(View view)
	{
		// Keeps the text after the last slash, e.g. a/b/game.apk gives game.apk; without a slash
		// the whole URL is used.
		String apkName = appBean.downloadUrl.substring(appBean.downloadUrl.lastIndexOf("/") + 1);
		
		// 如果已经安装
		if( AppUtils.isAppInstalled(appBean.packageName) ) 
		{
			try 
			{		
				AppUtils.openOrInstallApp(appBean.packageName, apkName, adapter.page.appContext);
			}
			catch( Exception e ) 
			{
				e.printStackTrace();
			}
		} 
		else
		{
			// Made on first use and stored on the page, where PresentTabHandler dismisses it when
			// a detail or login result arrives.
			if( adapter.page.progressDialog == null )
			{
				adapter.page.progressDialog = new ProgressDialog(adapter.page.appContext);
				adapter.page.progressDialog.setMessage("请稍候...");
			}
			adapter.page.progressDialog.show();			
			new Thread(new IntegralDetailRequest(adapter.page.appContext, adapter.page.handler, appBean.appId)).start();
		}
	}
}
