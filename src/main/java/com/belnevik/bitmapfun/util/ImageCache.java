/*
 * Keeps decoded bitmaps in an LruCache keyed by url and weighed in kilobytes. It also maps each
 * url to a file in the disk folder where ImageCacheManager keeps the downloaded bytes.
 */
package com.belnevik.bitmapfun.util;

import android.graphics.Bitmap;
import android.util.LruCache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Memory cache of decoded bitmaps in front of a disk cache of the fetched files.
 */
public final class ImageCache {
	private final LruCache memoryCache;
	private final File diskCacheDir;

	ImageCache(ImageCacheParams params) {
		diskCacheDir = params.diskCacheDir;
		openDiskCache();
		memoryCache = new LruCache(params.memCacheSize) {
			@Override
			protected int sizeOf(Object key, Object bitmap) {
				// Weight is whole kilobytes with a floor of 1. A 180 by 320 ARGB_8888 bitmap is
				// 230400 bytes, so 225, and about 22 of them fill the default 5120.
				return Math.max(1, ((Bitmap) bitmap).getByteCount() / 1024);
			}
		};
	}

	final Bitmap getBitmapFromMemCache(String url) {
		return (Bitmap) memoryCache.get(url);
	}

	final void addBitmapToMemCache(String url, Bitmap bitmap) {
		memoryCache.put(url, bitmap);
	}

	/** Makes the disk folder again if it was cleared. */
	final void openDiskCache() {
		diskCacheDir.mkdirs();
	}

	/** The file that holds, or will hold, the fetched bytes of url. */
	final File getDiskCacheFile(String url) {
		// Built only from the url, so the same url always maps to the same file across runs.
		return new File(diskCacheDir, Integer.toHexString(url.hashCode()) + "_" + url.length());
	}

	final void writeToDisk(String url, byte[] data) throws IOException {
		// Recreates the folder first in case it was deleted since the constructor ran.
		openDiskCache();
		File file = getDiskCacheFile(url);
		OutputStream out = new FileOutputStream(file);
		try {
			out.write(data);
		} finally {
			out.close();
		}
	}
}
