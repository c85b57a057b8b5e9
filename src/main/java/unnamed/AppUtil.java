/*
 * Static helpers for the cached screen width, connectivity and storage checks, toasts and starting
 * activities. They also post an upgrade notification whose tap starts UpgradeService with the
 * download url.
 */
package unnamed;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.widget.Toast;

import com.belnevik.services.UpgradeService;

public final class AppUtil {
	/**
	 * Stays 0 until init runs with an activity.
	 */
	private static int screenWidth;

	private AppUtil() {
	}

	public static void init(Activity activity) {
		screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenWidth() {
		return screenWidth;
	}

	public static String getStorageDir() {
		return Environment.getExternalStorageDirectory().getPath();
	}

	public static boolean isNetworkAvailable(Context context) {
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		// True when an active network exists and is available, even if it is not yet connected.
		return info != null && info.isAvailable();
	}

	public static boolean isNetworkConnected(Context context) {
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static boolean isWifiConnected(Context context) {
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		// Only the active network counts: with mobile active and Wi-Fi idle, this returns false.
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	public static boolean isSdCardMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static boolean isSdCardAvailable() {
		// Also requires the storage root to be writable, not just mounted.
		return isSdCardMounted() && Environment.getExternalStorageDirectory().canWrite();
	}

	public static void showToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	public static void showNotice(Context context, String text) {
		// Same as showToast but with the long duration.
		Toast.makeText(context, text, Toast.LENGTH_LONG).show();
	}

	public static void openActivity(Activity activity, Class clazz, Bundle bundle) {
		Intent intent = new Intent(activity, clazz);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		activity.startActivity(intent);
	}

	/** 状态栏升级通知，点击后由 UpgradeService 下载 url。 */
	public static void showNotification(Context context, String title, String message, String url) {
		Intent intent = new Intent(context, UpgradeService.class);
		intent.putExtra("downUrl", url);
		// FLAG_UPDATE_CURRENT puts the newest url into an existing pending intent with request
		// code 0, so a tap downloads the latest one.
		PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		Notification notification = new Notification(android.R.drawable.stat_sys_download_done, title, System.currentTimeMillis());
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		// Posting under the fixed id 99997 replaces any earlier upgrade notice instead of stacking
		// them, and auto-cancel removes it once tapped.
		notification.setLatestEventInfo(context, title, message, pendingIntent);
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(99997, notification);
	}
}
