/*
 * White placeholder set on an ImageView while it loads; it holds the load task weakly, so getTask
 * may return null.
 */
package unnamed;

import android.graphics.drawable.ColorDrawable;

import java.lang.ref.WeakReference;

final class PlaceholderDrawable extends ColorDrawable
{
    private final WeakReference taskRef;

    public PlaceholderDrawable(ImageLoadTask imageLoadTask)
    {
        super(0xffffffff);
        taskRef = new WeakReference(imageLoadTask);
    }

    public final ImageLoadTask getTask()
    {
        return (ImageLoadTask)taskRef.get();
    }
}
