/*
 * Cycles the device wallpaper through image paths stored in the wallpaper_path table, one step per
 * service start. Each start counts the rows, moves a static index forward (wrapping to 0), and
 * reads the path of the row whose _index column matches. It then streams that file into
 * setWallpaper and stops itself. The index is static, so the rotation position lasts only as long
 * as the process.
 */
package com.belnevik.services;

import android.app.Service;
import android.content.Intent;
import android.database.Cursor;
import android.os.IBinder;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import unnamed.PictureDbHelper;

public class ChangeWallpaperService extends Service
{
    /**
     * Kept across starts because it is static. With 3 rows the starts select 1, 2, 0, 1 and so on.
     */
    private static int currentIndex = 0;
    private PictureDbHelper dbHelper;

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        dbHelper = new PictureDbHelper(this, "wallpaper_path");
    }

    @Override
    public void onStart(Intent intent, int startId)
    {
        super.onStart(intent, startId);
        dbHelper.openReadable();
        Cursor cursor = dbHelper.query("select * from wallpaper_path");
        int wallpaperCount = cursor.getCount();
        cursor.close();
        // Wraps at count - 1, so index values run from 0 to count - 1. With 3 rows an index of 2
        // resets to 0. With an empty table the test is 0 >= -1, so the index stays 0 and the
        // lookup below finds nothing.
        if (currentIndex >= wallpaperCount - 1)// 如果当前index大于等于最大值，则重置为0
        {
            currentIndex = 0;
        }
        else
        // 递增
        {
            currentIndex += 1;
        }
        // The index is matched against the _index column value, not used as a row position. If no
        // row carries that value, the else branch closes everything and stops.
        Cursor localCursor = dbHelper.query("select * from wallpaper_path where _index='" + currentIndex + "'");
        if (localCursor != null && localCursor.getCount() > 0)
        {
            localCursor.moveToFirst();
            // The path is read before the cursor and database are closed, because the later file
            // work no longer needs them.
            String wallpaperPath = localCursor.getString(localCursor.getColumnIndex("path"));
            localCursor.close();
            dbHelper.close();

            InputStream wallpaperInputStream = null;

            try
            {
                wallpaperInputStream = new BufferedInputStream(new FileInputStream(new File(wallpaperPath)));

                setWallpaper(wallpaperInputStream);
            }
            catch (FileNotFoundException e)
            {
                e.printStackTrace();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
            finally
            {
                try
                {
                    if (wallpaperInputStream != null)
                    {
                        wallpaperInputStream.close();
                    }
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }

                // Inside finally, so the service stops whether the file opened and the wallpaper
                // was set or not.
                this.stopSelf();
            }
        }
        else
        {
            if (localCursor != null)
            {
                localCursor.close();
            }
            dbHelper.close();
            this.stopSelf();
        }
    }
}
