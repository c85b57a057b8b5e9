/*
 * Receives progress reports from FileDownloader's polling loop, updates the notification and sends
 * a broadcast. On the first report where the whole file is in, it runs the completion steps
 * exactly once.
 */
package com.evdario.jifenqiang.util.download;

import android.content.Intent;
import android.os.Bundle;

import com.evdario.jifenqiang.CheckAppService;
import com.evdario.jifenqiang.util.Logger;

import unnamed.AppBean;
import unnamed.DownloadManager;
import unnamed.IntegralUpdateRequest;

public final class DownloadProgressHandler {

	private DownloadRunnable runnable;
	private final AppBean task;
	private final int taskId;
	/**
	 * Set on the first complete report, so later calls do nothing and the install runs only once.
	 */
	private boolean completed;

	DownloadProgressHandler(DownloadRunnable runnable, AppBean task, int taskId) {
		this.runnable = runnable;
		this.task = task;
		this.taskId = taskId;
		completed = false;
	}

	public final void onProgress(long downloadedSize, long totalSize,
			DownloadTaskInfo taskInfo) {
		if (!completed) {
			// Gives a whole percent, e.g. 500 of 2000 bytes gives 25; multiplying before dividing
			// keeps the fraction.
			int percentage = (int) ((downloadedSize * 100) / totalSize);
			try {
				// The pause runs on the caller's thread, so it paces FileDownloader's polling loop
				// to about once a second.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				
				e.printStackTrace();
			}
			runnable.service.updateProgressNotification(task.name, taskId, percentage);
			runnable.service.broadcastStatus(taskInfo, "download_task_percentage_notification");
			if (downloadedSize == totalSize) {
				completed = true;
				runnable.service.notificationManager.cancel(taskId);
				// The APK name is the text after the last slash of the URL, e.g. "a/b.apk" gives
				// "b.apk".
				String apkName = task.downloadUrl.substring(task.downloadUrl
						.lastIndexOf("/") + 1);
				runnable.service.installApk(apkName);
				new Thread(new IntegralUpdateRequest(runnable.service, taskInfo.taskId)).start();
				Intent checkInstallIntent = new Intent(runnable.service, CheckAppService.class);
				Bundle bundle = new Bundle();
				// The task is read from DownloadManager before removeTask below drops it, so this
				// order must stay.
				bundle.putSerializable("AppBean", DownloadManager.getInstance().getTask(taskInfo.taskId));
				checkInstallIntent.putExtras(bundle);
				runnable.service.startService(checkInstallIntent);
				DownloadManager.getInstance().removeTask(taskInfo.taskId);
			}
			Logger.debug("DownloadService", taskId + ":" + downloadedSize + "  totalsize:" + totalSize);
		}
	}

}
