/*
 * Shows a thumbnail from the memory cache at once; otherwise it fetches the image on a shared
 * two-thread pool. A fetch downloads the disk file if it is absent, decodes it at a reduced sample
 * size, caches it in memory and posts it back to the main thread. The view's tag ties each result
 * to the latest request for that view. addImageCache must run before loadImage, or imageCache is
 * still null.
 */
package com.belnevik.bitmapfun.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads thumbnails off the main thread through an ImageCache and shows them at the set size.
 * Every thumbnail shown is reported to the caller's handler as message 22.
 */
public final class ImageCacheManager {
	private static final int SCROLL_BOTTOM = 22;
	/**
	 * Static, so every manager shares these two threads and further loads wait in its queue.
	 */
	private static final ExecutorService executor = Executors.newFixedThreadPool(2);

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private ImageCache imageCache;
	/**
	 * Zero, the default, leaves images at full size.
	 */
	private int imageSize;

	public ImageCacheManager(Context context) {
	}

	public final void addImageCache(Context context, ImageCacheParams params) {
		imageCache = new ImageCache(params);
	}

	public final void setImageSize(int size) {
		imageSize = size;
	}

	/** Makes sure the disk folder is there again after the app comes back. */
	public final void resume() {
		if (imageCache != null) {
			imageCache.openDiskCache();
		}
	}

	public final void loadImage(final String url, final ImageView imageView, final Handler handler) {
		// A later call for the same view overwrites this tag, which the posted result checks
		// before showing.
		imageView.setTag(url);
		Bitmap cached = imageCache.getBitmapFromMemCache(url);
		if (cached != null) {
			// A memory hit is shown right away on the calling thread.
			show(imageView, cached, handler);
			return;
		}
		executor.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = fetch(url);
				if (bitmap == null) {
					// A failed fetch leaves the view as it was and sends no message.
					return;
				}
				// Cached before the hand-off, so a later request hits memory even if this view has
				// moved on.
				imageCache.addBitmapToMemCache(url, bitmap);
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						// A recycled cell may show another url by now.
						if (url.equals(imageView.getTag())) {
							show(imageView, bitmap, handler);
						}
					}
				});
			}
		});
	}

	private static void show(ImageView imageView, Bitmap bitmap, Handler handler) {
		imageView.setImageBitmap(bitmap);
		imageView.setVisibility(View.VISIBLE);
		if (handler != null) {
			handler.sendEmptyMessage(SCROLL_BOTTOM);
		}
	}

	private Bitmap fetch(String url) {
		try {
			File file = imageCache.getDiskCacheFile(url);
			if (!file.exists()) {
				imageCache.writeToDisk(url, download(url));
			}
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(file.getPath(), options);
			options.inSampleSize = 1;
			if (imageSize > 0) {
				// Doubles the sample size while both sides would stay at least imageSize. An 800
				// by 1600 file with imageSize 180 goes to 2, then 4, and stops because 800 / 8 is
				// 100, so it decodes at 200 by 400.
				while (options.outWidth / (options.inSampleSize * 2) >= imageSize
						&& options.outHeight / (options.inSampleSize * 2) >= imageSize) {
					options.inSampleSize *= 2;
				}
			}
			options.inJustDecodeBounds = false;
			return BitmapFactory.decodeFile(file.getPath(), options);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	private static byte[] download(String url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int length;
			while ((length = in.read(buffer)) != -1) {
				out.write(buffer, 0, length);
			}
			in.close();
			return out.toByteArray();
		} finally {
			connection.disconnect();
		}
	}
}
