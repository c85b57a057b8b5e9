/*
 * On a background thread, reads the saved wallpaper paths in save order and keeps those whose file
 * still exists. It swaps them into localImages through the handler, and messages 12 and 13 bracket
 * the whole run.
 */
package com.belnevik;

import android.database.Cursor;

import java.io.File;
import java.util.ArrayList;

final class LoadCacheThread extends Thread {
	private ActManager activity;

	LoadCacheThread(ActManager activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void run() {
		super.run();
		activity.handler.sendEmptyMessage(12);
		final ArrayList paths = new ArrayList();
		activity.pathStore.openReadable();
		// SaveImageTask gives each new row one more than the largest _index, so this order is the
		// order the images were saved in.
		Cursor cursor = activity.pathStore.query("select path from wallpaper_path order by _index");
		String path;
		while (cursor.moveToNext()) {
			path = cursor.getString(0);
			// A wallpaper deleted from the detail view has no file any more.
			if (path != null && new File(path).exists()) {
				paths.add(path);
			}
		}
		cursor.close();
		activity.pathStore.close();
		// The grid's adapter shares localImages, so the list is refilled on the main thread.
		activity.handler.post(new Runnable() {
			@Override
			public void run() {
				activity.localImages.clear();
				activity.localImages.addAll(paths);
			}
		});
		// These go into the same handler queue after the posted refill, so the refill has run
		// before 10005 is handled.
		activity.handler.sendEmptyMessage(10005);
		activity.handler.sendEmptyMessage(13);
	}
}
