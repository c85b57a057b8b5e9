/*
 * Builds the SQL text for the table that PictureDbHelper creates and drops, reading the static
 * table and column names each time a method is called.
 */
package unnamed;

public final class DbSchema {

    public static String tableName    = "exit_buffer";
    public static String thumbsColumn = "thumbs";
    public static String imageColumn  = "image";
    private static String pageColumn   = "page";

    /**
     * With the default names this yields "create table if not exists exit_buffer (_id INTEGER
     * PRIMARY KEY AUTOINCREMENT,thumbs TEXT,image TEXT,page TEXT)"; the names are not final, so
     * reassigning them before the helper runs onCreate changes the schema.
     */
    public static final String createTableSql() {
	StringBuilder buffer = new StringBuilder();
	buffer.append("create table if not exists ").append(tableName);
	buffer.append(" (").append(
		"_id INTEGER PRIMARY KEY AUTOINCREMENT,")
		.append(thumbsColumn).append(" TEXT,").append(imageColumn)
		.append(" TEXT,").append(pageColumn).append(" TEXT");
	buffer.append(")");
	return buffer.toString();
    }

    public static final String dropTableSql() {
	return "drop table if exists " + tableName;
    }

    public static String selectAllSql() { 
	StringBuilder builder = new StringBuilder();
	builder.append("select * from ").append(tableName);
	return builder.toString();
    }

    @Override
    public final String toString() {
	StringBuilder buffer = new StringBuilder();
	buffer.append("thumbs").append("-->").append((String) null).append("--");
	buffer.append("image").append("-->").append((String) null).append("--");
	buffer.append(pageColumn).append("-->").append((String) null);
	return buffer.toString();
    }
}
