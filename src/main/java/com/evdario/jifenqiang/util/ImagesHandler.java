/*
 * Drives an ImagesLinearLayout's sequential load. A what-1 message whose arg1 is an index starts
 * that index's download, and ImageViewCallback sends the next index when the download finishes.
 */
package com.evdario.jifenqiang.util;

import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

final class ImagesHandler extends Handler
{
    
    private ImagesLinearLayout layout;
    
    ImagesHandler(ImagesLinearLayout layout)
    {
        this.layout = layout;
    }

    @Override
    public final void handleMessage(Message message)
    {
        switch (message.what)
        {
            case 1:
                if (layout.shouldStop())
                    break;
                layout.currentIndex = message.arg1;
                // Once the index reaches imageCount no download starts, so no further message is
                // sent and the chain ends.
                if (layout.currentIndex < layout.imageCount)
                {
                    ImageView imageView = (ImageView) layout.imageViews.get(layout.currentIndex);
                    String url = (String) layout.urls.get(layout.currentIndex);
                    DrawableManager.getInstance().loadDrawable(layout.activity, url, url, new ImageViewCallback(layout, imageView));
                }
                break;
            default:
                break;
        }
    }
}
