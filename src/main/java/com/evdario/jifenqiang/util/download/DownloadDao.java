/*
 * Stores per-thread resume positions of download URLs in the filedown table, one row per URL and
 * thread id. Every method opens the database through the helper and closes it before returning, so
 * no connection is kept between calls. Rows must be inserted before updatePositions can change
 * them.
 */
package com.evdario.jifenqiang.util.download;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class DownloadDao {
	private DownloadDbHelper helper;

	private Context context;

	public DownloadDao(Context context, String dbName) {
		helper = new DownloadDbHelper(context, dbName);
		this.context = context;
	}

	/**
	 * Returns a map of thread id to saved byte position for every row of the URL; it is empty when
	 * nothing was saved.
	 */
	public final Map queryPositions(String url) {
		SQLiteDatabase db = helper
				.getReadableDatabase();
		Cursor cursor = db
				.rawQuery(
						"select threadid, position from filedown where downpath=?",
						new String[] { url });
		Map positions = new HashMap();
		while (cursor.moveToNext()) {
			positions.put(Integer.valueOf(cursor.getInt(0)),
					Integer.valueOf(cursor.getInt(1)));
		}
		cursor.close();
		db.close();
		return positions;
	}

	/**
	 * Adds one row per map entry in a single transaction, so an exception before
	 * setTransactionSuccessful leaves none of them written.
	 */
	public final void insertPositions(String url, Map positions) {
		SQLiteDatabase db = helper.getWritableDatabase();
		db.beginTransaction();
		try {
			Iterator it = positions.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry item = (Map.Entry) it.next();
				db.execSQL("insert into filedown(downpath, threadid, position) values(?,?,?)",
						new Object[] {url, item.getKey(),
								item.getValue()});
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		db.close();
	}

	public final void deleteDatabase(String name) {
		context.deleteDatabase(name);
	}

	/**
	 * Sets the position of each thread row of the URL in one transaction; an entry with no
	 * matching row changes nothing.
	 */
	public final void updatePositions(String url, Map positions) {
		SQLiteDatabase db = helper.getWritableDatabase();
		db.beginTransaction();
		try {
			for (Iterator iterator = positions.entrySet().iterator(); iterator.hasNext();) {
				Map.Entry item = (Map.Entry) iterator.next();
				db.execSQL("UPDATE FILEDOWN SET POSITION=? WHERE DOWNPATH=? AND THREADID=?",
							new Object[] { item.getValue(), url, item.getKey()});
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		db.close();
	}
}
