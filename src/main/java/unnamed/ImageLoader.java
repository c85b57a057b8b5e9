/*
 * Loads images into ImageViews from a two-level memory cache, a local file or the network.
 * displayImage tries the memory and soft caches, then the cache file, and only then starts an
 * ImageLoadTask whose PlaceholderDrawable ties the view to the pending load; downloadBitmap
 * decodes the response and saves a copy in a SaveBitmapThread. Results for view types 10, 11 and
 * 17 change the layout or go to a per-URL Handler in the static handlers map. Each displayImage
 * call restarts a 10-second timer that empties both caches.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.http.AndroidHttpClient;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;

public final class ImageLoader {
    private static ImageLoader instance;
    /**
     * Reads and writes in getBitmapFromCache and putBitmap lock on this map.
     */
    private final HashMap memCache = new LruMemoryCache();
    /**
     * Bound to the Looper of the thread that constructs the instance, so the first getInstance
     * call must run on a thread with a Looper.
     */
    private final Handler handler = new Handler();
    private final Runnable clearTask = new ClearCacheRunnable(this);

    /**
     * Per-URL result handlers, created only in getInstance, so null until the first getInstance
     * call.
     */
    static HashMap handlers;

    /**
     * Second-level cache of SoftReference values keyed by URL, filled when the memory cache evicts
     * entries.
     */
    static final ConcurrentHashMap softCache = new ConcurrentHashMap(1);

    /**
     * Returns the decoded bitmap for a 200 response, and null for any other status, a missing
     * entity or any exception, after aborting the request; the client is closed in every case. A
     * stream that fails to decode also gives null, because createBitmap then throws and the
     * generic catch returns null.
     */
    @SuppressLint("NewApi")
    static Bitmap downloadBitmap(String url, String path, String type)
    {

        Bitmap bitmap = null;
        AndroidHttpClient httpClient = AndroidHttpClient.newInstance("Android");
        HttpGet getRequest = new HttpGet(url);  //传入的URL
        try {
        	
            HttpResponse response = httpClient.execute(getRequest);
            final int statusCode = response.getStatusLine().getStatusCode();  //获得返回的信息数据
            if (statusCode != HttpStatus.SC_OK)  
            {  
                return bitmap;
            }
            final HttpEntity entity = response.getEntity();
            if(entity != null)
            {
                InputStream inputstream = null;

                try {
                    inputstream = entity.getContent();
                    long contentLength = entity.getContentLength();
                    //把获得的输入流转化为位图
                    bitmap = BitmapFactory.decodeStream(new ProgressInputStream(inputstream, contentLength , url)); 
                    Bitmap toGC = Bitmap.createBitmap(bitmap);
                    SaveBitmapThread saveBitmapThread = new SaveBitmapThread(path, type, toGC);
					saveBitmapThread.start();

                } finally {
                    if(inputstream != null)
                    {
                        inputstream.close();
                    }
                    if(entity != null)
                        entity.consumeContent();
                }
            }
        }

        catch (IOException e)
        {
            getRequest.abort();
            return null;
        } catch (IllegalStateException e) {
            getRequest.abort();
            return null;
        } catch (Exception e) {
            getRequest.abort();
            return null;
        } finally {
            httpClient.close();
        }
        return bitmap;
    }

    public static ImageLoader getInstance()
    {
        if(instance == null)
        {
            if(handlers == null)
                handlers = new HashMap();
            instance = new ImageLoader();
        }
        return instance;
    }

    /**
     * Returns the task of the view's PlaceholderDrawable, or null for a null view, any other
     * drawable, or a task already collected.
     */
    static ImageLoadTask getTaskFromView(ImageView imageView)
    {
        if(imageView != null)
        {
            Drawable drawable = imageView.getDrawable();
            if(drawable instanceof PlaceholderDrawable)
            {
                PlaceholderDrawable placeholderDrawable = (PlaceholderDrawable)drawable;
                return placeholderDrawable.getTask();
            } else
            {
                return null;
            }
        } else
        {
            return null;
        }
    }

    public static void removeFromSoftCache(String key)
    {
        softCache.remove(key);
    }

    /**
     * Decodes the file on the calling thread, applies the per-type layout, then caches and shows
     * the result; a failed decode still sets a null bitmap on the view.
     */
    private void decodeAndShow(String url, String path, ImageView imageView, int viewType)
    {
        Bitmap bitmap;
        if(viewType == 17)
        {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            options.inJustDecodeBounds = false;
            // Sample size 4 keeps a quarter of each dimension, e.g. a 1600x1200 file decodes to
            // 400x300.
            options.inSampleSize = 4;
            bitmap = BitmapFactory.decodeFile(path, options);
        } else
        {
            bitmap = BitmapFactory.decodeFile(path);
        }

        if(bitmap != null)
        {

            if(viewType == 10)
            {
            	int w = bitmap.getWidth();
            	int h = bitmap.getHeight();            	
            	imageView.setLayoutParams(new AbsListView.LayoutParams(AppUtil.getScreenWidth(), h * AppUtil.getScreenWidth() / w));
                imageView.setVisibility(View.VISIBLE);
            } else
            if(viewType == 11)
            {
                Message msg;
                if(handlers.get(url) != null)
                {
                    msg = new Message();
                    msg.what = 10005;
                    msg.obj = bitmap;
                    ((Handler)handlers.get(url)).sendMessage(msg);
                }
            } else
            if(viewType == 17)
            {
                // Type 17 gets the screen width and a fixed height of 160 pixels in a
                // RelativeLayout parent.
                imageView.setLayoutParams(new RelativeLayout.LayoutParams(AppUtil.getScreenWidth(), 160));
                imageView.setVisibility(View.VISIBLE);
            }
        }

        putBitmap(url, bitmap);
        imageView.setImageBitmap(bitmap);
    }

    /**
     * Returns false only when the view's pending task is loading the same URL, so no second task
     * starts; a pending task for another URL is cancelled with interruption. A task's url is set
     * only once doInBackground runs, so a task not yet started is always cancelled and replaced,
     * even for the same URL.
     */
    private static boolean cancelPreviousTask(String url, ImageView imageView)
    {
        ImageLoadTask previousTask = getTaskFromView(imageView);
        if(previousTask != null)
        {
            String previousUrl = previousTask.url;
            if(previousUrl == null || !previousUrl.equals(url))
                previousTask.cancel(true);
            else
                return false;
        }
        return true;
    }

    /**
     * Checks the strong cache under its lock, then the soft cache; a soft reference already
     * cleared is removed so later lookups skip it. On a strong hit, remove-then-put moves the
     * entry to most recent.
     */
    private Bitmap getBitmapFromCache(String url)
    {
        synchronized(this.memCache)
        {
            Bitmap bitmap = (Bitmap)memCache.get(url);
            Log.i("info", "getBitmapFromCache_bitmap");
            if(bitmap != null)
            {
                Log.i("info", url);
                Log.i("info", bitmap.getHeight() + "," + bitmap.getWidth() + " " + bitmap.toString() + " " + bitmap.isRecycled());

                memCache.remove(url);
                memCache.put(url, bitmap);
                return bitmap;
            }
        }
        SoftReference bitmapReference = (SoftReference)softCache.get(url);
        if(bitmapReference != null)
        {
            Bitmap bitmap = (Bitmap)bitmapReference.get();
            if(bitmap != null)
                return bitmap;
            else
                softCache.remove(url);
        }
        return null;
    }

    /**
     * Drops the key from both caches before recycling, so neither keeps the bitmap under this key;
     * b must not be null.
     */
    public final void recycleBitmap(Bitmap b, String key)
    {
        this.memCache.remove(key);
        softCache.remove(key);
        b.recycle();
    }

    public final void putBitmap(String url, Bitmap bitmap)
    {
        if(bitmap != null)
            synchronized(this.memCache)
            {
                memCache.put(url, bitmap);
            }
    }

    public final void displayImage(String url, ImageView imageView, int viewType, Handler resultHandler)
    {
        String cacheDir = null;
        // Restarting the delayed clear on every call empties the caches 10 seconds after the last
        // display request.
        this.handler.removeCallbacks(clearTask);
        this.handler.postDelayed(clearTask, 10000L);

        // A registered handler stays for the URL; a later call with a null handler keeps the old
        // one.
        if(resultHandler != null)
            handlers.put(url, resultHandler);
        String imgPath = null;

        // Remote URLs map to a file in the external cache directory named from Base64.encode of
        // the URL bytes; any other string is used directly as a file path.
        if(url.contains("http://"))
        {
            cacheDir = StoragePaths.externalCacheDir + ".nomedia";
            imgPath = StoragePaths.externalCacheDir + new String(Base64.encode(url.getBytes()));
        } else
        {
            imgPath = url;
        }

        // A _big URL bypasses both caches and the network and is always decoded from disk on the
        // calling thread.
        if(url.endsWith("_big"))
        {
            // a web url's file is the cache file of the url without "_big"
            String path = url.substring(0, url.indexOf("_big"));
            if(url.contains("http://"))
                path = StoragePaths.externalCacheDir + new String(Base64.encode(path.getBytes()));
            decodeAndShow(url, path, imageView, viewType);
        } else
        {
            Bitmap bitmap = getBitmapFromCache(url);
            if(bitmap == null)
            {
                File file = new File(imgPath);
                // A network task starts only when neither cache nor a local file has the image;
                // the cacheDir directory is created first if absent.
                if(!file.exists())
                {
                    if(cacheDir != null)
                    {
                        File cacheFolder = new File(cacheDir);
                        if(!cacheFolder.exists())
                            cacheFolder.mkdirs();
                    }
                    if(url == null)
                        imageView.setImageDrawable(null);
                    else
                    if(cancelPreviousTask(url, imageView))
                    {
                        ImageLoadTask task = new ImageLoadTask(this, imageView);
                        // The placeholder is set before execute so getTaskFromView and
                        // onPostExecute can match this view to this task.
                        imageView.setImageDrawable(new PlaceholderDrawable(task));
                        imageView.setMinimumHeight(156);
                        String configs[] = {
                            url, imgPath, String.valueOf(viewType)
                        };
                        task.execute(configs);
                    }
                } else
                {
                    decodeAndShow(url, imgPath, imageView, viewType);
                }
            } else
            if(!bitmap.isRecycled())
            {
                // A pending load for another URL is cancelled so it cannot overwrite this bitmap
                // later.
                cancelPreviousTask(url, imageView);
                if(viewType == 11)
                {
                    Message msg = new Message();
                    msg.what = 10005;
                    msg.obj = bitmap;
                    if(handlers.get(url) != null)
                        ((Handler)handlers.get(url)).sendMessage(msg);
                }
                imageView.setImageBitmap(bitmap);
            }
        }
    }

    public final void clearCache()
    {
        memCache.clear();
        softCache.clear();
    }
}
