/*
 * Reacts to each status FileDownloader reports. It sets the AppBean's downloadState, clears the
 * notification for status 2 or 4, and sends both task broadcasts.
 */
package com.evdario.jifenqiang.util.download;

import com.evdario.jifenqiang.util.Logger;

import unnamed.AppBean;
import unnamed.DownloadManager;

public final class DownloadStatusHandler {

	private DownloadRunnable runnable;
	private final int taskId;
	private final AppBean task;

	DownloadStatusHandler(DownloadRunnable runnable, int taskId, AppBean task) {
		this.runnable = runnable;
		this.taskId = taskId;
		this.task = task;
	}

	/**
	 * The parameter shadows the AppBean field, which is reached through this.task.
	 */
	public final void onStatusChanged(final DownloadTaskInfo task) {
		if (task.status == 2
				|| task.status == 4) {
			runnable.service.notificationManager.cancel(taskId);
		}
		// map the task status onto the app's download state
		switch (task.status) {
		case 1:
			this.task.downloadState = 5;
			break;
		case 2:
			this.task.downloadState = 1;
			break;
		case 3:
			this.task.downloadState = 6;
			break;
		case 4:
			runnable.service.notificationManager.cancel(taskId);
			// Dropping the pending entry makes the next start build a fresh DownloadTaskInfo
			// instead of reusing this one.
			DownloadManager.getInstance().pending.remove(task.taskId);
			this.task.downloadState = 7;
			break;
		}
		runnable.service.broadcastStatus(task, "download_task_notification");
		runnable.service.broadcastStatus(task, "download_task_percentage_notification");
		Logger.debug("download status====>", task.status + "");
	}
}
