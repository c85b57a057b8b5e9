/*
 * Starts a download of one fixed app, with its id, name, package and URL hard-coded, through the
 * DownloadManager singleton whenever the view is clicked.
 */
package com.evdario.jifenqiang;

import android.view.View;

import unnamed.AppBean;
import unnamed.DownloadManager;

final class CallMasterClickListener implements View.OnClickListener {
    private CallTabPage page;

    CallMasterClickListener(CallTabPage page) {
        this.page = page;
    }

    @Override
    public final void onClick(View view) {
        AppBean bean = new AppBean();
        bean.appId = 1000;
        bean.name = "拨号大师";
        bean.packageName = "com.cm.app";
        bean.downloadUrl = "http://down.example/dialer_v3100_00000000.apk";
        DownloadManager manager = DownloadManager.getInstance();
        manager.startDownload(page.context, bean);
    }

}
