/*
 * Hosts the app-wall SDK's AppWallActivity inside this activity's own layout. onCreate initialises
 * the SDK, starts the wall through a LocalActivityManager and adds the wall window's decor view to
 * the appwallBody frame. The pause, resume and destroy callbacks then pass on to that manager, so
 * the embedded activity follows this activity's lifecycle.
 */
package com.belnevik;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import com.atrace.complete.AppWallActivity;
import com.atrace.complete.AppWallSDK;

public class ActAppWall extends Activity {
    private FrameLayout body;
    private Bundle savedInstanceState;
    private LocalActivityManager mLAM = null;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View contentView = null;
        setContentView(R.layout.act_appwall);
        AppWallSDK.init(this, null, null);
        this.body = (FrameLayout)this.findViewById(R.id.appwallBody);
        this.savedInstanceState = savedInstanceState;
        Intent it = new Intent(this,AppWallActivity.class);
        // The true argument puts the manager in single mode, so it runs one embedded activity at a
        // time; dispatchCreate hands it the saved state before the wall is started under its tag.
        mLAM = new LocalActivityManager(this, true);
        mLAM.dispatchCreate(this.savedInstanceState);
        final Window window = mLAM.startActivity("TagName", it);
        if (window != null) {
            contentView = window.getDecorView();
        }
        if (contentView != null) {
            contentView.setVisibility(View.VISIBLE);
            contentView.setFocusableInTouchMode(true);
            ((ViewGroup) contentView).setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        }
        body.addView(contentView);
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        if(mLAM != null)
            mLAM.dispatchPause(this.isFinishing());
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppWallSDK.onResume(this);
        if(mLAM != null)
            mLAM.dispatchResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(mLAM != null)
            mLAM.dispatchDestroy(this.isFinishing());
    }
}
