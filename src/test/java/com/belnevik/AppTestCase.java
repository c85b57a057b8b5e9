/*
 * Robolectric base class. Before each test it starts the server, prepares the host app, clears the
 * system properties that tests set and empties the wallpaper folder; after each test it removes
 * the proxy that cutServer sets. Helpers wait for conditions, drain the main looper, read toasts
 * and started intents, and change network and storage state.
 */
package com.belnevik;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import standin.Host;
import unnamed.StoragePaths;
import standin.StandInServer;

/** Runs each test against the stand-in server, on a host with storage and a mobile network. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    protected StandInServer server;
    protected Application app;

    @Before
    public void startHost() throws Exception {
        server = StandInServer.start();
        app = Host.prepare();
        System.clearProperty("standin.versionCode");
        System.clearProperty("standin.wallpapers");
        // Leftover files would change results, because SaveImageTask treats an existing file as
        // already saved and adds no row.
        File[] saved = new File(StoragePaths.wallpaperDir).listFiles();
        for (int i = 0; saved != null && i < saved.length; i++) {
            saved[i].delete();
        }
    }

    @After
    public void goOnline() {
        // Runs even when a test fails, so a cut server never carries into the next test.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    protected static void await(BooleanSupplier condition) throws InterruptedException {
        // Fails the test after 15000 ms if the condition never holds.
        if (!Host.waitFor(condition, 15000)) {
            throw new AssertionError("timed out");
        }
    }

    protected static void idle() {
        // Runs tasks already queued on the main looper, such as results that background threads
        // posted through a handler.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static void awaitToast(String text) throws InterruptedException {
        await(() -> text.equals(toast()));
    }

    @SuppressWarnings("unchecked")
    protected static <T extends Activity> ActivityController<T> start(Class<T> type, Bundle extras) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
        if (extras != null) {
            intent.putExtras(extras);
        }
        // Host.start gives a controller of unknown type, so the cast goes through a wildcard.
        return (ActivityController<T>) (ActivityController<?>) Host.start(intent);
    }

    protected static Intent nextStarted(Activity from) {
        return shadowOf(from).getNextStartedActivity();
    }

    /** No server can be reached: connections go to a closed local port. */
    protected static void cutServer() {
        // HttpURLConnection honours these properties, so every plain HTTP request goes to this
        // proxy and fails.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "9");
    }

    /** type -1 takes the network away. */
    protected void setNetwork(int type) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Any other type becomes a connected network of that type, so TYPE_WIFI makes
        // AppUtil.isWifiConnected true.
        shadowOf(cm).setActiveNetworkInfo(type < 0 ? null
                : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    protected static void unmountStorage() {
        // Makes AppUtil.isSdCardMounted false and sends new ImageCacheParams to the internal cache
        // folder.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
    }
}
