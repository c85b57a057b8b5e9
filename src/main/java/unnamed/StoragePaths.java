/*
 * Static path constants built when the class loads. They cover an app cache folder under external
 * storage, plus download, wallpaper and image-cache folders under "belnevik" in
 * AppUtil.getStorageDir(). Each path ends with a separator, so file names append directly.
 */
package unnamed;

import android.os.Environment;

import java.io.File;

public final class StoragePaths {

    // 外部缓存路径
    public static final String externalCacheDir = Environment.getExternalStorageDirectory().getPath() 
    							+ "/Android/data/" + "com.belnevik" + "/" + "cache/";
	
	// 文件下载保存目录
	public final static String downloadDir = AppUtil.getStorageDir() + File.separator + "belnevik" + 
												File.separator + "download" + File.separator;

	public final static String wallpaperDir = AppUtil.getStorageDir() + File.separator + "belnevik" + 
												File.separator + "wallpaper" + File.separator;

	public final static String imageCacheDir = AppUtil.getStorageDir() + File.separator + "belnevik" + 
												File.separator + "imgcache" + File.separator;
	
	/**
	 * A mutable, non-final key string, unlike the final paths above.
	 */
	public static String selectedTimeKey = "selected_time";
}
