/*
 * Picks the disk cache folder, external when storage is mounted and usable and internal otherwise,
 * and holds the memory budget.
 */
package com.belnevik.bitmapfun.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Settings of one ImageCache: the disk folder and the memory cache size in kilobytes.
 */
public final class ImageCacheParams {
	/**
	 * Read once when ImageCache is built, so change it before passing the params in.
	 */
	public int memCacheSize = 1024 * 5;
	final File diskCacheDir;

	public ImageCacheParams(Context context, String folder) {
		// The null check falls back to the internal cache when no external cache folder can be
		// had, even while mounted.
		File base = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
				&& context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
		diskCacheDir = new File(base, folder);
	}
}
