/*
 * Activity for the "present" tab. It loads an app list and a banner ad in the background, shows
 * the apps in a grid, and opens a detail dialog per app. Request results reach the page through
 * PresentTabHandler, which calls the static helpers. Those helpers fade hints in and out and share
 * one Timer field for the auto-hide delays. A hint shown by one helper can be hidden by the other,
 * because hiding cancels whatever timer is current.
 */
package com.evdario.jifenqiang;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.evdario.jifenqiang.util.AppUtils;
import com.evdario.jifenqiang.util.DrawableManager;
import com.evdario.jifenqiang.util.ImagesLinearLayout;

import java.util.ArrayList;
import java.util.Timer;

import unnamed.AppBean;
import unnamed.IntegralListRequest;
import unnamed.NewServiceRequest;

public class PresentTabPage extends Activity {
    /**
     * Set to the activity itself in onCreate, so it is an Activity context, which the dialog
     * needs.
     */
    Context appContext;
    PresentTabAdapter adapter;
    ProgressDialog progressDialog;
    /**
     * Shared by the present hint and the detail hint; scheduling either one replaces the
     * reference, and hiding cancels whichever timer is current.
     */
    Timer timer;
    View mainLayout;
    ImageView loadingView;
    /**
     * Reassigned each time a detail dialog opens, so it always points at the hint in the most
     * recent dialog.
     */
    LinearLayout hintInfoLayout;
    FrameLayout hintLayout;
    GridView downloadList;
    SharedPreferences prefs;
    /**
     * The same list object the parent AppWall holds, so apps added by other tabs show up here
     * after a refresh.
     */
    ArrayList apps;

    /**
     * Field initializers run before onCreate, so the handler and listener already exist when
     * onCreate starts the request threads and wires the hint clicks.
     */
    Handler handler = new PresentTabHandler(this);
    View.OnClickListener hintClickListener = new PresentTabClickListener(this);

    /**
     * Builds and shows the detail dialog for one app. Layouts and ids are looked up by name at
     * runtime, and the default images come from classpath resources. Each widget is filled from
     * the bean, and the download button gets a listener that closes this dialog.
     */
    static void showDetailDialog(PresentTabPage page, AppBean bean) {
        Dialog dialog = new Dialog(page.appContext, 0);
        View view = LayoutInflater.from(page.appContext)
                .inflate(AppUtils.getResourceId(page.appContext, "appwall_item_detail", "layout"), null);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        ImageView iconView = (ImageView) view.findViewById(AppUtils.getResourceId(page.appContext, "app_item_detail_icon", "id"));
        // The default icon is set first; when the bean has an icon URL, the asynchronous load
        // below replaces it later.
        iconView.setBackgroundDrawable(DrawableManager.loadResourceDrawable(PresentTabPage.class, page, "/image/appwall_ic_icon_default.png"));
        TextView nameView = (TextView) view.findViewById(AppUtils.getResourceId(page.appContext, "app_item_detail_name", "id"));
        RatingBar ratingBar = (RatingBar) view.findViewById(AppUtils.getResourceId(page.appContext, "app_item_detail_star", "id"));
        TextView presentView = (TextView) view.findViewById(AppUtils.getResourceId(page.appContext, "app_item_detail_present", "id"));
        presentView.setBackgroundDrawable(DrawableManager.loadResourceDrawable(PresentTabPage.class, page, "/image/appwall_bg_detail_present_tip.png"));
        TextView versionView = (TextView) view.findViewById(AppUtils.getResourceId(page.appContext, "app_item_detail_version", "id"));
        TextView typeView = (TextView) view.findViewById(AppUtils.getResourceId(page.appContext, "app_item_detail_type", "id"));
        TextView languageView = (TextView) view.findViewById(AppUtils.getResourceId(page.appContext, "app_item_detail_lan", "id"));
        TextView sizeView = (TextView) view.findViewById(AppUtils.getResourceId(page.appContext, "app_item_detail_size", "id"));
        TextView contentView = (TextView) view.findViewById(AppUtils.getResourceId(page.appContext, "app_item_detail_content", "id"));
        LinearLayout imagesLayout = (LinearLayout) view.findViewById(AppUtils.getResourceId(page.appContext, "app_item_detail_images", "id"));
        page.hintInfoLayout = (LinearLayout) view.findViewById(AppUtils.getResourceId(page.appContext, "ll_detail_hint_info", "id"));
        // Tag 273 tells the shared hint click listener that the detail hint was clicked rather
        // than the present hint (272).
        page.hintInfoLayout.setTag(Integer.valueOf(273));
        page.hintInfoLayout.setOnClickListener(page.hintClickListener);
        Button downloadButton = (Button) view.findViewById(AppUtils.getResourceId(page.appContext, "app_item_detail_download", "id"));
        // A state drawable built from two images, normal and selected, so the button changes look
        // when pressed.
        downloadButton.setBackgroundDrawable(DrawableManager.createStateDrawable(
                DrawableManager.loadResourceDrawable(PresentTabPage.class, page, "/image/appwall_btn_blue.9.png"),
                DrawableManager.loadResourceDrawable(PresentTabPage.class, page, "/image/appwall_btn_blue_sel.9.png")));
        if (bean.iconUrl != null && !"".equals(bean.iconUrl)) {
            DrawableManager.getInstance();
            DrawableManager.loadDrawable(page.appContext, null, bean.iconUrl, new BackgroundImageCallback(iconView));
        }
        nameView.setText(bean.name);
        ratingBar.setRating(bean.rating);
        // The gift label shows only for apps that still offer minutes and have not yet given them;
        // for example, presentMinutes 30 produces the text 送30分钟. Otherwise the label takes no
        // space.
        if (bean.presentMinutes > 0 && !bean.presented) {
            presentView.setText("送" + bean.presentMinutes + "分钟");
        } else {
            presentView.setVisibility(View.GONE);
        }
        versionView.setText(bean.version);
        typeView.setText(bean.type);
        languageView.setText(bean.language);
        sizeView.setText(bean.size);
        contentView.setText(bean.description);
        downloadButton.setOnClickListener(new PresentDialogClickListener(page, bean, dialog));
        dialog.show();
        // The screenshot strip is added after the dialog is shown and gets the dialog as well as
        // the image list.
        imagesLayout.addView(new ImagesLinearLayout(page, dialog, bean.images));
    }

    /**
     * On the first call the adapter is created and the loading image is swapped for the grid;
     * later calls only refresh the items.
     */
    static void showApps(PresentTabPage page) {
        if (page.adapter == null) {
            page.adapter = new PresentTabAdapter(page, page.apps);
            page.downloadList.setAdapter(page.adapter);
            page.loadingView.setVisibility(View.GONE);
            page.downloadList.setVisibility(View.VISIBLE);
        }
        // the present hint is shown only the first time
        if (page.prefs.getBoolean("isBooleanOk", true)) {
            AnimationSet set = new AnimationSet(true);
            AlphaAnimation animation = new AlphaAnimation(0.0F, 1.0F);
            animation.setDuration(2000L);
            animation.setStartOffset(0L);
            set.addAnimation(animation);
            page.hintLayout.setVisibility(View.VISIBLE);
            page.hintLayout.setAnimation(set);
            page.timer = new Timer();
            PresentHintHideTask task = new PresentHintHideTask(page);
            // The present hint hides itself after ten seconds unless it is closed earlier.
            page.timer.schedule(task, 10000L);
            // commit writes synchronously, so the flag is on disk before this method returns.
            page.prefs.edit().putBoolean("isBooleanOk", false).commit();
        }
        // Runs on every call, so the grid reflects the shared list after another tab has added
        // apps.
        page.adapter.setItems(page.apps);
        page.adapter.notifyDataSetChanged();
    }

    static void showMainLayout(PresentTabPage page) {
        page.mainLayout.setVisibility(View.VISIBLE);
    }

    /**
     * The detail hint appears only while no user phone is stored, and it hides itself after five
     * seconds.
     */
    static void showDetailHint(PresentTabPage page) {
        if (AppWallManager.getInstance().getUserPhone(page.appContext) == null) {
            AnimationSet set = new AnimationSet(true);
            AlphaAnimation animation = new AlphaAnimation(0.0F, 1.0F);
            animation.setDuration(2000L);
            animation.setStartOffset(0L);
            set.addAnimation(animation);
            page.hintInfoLayout.setVisibility(View.VISIBLE);
            page.hintInfoLayout.setAnimation(set);
            page.timer = new Timer();
            DetailHintHideTask task = new DetailHintHideTask(page);
            page.timer.schedule(task, 5000L);
        }
    }

    /**
     * The view is set to GONE before the fade-out is attached; the timer is cancelled and cleared
     * so a pending task cannot fire later.
     */
    static void hidePresentHint(PresentTabPage page) {
        AnimationSet set = new AnimationSet(true);
        AlphaAnimation animation = new AlphaAnimation(1.0F, 0.0F);
        animation.setDuration(2000L);
        animation.setStartOffset(0L);
        set.addAnimation(animation);
        page.hintLayout.setVisibility(View.GONE);
        page.hintLayout.setAnimation(set);
        if (page.timer != null) {
            page.timer.cancel();
            page.timer = null;
        }
    }

    /**
     * Same as hidePresentHint but for the hint in the current detail dialog.
     */
    static void hideDetailHint(PresentTabPage page) {
        AnimationSet set = new AnimationSet(true);
        AlphaAnimation animation = new AlphaAnimation(1.0F, 0.0F);
        animation.setDuration(2000L);
        animation.setStartOffset(0L);
        set.addAnimation(animation);
        page.hintInfoLayout.setVisibility(View.GONE);
        page.hintInfoLayout.setAnimation(set);
        if (page.timer != null) {
            page.timer.cancel();
            page.timer = null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate( savedInstanceState );
        
        // requestWindowFeature is called before setContentView, because Android rejects window
        // features requested after the content is set.
        getWindow().setFormat( PixelFormat.RGBA_8888 );
        requestWindowFeature( Window.FEATURE_NO_TITLE );

        setContentView(AppUtils.getResourceId(this, "appwall_present_layout", "layout"));
        appContext = this;

        prefs = this.getSharedPreferences("data", Activity.MODE_PRIVATE);

		mainLayout = findViewById(AppUtils.getResourceId(appContext, "main_layout", "id"));
		
		loadingView = (ImageView) findViewById(AppUtils.getResourceId(appContext, "loading", "id"));
		loadingView.setImageDrawable(DrawableManager.loadResourceDrawable(PresentTabPage.class, this, "/image/ic_loading.png"));
        
		hintLayout = (FrameLayout)findViewById(AppUtils.getResourceId(appContext, "fl_present_hint_info", "id"));
		hintLayout.setTag(Integer.valueOf(272));
        hintLayout.setOnClickListener(hintClickListener);
        
        downloadList = (GridView)findViewById(AppUtils.getResourceId(appContext, "download_list", "id"));
        // The parent must be the AppWall host; the list comes from it and is shared, not copied
        // here.
        apps = ((AppWall)this.getParent()).getApps();
        
        // Loads the app list in the background; the result reaches the handler, which presumably
        // calls showApps.
        new Thread(new IntegralListRequest(appContext, handler, "nor")).start();
        
        AppWallManager manager = AppWallManager.getInstance();
        LinearLayout bannerLayout = (LinearLayout) findViewById(AppUtils.getResourceId(appContext, "ad_banner", "id"));
        // The banner request posts to its own BannerHandler, which fills the ad layout
        // independently of the list.
        new Thread(new NewServiceRequest(this, new BannerHandler(manager, this, bannerLayout))).start();
	}

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the grid on return to the page; the adapter is still null until the first list
        // result arrives.
        if( adapter != null )
            adapter.notifyDataSetChanged();
    }

}
