/*
 * Creates the local SQLite database that other classes read. It has a key/value table of user
 * fields and a per-source download table with an isPresent flag. Android calls onCreate once, when
 * the file is first opened.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.evdario.jifenqiang.util.Logger;

final class DatabaseHelper extends SQLiteOpenHelper {
    public DatabaseHelper(Context context) {
        // A schema version of 1 means onUpgrade runs only if this number is raised.
        super(context, "yuying.db", null, 1);
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        Logger.info("DataBaseManager", "create table info_user");
        db.execSQL("CREATE TABLE info_user (_id INTEGER PRIMARY KEY,key TEXT, value TEXT);");
        // The three key rows are created with NULL values, so later code updates these rows and
        // does not insert new ones.
        db.execSQL("INSERT INTO info_user (key) VALUES ('account');");
        db.execSQL("INSERT INTO info_user (key) VALUES ('password');");
        db.execSQL("INSERT INTO info_user (key) VALUES ('userphone');");
        Logger.info("DataBaseManager", "create table info_download");
        // isPresent defaults to 0 and cannot be NULL, so a row inserted with only sid reads as not
        // presented.
        db.execSQL("CREATE TABLE info_download (_id INTEGER PRIMARY KEY,sid INTEGER, isPresent INTEGER NOT NULL   DEFAULT 0);");
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only logs. No table is dropped or changed, so existing data and schema stay as they are
        // after a version bump.
        Logger.verbose("DataBaseManager", "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
    }
}
