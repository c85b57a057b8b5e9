/*
 * Worker that opens the task's URL through HttpConnector and, on HTTP 200, streams the body into
 * the task's save path in 1024-byte chunks, publishing a percent in the task's progress field. The
 * loop ends at end of stream or as soon as the task's running flag is cleared, leaving a partial
 * file. Any exception is printed and the streams and connection are closed in the finally block; a
 * non-200 code writes nothing and leaves progress unchanged.
 */
package unnamed;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

final class DownloadThread extends Thread
{
    private  DownloadTask task;

    DownloadThread(DownloadTask downloadTask)
    {
        super();
        this.task = downloadTask;
    }

    @Override
    public final void run()
    {
        super.run();
        FileOutputStream output = null;
        InputStream input = null;
        HttpURLConnection conn = null;
        try {
            File file = new File(this.task.savePath);
            HttpConnector httpConnect = new HttpConnector(this.task.context);
            httpConnect.init();
            httpConnect.setUrl(this.task.url);
            conn = httpConnect.openConnection();
            int code = conn.getResponseCode();
            if (code == 200) {
                // getContentLength returns -1 when the header is absent, which selects the
                // unknown-length path below.
                float total = conn.getContentLength();
                float finish = 0.0F;
                file.createNewFile();
                byte buffer[] = new byte[1024];
                output = new FileOutputStream(file);
                input = conn.getInputStream();
                do {
                    int len = input.read(buffer);
                    if (len == -1 || !this.task.running)
                        break;
                    finish += len;
                    output.write(buffer, 0, len);
                    output.flush();
                    // Percent of Content-Length, e.g. 512 of 2048 bytes gives 25; without a length
                    // it stays 0 until the end.
                    this.task.progress = total > 0 ? (int) (finish / total * 100F) : 0;
                }
                while (true);
                // With an unknown length, a download that reached end of stream without being
                // cancelled is reported as 100.
                if (total <= 0 && this.task.running)
                    this.task.progress = 100;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (input != null)
                    input.close();
                if (output != null)
                    output.close();
                if (conn != null)
                    conn.disconnect();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    
}
