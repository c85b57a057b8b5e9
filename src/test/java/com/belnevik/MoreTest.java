/*
 * Tests for the More screen and the screens it opens: auto switch, interval choice, update check,
 * feedback, about and image cache. Entries on More are found by a view tag equal to their title
 * text and clicked. Alarm checks go through ActMore's alarmManager field. saveWallpapers is shared
 * with ManagerTest. It writes images of different widths so that a changed wallpaper can be told
 * apart by width. Server answers are chosen through the "standin.versionCode" property and
 * cutServer.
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
import android.content.SharedPreferences;
import android.database.Cursor;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belnevik.services.ChangeWallpaperService;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import standin.WallpaperHost;
import unnamed.CustomDialog;
import unnamed.PictureDbHelper;
import unnamed.StoragePaths;

/** The More screen, auto switch, interval, update check, feedback, about, image cache. */
public class MoreTest extends AppTestCase {
    private static void tap(Activity activity, String title) {
        // Looks the entry up by its title tag from the decor view, so a changed title string
        // breaks the lookup.
        activity.getWindow().getDecorView().findViewWithTag(title).performClick();
    }

    private static ShadowAlarmManager alarms(ActMore more) {
        return shadowOf(more.alarmManager);
    }

    static void saveWallpapers(int count) throws Exception {
        // mkdirs first because the wallpaper folder may not exist yet in a fresh test.
        new File(StoragePaths.wallpaperDir).mkdirs();
        for (int i = 0; i < count; i++) {
            // The width 90 + i gives each file its own width, for example 90 and 91 for two
            // images, which the switch test compares.
            ImageIO.write(new BufferedImage(90 + i, 160, BufferedImage.TYPE_INT_RGB), "png", new File(StoragePaths.wallpaperDir, "saved" + i + ".png"));
        }
    }

    @Test
    public void eachMoreItemDoesItsThing() throws Exception {
        ActMore more = start(ActMore.class, null).get();
        tap(more, "本地壁纸管理");
        assertEquals(ActManager.class.getName(), nextStarted(more).getComponent().getClassName());
        tap(more, "自动切换壁纸");
        // With no saved images auto switch is refused with the noSaveImage toast.
        assertEquals(more.getString(R.string.noSaveImage), toast());
        tap(more, "设定壁纸切换间隔");
        assertEquals(ActSwitchWallpaperTimeList.class.getName(), nextStarted(more).getComponent().getClassName());
        tap(more, "检查更新");
        // Without a version property the update check answers with the newVersion toast, the same
        // as for version code 3 below.
        awaitToast(more.getString(R.string.newVersion));
        tap(more, "提交反馈");
        assertEquals(ActFeedback.class.getName(), nextStarted(more).getComponent().getClassName());
        tap(more, "关于萌妹子");
        assertEquals(ActAbout.class.getName(), nextStarted(more).getComponent().getClassName());
    }

    @Test
    public void autoSwitchFillsTheTableSetsTheAlarmAndTheServiceSwitches() throws Exception {
        saveWallpapers(2);
        ActMore more = start(ActMore.class, null).get();
        tap(more, "自动切换壁纸");
        assertTrue(more.prefs.getBoolean("cbpWallpaperSwitcher", false));
        // Turning on with 2 images stores the preference, schedules 900000 ms and fills the table
        // with 2 rows.
        assertEquals(15 * 60 * 1000, alarms(more).peekNextScheduledAlarm().getIntervalMs());
        PictureDbHelper db = new PictureDbHelper(app, "wallpaper_path");
        db.openReadable();
        Cursor cursor = db.query("select * from wallpaper_path");
        assertEquals(2, cursor.getCount());
        cursor.close();
        db.close();

        // The service runs synchronously here. It applies a wallpaper and then stops itself.
        ServiceController<ChangeWallpaperService> service = Robolectric.buildService(ChangeWallpaperService.class).create().startCommand(0, 1);
        assertNotNull(WallpaperHost.current);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        int first = WallpaperHost.current.getWidth();
        Robolectric.buildService(ChangeWallpaperService.class).create().startCommand(0, 2);
        // The two saved widths are 90 and 91, so a different width proves the second start applied
        // the other image.
        assertTrue(first != WallpaperHost.current.getWidth());

        tap(more, "自动切换壁纸");
        // Tapping again turns the preference off and removes the alarm.
        assertFalse(more.prefs.getBoolean("cbpWallpaperSwitcher", true));
        assertNull(alarms(more).peekNextScheduledAlarm());
    }

    @Test
    public void customIntervalIsCheckedThenSetInMore() throws Exception {
        ActSwitchWallpaperTimeList list = start(ActSwitchWallpaperTimeList.class, null).get();
        ListView times = (ListView) list.findViewById(R.id.lsvTimes);
        EditText hours = (EditText) list.findViewById(R.id.edvCustomHours);
        EditText minutes = (EditText) list.findViewById(R.id.edvCustomMinutes);
        Button confirm = (Button) list.findViewById(R.id.btnConfirm);
        // Position 5 is the custom entry, which enables the hour and minute fields.
        times.performItemClick(null, 5, 5);
        assertTrue(hours.isEnabled());
        confirm.performClick();
        // Confirming with blank fields is refused with inputTimeError.
        assertEquals(list.getString(R.string.inputTimeError), toast());
        hours.setText("60");
        confirm.performClick();
        // Sixty hours is refused with its own inputHoursError message.
        assertEquals(list.getString(R.string.inputHoursError), toast());
        hours.setText("0");
        minutes.setText("60");
        confirm.performClick();
        // Sixty minutes is refused with inputTimeError.
        assertEquals(list.getString(R.string.inputTimeError), toast());
        minutes.setText("0");
        // Clears earlier toasts, whose text is the same, so the next read must come from this
        // click.
        org.robolectric.shadows.ShadowToast.reset();
        confirm.performClick();
        // Zero hours and zero minutes is refused as well.
        assertEquals(list.getString(R.string.inputTimeError), toast());
        hours.setText("1");
        minutes.setText("30");
        confirm.performClick();
        Intent back = nextStarted(list);
        // One hour thirty minutes is returned in milliseconds: (60 + 30) * 60 * 1000 = 5400000.
        // The list then finishes.
        assertEquals(5400000, back.getIntExtra(StoragePaths.selectedTimeKey, 0));
        assertTrue(list.isFinishing());

        ActivityController<ActMore> more = start(ActMore.class, null);
        // An intent without the time extra must leave nothing scheduled.
        more.newIntent(new Intent(app, ActMore.class));
        assertNull(alarms(more.get()).peekNextScheduledAlarm());
        // Delivering the returned intent schedules 5400000 ms, sets the label and stores the same
        // value in prefs.
        more.newIntent(back);
        assertEquals(5400000, alarms(more.get()).peekNextScheduledAlarm().getIntervalMs());
        assertEquals("1小时30分钟", ((TextView) more.get().findViewById(R.id.tv_switch_time)).getText().toString());
        assertEquals(5400000, more.get().prefs.getInt(StoragePaths.selectedTimeKey, 0));
    }

    @Test
    public void presetIntervalGoesBackToMore() throws Exception {
        ActSwitchWallpaperTimeList list = start(ActSwitchWallpaperTimeList.class, null).get();
        ((ListView) list.findViewById(R.id.lsvTimes)).performItemClick(null, 2, 2);
        list.findViewById(R.id.btnConfirm).performClick();
        // A preset choice sends back its position, 2, not a duration in milliseconds.
        assertEquals(2, nextStarted(list).getIntExtra(StoragePaths.selectedTimeKey, -1));
    }

    @Test
    public void checkUpdateAnswersNewerSameErrorAndNoConnection() throws Exception {
        ActMore more = start(ActMore.class, null).get();
        // The property is set after start and before each checkUpgrade, so each call sees the
        // current value.
        System.setProperty("standin.versionCode", "4");
        more.checkUpgrade();
        await(() -> ShadowDialog.getLatestDialog() instanceof CustomDialog);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // A newer version opens the dialog and posts notification 99997.
        assertNotNull(shadowOf(notifications).getNotification(99997));

        System.setProperty("standin.versionCode", "3");
        more.checkUpgrade();
        awaitToast(more.getString(R.string.newVersion));
        // A value that is not a number makes the check answer with serverError.
        System.setProperty("standin.versionCode", "broken");
        more.checkUpgrade();
        awaitToast(more.getString(R.string.serverError));
        cutServer();
        // With the server cut, the check answers with checkNetwork.
        more.checkUpgrade();
        awaitToast(more.getString(R.string.checkNetwork));
    }

    @Test
    public void feedbackIsSentAndEmptyTextRefused() throws Exception {
        ActFeedback feedback = start(ActFeedback.class, null).get();
        feedback.findViewById(R.id.btnSubmit).performClick();
        // Empty feedback is refused with the inputEmpty toast.
        assertEquals(feedback.getString(R.string.inputEmpty), toast());
        ((EditText) feedback.findViewById(R.id.etContent)).setText("壁纸 很好看 & 100% ok = yes");
        feedback.findViewById(R.id.btnSubmit).performClick();
        awaitToast(feedback.getString(R.string.submitSuccess));
        // Text with spaces, &, % and = must reach the server intact, which needs the request body
        // encoded.
        assertTrue(server.feedback.contains("壁纸 很好看 & 100% ok = yes"));
        // Success also finishes the screen.
        assertTrue(feedback.isFinishing());
    }

    @Test
    public void aboutShowsVersionContactAndChannel() throws Exception {
        ActAbout about = start(ActAbout.class, null).get();
        assertEquals("V1.2.0", ((TextView) about.findViewById(R.id.txvVersion)).getText().toString());
        assertEquals("联系我们: contact@mail.example", ((TextView) about.findViewById(R.id.txMail)).getText().toString());
        // The channel shown is 1001, the same channelid the splash sends on registration.
        assertEquals("1001", ((TextView) about.findViewById(R.id.cnId)).getText().toString());
    }

    @Test
    public void imageCacheShowsTheCacheFolder() throws Exception {
        ActImageCache cache = start(ActImageCache.class, null).get();
        // The cache screen shows the externalCacheDir path exactly.
        assertEquals(StoragePaths.externalCacheDir, ((TextView) cache.findViewById(R.id.txvCachePath)).getText().toString());
    }
}
