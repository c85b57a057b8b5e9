/*
 * Robolectric tests that drive the splash screen, the paged wallpaper gallery, the page jump box,
 * the offline fallback, the upgrade download, the first-run extras and the quit dialog. They rely
 * on helpers inherited from AppTestCase, such as start, await, toast, nextStarted, server,
 * cutServer and setNetwork. Tests that need real images write PNGs into a temporary folder and set
 * the "standin.wallpapers" property before the gallery starts. The "standin.versionCode" property
 * is set before the activity or check that reads it. The tests wait on grid and shown-image counts
 * instead of fixed delays because the grid fills asynchronously.
 */
package com.belnevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.belnevik.services.UpgradeService;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import standin.Host;
import standin.StandInServer;
import unnamed.AppUtil;
import unnamed.CustomDialog;

/** Start, gallery, page jump, offline list, update on start, first-run extras, quit. */
@Config(qualifiers = "w360dp-h2400dp")
public class GalleryTest extends AppTestCase {
    /**
     * A fresh directory for each test, removed afterwards, so wallpaper files from one test never
     * reach another.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Twenty wallpapers: one full page of 18 and a last page of 2. */
    private void twentyWallpapers() throws Exception {
        // Twenty files at 18 per page give a first page of 18 and a second page of 20 - 18 = 2,
        // which the scroll and jump tests count on.
        for (int i = 0; i < 20; i++) {
            // The %02d pattern gives w00 to w19, so a name sort keeps numeric order. Each image is
            // a small 90x160 RGB bitmap.
            ImageIO.write(new BufferedImage(90, 160, BufferedImage.TYPE_INT_RGB), "png", folder.newFile(String.format("w%02d.png", i)));
        }
        // Set only after every file exists, and before gallery() in the tests that call this
        // helper.
        System.setProperty("standin.wallpapers", folder.getRoot().getPath());
    }

    /**
     * Starts the gallery and returns only when the page is fully loaded, so later assertions see a
     * settled first page.
     */
    private ActivityController<ActBelnevik> gallery() throws Exception {
        ActivityController<ActBelnevik> controller = start(ActBelnevik.class, null);
        GridView grid = (GridView) controller.get().findViewById(R.id.grvThumbs);
        // Waiting for shown images to equal the item count makes sure the bitmaps are displayed
        // and not just the adapter rows; an empty grid never passes.
        await(() -> grid.getCount() > 0 && Host.shownImages(grid) == grid.getCount());
        return controller;
    }

    private static GridView grid(Activity activity) {
        return (GridView) activity.findViewById(R.id.grvThumbs);
    }

    @Test
    public void splashRegistersOnceThenOpensTheGallery() throws Exception {
        // The splash must send exactly one registration with channelid=1001 and command=1, start
        // ActBelnevik, finish itself, and swallow the back key.
        Activity splash = Host.launch().get();
        await(() -> server.registrations.size() == 1 && shadowOf(splash).peekNextStartedActivity() != null);
        assertTrue(server.registrations.get(0).contains("channelid=1001"));
        assertTrue(server.registrations.get(0).contains("command=1"));
        assertEquals(ActBelnevik.class.getName(), nextStarted(splash).getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // onKeyDown returning true shows back is consumed on the splash instead of passing to the
        // default handling.
        assertTrue(splash.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));

        // A second launch still opens the gallery but must not register again, so the registration
        // count stays at 1.
        Activity again = Host.launch().get();
        await(() -> shadowOf(again).peekNextStartedActivity() != null);
        assertEquals(1, server.registrations.size());
    }

    @Test
    public void galleryShowsPageOneThenLoadsTheLastPageOnScroll() throws Exception {
        twentyWallpapers();
        ActBelnevik activity = gallery().get();
        GridView grid = grid(activity);
        // Eighteen items is one full page out of the twenty files.
        assertEquals(18, grid.getCount());
        assertEquals(View.GONE, activity.findViewById(R.id.rllLoading).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.imvArrow).getVisibility());
        assertEquals("第1页", ((TextView) activity.findViewById(R.id.txvPageInfo)).getText().toString());

        // Calling the listener with SCROLL_STATE_IDLE stands in for the user stopping at the
        // bottom; it loads page two, taking the count from 18 to 20.
        activity.onScrollStateChanged(grid, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        await(() -> grid.getCount() == 20 && Host.shownImages(grid) == 20);
        // A further idle scroll with no more pages must only show the last-page toast and leave
        // the count at 20.
        activity.onScrollStateChanged(grid, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        awaitToast(activity.getString(R.string.lastPage));
        assertEquals(20, grid.getCount());
    }

    @Test
    public void pageJumpLoadsTheNumberAndRefusesEmptyOrAboveFifty() throws Exception {
        twentyWallpapers();
        ActBelnevik activity = gallery().get();
        EditText input = (EditText) activity.findViewById(R.id.edtInputPage);
        View skip = activity.findViewById(R.id.btnSkip);
        input.setText("");
        // An empty box is refused with the inputEmpty toast.
        skip.performClick();
        assertEquals(activity.getString(R.string.inputEmpty), toast());
        input.setText("51");
        skip.performClick();
        // Fifty is the highest page accepted, so 51 is refused with the fixed message.
        assertEquals("只有50页，请重新输入", toast());
        input.setText("12345678901");
        // The field keeps only the first two characters, so "12345678901" becomes "12"; the box
        // can never hold more than two digits.
        assertEquals("12", input.getText().toString());
        input.setText("2");
        skip.performClick();
        // Page 2 holds the 2 files left after the first 18.
        await(() -> grid(activity).getCount() == 2 && Host.shownImages(grid(activity)) == 2);
        assertEquals("第2页", ((TextView) activity.findViewById(R.id.txvPageInfo)).getText().toString());
    }

    @Test
    public void offlineShowsTheListSavedOnExit() throws Exception {
        ActivityController<ActBelnevik> first = gallery();
        int shown = grid(first.get()).getCount();
        // Pausing, stopping and destroying the gallery is what triggers saving the shown list for
        // offline use.
        first.pause().stop().destroy();
        // The "bufferedpage" value in the "sharedmessage" preferences becomes "1" once page one is
        // saved.
        await(() -> "1".equals(app.getSharedPreferences("sharedmessage", Context.MODE_PRIVATE).getString("bufferedpage", null)));
        // The short sleep gives any writing after that preference update time to finish before the
        // server is cut.
        Thread.sleep(300);

        cutServer();
        setNetwork(-1);
        // With no server and no network the gallery must show the checkNetwork toast and then the
        // saved list, of the same size as before.
        ActBelnevik offline = start(ActBelnevik.class, null).get();
        awaitToast(offline.getString(R.string.checkNetwork));
        await(() -> grid(offline).getCount() == shown);
    }

    @Test
    public void newerVersionOnStartOffersTheUpgradeAndDownloadsIt() throws Exception {
        // Version code 4 on the server makes the start-up check find a newer version.
        System.setProperty("standin.versionCode", "4");
        ActBelnevik activity = start(ActBelnevik.class, null).get();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        await(() -> ShadowDialog.getLatestDialog() instanceof CustomDialog && ShadowDialog.getLatestDialog().isShowing());
        // Besides the dialog, exactly one notification is posted.
        assertEquals(1, shadowOf(notifications).size());
        ((CustomDialog) ShadowDialog.getLatestDialog()).getLeftButton().performClick();
        // Runs the main looper so the service start caused by the click is recorded before it is
        // read.
        idle();
        Intent upgrade = shadowOf(activity).getNextStartedService();
        assertEquals(UpgradeService.class.getName(), upgrade.getComponent().getClassName());
        assertTrue(upgrade.getStringExtra("downUrl").endsWith("/apk/belnevik-4.apk"));

        // Robolectric records started services without running them, so the test builds
        // UpgradeService itself from the captured intent.
        ServiceController<UpgradeService> service = Robolectric.buildService(UpgradeService.class, upgrade).create().startCommand(0, 1);
        File apk = new File(AppUtil.getStorageDir(), "com.belnevik.apk");
        await(() -> shadowOf(service.get()).isStoppedBySelf());
        // The saved file must match the served APK byte for byte; the notification with id 99999
        // then carries the completed title.
        assertTrue(java.util.Arrays.equals(StandInServer.apkBytes("belnevik-4.apk"), Files.readAllBytes(apk.toPath())));
        assertEquals("软件下载完成", shadowOf(shadowOf(notifications).getNotification(99999)).getContentTitle().toString());
    }

    @Test
    public void upgradeStopsWhenTheNetworkGoesAway() throws Exception {
        cutServer();
        Intent intent = new Intent(app, UpgradeService.class).putExtra("downUrl", "http://api.example:5003/apk/belnevik-4.apk");
        ServiceController<UpgradeService> service = Robolectric.buildService(UpgradeService.class, intent).create().startCommand(0, 1);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The download notification with id 99999 is posted as soon as the command starts.
        assertNotNull(shadowOf(notifications).getNotification(99999));
        // a second start while the first download runs starts no second download
        service.startCommand(0, 2);
        // Exactly one INNetworkReceiver is registered even after a second start command, which
        // shows the second start began no second download.
        assertEquals(1, shadowOf(app).getRegisteredReceivers().stream()
                .filter(w -> w.broadcastReceiver.getClass().getSimpleName().equals("INNetworkReceiver")).count());
        setNetwork(-1);
        // Dropping the network and then sending the connectivity broadcast makes the service stop
        // itself and remove notification 99999.
        app.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        await(() -> shadowOf(service.get()).isStoppedBySelf());
        assertNull(shadowOf(notifications).getNotification(99999));
    }

    @Test
    public void upgradeWithoutContentLengthStillCompletes() throws Exception {
        byte[] apk = StandInServer.apkBytes("belnevik-5.apk");
        // Port 0 lets the system pick a free loopback port, read back below for the URL.
        HttpServer chunked = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        chunked.createContext("/", exchange -> {
            // A length of 0 in sendResponseHeaders makes the JDK server use chunked encoding with
            // no Content-Length, so the service has to read until the stream ends.
            exchange.sendResponseHeaders(200, 0);
            exchange.getResponseBody().write(apk);
            exchange.close();
        });
        chunked.start();
        try {
            String url = "http://127.0.0.1:" + chunked.getAddress().getPort() + "/apk/belnevik-5.apk";
            Intent intent = new Intent(app, UpgradeService.class).putExtra("downUrl", url);
            ServiceController<UpgradeService> service = Robolectric.buildService(UpgradeService.class, intent).create().startCommand(0, 1);
            await(() -> shadowOf(service.get()).isStoppedBySelf());
            assertTrue(java.util.Arrays.equals(apk, Files.readAllBytes(new File(AppUtil.getStorageDir(), "com.belnevik.apk").toPath())));
        } finally {
            // Stopped in finally so a failed assertion still frees the port.
            chunked.stop(0);
        }
    }

    @Test
    public void descriptionAndShortcutComeOnlyOnTheFirstRun() throws Exception {
        ActBelnevik first = gallery().get();
        View desc = first.findViewById(R.id.imvMainDesc);
        // On the first run the description overlay shows and a tap hides it, and one
        // INSTALL_SHORTCUT broadcast is sent.
        assertEquals(View.VISIBLE, desc.getVisibility());
        desc.performClick();
        assertEquals(View.GONE, desc.getVisibility());
        assertEquals(1, shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> "com.android.launcher.action.INSTALL_SHORTCUT".equals(i.getAction())).count());

        // A second gallery start must hide the description and send no further shortcut broadcast,
        // so the count stays at 1.
        ActBelnevik second = gallery().get();
        assertEquals(View.GONE, second.findViewById(R.id.imvMainDesc).getVisibility());
        assertEquals(1, shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> "com.android.launcher.action.INSTALL_SHORTCUT".equals(i.getAction())).count());
    }

    @Test
    public void backAsksToQuitAndConfirmingFinishesEveryActivity() throws Exception {
        // ActMore is started first so the test can check that quitting from the gallery finishes
        // other activities too.
        ActMore more = start(ActMore.class, null).get();
        ActBelnevik gallery = gallery().get();
        // Back is sent as a down and up pair through dispatchKeyEvent. It opens the confirm dialog
        // and does not finish the gallery.
        gallery.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        gallery.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        CustomDialog dialog = (CustomDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(gallery.isFinishing());
        // The left button confirms. After the looper runs, both activities are finishing and the
        // dialog is gone.
        dialog.getLeftButton().performClick();
        idle();
        assertTrue(gallery.isFinishing());
        assertTrue(more.isFinishing());
        assertFalse(dialog.isShowing());
    }
}
