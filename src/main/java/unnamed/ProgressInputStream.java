/*
 * Wraps an image download stream and, after each read, sends the handler registered for the URL a
 * message with code 10014 carrying the bytes read so far divided by the content length.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.io.InputStream;

final class ProgressInputStream extends InputStream {
    private InputStream stream;
    private Message message;
    private String url;    
    private int total;
    private int count;

    public ProgressInputStream(InputStream inputstream, long total, String url)
    {
        stream = inputstream;
        this.total = (int)total;
        this.url = url;
    }

    private void reportProgress(int count)
    {
        Handler handler = (Handler)ImageLoader.handlers.get(url);
        if(handler != null)
        {
            message = new Message();
            // A zero length sends Integer 0 instead of a Float, so receivers must handle both
            // types; e.g. 512 of 2048 bytes sends 0.25f.
            if(total == 0)
                message.obj = Integer.valueOf(0);
            else
                message.obj = Float.valueOf((float)count / total);
            message.what = 10014;
            handler.sendMessage(message);
        }
    }

    @Override
    public final int available()
    {
        // Remaining bytes are computed from the declared length, not asked of the wrapped stream.
        return total - count;
    }

    @Override
    public final int read()
        throws IOException
    {
        int result = stream.read();
        // End of stream still triggers a report with the unchanged count.
        if(result != -1)
            count++;
        reportProgress(count);
        return result;
    }

    @Override
    public final int read(byte buffer[])
        throws IOException
    {
        int read = stream.read(buffer);
        if(read != -1)
            count += read;
        reportProgress(count);
        return read;
    }

    @Override
    public final int read(byte buffer[], int offset, int length)
        throws IOException
    {
        int read = stream.read(buffer, offset, length);
        if(read != -1)
            count += read;
        reportProgress(count);
        return read;
    }
}
