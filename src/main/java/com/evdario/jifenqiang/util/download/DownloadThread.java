/*
 * Downloads one block of the file into a RandomAccessFile that FileDownloader has already
 * positioned, with an HTTP range request starting at the thread's saved position. After each chunk
 * it records the new absolute position, saves all positions to the database and adds the chunk to
 * the shared total. It stops when the block is full, the stream ends or the task status becomes 2.
 * On any exception it sets bytesDownloaded to -1, which FileDownloader reads as a failure and
 * answers by starting a replacement thread.
 */
package com.evdario.jifenqiang.util.download;

import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.URL;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

import com.evdario.jifenqiang.util.Logger;

public final class DownloadThread extends Thread
{

    private int threadIndex;
    private URL url;
    private RandomAccessFile file;
    private int bytesDownloaded;
    private int blockSize;
    private int startPosition;
    private FileDownloader downloader;
    private DownloadTaskInfo task;

    private boolean finished;
    private int bufferSize;

    public DownloadThread(FileDownloader fileDownloader, URL url, RandomAccessFile file, int blocksize, int startPosition, int threadId, DownloadTaskInfo taskInfo)
    {
        threadIndex = -1;
        finished = false;
        bufferSize = 102400;
        this.task = taskInfo;
        this.url = url;
        this.file = file;
        this.blockSize = blocksize;
        this.startPosition = startPosition;
        downloader = fileDownloader;
        // Thread ids start at 1 and block n begins at (n-1)*blocksize, so this is what the block
        // already holds, e.g. id 2, block 1000, start 1300 gives 300.
        bytesDownloaded = startPosition - (threadId - 1) * blocksize;
        threadIndex = threadId;
    }

    public final boolean isFinished()
    {
        return finished;
    }

    public final long getBytesDownloaded()
    {
        return bytesDownloaded;
    }

    public final void run()
    {
    	int bufferSize = 100;
        InputStream inputStream = null;
        try
        {
            if(bytesDownloaded < blockSize) {
            	String urlresource = url.toString();
            	HttpGet httpGet = new HttpGet(urlresource);
            	HttpClient client = new DefaultHttpClient();
            	client.getParams().setParameter("http.connection.timeout",Integer.valueOf(5000));
                client.getParams().setParameter("http.socket.timeout",Integer.valueOf(10000));
                // The range is open-ended; the loop below stops reading at the block end.
                httpGet.addHeader("RANGE", "bytes=" + (this.startPosition) + "-");
                inputStream = client.execute(httpGet).getEntity().getContent();
                // Blocks over 102400 bytes read up to 102400 at a time, blocks of 100 bytes or
                // less read one byte at a time, and all others read 100.
                if(blockSize>this.bufferSize){
                	bufferSize = this.bufferSize;
                }else if(blockSize<=100){
                	bufferSize = 1;
                }
                System.out.println("-----------block = "+blockSize);
                System.out.println("-----------bufferSize = "+this.bufferSize);
                byte buffer[] = new byte[bufferSize];
                int howmuch = bufferSize;
                int offset = 0;
                Logger.info("DownloadThread", "thread: " + threadIndex + " start position: " + startPosition + " start downloading");
                do{
                    if(bytesDownloaded >= blockSize)
                        break;
                    offset = inputStream.read(buffer, 0, howmuch);
                    if(offset == -1)
                        break;
                    // Checked before writing, so data read after the task stops is not written.
                    if(task.isReady())
                        break;
                    file.write(buffer, 0, offset);
                    bytesDownloaded += offset;
                    // The stored value is absolute, block start plus bytes done, which is the form
                    // FileDownloader and the saved rows use.
                    downloader.putBlockPosition(threadIndex, blockSize * (threadIndex - 1) + bytesDownloaded);
                    downloader.saveProgress();
                    downloader.addDownloaded(offset);
                    // never read past the end of this thread's block
                    offset = blockSize - bytesDownloaded;
                    // Shrinks the read to what is left, e.g. block 1000 with 950 done turns reads
                    // of 100 into 50.
                    if(offset < howmuch)
                        howmuch = offset;
                    if(task.isReady())
                        break;
                }while(true);
                file.close();
                inputStream.close();
                Logger.info("DownloadThread", "thread: " + threadIndex + " finish downloading ");
                finished = true;
                this.interrupt();
            }
        }
        catch(Exception e)
        {
            bytesDownloaded = -1;
            Logger.info("DownloadThread", "thread: " + threadIndex + ":" + e);
            try
            {
                file.close();
                if(inputStream != null)
                    inputStream.close();
            }
            catch(Exception closeError)
            {
            }
        }
    }

}
