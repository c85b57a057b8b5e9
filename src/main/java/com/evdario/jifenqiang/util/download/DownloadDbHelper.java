/*
 * Creates and versions the database that holds download resume positions, at schema version 2.
 */
package com.evdario.jifenqiang.util.download;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class DownloadDbHelper extends SQLiteOpenHelper {

	public DownloadDbHelper(Context context, String name) {
		super(context, name, null, 2);
	}

	public final void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS filedown (id integer primary key autoincrement, downpath varchar(100), threadid INTEGER, position INTEGER)");
	}

	/**
	 * Any version change drops the table and recreates it empty, so saved resume positions are
	 * lost.
	 */
	public final void onUpgrade(SQLiteDatabase db,
			int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS filedown");
		db.execSQL("CREATE TABLE IF NOT EXISTS filedown (id integer primary key autoincrement, downpath varchar(100), threadid INTEGER, position INTEGER)");
	}
}
