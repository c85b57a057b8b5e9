/*
 * Builds a horizontal row of placeholder ImageViews, one per URL, and fills them one at a time
 * from the network. The constructor queues index 0; ImagesHandler starts each download, and
 * ImageViewCallback advances currentIndex and queues the next index. Both share currentIndex,
 * imageCount, urls and imageViews through package-private fields. Once shouldStop returns true,
 * the chain ends with no retry.
 */
package com.evdario.jifenqiang.util;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evdario.jifenqiang.AppWall;

import java.util.ArrayList;

/**
 * Horizontal strip of image views whose images are downloaded one after another
 * while the owning dialog is showing.
 */
public class ImagesLinearLayout extends LinearLayout
{
    
    int imageCount = 0;

    ArrayList urls;

    int currentIndex = 0;

    ArrayList imageViews;

    /**
     * Created with the constructing thread's Looper, so every step of the chain runs on that
     * thread.
     */
    Handler handler = new ImagesHandler(this);
    
    Activity activity;
    
    private Dialog dialog;


    public ImagesLinearLayout(Activity activity, Dialog dialog, ArrayList<String> imageUrls)
    {
        super(activity);
        this.activity = activity;
        this.dialog = dialog;
        this.urls = imageUrls;
        imageViews = new ArrayList();
        if (this.urls != null)
            imageCount = urls.size();
        setOrientation(HORIZONTAL);
        setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
        loadImages();
        Message msg = new Message();
        msg.what = 1;
        msg.arg1 = 0;
        // The message is queued, not handled inline, so index 0 meets shouldStop only after the
        // constructor returns. A dialog not yet showing at that moment ends the chain.
        handler.sendMessage(msg);
    }


    @SuppressWarnings("deprecation")
    private void loadImages()
    {
        // the views are made whether or not the dialog shows yet; only downloads wait for it
        if (urls == null || imageCount == 0)
            return;
        // Each image is half the screen width at a 480:800 aspect; for example, widthPixels 720
        // gives 360 by 600.
        int imageWidth = activity.getResources().getDisplayMetrics().widthPixels / 2;
        int imageHeight = 800 * imageWidth / 480;
        Drawable localDrawable = DrawableManager.loadResourceDrawable(AppWall.class, activity, "/image/appwall_ic_detail_images_default.png");
        for (int i = 0; i < this.imageCount; ++i)
        {
            ImageView imageView = new ImageView(activity);
            LinearLayout.LayoutParams imageViewLayoutParams = new LinearLayout.LayoutParams(imageWidth, imageHeight);
            imageView.setLayoutParams(imageViewLayoutParams);
            imageView.setImageDrawable(localDrawable);
            // A 10 dp spacer goes before every image except the first and is kept out of
            // imageViews, so imageViews index i still matches urls index i.
            if (i > 0)
            {
                View space = new View(activity);
                LinearLayout.LayoutParams emptyViewLayoutParams = new LinearLayout.LayoutParams((int) (10.0F * activity.getResources().getDisplayMetrics().density + 0.5F), LayoutParams.WRAP_CONTENT);
                space.setLayoutParams(emptyViewLayoutParams);
                addView(space);
            }
            addView(imageView);
            imageViews.add(imageView);
        }
    }
    
    final boolean shouldStop()
    {
        return dialog == null || urls == null || imageCount == 0 || !dialog.isShowing();
    }
}
