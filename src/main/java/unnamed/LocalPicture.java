/*
 * Row for the wallpaper_path table: toContentValues maps the index, local path and URL onto its
 * _index, path and url columns, ready for PictureDbHelper.insert.
 */
package unnamed;

import android.content.ContentValues;

public final class LocalPicture {
    public int index;
    public String localPath;
    public String imageUrl;

    public final ContentValues toContentValues() {
	final ContentValues contentValues = new ContentValues();
	contentValues.put("_index", index);
	contentValues.put("path", localPath);
	contentValues.put("url", imageUrl);
	return contentValues;
    }

    @Override
    public final String toString() {
	return new StringBuilder("localPath-->").append(localPath)
		.append("----").append("imageUrl-->").append(imageUrl)
		.toString();
    }
}
