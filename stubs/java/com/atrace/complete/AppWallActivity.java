/*
 * Stand-in for the app-wall ad SDK's activity. It shows a line that says it stands in for the SDK,
 * so that ActAppWall has a real activity to host.
 */
package com.atrace.complete;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class AppWallActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText(AppWallSDK.initialized ? "App wall SDK stand-in" : "App wall SDK stand-in (not initialised)");
        setContentView(text);
    }
}
