/*
 * Reports a scroll only when its vertical distance exceeds its horizontal distance, so equal or
 * mostly sideways drags return false.
 */
package com.evdario.jifenqiang.util;

import android.view.GestureDetector;
import android.view.MotionEvent;

final class ScrollGestureListener extends GestureDetector.SimpleOnGestureListener
{
    @Override
    public final boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
    {
        return Math.abs(distanceY) > Math.abs(distanceX);
    }
}
