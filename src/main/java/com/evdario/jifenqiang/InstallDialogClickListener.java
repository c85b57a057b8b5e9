/*
 * Download button in the install dialog. It queues the bean with the DownloadManager singleton
 * using the page's context, then closes the dialog.
 */
package com.evdario.jifenqiang;

import android.app.Dialog;
import android.view.View;

import unnamed.AppBean;
import unnamed.DownloadManager;

final class InstallDialogClickListener implements View.OnClickListener {
	private CallTabPage page;
	private final AppBean bean;
	private final Dialog dialog;

	InstallDialogClickListener(CallTabPage page, AppBean bean, Dialog dialog) {
		this.page = page;
		this.bean = bean;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View view) {
		DownloadManager.getInstance().startDownload(page.context,
				this.bean);
		this.dialog.dismiss();
	}
}
