/*
 * Lets the user tick local wallpapers in a grid and delete them. The image paths come from the
 * launching intent's "bundle_localimages" list and back the ManagerAdapter. Tapping a cell toggles
 * its tick and its path in selectedImages, and the delete button starts DeleteThread with this
 * activity. All UI work goes through one Handler that uses this activity as its Callback: codes 12
 * and 13 show and hide progress dialog 99998, 1003 shows a toast, and 100051 refreshes the grid.
 * When a deletion leaves fewer than two images, automatic wallpaper switching is turned off in
 * preferences and its alarm is cancelled.
 */
package com.belnevik;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;

import com.belnevik.services.ChangeWallpaperService;

import java.util.ArrayList;

import unnamed.AppUtil;
import unnamed.ManagerAdapter;
import unnamed.ImageTag;
import unnamed.ViewHolder;
import unnamed.PictureDbHelper;

public class ActDelete extends Activity implements Handler.Callback, View.OnClickListener,
        AdapterView.OnItemClickListener {
    //标题按钮
    private ImageView titleImage;
    //图片网格
    private GridView imageGrid;
    // 本地图片列表
    ArrayList localImages;
    // 选中的图片列表
    ArrayList selectedImages;
    // 适配器
    private ManagerAdapter imageGridAdapter;
    // 进度窗口
    private boolean progressShowing;
    // 壁纸配置
    PictureDbHelper wallpaperPrefs;
    // 删除按钮
    private Button deleteButton;
    // 主线程 Handler
    Handler handler;
    // 全局变量
    private SoftApplication softApplication;

    @Override
    public boolean handleMessage(Message msg) {
        // Returning false at the end lets the Handler's own handleMessage run as well. Every case
        // touches the UI, so each one relies on the handler being created in onCreate on the main
        // thread.
        switch (msg.what) {
            case 12:// 显示进度窗口
                showDialog(99998);
                progressShowing = true;
                break;
            case 13:// 关闭进度窗口
                // dismissDialog throws if dialog 99998 was never shown, so the flag ignores a 13
                // that has no earlier 12.
                if (progressShowing) {
                    progressShowing = false;
                    dismissDialog(99998);
                }
                break;
            case 1003:// 提示信息
                AppUtil.showToast(this, (String) msg.obj);
                break;
            case 100051:// 更新图片列表
                imageGridAdapter.notifyDataSetChanged();
                if (localImages.size() == 0) {
                    handler.sendEmptyMessage(10010);
                }
                // arg1 1 marks a refresh caused by a deletion in onActivityResult; a plain refresh
                // skips the switcher check.
                if (msg.arg1 == 1) {
                    // The preference defaults to true when it was never written. So if a deletion
                    // leaves one image and the key is unset or true, the toast is queued, the flag
                    // is saved as false and the alarm is cancelled.
                    if (localImages.size() < 2) {// 删除过后只有一张图片,关闭壁纸切换功能
                        SharedPreferences sp = getSharedPreferences("sharedmessage", MODE_PRIVATE);
                        boolean cbpWallpaperSwitcher = sp.getBoolean("cbpWallpaperSwitcher", true);
                        if (cbpWallpaperSwitcher) {
                            Message msg1 = handler.obtainMessage();
                            msg1.what = 1003;
                            msg1.obj = getString(R.string.closeAutoSwitch);
                            handler.sendMessage(msg1);
                            // 关闭自动切换
                            SharedPreferences.Editor editor = sp.edit();
                            editor.putBoolean("cbpWallpaperSwitcher", false);
                            editor.commit();
                            AlarmManager mAlarm = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                            Intent changeWallpaperService = new Intent(this, ChangeWallpaperService.class);
                            // AlarmManager.cancel removes any alarm whose PendingIntent has an
                            // equal service intent and request code 0.
                            PendingIntent pendingIntent = PendingIntent.getService(this, 0, changeWallpaperService, 0);
                            mAlarm.cancel(pendingIntent);// 关闭定时器
                        }
                    }
                }
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 2000:
                // For request 2000, result 18 carries the deleted path in "result_data". The path
                // is removed from the list given to the adapter in onCreate. A refresh with arg1 1
                // is queued first and the success toast second, so the grid updates before the
                // message appears.
                if (resultCode == 18) {// 图片已删除
                    String mUrl = data.getStringExtra("result_data");
                    int index = localImages.indexOf(mUrl);
                    localImages.remove(index);
                    Message msg = handler.obtainMessage();
                    msg.what = 100051;
                    msg.arg1 = 1;
                    handler.sendMessage(msg);
                    Message msg2 = handler.obtainMessage();
                    msg2.what = 1003;
                    msg2.obj = getString(R.string.imageDelSuccess);
                    handler.sendMessage(msg2);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        if (v instanceof Button) {
            if (v == deleteButton) {
                // 删除本地壁纸
                if (selectedImages.size() > 0) {
                    new DeleteThread(this).start();
                } else {
                    AppUtil.showToast(this, getString(R.string.chooseDelImage));
                }
            }
        } else if (v instanceof ImageView) {
            if (v == titleImage) {
                this.finish();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_manager_delete);
        softApplication = (SoftApplication) getApplication();
        softApplication.registerActivity(this);
        // 创建主线程 Handler
        handler = new Handler(this);
        // 读取壁纸设置
        wallpaperPrefs = new PictureDbHelper(this, "wallpaper_path");
        Intent intent = getIntent();
        // A missing extra becomes an empty list, so the adapter and the size checks in
        // handleMessage never see null.
        localImages = intent.getStringArrayListExtra("bundle_localimages");
        if (null == localImages)
            localImages = new ArrayList();
        // 用户选择的壁纸
        selectedImages = new ArrayList();
        //标题按钮
        titleImage = (ImageView) this.findViewById(R.id.imvTitle_delete);
        titleImage.setOnClickListener(this);
        // 删除按钮
        deleteButton = (Button) this.findViewById(R.id.btn_delete_ok);
        deleteButton.setOnClickListener(this);
        // 图片列表
        imageGrid = (GridView) this.findViewById(R.id.gvImagesDelete);
        imageGrid.setOnItemClickListener(this);
        imageGridAdapter = new ManagerAdapter(this, localImages);
        imageGrid.setAdapter(imageGridAdapter);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // The id is ignored, so every dialog this activity asks for is a progress dialog with the
        // loading message.
        ProgressDialog progressDialog = new ProgressDialog(ActDelete.this);
        progressDialog.setMessage(getString(R.string.loading));
        progressDialog.setIndeterminate(false);
        return progressDialog;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Each cell's tag is a ViewHolder whose image view carries an ImageTag, and cells without
        // one are ignored. A tap flips selected, shows or hides the tick, and adds or removes the
        // path, so selectedImages follows the visible ticks.
        ViewHolder item = (ViewHolder) view.getTag();
        ImageTag imageTag = (ImageTag) item.image.getTag();
        if (imageTag != null) {
            imageTag.selected = !imageTag.selected;
            if (imageTag.selected) {
                imageTag.selectImage.setVisibility(View.VISIBLE);
                selectedImages.add(imageTag.url);
            } else {
                imageTag.selectImage.setVisibility(View.GONE);
                // indexOf finds the first equal path, so each deselect removes exactly one entry.
                int index = selectedImages.indexOf(imageTag.url);
                selectedImages.remove(index);
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        // Resuming redraws the grid so its thumbnails are rebuilt when the user comes back, for
        // example after request 2000 returns.
        super.onResume();
        // 通知列表缩略图更新
        imageGridAdapter.notifyDataSetChanged();
    }
}
