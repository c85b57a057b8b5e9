/*
 * Handles the download button of an app dialog: it starts a DownloadManager download of the bound
 * AppBean with the page's appContext, then dismisses the dialog.
 */
package com.evdario.jifenqiang;

import android.app.Dialog;
import android.view.View;

import unnamed.AppBean;
import unnamed.DownloadManager;

final class PresentDialogClickListener implements View.OnClickListener
{
	private final AppBean appBean;
	
	private final Dialog dialog;
	
	private PresentTabPage page;
	
	PresentDialogClickListener(PresentTabPage page, final AppBean appBean, final Dialog dialog)
	{
		this.page = page;
		this.appBean = appBean;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View view)
	{
		// 开始下载应用
		DownloadManager.getInstance().startDownload(page.appContext, appBean);
		
		dialog.dismiss();
	}
}
