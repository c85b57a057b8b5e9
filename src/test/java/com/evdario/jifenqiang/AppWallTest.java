package com.evdario.jifenqiang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belnevik.ActBelnevik;
import com.belnevik.AppTestCase;
import com.belnevik.R;
import com.evdario.jifenqiang.util.ImagesLinearLayout;
import com.evdario.jifenqiang.util.Logger;
import com.evdario.jifenqiang.util.download.DownloadDao;
import com.evdario.jifenqiang.util.download.DownloadService;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import standin.Host;
import standin.StandInServer;
import unnamed.AppBean;
import unnamed.DatabaseManager;
import unnamed.DownloadManager;

/** The app wall, opened by the gallery's floating button. */
public class AppWallTest extends AppTestCase {
    private AppWall wall;

    @Before
    public void freshSingletons() {
        // Nulls each class's static instance before every test, so an object built during a
        // previous test is not the one this test works with.
        ReflectionHelpers.setStaticField(AppWallManager.class, "instance", null);
        ReflectionHelpers.setStaticField(DatabaseManager.class, "instance", null);
        ReflectionHelpers.setStaticField(DownloadManager.class, "instance", null);
    }

    private AppWall openWall() throws Exception {
        ActBelnevik gallery = start(ActBelnevik.class, null).get();
        gallery.findViewById(R.id.main_floating_btn).performClick();
        // Host.follow starts the activity the click asked for last. If the click asked for none,
        // follow returns null and get() throws; if it asked for another activity, the cast fails.
        wall = (AppWall) Host.follow(gallery).get();
        return wall;
    }

    private Activity page(String id) {
        return wall.getLocalActivityManager().getActivity(id);
    }

    private CallTabPage callTab() throws Exception {
        CallTabPage page = (CallTabPage) page("call_tab_page");
        // The grid is filled only after the recommended apps arrive, so the page is handed back
        // once it has an adapter and exactly three child views, the items the other tests click
        // into.
        await(() -> page.recGrid.getAdapter() != null && page.recGrid.getChildCount() == 3);
        return page;
    }

    private static <T extends View> T view(Activity page, String id) {
        // The cast to T is unchecked. A name with no resource makes getIdentifier return 0, which
        // matches no view, so the caller gets null.
        return (T) page.findViewById(page.getResources().getIdentifier(id, "id", page.getPackageName()));
    }

    private static AppBean app(int id, String name, String pkg) {
        AppBean bean = new AppBean();
        bean.appId = id;
        bean.name = name;
        bean.packageName = pkg;
        bean.presentMinutes = 5;
        bean.downloadUrl = "http://down.example/apk/" + pkg + ".apk";
        return bean;
    }

    private Intent startedService(Class<?> type) {
        Intent intent;
        // getNextStartedService removes each intent it returns. Intents of other services skipped
        // on the way to a match are therefore lost to later calls, and a second call can only find
        // a service queued after the first match.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (intent.getComponent().getClassName().equals(type.getName())) {
                return intent;
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " started");
    }

    @Test
    public void tabsSwitchOnTapAndBackReturnsToTheCallTab() throws Exception {
        openWall();
        assertEquals("call_tab_page", wall.getLocalActivityManager().getCurrentId());
        view(wall, "group_btn_right").performClick();
        assertEquals("present_tab_page", wall.getLocalActivityManager().getCurrentId());
        assertEquals(View.VISIBLE, view(wall, "group_ll_right_select").getVisibility());
        assertEquals(View.GONE, view(wall, "group_ll_left_select").getVisibility());
        // Back on the present tab returns to the call tab instead of closing the wall.
        wall.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("call_tab_page", wall.getLocalActivityManager().getCurrentId());
        assertTrue(!wall.isFinishing());
    }

    @Test
    public void callTabRegistersThePhoneThenCalls() throws Exception {
        openWall();
        CallTabPage page = callTab();
        assertEquals(3, page.recGrid.getCount());
        View register = view(page, "btn_register");
        register.performClick();
        assertEquals("请输入您的手机号码，方可领取话费。", toast());
        page.registerPhoneInput.setText("1380013");
        register.performClick();
        assertEquals("您的手机号码输入有误，请重新输入。", toast());
        page.registerPhoneInput.setText("13900139000");
        register.performClick();
        await(() -> view(page, "call_phone_layout").getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, view(page, "register_layout").getVisibility());
        assertEquals("0", page.availableTimeText.getText().toString());
        assertEquals("13900139000", page.callUserPhoneText.getText().toString());
        DatabaseManager store = DatabaseManager.getInstance(app);
        // The server builds the account from "8" and the phone number minus its first three
        // digits: 13900139000 drops 139 and becomes 800139000.
        assertEquals("800139000", store.getValue("account"));
        assertEquals("13900139000", store.getValue("userphone"));
        // updateValue changes only a stored key: with no nickname stored it returns 0 and getValue
        // still gives null.
        assertEquals(0, store.updateValue("nickname", "x"));
        assertEquals(null, store.getValue("nickname"));

        View call = view(page, "btn_call");
        call.performClick();
        assertEquals("请输入您要拨打的号码", toast());
        // with the app wall's logging on, the call writes no account, password or phone to the log
        File logConfig = new File((String) ReflectionHelpers.getStaticField(Logger.class, "LOG_PATH"));
        logConfig.getParentFile().mkdirs();
        Files.write(logConfig.toPath(), "*1001#".getBytes());
        // Nulling the static config means a config loaded earlier in the run does not outlast the
        // file just written. The same is done again after the file is deleted, so the setting does
        // not reach later tests.
        ReflectionHelpers.setStaticField(Logger.class, "config", null);
        ShadowLog.clear();
        page.callPhoneInput.setText("10086");
        call.performClick();
        assertTrue(page.loadingDialog.isShowing());
        awaitToast("正在为您回拨 10086，请注意接听");
        assertFalse(page.loadingDialog.isShowing());
        String logs = ShadowLog.getLogs().stream().map(log -> log.msg).collect(Collectors.joining("\n"));
        assertTrue(logs.contains("callback raw data"));
        // The password is read back from the store, so the check covers whatever the server issued
        // rather than a fixed value.
        for (String secret : new String[] {store.getValue("password"), "800139000", "13900139000", "ap=0"}) {
            assertFalse(secret, logs.contains(secret));
        }
        logConfig.delete();
        ReflectionHelpers.setStaticField(Logger.class, "config", null);

        view(page, "callmaster_download").performClick();
        Intent dialer = startedService(DownloadService.class);
        assertEquals(1000, dialer.getIntExtra("id", -1));
        // Robolectric only records started services, so the test runs DownloadService itself with
        // the captured intent. The fg=4004 report for sid 1000 then shows that the dialer's
        // download went through.
        Robolectric.buildService(DownloadService.class, dialer).create().startCommand(0, 1);
        await(() -> server.reports.contains("fg=4004&sid=1000"));
        view(page, "more_app").performClick();
        assertEquals("present_tab_page", wall.getLocalActivityManager().getCurrentId());
    }

    @Test
    public void appDetailShowsTheAppAndQueuesItsDownload() throws Exception {
        openWall();
        CallTabPage page = callTab();
        ((android.view.ViewGroup) page.recGrid.getChildAt(0)).getChildAt(0).performClick();
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        StringBuilder texts = new StringBuilder();
        Host.collectTexts(dialog.getWindow().getDecorView(), texts);
        // collectTexts skips hidden views and empty texts, so the prefix holds only what is
        // visible, in layout order. The assertion message carries the full text when it differs.
        assertTrue(texts.toString(), texts.toString().startsWith("天气通\n送5分钟\n2.1\n工具\n中文\n64KB\n每天的天气预报。\n"));
        view(dialog.getWindow().getDecorView().getRootView(), "app_item_detail_download").performClick();
        assertEquals("已加入下载队列", toast());
        assertEquals(101, startedService(DownloadService.class).getIntExtra("id", -1));
        assertTrue(!dialog.isShowing());

        // a screenshot strip made before its dialog shows still has a view for each image
        Dialog later = new Dialog(page);
        ImagesLinearLayout strip = new ImagesLinearLayout(page, later,
                new ArrayList<>(Arrays.asList("http://down.example/img/wallpaper_2.png", "http://down.example/img/wallpaper_3.png")));
        later.show();
        idle();
        assertEquals(3, strip.getChildCount());
    }

    private static <T extends View> T view(View root, String id) {
        return (T) root.findViewById(root.getResources().getIdentifier(id, "id", root.getContext().getPackageName()));
    }

    private void download(AppBean bean) throws Exception {
        // A fresh raw HashMap replaces the manager's pending map before the start, so nothing
        // already pending in this manager meets the new task.
        DownloadManager.getInstance().pending = new HashMap();
        DownloadManager.getInstance().startDownload(app, bean);
        Robolectric.buildService(DownloadService.class, startedService(DownloadService.class)).create().startCommand(0, 1);
        // A null task is taken as the end of the download; the callers check the file and the
        // requests themselves.
        await(() -> DownloadManager.getInstance().getTask(bean.appId) == null);
    }

    @Test
    public void downloadFetchesThreePartsOffersInstallReportsAndChecks() throws Exception {
        AppBean bean = app(101, "天气通", "com.example.weather");
        download(bean);
        File apk = new File(android.os.Environment.getExternalStorageDirectory(), "download/com.example.weather.apk");
        assertTrue(Arrays.equals(StandInServer.apkBytes("com.example.weather.apk"), Files.readAllBytes(apk.toPath())));
        // Exactly three ranged requests for this path, one per part of the download.
        assertEquals(3, server.ranges.stream().filter(r -> r.startsWith("/apk/com.example.weather.apk")).count());
        await(() -> server.reports.contains("fg=4004&sid=101"));
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("file://" + apk.getPath(), install.getData().toString());
        assertEquals(bean, startedService(CheckAppService.class).getSerializableExtra("AppBean"));
    }

    @Test
    public void downloadResumesFromStoredPositions() throws Exception {
        byte[] served = StandInServer.apkBytes("com.example.maps.apk");
        // The split the test assumes is a third of the length plus one. For a 62000-byte file that
        // is 20667, so the parts begin at 0, 20667 and 41334.
        int block = served.length / 3 + 1;
        File apk = new File(android.os.Environment.getExternalStorageDirectory(), "download/com.example.maps.apk");
        apk.getParentFile().mkdirs();
        RandomAccessFile partial = new RandomAccessFile(apk, "rw");
        partial.write(served, 0, 1000);
        partial.seek(block);
        partial.write(served, block, 500);
        partial.close();
        // Each part number maps to the byte it had reached. For a 62000-byte file that is 1000,
        // 21167, and 41334 for part three, its own start, since part three wrote nothing.
        Map<Integer, Integer> positions = new HashMap<>();
        positions.put(1, 1000);
        positions.put(2, block + 500);
        positions.put(3, 2 * block);
        // The key is the same downloadUrl that app() builds for com.example.maps, and the table's
        // name is the file name plus .db.
        new DownloadDao(app, "com.example.maps.apk.db").insertPositions("http://down.example/apk/com.example.maps.apk", positions);

        download(app(202, "地图导航", "com.example.maps"));
        assertTrue(Arrays.equals(served, Files.readAllBytes(apk.toPath())));
        assertTrue(server.ranges.contains("/apk/com.example.maps.apk bytes=1000-"));
        assertTrue(server.ranges.contains("/apk/com.example.maps.apk bytes=" + (block + 500) + "-"));
    }

    @Test
    public void presentTabListsAppsShowsTheHintOnceAndTheBannerDownloads() throws Exception {
        openWall();
        callTab();
        wall.showPresentTab();
        PresentTabPage page = (PresentTabPage) page("present_tab_page");
        await(() -> page.adapter != null && page.adapter.getCount() == 6);
        // The recommended apps come first, the present tab's list after them.
        assertEquals(101, ((AppBean) page.apps.get(0)).appId);
        assertEquals(201, ((AppBean) page.apps.get(4)).appId);
        assertEquals(View.VISIBLE, page.downloadList.getVisibility());
        assertEquals(View.VISIBLE, page.hintLayout.getVisibility());
        // The preference defaults to true, so this passes only if the page stored false when it
        // showed the hint.
        assertTrue(!page.prefs.getBoolean("isBooleanOk", true));
        page.hintLayout.performClick();
        assertEquals(View.GONE, page.hintLayout.getVisibility());

        LinearLayout banner = view(page, "ad_banner");
        await(() -> banner.getVisibility() == View.VISIBLE && banner.getChildCount() == 1);
        banner.performClick();
        assertEquals(301, startedService(DownloadService.class).getIntExtra("id", -1));
    }

    @Test
    public void installCheckReportsTheAppAndToastsTheGrantedMinutes() throws Exception {
        DatabaseManager.getInstance(app).updateValue("account", "800138000");
        DatabaseManager.getInstance(app).updateValue("userphone", "13800138000");
        ComponentName main = new ComponentName("com.example.weather", "com.example.weather.Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        ActivityManager.RecentTaskInfo task = new ActivityManager.RecentTaskInfo();
        task.baseIntent = new Intent().setComponent(main);
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        // The package gets a main activity in the package manager and is put at the base of the
        // only recent task, so it looks both installed and opened.
        shadowOf(am).setRecentTasks(Collections.singletonList(task));

        Intent intent = new Intent(app, CheckAppService.class).putExtra("AppBean", app(101, "天气通", "com.example.weather"));
        ServiceController<CheckAppService> service = Robolectric.buildService(CheckAppService.class, intent).create().startCommand(0, 1);
        // The checker is found among all live threads, since the test has no other handle on it;
        // get() throws if none is running.
        Thread checker = Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t instanceof CheckAppThread && t.isAlive()).findFirst().get();
        // The checker waits a minute between passes; the test cuts each wait short.
        await(() -> {
            checker.interrupt();
            return !checker.isAlive();
        });
        awaitToast("恭喜您！您的账号已经赠送5分钟通话时间");
        assertTrue(server.reports.contains("fg=4005&sid=101"));
        assertTrue(server.reports.contains("fg=4006&sid=101"));
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }
}
