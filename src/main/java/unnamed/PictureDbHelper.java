/*
 * Opens pictures.db, which holds the wallpaper_path table and the table described by DbSchema, and
 * runs inserts, queries and deletes against one chosen table. The data methods use the database
 * field, so callers must call openWritable or openReadable first and close afterwards.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.File;

/**
 * 本地图片记录数据库的操作类
 */
public final class PictureDbHelper extends SQLiteOpenHelper {

    private static String dbName  = "pictures.db";
    private static int    version = 2;

    private SQLiteDatabase database;

    private String         tableName;

    public PictureDbHelper(Context context, String tableName) {
	super(context, dbName, null, version);
	this.tableName = tableName;
	File file = context.getDatabasePath(dbName);
	// Opening once here makes onCreate build both tables on first run, and the connection is then
	// released.
	if (!file.exists()) {// 不存在，则需要创建
	    this.openWritable();
	    this.close();
	}
    }

    // 追加一条数据
    public final long insert(ContentValues values) {
	return database.insert(tableName, "NULL_COLUMN", values);
    }

    public final Cursor query(String sql) {
	return database.rawQuery(sql,
		null);
    }

    public final void clearTable() {
	// Removes every row but keeps the table itself.
	String sql = "delete from '" + tableName + "'";
	database.execSQL(sql);
    }

    public final int deleteWhere(String whereClause) {
	// Passing null as the clause deletes every row; returns the number of rows removed.
	return database.delete(tableName, whereClause, null);
    }

    public final void openWritable() {
	// Closing first means each open replaces any earlier connection rather than leaving it open.
	this.close();
	database = this.getWritableDatabase();
    }

    public final void openReadable() {
	this.close();
	database = this.getReadableDatabase();
    }

    @Override
    public final void close() {
	if (database != null) {
	    database.close();
	}
	super.close();
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {

	String sql1 = "create table if not exists wallpaper_path "
		+ "(_index INTEGER PRIMARY KEY,path TEXT,url TEXT);";
	Log.v(dbName, new StringBuilder("sql[").append(sql1).append("]")
		.toString());
	db.execSQL(sql1);

	String sql = DbSchema.createTableSql();
	Log.v(dbName, "sql[" + sql + "]");
	db.execSQL(sql);

    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion,
	    int newVersion) {

	// Any version change drops both tables and recreates them empty, so stored rows do not survive
	// an upgrade.
	db.execSQL("drop table if exists wallpaper_path");
	db.execSQL(DbSchema.dropTableSql());

	String sql1 = "create table if not exists wallpaper_path "
		+ "(_index INTEGER PRIMARY KEY,path TEXT,url TEXT);";
	db.execSQL(sql1);
	final String sql = DbSchema.createTableSql();
	db.execSQL(sql);

    }
}
