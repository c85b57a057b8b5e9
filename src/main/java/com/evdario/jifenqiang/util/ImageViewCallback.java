/*
 * Puts one downloaded image into its ImageView, then asks the layout's handler for the next index,
 * so images load strictly one after another. When shouldStop is true it does neither; a null
 * drawable keeps the placeholder but still advances.
 */
package com.evdario.jifenqiang.util;

import android.graphics.drawable.Drawable;
import android.os.Message;
import android.widget.ImageView;

final class ImageViewCallback implements DrawableCallback
{
    
    private ImagesLinearLayout layout;

    private final ImageView imageView;


    ImageViewCallback(ImagesLinearLayout layout, ImageView imageView)
    {
        this.layout = layout;
        this.imageView = imageView;
    }

    @Override
    public final void onDrawableLoaded(Object token, String url, Drawable drawable)
    {
        if (layout.shouldStop())
            return;
        if (drawable != null)
            imageView.setImageDrawable(drawable);
        Message msg = new Message();
        msg.what = 1;
        msg.arg1 = ++layout.currentIndex;
        layout.handler.sendMessage(msg);
    }
}
