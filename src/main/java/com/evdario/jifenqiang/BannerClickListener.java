/*
 * Click handler for the banner ad. When the banner is showing, it turns the AppInfo stored in the
 * layout's tag into an AppBean and hands it to the DownloadManager singleton to download.
 */
package com.evdario.jifenqiang;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import unnamed.AppBean;
import unnamed.AppInfo;
import unnamed.DownloadManager;

final class BannerClickListener implements View.OnClickListener {
    private final LinearLayout layout;
    private final Activity activity;

    BannerClickListener(LinearLayout layout, Activity activity) {
        this.layout = layout;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // Visibility acts as the "banner loaded" flag: BannerImageCallback sets the tag and makes
        // the layout visible in the same step, so a visible layout always carries an AppInfo tag.
        if( layout != null  && layout.getVisibility() == View.VISIBLE) {
	        AppBean bean = new AppBean();
	        AppInfo info = (AppInfo)layout.getTag();
	        bean.appId = info.appId;
	        bean.name = info.appName;
	        bean.packageName = info.appPackageName;
	        bean.downloadUrl = info.downloadUrl;
	        DownloadManager manager = DownloadManager.getInstance();
	        manager.startDownload(activity, bean);
        }
    }

}
