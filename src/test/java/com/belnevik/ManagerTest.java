/*
 * Tests for the local wallpaper manager, the detail view in manager mode, the multi-select delete
 * screen, the switch settings screen and the hosted app-wall activity. saved() writes image files
 * through MoreTest.saveWallpapers and inserts matching rows into the wallpaper_path table, and
 * rows() counts those rows. Tests check both files on disk and table rows, since deleting must
 * keep the two in step. Deleting below two images is tied to the auto-switch preference and the
 * scheduled alarm in ActMore.
 */
package com.belnevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.LocalActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import standin.Host;
import unnamed.ImageTag;
import unnamed.LocalPicture;
import unnamed.PictureDbHelper;
import unnamed.StoragePaths;
import unnamed.ViewHolder;

/** Local manager, delete, switch settings, hosted SDK wall. */
public class ManagerTest extends AppTestCase {
    /** Saves count wallpapers as the detail view does: files and rows. */
    private ArrayList<String> saved(int count) throws Exception {
        // Writes the files first, so every inserted row points at a file that exists.
        MoreTest.saveWallpapers(count);
        ArrayList<String> paths = new ArrayList<>();
        PictureDbHelper db = new PictureDbHelper(app, "wallpaper_path");
        // The helper needs opening before insert and closing afterwards. The same order is used
        // for reads in rows().
        db.openWritable();
        for (int i = 0; i < count; i++) {
            LocalPicture picture = new LocalPicture();
            picture.index = i;
            // This must match the name saveWallpapers writes, "saved" + i + ".png" under
            // wallpaperDir, or the rows would point at missing files.
            picture.localPath = new File(StoragePaths.wallpaperDir, "saved" + i + ".png").getAbsolutePath();
            picture.imageUrl = "http://api.example:5003/images/saved" + i + ".png";
            db.insert(picture.toContentValues());
            paths.add(picture.localPath);
        }
        db.close();
        return paths;
    }

    private int rows() {
        PictureDbHelper db = new PictureDbHelper(app, "wallpaper_path");
        db.openReadable();
        Cursor cursor = db.query("select * from wallpaper_path");
        int count = cursor.getCount();
        // The cursor is closed before the helper so the database is not closed under an open
        // cursor.
        cursor.close();
        db.close();
        return count;
    }

    private static View cell(GridView grid, int position) throws InterruptedException {
        // getChildAt returns null for a position not yet laid out, so the test waits until the
        // grid has more children than the index.
        await(() -> grid.getChildCount() > position);
        return grid.getChildAt(position);
    }

    private static AlarmManager alarmManager(Context context) {
        return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    @Test
    public void emptyManagerShowsTheEmptyLayout() throws Exception {
        ActManager manager = start(ActManager.class, null).get();
        // With no saved images the empty layout must become visible and the grid stay gone.
        await(() -> manager.findViewById(R.id.imvDefaultLayout).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, manager.findViewById(R.id.gvImages).getVisibility());
    }

    @Test
    public void managerListsOpensDetailWithDeleteAndOpensActDelete() throws Exception {
        ArrayList<String> paths = saved(2);
        ActivityController<ActManager> controller = start(ActManager.class, null);
        ActManager manager = controller.get();
        GridView grid = (GridView) manager.findViewById(R.id.gvImages);
        await(() -> grid.getCount() == 2);
        // Clicking cell 1 opens the detail view in manager mode, with the full path list as
        // "bundle_imageurl".
        grid.performItemClick(cell(grid, 1), 1, 1);
        Intent open = nextStarted(manager);
        assertTrue(open.getBooleanExtra("is_manager", false));
        assertEquals(paths, open.getStringArrayListExtra("bundle_imageurl"));
        manager.findViewById(R.id.btnDelete).performClick();
        // The delete button hands the same path list to ActDelete as "bundle_localimages".
        assertEquals(paths, nextStarted(manager).getStringArrayListExtra("bundle_localimages"));

        // The captured intent is started for real so the detail view's manager mode can be
        // checked. It shows delete and hides save.
        ActImageDetail detail = (ActImageDetail) Host.start(open).get();
        await(() -> detail.bitmap != null);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.btnDelete).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.btnSave).getVisibility());
        detail.findViewById(R.id.btnDelete).performClick();
        // Deleting removes the file at index 1 and sends an intent back to ActManager.
        assertFalse(new File(paths.get(1)).exists());
        Intent back = nextStarted(detail);
        assertEquals(ActManager.class.getName(), back.getComponent().getClassName());
        // The manager is paused before newIntent, as the platform delivers onNewIntent to a paused
        // activity. After resume the grid reloads to the 1 remaining image.
        controller.pause().newIntent(back).resume();
        await(() -> grid.getCount() == 1);
    }

    @Test
    public void deleteRemovesSelectedAndTurnsAutoSwitchOffBelowTwo() throws Exception {
        ArrayList<String> paths = saved(3);
        ActivityController<ActMore> moreController = start(ActMore.class, null);
        ActMore more = moreController.get();
        // Auto switch is turned on first, with 3 images saved, so the later deletes can show when
        // it turns itself off.
        more.getWindow().getDecorView().findViewWithTag("自动切换壁纸").performClick();
        assertTrue(more.prefs.getBoolean("cbpWallpaperSwitcher", false));
        // ActMore is paused while deleting and resumed later so its icon refresh on resume can be
        // checked.
        moreController.pause();
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("bundle_localimages", paths);
        ActDelete delete = start(ActDelete.class, bundle).get();
        GridView grid = (GridView) delete.findViewById(R.id.gvImagesDelete);

        delete.findViewById(R.id.btn_delete_ok).performClick();
        // Confirming with nothing selected is refused with the chooseDelImage toast.
        assertEquals(delete.getString(R.string.chooseDelImage), toast());
        View first = cell(grid, 0);
        grid.performItemClick(first, 0, 0);
        // The selected file's path is read from the ImageTag on the cell's ViewHolder image, so
        // the test knows which file must disappear.
        String chosen = ((ImageTag) ((ViewHolder) first.getTag()).image.getTag()).url;
        delete.findViewById(R.id.btn_delete_ok).performClick();
        awaitToast(delete.getString(R.string.imageDelSuccess));
        assertFalse(new File(chosen).exists());
        assertEquals(2, rows());
        // Two images are still enough to switch between, so the preference stays on.
        assertTrue(more.prefs.getBoolean("cbpWallpaperSwitcher", false));

        // The cell is fetched again because the grid was rebuilt after the first delete.
        grid.performItemClick(cell(grid, 0), 0, 0);
        delete.findViewById(R.id.btn_delete_ok).performClick();
        // Going from 2 images to 1 shows the closeAutoSwitch toast and leaves 1 row.
        awaitToast(delete.getString(R.string.closeAutoSwitch));
        assertEquals(1, rows());
        moreController.resume();
        // On resume ActMore shows the off icon and no alarm remains.
        assertEquals(R.drawable.item_auto_no, shadowOf(more.autoChangeCheck.getDrawable()).getCreatedFromResId());
        assertNull(shadowOf(alarmManager(app)).peekNextScheduledAlarm());
    }

    @Test
    public void switchSettingsCheckboxIntervalAndManagerLink() throws Exception {
        ActivityController<ActSwitchWallpaper> controller = start(ActSwitchWallpaper.class, null);
        ActSwitchWallpaper settings = controller.get();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        CheckBoxPreference box = (CheckBoxPreference) settings.getPreferenceScreen().findPreference("cbpWallpaperSwitcher");
        // Checking the box with no saved images is refused with the noSaveImage toast.
        box.setChecked(true);
        // Runs any posted work before checking toasts and preferences.
        idle();
        assertEquals(settings.getString(R.string.noSaveImage), toast());
        // Reading with default true makes the assertion fail if the key is missing, so false must
        // really be stored.
        assertFalse(prefs.getBoolean("cbpWallpaperSwitcher", true));

        MoreTest.saveWallpapers(2);
        box.setChecked(true);
        idle();
        // With 2 images the switch schedules a 15-minute repeat, 15 * 60 * 1000 = 900000 ms, and
        // fills the table with 2 rows.
        assertEquals(15 * 60 * 1000, shadowOf(alarmManager(app)).peekNextScheduledAlarm().getIntervalMs());
        assertEquals(2, rows());

        settings.onPreferenceClick(settings.getPreferenceScreen().findPreference("timeList"));
        assertEquals(ActSwitchWallpaperTimeList.class.getName(), nextStarted(settings).getComponent().getClassName());
        // Here the extra is a preset index. Index 1 gives 45 minutes, 45 * 60 * 1000 = 2700000 ms,
        // and the matching summary.
        controller.newIntent(new Intent(app, ActSwitchWallpaper.class).putExtra(StoragePaths.selectedTimeKey, 1));
        assertEquals(45 * 60 * 1000, shadowOf(alarmManager(app)).peekNextScheduledAlarm().getIntervalMs());
        assertEquals("45分钟", settings.getPreferenceScreen().findPreference("timeList").getSummary().toString());
        settings.onPreferenceClick(settings.getPreferenceScreen().findPreference("preManager"));
        assertEquals(ActManager.class.getName(), nextStarted(settings).getComponent().getClassName());

        // one image left: turning the switch off still cancels the alarm
        new File(StoragePaths.wallpaperDir, "saved0.png").delete();
        // With one file left, turning the switch off must still cancel the alarm.
        box.setChecked(false);
        idle();
        assertNull(shadowOf(alarmManager(app)).peekNextScheduledAlarm());
    }

    @Test
    public void appWallScreenHostsTheSdkActivity() throws Exception {
        ActivityController<ActAppWall> controller = start(ActAppWall.class, null);
        ActAppWall wall = controller.get();
        ViewGroup body = (ViewGroup) wall.findViewById(R.id.appwallBody);
        // The body holds exactly one view, the one hosted by the app wall.
        assertEquals(1, body.getChildCount());
        StringBuilder texts = new StringBuilder();
        Host.collectTexts(body, texts);
        assertEquals("App wall SDK stand-in\n", texts.toString());
        // The LocalActivityManager is read from the private field mLAM by reflection so the hosted
        // activity registered as "TagName" can be reached.
        LocalActivityManager hosted = ReflectionHelpers.getField(wall, "mLAM");
        Activity sdk = hosted.getActivity("TagName");
        controller.pause().stop().destroy();
        // Destroying the wall must destroy the hosted activity as well.
        assertTrue(sdk.isDestroyed());
    }
}
