/*
 * Stand-in for the device's wallpaper service, under Robolectric: this Robolectric's own shadow
 * of WallpaperManager can't load on SDK 35 (it names a later SDK's class). It keeps the wallpaper
 * that the app sets.
 */
package standin;

import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Only stores the wallpaper it is given, where WallpaperManager applies it to the device.
 */
@Implements(WallpaperManager.class)
public class WallpaperHost {
    public static volatile Bitmap current;

    @Implementation
    protected void setBitmap(Bitmap bitmap) {
        current = bitmap;
    }

    @Implementation
    protected void setStream(InputStream data) {
        current = BitmapFactory.decodeStream(data);
    }
}
