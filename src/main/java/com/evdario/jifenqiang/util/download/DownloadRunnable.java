/*
 * Runs on its own thread for each service start. It finds or creates the shared DownloadTaskInfo
 * for the task id and marks it running with status 1, so a second start of a running task does
 * nothing. It then shows a start notification under a fresh id and drives a FileDownloader.
 */
package com.evdario.jifenqiang.util.download;

import android.os.Environment;

import java.io.File;

import unnamed.AppBean;
import unnamed.DownloadManager;

final class DownloadRunnable implements Runnable {

	DownloadService service;
	private final int taskId;

	DownloadRunnable(DownloadService service, int taskId) {
		this.service = service;
		this.taskId = taskId;
	}

	public final void run() {
		AppBean appBean = DownloadManager.getInstance().getTask(taskId);
		DownloadTaskInfo taskInfo = null;
		// The pending map keeps one DownloadTaskInfo per task across starts, so a later start
		// reuses its state.
		if (DownloadManager.getInstance().pending.containsKey(taskId)) {
			taskInfo = (DownloadTaskInfo) DownloadManager.getInstance().pending.get(taskId);
		} else {
			taskInfo = new DownloadTaskInfo();
			taskInfo.taskId = appBean.appId;
			taskInfo.url = appBean.downloadUrl;
			DownloadManager.getInstance().pending.put(taskId, taskInfo);
		}
		if (taskInfo.status != 1) {
			taskInfo.status = 1;
			try {
				int localTaskId = service.nextTaskId();
				service.showStartNotification(appBean.name, localTaskId);
				FileDownloader fileDownloader = new FileDownloader(
						service.getApplicationContext(), new File(Environment.getExternalStorageDirectory(), "/download/"), new DownloadStatusHandler(this, localTaskId, appBean),
						new DownloadProgressHandler(this, appBean, localTaskId), taskInfo);
				// The FileDownloader constructor sets status 4 when its probe request fails, and
				// then no download starts.
				if (taskInfo.status != 4) {
					fileDownloader.download();
				}
			} catch (Exception e) {
				e.printStackTrace();
				// a failed start is no running task, so a later start can try again
				taskInfo.status = 4;
			}
		}
	}
}
