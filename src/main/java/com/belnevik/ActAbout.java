/*
 * Shows an about screen with the app's version from the package manager, a contact line and the
 * channel ID held by SoftApplication. onCreate fills the views and registers the activity with
 * SoftApplication. The title image and the Back key both return by starting ActMore and finishing
 * this activity. A click on any LinearLayout that uses this activity as its listener builds a view
 * intent sent to the stock browser activity.
 */
package com.belnevik;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ActAbout extends Activity implements View.OnClickListener {
    // 标题按钮
    private ImageView titleImage;
    // 版本号
    private TextView versionText;
    // 全局变量
    private SoftApplication softApplication;

    @Override
    public void onClick(View v) {
        // Only the title image and LinearLayouts are handled; clicks from any other view type fall
        // through and do nothing.
        if (v instanceof ImageView) {
            if (v == titleImage) {// 返回
                startActivity(new Intent(this, ActMore.class));
                this.finish();
            }
        } else if (v instanceof LinearLayout) {
            Uri mUri = null;
            if (v == null) {
                mUri = Uri.parse(getString(R.string.sinaAddress));
            } else if (v == null) {
                mUri = Uri.parse(getString(R.string.tencentAddress));
            }
            Intent intent = new Intent(Intent.ACTION_VIEW, mUri);
            // Naming the browser component skips the chooser; startActivity throws
            // ActivityNotFoundException on a device without that exact component.
            intent.setClassName("com.android.browser",
                    "com.android.browser.BrowserActivity");
            startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_about);
        softApplication = (SoftApplication) getApplication();
        softApplication.registerActivity(this);
        // 标题按钮
        titleImage = (ImageView) this.findViewById(R.id.imvTitle);
        titleImage.setOnClickListener(this);
        // 邮箱地址
        TextView textView = (TextView) this.findViewById(R.id.txMail);
        textView.setText("联系我们: contact@mail.example");
        // 版本号
        String versionName = "";
        try {
            // getPackageInfo with flags 0 is enough for versionName; if the lookup throws, the
            // label falls back to "V1.0.0".
            versionName = this.getPackageManager().getPackageInfo(
                    this.getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
            versionName = "1.0.0";
        }
        versionText = (TextView) findViewById(R.id.txvVersion);
        versionText.setText("V" + versionName);
        // 渠道ID
        Button channelIdButton = (Button) findViewById(R.id.cnId);
        // Only a non-empty channel ID replaces the button text; otherwise the layout's own text
        // stays. substring(1) drops the first character, so "c42" shows as "42".
        if (softApplication.channelId != null && !softApplication.channelId.equals(""))
            channelIdButton.setText(softApplication.channelId.substring(1));
        channelIdButton.setOnTouchListener(new ButtonPressListener(channelIdButton));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back opens ActMore explicitly rather than returning to whatever is below in the stack;
        // the key event is still passed to super afterwards.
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
