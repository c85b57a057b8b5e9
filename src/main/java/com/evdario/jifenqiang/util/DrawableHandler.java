/*
 * Carries one loadDrawable request's callback, token and URL to the thread whose Looper the
 * handler was created on. There it passes the Drawable that DrawableThread put in msg.obj, which
 * may be null, to the callback.
 */
package com.evdario.jifenqiang.util;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

final class DrawableHandler extends Handler
{
    private final DrawableCallback callback;

    private final Object token;

    private final String url;


    DrawableHandler(DrawableCallback callback, Object token, String url)
    {
        this.callback = callback;
        this.token = token;
        this.url = url;
    }


    @Override
    public final void handleMessage(Message msg)
    {
        callback.onDrawableLoaded(token, url, (Drawable)msg.obj);
    }
}
