/*
 * Stand-in for the third-party app-wall ad SDK that ActAppWall hosts. The real SDK is an ad
 * service and is not rebuilt: this one only records that it was set up and resumed.
 */
package com.atrace.complete;

import android.content.Context;

public final class AppWallSDK {
    static boolean initialized;
    static int resumeCount;

    private AppWallSDK() {
    }

    public static void init(Context context, String appId, String channel) {
        initialized = true;
    }

    public static void onResume(Context context) {
        resumeCount++;
    }
}
