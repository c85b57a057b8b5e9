/*
 * Sets the detail view's current bitmap as the system wallpaper on its own thread. It then sends
 * 99998, or 13 when the wallpaper manager throws.
 */
package com.belnevik;

import android.app.WallpaperManager;

import java.io.IOException;

final class SetWallpaperTask extends Thread {
	private ActImageDetail activity;

	SetWallpaperTask(ActImageDetail activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void run() {
		super.run();
		try {
			WallpaperManager.getInstance(activity).setBitmap(activity.bitmap);
			activity.handler.sendEmptyMessage(99998);
		} catch (IOException e) {
			e.printStackTrace();
			activity.handler.sendEmptyMessage(13);
		}
	}
}
