/*
 * Receives a loadDrawable result; drawable is null when fetching or decoding failed.
 */
package com.evdario.jifenqiang.util;

import android.graphics.drawable.Drawable;

public interface DrawableCallback
{
    public abstract void onDrawableLoaded(Object token, String url, Drawable drawable);
}
