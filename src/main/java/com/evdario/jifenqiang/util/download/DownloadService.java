/*
 * An unbound service that starts a DownloadRunnable thread for each start intent carrying a
 * non-negative "id" extra. The runnables and their handlers call back into it to number
 * notifications, show and update the download notification, broadcast task changes and open the
 * package installer for the finished file.
 */
package com.evdario.jifenqiang.util.download;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;

public class DownloadService extends Service {

	/**
	 * Static, so notification ids keep counting from 1000 for the whole process. nextTaskId is
	 * synchronized because several download threads may ask at once.
	 */
	private static int idCounter = 1000;
	private Notification notification;
	NotificationManager notificationManager;

	public IBinder onBind(Intent arg0) {
		return null;
	}

	public void onCreate() {
		notificationManager = ((NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE));
		super.onCreate();
	}

	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			// A missing extra gives -1, and nothing starts.
			int id = intent.getIntExtra("id", -1);
			if (id >= 0) {
				new Thread(new DownloadRunnable(this, id)).start();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	public final synchronized int nextTaskId() {
		return idCounter++;
	}
	
	public final void broadcastStatus(DownloadTaskInfo task, String action) {
		Intent intent = new Intent();
		intent.setAction(action);
		// Receivers get only the task id and must look up the task's state themselves.
		intent.putExtra("TASK_ID", task.taskId);
		sendBroadcast(intent);
	}
	
	public final void installApk(String apkName) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Points into the same external-storage download directory that DownloadRunnable hands to
		// FileDownloader.
		Uri uri = Uri.parse("file://"
				+ Environment.getExternalStorageDirectory().getAbsolutePath()
				+ "/download/" + apkName);
		intent.setDataAndType(uri,
				"application/vnd.android.package-archive");
		startActivity(intent);
	}
	
	public final void showStartNotification(String title, int id)
	{
		notification = new Notification(android.R.drawable.stat_sys_download, "开始下载", System.currentTimeMillis());
		notification.flags = Notification.FLAG_ONGOING_EVENT;
		PendingIntent contentintent = PendingIntent.getActivity(getApplicationContext(), 0, new Intent(), PendingIntent.FLAG_ONE_SHOT);
		notification.setLatestEventInfo(getApplicationContext(), title, "准备下载，请稍后",
				contentintent);
		notificationManager.notify(id, notification);
	}
	
	/**
	 * Reuses the notification object created by the latest showStartNotification, so that call
	 * must come first.
	 */
	public final void updateProgressNotification(String title, int id, int progress) {
		PendingIntent contentintent = PendingIntent.getActivity(getApplicationContext(), 0, new Intent(), PendingIntent.FLAG_ONE_SHOT);
		notification.setLatestEventInfo(getApplicationContext(), title, "下载中: " + progress + "%", contentintent);
		notificationManager.notify(id, notification);
	}
}
