/*
 * Lazily created singleton over an SQLite helper that reads and updates key/value rows of
 * info_user and reads 0/1 flag columns of info_download rows by sid. Both read paths go through
 * the private query method, which accepts only those two table names and otherwise logs and
 * returns null, so callers must handle a null cursor. Only the keys account, password and
 * userphone are accepted; any other key makes getValue return null and updateValue return 0.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;

import com.evdario.jifenqiang.util.Logger;

public final class DatabaseManager {

    private SQLiteOpenHelper helper;
    private static DatabaseManager instance;

    private DatabaseManager(Context context)
    {
        helper = new DatabaseHelper(context);
    }

    /**
     * Not synchronized; the first caller's Context is kept and Context arguments of later calls
     * are ignored.
     */
    public static DatabaseManager getInstance(Context context)
    {
        if(instance == null)
            instance = new DatabaseManager(context);
        return instance;
    }

    /**
     * Returns a cursor over all columns of rows matching the raw selection string, or null for an
     * unlisted table or a failed query.
     */
    private Cursor query(String table,String selection) {
    	
        Cursor cursor = null;

        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        if("info_user".equals(table) || "info_download".equals(table))
        {
        	builder.setTables(table);
	        cursor = builder.query(helper.getReadableDatabase(), null, selection, null, null, null, null);
	        if(cursor == null)
	        {
	            Logger.verbose("DataBaseManager" ,table + ".query: failed");
	        }
        }else
        {
        	Logger.error("DataBaseManager" ,"Cannot insert into tableName: " + table);
        }       
        return cursor;
    }
    
    /**
     * Returns the number of rows updated, e.g. 1 when one row has key 'account', and 0 when no row
     * matches or the key is not allowed.
     */
    public final int updateValue(String key,String value) {
		int count = 0;
		if ("account".equals(key) || "password".equals(key)
				|| "userphone".equals(key)) {

			ContentValues values = new ContentValues();
				values.put("value", value);
			String selection = "key='"+key+"'";
			SQLiteDatabase db = helper.getWritableDatabase();
			String tableName ="info_user";
			if("info_user".equals(tableName) || "info_download".equals(tableName))
			{
				count = db.update("info_user", values,
						selection, null);
				Logger.verbose("DataBaseManager" ,"update tableName " + "info_user" +", and the  count = " +count);
		
			}else
			{
				Logger.error("DataBaseManager" ,"Cannot update tableName: " + tableName);	
			} 
		}
		return count;
	}

    public final String getValue(String key)
    {
    	String value = null;
    	if ("account".equals(key) || "password".equals(key)
				|| "userphone".equals(key)) {
    		try{
	            Cursor cursor = query("info_user", "key='" + key + "'");
	            if (cursor != null) {
	                if (cursor.moveToFirst()) {
	                	value = cursor.getString(cursor.getColumnIndex("value"));
	                }
	
	                cursor.close();
	            }
    		}catch(Exception e){
    			e.printStackTrace();
    		}
    	}
        return value;
    }

    /**
     * True only when the first row with this sid holds exactly 1 in the named column; a missing
     * row, a null cursor or any other value gives false.
     */
    public final boolean isFlagSet(int id, String field)
    {
        Cursor cursor = query("info_download", "sid=" + id);
        boolean flag;
        if (cursor != null) {

            if (cursor.moveToFirst()) {
                int i = cursor.getInt(cursor.getColumnIndex(field));
                flag = i == 1;
            } else {
                flag = false;
            }
            cursor.close();
        } else {
            flag = false;
        }

        return flag;
    }
}
