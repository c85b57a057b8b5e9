/*
 * Receives the banner service result on the handler's thread. If the request succeeded and
 * returned an ad image URL, it starts an asynchronous image load whose callback builds and
 * animates the banner inside the given layout.
 */
package com.evdario.jifenqiang;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.widget.LinearLayout;

import com.evdario.jifenqiang.util.DrawableManager;

import unnamed.AppInfo;
import unnamed.NewServiceRequest;

final class BannerHandler extends Handler {
	private AppWallManager manager;
	private final Activity activity;
	private final LinearLayout layout;

	BannerHandler(AppWallManager manager, Activity activity, LinearLayout layout) {
		this.manager = manager;
		this.activity = activity;
		this.layout = layout;
	}

	@Override
	public final void handleMessage(Message message) {
		super.handleMessage(message);
		// The message object must be the NewServiceRequest that posted it; any other type fails
		// the cast.
		NewServiceRequest request = (NewServiceRequest) message.obj;
		if (request.isSuccess()) {
			AppInfo appInfo = request.getTaskResult();
			if (appInfo != null) {
				String imageUrl = appInfo.adImageUrl;
				// A null or empty URL leaves the banner hidden, because only the image callback
				// makes it visible.
				if (imageUrl != null && !"".equals(imageUrl)) {
					DrawableManager.getInstance();
					DrawableManager.loadDrawable(this.activity, appInfo, imageUrl,
							new BannerImageCallback(this.activity, this.layout));
				}
			}
		}
	}
}
