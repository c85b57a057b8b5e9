/*
 * Writes the detail view's bitmap into the wallpaper folder under the url's file name, adds a
 * wallpaper_path row and reports to the detail handler. A share reuses an existing file and passes
 * its path on as message 0. A plain save of an existing file only sends 1003.
 */
package com.belnevik;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import unnamed.LocalPicture;
import unnamed.PictureDbHelper;
import unnamed.StoragePaths;

final class SaveImageTask implements Runnable {
	private ActImageDetail activity;

	SaveImageTask(ActImageDetail activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void run() {
		// loading marks a save made for sharing; it holds for this save only.
		boolean share = activity.loading;
		// Cleared before any return, so the next save is plain unless the flag is set again.
		activity.loading = false;
		String url = activity.imageUrl;
		File dir = new File(StoragePaths.wallpaperDir);
		dir.mkdirs();
		// The name is the text after the last '/', so a url ending in images/wallpaper_3.png gives
		// wallpaper_3.png; a url without '/' is used whole.
		File file = new File(dir, url.substring(url.lastIndexOf('/') + 1));
		if (file.exists() && !share) {
			activity.handler.sendEmptyMessage(1003);
			return;
		}
		if (!file.exists()) {
			FileOutputStream out = null;
			try {
				out = new FileOutputStream(file);
				activity.bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			} catch (IOException e) {
				e.printStackTrace();
				// On a write failure no row is added, and 13 is sent instead of the result
				// message.
				activity.handler.sendEmptyMessage(13);
				return;
			} finally {
				try {
					if (out != null) {
						out.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// 记录到壁纸表，供本地管理和自动切换使用
			PictureDbHelper db = new PictureDbHelper(activity, "wallpaper_path");
			db.openWritable();
			// On an empty table max is null and this yields 0; with indexes 0 to 4 it yields 5.
			Cursor cursor = db.query("select ifnull(max(_index) + 1, 0) from wallpaper_path");
			cursor.moveToFirst();
			LocalPicture picture = new LocalPicture();
			picture.index = cursor.getInt(0);
			cursor.close();
			picture.localPath = file.getAbsolutePath();
			picture.imageUrl = url;
			db.insert(picture.toContentValues());
			db.close();
		}
		Message msg = activity.handler.obtainMessage();
		if (share) {
			msg.what = 0;
			msg.obj = file.getAbsolutePath();
		} else {
			msg.what = 10007;
		}
		activity.handler.sendMessage(msg);
	}
}
