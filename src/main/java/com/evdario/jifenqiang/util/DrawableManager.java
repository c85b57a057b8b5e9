/*
 * Downloads images into a disk cache and decodes them as density-scaled drawables; it also decodes
 * drawables stored as classpath resources. loadDrawable creates a DrawableHandler on the caller's
 * thread and starts a DrawableThread. That thread calls fetchDrawable and posts the result back to
 * the handler. fetchDrawable and readStream are static synchronized on the same class lock, so
 * only one download-and-decode runs at a time, however many threads are started.
 */
package com.evdario.jifenqiang.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Environment;
import android.util.DisplayMetrics;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * 图片管理器
 */
public final class DrawableManager
{
    private static DrawableManager instance;


    @SuppressWarnings("deprecation")
    public static Drawable loadResourceDrawable(Class resourceClass, Activity activity, String path)
    {
        Drawable localDrawable = null;
        try
        {
            BitmapFactory.Options localOptions = new BitmapFactory.Options();
            // Declaring the source at the default 160 dpi and targeting the screen's densityDpi
            // makes the decoder scale the bitmap; on a 320 dpi screen, a 100 px image becomes 200
            // px.
            localOptions.inDensity = DisplayMetrics.DENSITY_DEFAULT;
            localOptions.inTargetDensity = activity.getResources().getDisplayMetrics().densityDpi;
            localDrawable = Drawable.createFromResourceStream(null, null, resourceClass.getResourceAsStream(path), "temp.png", localOptions);
        }
        catch (Exception ex)
        {
            // Any exception, a missing resource included, yields null instead of propagating.
            ex.printStackTrace();
        }
        return localDrawable;
    }


    /**
     * create a button status.
     */
    public static StateListDrawable createStateDrawable(Drawable defaultDrawable, Drawable selectedDrawable)
    {
        StateListDrawable sd = new StateListDrawable();
        sd.addState(new int[] { android.R.attr.state_focused }, selectedDrawable);
        sd.addState(new int[] { android.R.attr.state_pressed }, selectedDrawable);
        // StateListDrawable uses the first state set that matches. The empty set matches every
        // state, so it must be added last or it would hide the focused and pressed entries.
        sd.addState(new int[] {}, defaultDrawable);
        return sd;
    }


    public static DrawableManager getInstance()
    {
        if (instance == null)
            instance = new DrawableManager();
        return instance;
    }


    private DrawableManager()
    {
    }


    public static void loadDrawable(Context context, final Object token, final String urlString,
            final DrawableCallback drawableCallback)
    {
        // The handler binds to the calling thread's Looper, so the caller must be on a Looper
        // thread such as the UI thread. Each call starts its own thread.
        DrawableHandler drawableHandler = new DrawableHandler(drawableCallback, token, urlString);
        (new DrawableThread(urlString, context, drawableHandler)).start();
    }


    // this function can call more than once simultaneously,but can only be one for read and write.
    private static synchronized byte[] readStream(InputStream is) throws IOException
    {
        // Copies the stream in 1024-byte chunks until read returns -1 and returns all bytes; the
        // stream is not closed here.
        int len = 1024;
        int read = 0;
        byte[] buf = new byte[len];
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        while ((read = is.read(buf, 0, len)) != -1)
        {
            baos.write(buf, 0, read);
            baos.flush();
        }
        return baos.toByteArray();
    }


    @SuppressWarnings("deprecation")
    static synchronized Drawable fetchDrawable(Context context, String strUrl)
    {
        String prefixBack = strUrl.substring(0, strUrl.lastIndexOf("/"));
        prefixBack = prefixBack.substring(prefixBack.lastIndexOf("/") + 1);
        prefixBack += strUrl.substring(strUrl.lastIndexOf("/") + 1);

        // Uses external storage when it is mounted read-write, otherwise the app's cache
        // directory.
        String appFolder = (isExternalStorageMounted() ? Environment.getExternalStorageDirectory().getAbsolutePath()
                + "/examplevendor/images" : context.getCacheDir() + "/images");
        File folder = new File(appFolder);
        if (!folder.exists())
            folder.mkdirs();
        File imageFile = new File(appFolder, prefixBack);
        // An existing file, even an empty one, is reused with no network request.
        if (!imageFile.exists())
        {
            Logger.info("DrawableManager", "this image without the local file, then starting download from the");
            FileOutputStream fileOutputStream = null;
            try
            {
                imageFile.createNewFile();
                fileOutputStream = new FileOutputStream(imageFile);
                // Encoding the whole URL and then restoring ':' and '/' turns spaces into %20 and
                // escapes other unsafe chars, while the scheme and path separators stay readable.
                // '?', '&' and '=' stay encoded.
                strUrl = URLEncoder.encode(strUrl, "utf-8");
                strUrl = strUrl.replaceAll("\\+", "%20");
                strUrl = strUrl.replaceAll("%3A", ":");
                strUrl = strUrl.replaceAll("%2F", "/");
                URL url = new URL(strUrl);
                HttpURLConnection connection = (HttpURLConnection)url.openConnection();
                connection.setDoInput(true);
                connection.connect();
                InputStream is = connection.getInputStream();
                byte[] flushDate = DrawableManager.readStream(is);
                is.close();
                connection.disconnect();
                fileOutputStream.write(flushDate);
                fileOutputStream.close();
            }
            catch (Exception ex)
            {
                try
                {
                    if (fileOutputStream != null)
                        fileOutputStream.close();
                }
                catch (IOException closeError)
                {
                }
                // Deleting the partly written file makes the next call download again instead of
                // decoding a truncated image.
                imageFile.delete();
                ex.printStackTrace();
            }
        }
        try
        {
            // An empty file returns null without decoding. Decode errors, OutOfMemoryError
            // included, are printed and also give null.
            if (imageFile.length() > 0)
            {
                BitmapFactory.Options localOptions = new BitmapFactory.Options();
                localOptions.inDensity = DisplayMetrics.DENSITY_DEFAULT;
                localOptions.inTargetDensity = context.getResources().getDisplayMetrics().densityDpi;
                FileInputStream imageStream = new FileInputStream(imageFile);
                try
                {
                    return Drawable.createFromResourceStream(null, null, imageStream, "temp.png", localOptions);
                }
                finally
                {
                    imageStream.close();
                }
            }
        }
        catch (OutOfMemoryError error)
        {
            error.printStackTrace();
        }
        catch (NullPointerException error)
        {
            error.printStackTrace();
        }
        catch (Exception error)
        {
            error.printStackTrace();
        }
        return null;
    }


    private static synchronized boolean isExternalStorageMounted()
    {
        String storageState = Environment.getExternalStorageState();

        // Only MEDIA_MOUNTED counts, so a read-only mount sends images to the cache directory.
        if (storageState.equals(Environment.MEDIA_MOUNTED))
        {
            return true;
        }
        else
        {
            return false;
        }
    }

}
