/*
 * A ScrollView that takes over touches only for mostly vertical drags, leaving sideways drags to
 * its children, and draws no fading edges.
 */
package com.evdario.jifenqiang.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class VerticalScrollView extends ScrollView
{

    private GestureDetector gestureDetector = new GestureDetector(new ScrollGestureListener());


    public VerticalScrollView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setFadingEdgeLength(0);
    }


    /*
     * (non-Javadoc)
     * @see android.widget.ScrollView#onInterceptTouchEvent(android.view.MotionEvent)
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        // && short-circuits, so the detector sees an event only when ScrollView would intercept
        // it, and interception needs both to agree.
        return super.onInterceptTouchEvent(ev) && gestureDetector.onTouchEvent(ev);
    }
}
