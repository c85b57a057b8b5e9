/*
 * Shows where cached images are stored, taking the path from StoragePaths.externalCacheDir, and
 * registers itself with SoftApplication. The title image and the Back key both start ActMore and
 * finish this screen.
 */
package com.belnevik;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import unnamed.StoragePaths;

public class ActImageCache extends Activity implements View.OnClickListener {
    // 标题按钮
    private ImageView titleImage;
    // 图片缓存目录
    private TextView cachePathText;
    // 全局变量
    private SoftApplication softApplication;

    @Override
    public void onClick(View v) {
        if (v instanceof ImageView) {
            if (v == titleImage) {// 返回
                startActivity(new Intent(this, ActMore.class));
                this.finish();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_imagecache);
        softApplication = (SoftApplication) getApplication();
        softApplication.registerActivity(this);
        // 标题按钮
        titleImage = (ImageView) this.findViewById(R.id.imvTitle);
        titleImage.setOnClickListener(this);
        // 缓存路径
        cachePathText = (TextView) findViewById(R.id.txvCachePath);
        // The text is whatever externalCacheDir holds when onCreate runs; a later change to it is
        // not shown until the screen is created again.
        cachePathText.setText(StoragePaths.externalCacheDir);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back opens ActMore explicitly instead of returning to the previous activity, and the key
        // event still reaches super afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            startActivity(new Intent(this, ActMore.class));
            this.finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
