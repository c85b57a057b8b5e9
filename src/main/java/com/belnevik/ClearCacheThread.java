/*
 * As a thread, replaces every row of the picture table with the activity's current imageUrls list.
 * It then records the shared page number in preferences.
 */
package com.belnevik;

import android.content.ContentValues;
import android.content.Context;

import unnamed.DbSchema;
import unnamed.PictureDbHelper;
import unnamed.PictureInfo;

final class ClearCacheThread extends Thread {
	private ActBelnevik activity;

	ClearCacheThread(ActBelnevik activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void run() {
		super.run();
		// currentPage already points at the next page to load, so the list holds the pages before it.
		String page = String.valueOf(activity.currentPage - 1);
		PictureDbHelper db = new PictureDbHelper(activity, DbSchema.tableName);
		db.openWritable();
		// Clearing first leaves only this list in the table, so running the thread twice does not
		// duplicate rows.
		db.clearTable();
		PictureInfo pi;
		ContentValues values;
		for (int i = 0; i < activity.imageUrls.size(); i++) {
			pi = (PictureInfo) activity.imageUrls.get(i);
			values = new ContentValues();
			values.put(DbSchema.thumbsColumn, pi.url);
			values.put(DbSchema.imageColumn, pi.thumb);
			// Every row gets the same page: with currentPage 3, each row and the preference hold
			// "2".
			values.put("page", page);
			db.insert(values);
		}
		db.close();
		activity.getSharedPreferences("sharedmessage", Context.MODE_PRIVATE).edit()
				.putString("bufferedpage", page).commit();
	}
}
