/*
 * Polls an UpgradeService's download progress from a background thread every 500 ms. Each reading
 * goes to the service's handler as a what=1 message carrying the percentage in arg1. Polling ends
 * once progress reaches 100 or the service's isCanceled flag is set. On cancel, one final what=0
 * message is posted.
 */
package com.belnevik.services;

import android.os.Message;

final class DownloadThread extends Thread
{
    private UpgradeService service;

    DownloadThread(UpgradeService service)
    {
        this.service = service;
    }

    public final void run()
    {
        super.run();
        int progress = 0;
        // isCanceled is read on this thread, so a value set elsewhere is only seen at the next
        // check, up to one sleep later.
        while ((!service.isCanceled) && (progress < 100))
        {
            try
            {
                Thread.sleep(500L);
                progress = service.downloader.getProgress();
                Message message = service.handler.obtainMessage();
                message.what = 1;
                message.arg1 = progress;
                service.handler.sendMessage(message);
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
            }

        }

        if (service.isCanceled)
        {
            Message message = service.handler.obtainMessage();
            message.what = 0;
            service.handler.sendMessage(message);
        }
    }
}
