package com.belnevik;

import android.app.Activity;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.belnevik.bitmapfun.util.ImageCache;
import com.belnevik.bitmapfun.util.ImageCacheManager;
import com.belnevik.bitmapfun.util.ImageCacheParams;

import java.util.ArrayList;

/**
 * Application object shared by all screens: it holds a list of registered activities so one call
 * can finish them all, the channel ID read from manifest metadata and the image caches.
 */
public class SoftApplication extends Application {
	private ArrayList             activities;
	public String                 channelId;
	public ImageCache             imageCache;
	private ImageCacheManager     thumbCache;

	@Override
	public void onCreate() {
		super.onCreate();
		activities = new ArrayList();
		channelId = readMetaData("CN_KEY");
	}
	
	private String readMetaData(String key) {
		String keyValue = null;
		try {
			ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
			// String concatenation always yields text: a metadata value of 123 becomes "123" and a
			// missing key becomes "null"; only a failed package lookup leaves null.
			keyValue = "" + appInfo.metaData.get(key);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		
		return keyValue;
	}

	public final void finishAllActivities() {
		// Each registered activity is finished in registration order; null entries are skipped.
		for (int i = 0; i < activities.size(); i++) {
			if (activities.get(i) != null) {
				((Activity) activities.get(i)).finish();
			}
		}
	}

	public final void registerActivity(Activity activity) {
		activities.add(activity);
	}

	public final void setImageCache(ImageCache imageCache) {
		this.imageCache = imageCache;
	}

	public final ImageCache getImageCache() {
		return imageCache;
	}

	public final ImageCacheManager getThumbCache() {
		return thumbCache;
	}
	
	public final void initThumbCache() {
		final ImageCacheParams cacheParams =
				new ImageCacheParams(this, "thumbs");
		
		// a quarter of the available heap, in kilobytes
		cacheParams.memCacheSize = Math.round(0.25f * Runtime.getRuntime().maxMemory() / 1024);
		thumbCache = new ImageCacheManager(this);
		thumbCache.addImageCache(this, cacheParams);
	}
	
}
