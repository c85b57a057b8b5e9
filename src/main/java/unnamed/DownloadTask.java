/*
 * Holds one download's context, URL and save path and starts a DownloadThread from the
 * constructor; that thread writes progress and polls running, and cancel only clears the flag.
 */
package unnamed;

import android.content.Context;

/** 文件下载执行任务 */
public final class DownloadTask {
	volatile int progress;
	
	private Thread thread = new DownloadThread(this);
	Context context;
	String savePath;
	volatile boolean running = true;

	String url ;

	/**
	 * 构造器,打开下载任务,下载
	 * 
	 * @param context
	 * @param url
	 * @param path
	 */
	public DownloadTask(Context context, String url, String path) {
		this.context = context;
		this.url = url;
		this.savePath = path;
		thread.start();
	}

	public final void cancel() {
		this.running = false;
	}

	public final int getProgress() {
		return this.progress;
	}
	
}
