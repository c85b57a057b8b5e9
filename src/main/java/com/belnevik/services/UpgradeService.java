/*
 * Downloads an update package in the background and shows its progress in an ongoing notification.
 * onStart builds a custom notification and a DownloadTask that saves to the storage directory. It
 * then starts a DownloadThread to poll progress and registers a connectivity receiver. The thread
 * reports through handler, whose callback runs handleMessage on the main thread. A what=1 message
 * updates the progress bar, or at 100 swaps in a tap-to-install notification; what=0 cancels the
 * download. Every notification uses id 99999, so each update replaces the last.
 */
package com.belnevik.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.RemoteViews;

import com.belnevik.R;

import unnamed.AppUtil;
import unnamed.DownloadTask;

public class UpgradeService extends Service implements Handler.Callback {
    /**
     * Package-private so DownloadThread can read downloader, handler and isCanceled directly.
     */
    DownloadTask downloader;
    Handler handler;
    boolean isCanceled;
    private Notification mNotification;
    private NotificationManager mNotificationManager;
    private String downloadUrl = null;
    private INNetworkReceiver receiver;
    private String savePath;

    /**
     * 此方法用于 判断网络是否连接
     */
    static boolean isNetworkAvailable(Context context) {
        NetworkInfo networkInfo = ((ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // Both a non-null active network and isAvailable are required. No active network counts as
        // unavailable.
        return (networkInfo != null) && (networkInfo.isAvailable());
    }

    /**
     * Returning false lets the Handler's own handleMessage run as well, per the Handler.Callback
     * contract.
     */
    public boolean handleMessage(Message message) {
        switch (message.what)
        {
            case 0:
                // Removes the progress notification before cancelling the task, then stops the
                // service, whose onDestroy unregisters the receiver.
                mNotificationManager.cancel(99999);
                downloader.cancel();
                stopSelf();
                break;
            case 1:
                int progress = message.arg1;
                if (progress < 100)
                {
                    RemoteViews remoteViews = mNotification.contentView;
                    // 设置下载进度文本
                    remoteViews.setTextViewText(R.id.txvDownloadRate, "下载中: " + progress + "%");
                    // 设置下载进度
                    remoteViews.setInt(R.id.pgbDownload, "setProgress", progress);
                }
                else
                {
                    // Auto-cancel replaces the ongoing flag, so tapping dismisses the
                    // notification. Clearing contentView lets setLatestEventInfo's standard layout
                    // show instead of the progress view.
                    mNotification.flags = Notification.FLAG_AUTO_CANCEL;
                    mNotification.contentView = null;
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // A file URI with the package-archive MIME type makes the tap open the saved
                    // file in an installer.
                    intent.setDataAndType(Uri.parse("file://" + savePath),
                            "application/vnd.android.package-archive");
                    PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                    mNotification.setLatestEventInfo(this, "软件下载完成", "请点击安装", pendingIntent);
                    // The completed notification is still posted on the next line after stopSelf,
                    // so it stays visible once the service ends.
                    stopSelf();
                }
                mNotificationManager.notify(99999, mNotification);
                break;
            default:
                break;
        }

        return false;
    }

    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onCreate() {
        super.onCreate();
        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        handler = new Handler(this);
    }

    public void onDestroy() {
        super.onDestroy();
        // The receiver is only created when onStart actually began a download, so it can be null
        // here.
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
    }

    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        try {
            // The downloader == null check means a start arriving while a download exists on this
            // instance does nothing.
            if ((isNetworkAvailable(this)) && (intent != null) && (downloader == null)) {
                downloadUrl = intent.getStringExtra("downUrl");
                long timestemp = System.currentTimeMillis();
                mNotification = new Notification(android.R.drawable.stat_sys_download, "正在下载", timestemp);
                mNotification.flags = Notification.FLAG_ONGOING_EVENT;
                RemoteViews downloadView = new RemoteViews(getPackageName(),
                        R.layout.download_remoteview);
                downloadView.setTextViewText(R.id.txvAppName, getString(R.string.app_name));
                mNotification.contentView = downloadView;
                mNotification.contentView.setImageViewResource(R.id.imvIcon, R.drawable.icon);
                mNotificationManager.notify(99999, mNotification);

                // Saves to <storage dir>/<package name>.apk; handleMessage later builds the
                // install URI from the same savePath.
                savePath = AppUtil.getStorageDir() + "/" + getPackageName() + ".apk";
                downloader = new DownloadTask(this, downloadUrl, savePath);
                new DownloadThread(this).start();
                receiver = new INNetworkReceiver(this);
                registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure during setup removes the notification that may already have been posted.
            mNotificationManager.cancel(99999);
        }
    }
}
