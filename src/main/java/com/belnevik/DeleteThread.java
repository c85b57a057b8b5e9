/*
 * Deletes the wallpapers selected in ActDelete on a background thread, using the activity's shared
 * lists, database helper and handler. For each selected path an existing file is deleted together
 * with its database row, and the path is dropped from the local image list; the selection is then
 * cleared. Results go back only as handler messages: 12 before work, then 100051 with arg1 1, 13
 * and a success toast through 1003.
 */
package com.belnevik;

import android.os.Message;

import java.io.File;

final class DeleteThread extends Thread {
	private ActDelete activity;
	
	DeleteThread(ActDelete activity) {
		super();
		this.activity = activity;
	}
	
	@Override
	public final void run() {
		super.run();
		activity.handler.sendEmptyMessage(12);
    	activity.wallpaperPrefs.openWritable();
    	String path;
    	File file;
    	int size = activity.selectedImages.size();
    	for (int i = 0; i < size; i++) {
    		path = (String) activity.selectedImages.get(i);
			file = new File(path);
			if (file.exists()) {
				file.delete();
				// Single quotes are doubled so the path stays one SQL string literal: a'b becomes
				// 'a''b'.
				activity.wallpaperPrefs.deleteWhere("path=" + "'" + path.replace("'", "''") + "'");
			}
			activity.localImages.remove(activity.localImages.indexOf(path));
		}
		activity.selectedImages.clear();
    	activity.wallpaperPrefs.close();
    	Message msg = activity.handler.obtainMessage();
        msg.arg1 = 1;
        msg.what = 100051;
        activity.handler.sendMessage(msg);
        activity.handler.sendEmptyMessage(13);
    	msg = activity.handler.obtainMessage();
    	msg.what = 1003;
    	msg.obj = activity.getString(R.string.imageDelSuccess);
    	activity.handler.sendMessage(msg);
	}
}
