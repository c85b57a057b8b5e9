/*
 * Drives ActImageDetail over the network through loading, zoom, swipe navigation, fitting large
 * and small images, the loader's cache and retry after a failed load. It also covers saving with
 * its reminder dialog, setting the wallpaper and sharing. Each test builds its picture list
 * through detail and starts from the loaded or failed state.
 */
package com.belnevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import standin.WallpaperHost;
import unnamed.Base64;
import unnamed.CustomDialog;
import unnamed.ImageLoader;
import unnamed.PictureDbHelper;
import unnamed.PictureInfo;
import unnamed.StoragePaths;

/** The detail view, save, set as wallpaper and share. */
public class DetailTest extends AppTestCase {
    /**
     * Every picture url is this prefix plus a file name, which is also the name SaveImageTask
     * saves under.
     */
    private static final String HOST = "http://api.example:5003/images/";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Passes the names as PictureInfo thumbs, with the start position, through the bundle. It
     * returns once a bitmap is loaded or the retry button exists, so callers check which one
     * happened.
     */
    private ActImageDetail detail(int position, String... names) throws Exception {
        ArrayList list = new ArrayList();
        for (String name : names) {
            PictureInfo pi = new PictureInfo();
            pi.thumb = HOST + name;
            list.add(pi);
        }
        Bundle bundle = new Bundle();
        bundle.putSerializable("bundle_imageurl", list);
        bundle.putInt("bundle_position", position);
        ActImageDetail activity = start(ActImageDetail.class, bundle).get();
        await(() -> activity.bitmap != null || activity.findViewById(R.id.btnTryAgain) != null);
        return activity;
    }

    private static void swipe(ActImageDetail activity, float fromX, float toX) {
        long now = SystemClock.uptimeMillis();
        ImageView image = (ImageView) activity.findViewById(R.id.imvDetailImage);
        // Down and up 50 ms apart on the same row. A right swipe, with fromX below toX, asks for
        // the previous image, and a left one asks for the next.
        activity.onTouch(image, MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, 100, 0));
        activity.onTouch(image, MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, toX, 100, 0));
    }

    private static float scale(ActImageDetail activity) {
        float[] values = new float[9];
        ((ImageView) activity.findViewById(R.id.imvDetailImage)).getImageMatrix().getValues(values);
        // MSCALE_X is the horizontal scale of the image matrix: below 1 means shrunk to fit, and 1
        // means shown at its own size.
        return values[Matrix.MSCALE_X];
    }

    @Test
    public void detailLoadsZoomsAndSwipesWithinTheList() throws Exception {
        ActImageDetail activity = detail(0, "wallpaper_1.png", "wallpaper_2.png");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.imvDetailImage).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bottomLayout).getVisibility());
        // Once loaded, the progress bar is hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.porterDuffView).getVisibility());
        String url = HOST + "wallpaper_1.png";
        // The loaded url's bytes land in the external cache folder under a name made by
        // Base64.encode of the url bytes.
        await(() -> new File(StoragePaths.externalCacheDir + new String(Base64.encode(url.getBytes()))).length() > 0);

        float before = scale(activity);
        activity.findViewById(R.id.btnEnlarge).performClick();
        assertTrue(scale(activity) > before);
        activity.findViewById(R.id.btnNarrow).performClick();
        // Narrow undoes one enlarge exactly, within float error.
        assertEquals(before, scale(activity), 0.001f);

        swipe(activity, 100, 300);
        // Swiping back from the first of two images stays put and shows the first-image toast.
        assertEquals("已经是第一张图片了.", toast());
        swipe(activity, 300, 100);
        assertEquals(HOST + "wallpaper_2.png", activity.imageUrl);
        swipe(activity, 300, 100);
        // At the last image, a further left swipe only shows the last-image toast.
        assertEquals("已经是最后一张图片了.", toast());
    }

    @Test
    public void dragShowsTheCentredImageAndASwipedSmallImageFitsUnscaled() throws Exception {
        ImageIO.write(new BufferedImage(800, 1600, BufferedImage.TYPE_INT_RGB), "png", folder.newFile("big.png"));
        ImageIO.write(new BufferedImage(90, 160, BufferedImage.TYPE_INT_RGB), "png", folder.newFile("small.png"));
        // The requested names are now served from this folder, which lets the test choose the two
        // sizes written above.
        System.setProperty("standin.wallpapers", folder.getRoot().getPath());
        ActImageDetail activity = detail(0, "big.png", "small.png");
        ImageView image = (ImageView) activity.findViewById(R.id.imvDetailImage);
        assertTrue(scale(activity) < 1);
        Matrix fitted = new Matrix(image.getImageMatrix());
        long now = SystemClock.uptimeMillis();
        activity.onTouch(image, MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
        activity.onTouch(image, MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, 130, 130, 0));
        // A drag on a fitted image leaves its matrix unchanged.
        assertEquals(fitted, image.getImageMatrix());
        activity.onTouch(image, MotionEvent.obtain(now, now + 40, MotionEvent.ACTION_UP, 130, 130, 0));

        swipe(activity, 300, 100);
        await(() -> activity.bitmap != null && activity.bitmap.getWidth() == 90);
        // The 90 by 160 image is not scaled up to fill the view.
        assertEquals(1f, scale(activity), 0.001f);
    }

    @Test
    public void loaderDecodesABigUrlFromItsCacheFileAndFetchesAMissingLocalFile() throws Exception {
        ActImageDetail activity = detail(0, "wallpaper_1.png");
        String url = HOST + "wallpaper_1.png";
        await(() -> new File(StoragePaths.externalCacheDir + new String(Base64.encode(url.getBytes()))).length() > 0);
        ImageView big = new ImageView(activity);
        ImageLoader.getInstance().displayImage(url + "_big", big, 11, null);
        // The url plus _big is decoded from the cache file of the plain url and comes out 360
        // pixels wide.
        assertEquals(360, ((BitmapDrawable) big.getDrawable()).getBitmap().getWidth());
        ImageView missing = new ImageView(activity);
        ImageLoader.getInstance().displayImage(new File(StoragePaths.wallpaperDir, "none.png").getPath(), missing, 11, null);
        // A local path in the wallpaper folder with no file behind it still ends up with a
        // drawable.
        assertNotNull(missing.getDrawable());
    }

    @Test
    public void failedLoadWithoutWifiShowsARetryThatLoads() throws Exception {
        // Points the server at an empty folder, so the first load fails on the default mobile
        // network.
        System.setProperty("standin.wallpapers", folder.getRoot().getPath());
        ActImageDetail activity = detail(0, "late.png");
        View retry = activity.findViewById(R.id.btnTryAgain);
        assertNotNull(retry);
        ImageIO.write(new BufferedImage(90, 160, BufferedImage.TYPE_INT_RGB), "png", folder.newFile("late.png"));
        // The file exists now, so retrying loads it and the image view is back.
        retry.performClick();
        await(() -> activity.bitmap != null && activity.findViewById(R.id.imvDetailImage) != null);
    }

    @Test
    public void saveRecordsTheImageOnceAndRemindsUntilToldNotTo() throws Exception {
        ActImageDetail activity = detail(0, "wallpaper_3.png", "wallpaper_4.png");
        // The first save ends with a CustomDialog, the reminder.
        activity.findViewById(R.id.btnSave).performClick();
        await(() -> ShadowDialog.getLatestDialog() instanceof CustomDialog);
        File saved = new File(StoragePaths.wallpaperDir, "wallpaper_3.png");
        assertTrue(saved.length() > 0);
        PictureDbHelper db = new PictureDbHelper(app, "wallpaper_path");
        db.openReadable();
        Cursor cursor = db.query("select path, url from wallpaper_path");
        assertTrue(cursor.moveToFirst());
        // The row holds the file's absolute path and the full url, as SaveImageTask stores them.
        assertEquals(saved.getAbsolutePath(), cursor.getString(0));
        assertEquals(HOST + "wallpaper_3.png", cursor.getString(1));
        cursor.close();
        db.close();

        CustomDialog remind = (CustomDialog) ShadowDialog.getLatestDialog();
        remind.getCheckBox().setChecked(true);
        remind.getRightButton().performClick();
        // Checking the box and pressing the right button turns the reminder off; idle lets the
        // queued dialog work finish.
        idle();
        activity.findViewById(R.id.btnSave).performClick();
        // The file from the first save is still there, so the second save only reports that it
        // exists.
        awaitToast(activity.getString(R.string.imageExist));

        swipe(activity, 300, 100);
        await(() -> activity.bitmap != null && activity.imageUrl.endsWith("wallpaper_4.png"));
        activity.findViewById(R.id.btnSave).performClick();
        // With the reminder off, saving a new image shows a success toast instead of the dialog.
        awaitToast(activity.getString(R.string.saveImageSuccess));
    }

    @Test
    public void setAsWallpaperSetsTheShownImage() throws Exception {
        ActImageDetail activity = detail(0, "wallpaper_5.png");
        activity.findViewById(R.id.btnDesktop).performClick();
        awaitToast(activity.getString(R.string.setWallpaperSuccess));
        // Identity, not equality: the exact bitmap shown is handed to the wallpaper manager.
        assertTrue(WallpaperHost.current == activity.bitmap);
    }

    @Test
    public void shareNeedsSdCardAndWifiThenOffersTheSavedFile() throws Exception {
        ActImageDetail activity = detail(0, "wallpaper_2.png");
        activity.findViewById(R.id.btnShare).performClick();
        // Sharing on the default mobile network stops at a toast and opens no dialog.
        assertEquals("请检查您的网络设置", toast());
        idle();
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
        activity.findViewById(R.id.btnSave).performClick();
        await(() -> ShadowDialog.getLatestDialog() instanceof CustomDialog);
        // A plain save starts no activity; only a share goes on to the chooser.
        assertNull(Shadows.shadowOf(activity).peekNextStartedActivity());
        unmountStorage();
        activity.findViewById(R.id.btnShare).performClick();
        // The network is still mobile here, so the storage check runs before the network check.
        assertEquals("检测不到SD卡", toast());

        // Resets to the per-test setup, which also deletes the wallpaper the save just wrote.
        startHost();
        setNetwork(ConnectivityManager.TYPE_WIFI);
        activity.findViewById(R.id.btnShare).performClick();
        await(() -> Shadows.shadowOf(activity).peekNextStartedActivity() != null);
        Intent chooser = nextStarted(activity);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared stream is the saved file, named after the url's file name.
        assertEquals(Uri.fromFile(new File(StoragePaths.wallpaperDir, "wallpaper_2.png")), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
