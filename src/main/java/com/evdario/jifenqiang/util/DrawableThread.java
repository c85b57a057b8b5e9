/*
 * Background thread for one loadDrawable request. It calls fetchDrawable, which may wait on the
 * shared class lock and the network, then sends the Drawable, or null, to the handler as message
 * what 0. The callback therefore runs on the handler's thread.
 */
package com.evdario.jifenqiang.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

final class DrawableThread extends Thread
{
    private final String url;

    private final Context context;

    private final Handler handler;


    DrawableThread(String url, Context context, Handler handler)
    {
        this.url = url;
        this.context = context;
        this.handler = handler;
    }


    @Override
    public final void run()
    {
        Logger.info("DrawableManager", "this image without the cache, then getting by the " + url);
        Drawable localDrawable = DrawableManager.fetchDrawable(this.context, url);
        Logger.info("DrawableManager", "the end of downloading");
        Message message = handler.obtainMessage(0, localDrawable);
        handler.sendMessage(message);
    }
}
