/*
 * Builds the settings screen: a local-management row, an auto-change block with an on/off check
 * and an interval row, and a block for update, feedback and about. Turning auto-change on needs at
 * least two files in the wallpaper folder, seeds the wallpaper table from them, stores the flag in
 * the "sharedmessage" preferences and schedules a repeating alarm that starts
 * ChangeWallpaperService. The interval comes from getIntervalMillis, which also writes the visible
 * interval label, and the interval picker reports back through onNewIntent. The update check runs
 * on a RequestThread whose onResult callback only posts messages, so dialogs and toasts are driven
 * from handleMessage.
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
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belnevik.services.ChangeWallpaperService;
import com.belnevik.services.UpgradeService;

import java.io.File;
import java.text.DecimalFormat;

import org.json.JSONObject;

import unnamed.AppUtil;
import unnamed.CustomDialog;
import unnamed.DownloadManager;
import unnamed.HttpMethod;
import unnamed.RequestThread;
import unnamed.ResultCallback;
import unnamed.StoragePaths;
import unnamed.LocalPicture;
import unnamed.PictureDbHelper;

public class ActMore extends Activity implements Handler.Callback, View.OnClickListener, ResultCallback {
	private LayoutInflater  inflater;
	private Handler         handler;
	private ImageView       titleImage;
	private LinearLayout    listLayout1, listLayout2, listLayout4;
	private SoftApplication app;
	ImageView               autoChangeCheck;
	TextView                switchTimeText;
	SharedPreferences       prefs;
	AlarmManager            alarmManager;
	PendingIntent           alarmIntent;

	/**
	 * Each title is shown as row text and also set as that row's tag; every icon array must be at
	 * least as long as its title array, since rows index both with the same i.
	 */
	String[] localManageTitles = { "本地壁纸管理"                   };
	String[] autoChangeTitles  = { "自动切换壁纸", "设定壁纸切换间隔"         };
	String[] moreTitles        = { "检查更新", "提交反馈", "关于萌妹子" };

	private int[] localManageIcons = { R.drawable.ic_local_manager                };
	private int[] autoChangeIcons  = { R.drawable.ic_switch_wallpaper, R.drawable.ic_switch_time };
	private int[] moreIcons        = { R.drawable.ic_update, R.drawable.ic_feedback, R.drawable.ic_about };

	/**
	 * Tracks whether progress dialog 99998 is up, so message 13 dismisses it only after message 12
	 * has shown it.
	 */
	private boolean       progressShowing;
	private CustomDialog  upgradeDialog;
	/**
	 * Download address taken from the upgrade response in message 10013 and handed to
	 * UpgradeService when message 21 arrives.
	 */
	private String        upgradeUrl;
	private View.OnClickListener itemClickListener = new MoreClickListener(this);

	/**
	 * Turns a stored selection into an alarm period and, as a side effect, writes the matching
	 * label into switchTimeText, so prefs and switchTimeText must already be set. Values 0 to 4
	 * are list positions with fixed periods; for example 0 gives 15*60*1000 = 900000 ms. Negative
	 * values fall through with -1 and an empty label.
	 */
	final long getIntervalMillis(int selectedTime) {
		long l = -1L;
		String content = "";
		switch (selectedTime) {
		case 0:
			l = 15 * 60 * 1000;
			content = "15分钟";
			break;
			
		case 1:
			l = 45 * 60 * 1000;
			content = "45分钟";
			break;
			
		case 2:
			l = 60 * 60 * 1000;
			content = "1小时";
			break;
			
		case 3:
			l = 2 * 60 * 60 * 1000;
			content = "2小时";
			break;
			
		case 4:
			l = 3 * 60 * 60 * 1000;
			content = "3小时";
			break;
			
		default:
			// values above 4 are a custom interval in milliseconds
			if (selectedTime > 4) {
				// A custom value already is the period: the picker stores h*3600000 + m*60000, so
				// 1 h 30 min arrives as 5400000 and is returned unchanged.
				l = selectedTime;
				String tempM = "";
				String h = prefs.getString("hour", "");
				// The label is rebuilt from the raw "hour" and "minute" strings the picker saved:
				// hour "" or "0" with minute "20" gives "20分钟", hour "1" with minute "30" gives
				// "1小时30分钟", hour "2" with no minute gives "2小时".
				if (h == null || "".equals(h) || "0".equals(h)) {
					tempM = prefs.getString("minute", "");
					content = tempM + "分钟";
				}
				else {
					tempM = prefs.getString("minute", "0");
					if (tempM == null || "".equals(tempM)) {
						content = prefs.getString("hour", "0") + "小时";
					}else {
						content = prefs.getString("hour", "0") + "小时" + tempM + "分钟";
					}
				}
			}
			break;
		}
		switchTimeText.setText(content);
		return l;
	}

	/**
	 * Inflates one row per title and adds it to the given container; nothing is added when titles
	 * or the container is null.
	 */
	private void addListItems(String[] titles, int[] icons, LinearLayout listLayout) {
		if (titles != null && listLayout != null) {
			LinearLayout itemLayout;
			for (int i = 0; i < titles.length; i++) {
				View view = inflater.inflate(R.layout.item_more_list_lly, null);
				itemLayout = (LinearLayout) view.findViewById(R.id.item_layout);
				itemLayout.setTag(titles[i]);
				((TextView) view.findViewById(R.id.txvItemName)).setText(titles[i]);
				((ImageView) view.findViewById(R.id.imvItemIcon)).setImageResource(icons[i]);
				// Background depends on position so a group looks joined: a single row gets the
				// one-row selector, otherwise the first gets the up, the last the down and any
				// others the middle selector.
				if (titles.length == 1) {
					itemLayout.setBackgroundResource(R.xml.bg_list_one_selector);
				}else {
					if (i == 0) {
						itemLayout.setBackgroundResource(R.xml.bg_list_up_selector);
					}else if (i == titles.length - 1){
						itemLayout.setBackgroundResource(R.xml.bg_list_down_selector);
					}else {
						itemLayout.setBackgroundResource(R.xml.bg_list_middle_selector);
					}
				}
				itemLayout.setOnClickListener(itemClickListener);
				listLayout.addView(itemLayout);
			}
		}
	}

	/**
	 * Flips the stored auto-change flag, but only when the wallpaper folder holds at least two
	 * files; otherwise the flag is left as it was, the check shows off and a toast is shown. A
	 * missing folder is created, which still counts as not enough images.
	 */
	static void toggleAutoChange(ActMore more) {
		boolean autoChange = more.prefs.getBoolean("cbpWallpaperSwitcher", false);
		File wallpaperDir = new File(StoragePaths.wallpaperDir);
		boolean enoughImages;
		if (wallpaperDir.exists()) {
			File[] files = wallpaperDir.listFiles();
			if (files.length >= 2) {
				// fill the wallpaper table with the saved images when it is still empty
				PictureDbHelper db = new PictureDbHelper(more, "wallpaper_path");
				db.openReadable();
				Cursor cursor = db.query("select * from wallpaper_path");
				// Table rows are inserted only when the table is empty, so turning the switch on
				// again later neither duplicates rows nor adds files saved since; each row gets
				// the file's position as index and an empty image URL.
				if (cursor != null && cursor.getCount() == 0) {
					db.openWritable();
					for (int i = 0; i < files.length; i++) {
						LocalPicture record = new LocalPicture();
						record.index = i;
						record.imageUrl = "";
						record.localPath = files[i].getAbsolutePath();
						db.insert(record.toContentValues());
					}
				}
				cursor.close();
				db.close();
				enoughImages = true;
			} else {
				enoughImages = false;
			}
		} else {
			wallpaperDir.mkdirs();
			enoughImages = false;
		}
		if (enoughImages) {
			// autoChange holds the value read before the toggle, so !autoChange is the new state
			// and decides which branch runs below.
			more.prefs.edit().putBoolean("cbpWallpaperSwitcher", !autoChange).commit();
			if (!autoChange) {
				more.autoChangeCheck.setImageResource(R.drawable.item_auto_check);
				long interval = more.getIntervalMillis(more.prefs.getInt(StoragePaths.selectedTimeKey, 0));
				// The first run is one interval from now and repeats every interval; with
				// selection 0 the service first starts 900000 ms later.
				more.alarmManager.setRepeating(AlarmManager.RTC, System.currentTimeMillis() + interval, interval, more.alarmIntent);
			} else {
				more.autoChangeCheck.setImageResource(R.drawable.item_auto_no);
				more.switchTimeText.setText("");
				more.alarmManager.cancel(more.alarmIntent);
			}
		} else {
			more.autoChangeCheck.setImageResource(R.drawable.item_auto_no);
			Toast.makeText(more, more.getString(R.string.noSaveImage), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Opens the interval picker with the stored selection; the picker answers by starting this
	 * activity again, which arrives in onNewIntent.
	 */
	static void openSwitchTimeList(ActMore more) {
		int selectedTime = more.prefs.getInt(StoragePaths.selectedTimeKey, 0);
		Intent intent = new Intent(more, ActSwitchWallpaperTimeList.class);
		intent.putExtra(StoragePaths.selectedTimeKey, selectedTime);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		more.startActivity(intent);
	}

	/**
	 * Shows the progress dialog through message 12, then starts the request with this activity as
	 * callback and request code 10013, which onResult checks.
	 */
	protected final void checkUpgrade() {
		handler.sendEmptyMessage(12);
		new RequestThread(this, this, "http://images.wallpaper.example:5003/package", null, HttpMethod.GET, 10013).start();
	}

	/**
	 * Runs as the RequestThread callback and does no UI work itself: every outcome is posted to
	 * the handler. Response code 2 with data is parsed, 1 becomes a server-error toast, 0 becomes
	 * the network hint of message 101. Any exception, such as bad JSON, a missing key or a failed
	 * package lookup, also becomes a server-error toast.
	 */
	@Override
	public final void onResult(int responseCode, String jsonData, int requestCode) {
		Message msg;
		JSONObject obj;
		String status;
		int newVersionCode;
		JSONObject result;
		
		try {
			if (responseCode == 2 && jsonData != null) {
				obj = new JSONObject(jsonData);
				status = obj.getString("status");
				result = obj.getJSONObject("result");
				if (requestCode == 10013 && status.equals("success")) {
					newVersionCode = result.getInt("versionCode");
					PackageManager packageManager = getPackageManager();
					PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(),0);
					int localVersionCode = packInfo.versionCode;
					// Only a strictly higher remote versionCode offers an upgrade; an equal code
					// shows the newVersion toast.
					if (newVersionCode > localVersionCode) {
						msg = handler.obtainMessage();
						msg.what = 10013;
						msg.obj = result.getString("url");
						handler.sendMessage(msg);
					} else {
						msg = handler.obtainMessage();
						msg.obj = getString(R.string.newVersion);
						msg.what = 1003;
						handler.sendMessage(msg);
					}
				}
			} else if(responseCode == 1){
				msg = handler.obtainMessage();
				msg.obj = getString(R.string.serverError);
				msg.what = 1003;
				handler.sendMessage(msg);
			}else if(responseCode == 0){
				handler.sendEmptyMessage(101);
			}
		} catch (Exception e) {
			e.printStackTrace();
			msg = handler.obtainMessage();
			msg.obj = getString(R.string.serverError);
			msg.what = 1003;
			handler.sendMessage(msg);
		}
	}

	/**
	 * Applies on the handler's thread the messages posted by onResult and passed in through the
	 * handler given to DownloadManager.showDialog. Message 1003 shows msg.obj as a toast and then
	 * closes the progress dialog through 13.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 12:
			showDialog(99998);
			progressShowing = true;
			break;
		case 13:
			// dismissDialog throws if the dialog id was never shown, so the flag keeps a 13
			// without an earlier 12 harmless.
			if (progressShowing) {
				progressShowing = false;
				dismissDialog(99998);
			}
			break;
			
		case 1003:
			AppUtil.showToast(this, (String) msg.obj);
			handler.sendEmptyMessage(13);
			break;
			
		case 20:
			DownloadManager.dismissDialog(upgradeDialog);
			break;
			
		// Reads the URL stored by message 10013; if no upgrade message came first, the service is
		// started with a null "downUrl" extra.
		case 21:
			Intent upgradeIntent = new Intent(this, UpgradeService.class);
			upgradeIntent.putExtra("downUrl", upgradeUrl);
			startService(upgradeIntent);
			DownloadManager.dismissDialog(upgradeDialog);
			break;
			
		case 14:
			DownloadManager.dismissDialog(null);
			break;
			
		case 16:
			DownloadManager.dismissDialog(null);
			app.finishAllActivities();
			break;
			
		case 101:
			handler.sendEmptyMessage(13);
			AppUtil.showToast(this, getString(R.string.checkNetwork));
			break;
			
		case 10001:
			long cacheSize = 0;
			String cacheInfo = cacheSize > 0 && AppUtil.isSdCardAvailable() ?
								getString(R.string.clearCacheMessage,
										cacheSize < 1024 * 1024 ?
												new DecimalFormat("###.#").format(cacheSize/1024f) + "KB" :
													new DecimalFormat("###.#").format(cacheSize/(1024f * 1024f)) + "MB") :
														getString(R.string.noImageCache);
			((CustomDialog) null).setContent(cacheInfo);
			break;
			
		case 10002:
			((CustomDialog) null).setContent(getString(R.string.noImageCache));
			((CustomDialog) null).getLeftButton().setBackgroundResource(R.xml.btn_dialog_left_selector);
			((CustomDialog) null).getLeftButton().setEnabled(true);
			break;
			
		// Closes the progress dialog, keeps the URL for message 21, posts a notification and opens
		// the upgrade dialog, keeping it so messages 20 and 21 can close it.
		case 10013:
			handler.sendEmptyMessage(13);
			upgradeUrl = (String) msg.obj;
			AppUtil.showNotification(this, getString(R.string.upgradeTitle), getString(R.string.upgradeMessage), upgradeUrl);
			upgradeDialog = DownloadManager.showDialog(this, 
							handler, 
							getString(R.string.upgradeTitle), 
							getString(R.string.upgradeMessageButton));
			break;
		}
		// Returning false lets the Handler run its own handleMessage as well after this callback.
		return false;
	}

	@Override
	public void onClick(View view) {
		if (!(view instanceof Button) && view instanceof ImageView) {
			ImageView imageView = (ImageView) view;
			// The title image acts as a back button.
			if (imageView == titleImage) {
				finish();
			}else if (view == null) {
				imageView.setClickable(false);
				imageView.setVisibility(View.GONE);
				SharedPreferences.Editor editor = prefs.edit();
				editor.putBoolean("desc_more", false);
				editor.commit();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_more);
		app = (SoftApplication)getApplication();
		// Registering lets SoftApplication.finishAllActivities close this screen, as message 16
		// does.
		app.registerActivity(this);
		inflater = getLayoutInflater();
		handler = new Handler(this);
		alarmManager = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
		// The same PendingIntent is used to schedule and to cancel, so cancel in toggleAutoChange
		// matches the alarm set here or in onNewIntent.
		alarmIntent = PendingIntent.getService(this, 0, new Intent(this, ChangeWallpaperService.class), 0);
		titleImage = (ImageView) findViewById(R.id.imvTitle);
		titleImage.setOnClickListener(this);
		listLayout1 = (LinearLayout) findViewById(R.id.list_layout1);
		listLayout2 = (LinearLayout) findViewById(R.id.list_layout2);
		findViewById(R.id.list_layout3);
		listLayout4 = (LinearLayout) findViewById(R.id.list_layout4);

		addListItems(localManageTitles, localManageIcons, listLayout1);
		String[] titles = autoChangeTitles;
		int[] icons = autoChangeIcons;
		LinearLayout listLayout = listLayout2;
		// The two auto-change rows are built here rather than with addListItems because they use
		// their own layouts, with the check image and interval label.
		if (titles != null && listLayout != null) {
			View autoChangeView = inflater.inflate(R.layout.item_more_list_autochange, null);
			LinearLayout autoChangeLayout = (LinearLayout) autoChangeView.findViewById(R.id.item_autochange_layout);
			autoChangeLayout.setTag(titles[0]);
			((TextView) autoChangeView.findViewById(R.id.txvItemName)).setText(titles[0]);
			((ImageView) autoChangeView.findViewById(R.id.imvItemIcon)).setImageResource(icons[0]);
			autoChangeLayout.setBackgroundResource(R.xml.bg_list_up_selector);
			autoChangeLayout.setOnClickListener(itemClickListener);
			listLayout.addView(autoChangeLayout);
			View switchTimeView = inflater.inflate(R.layout.item_more_list_switchtime, null);
			LinearLayout switchTimeLayout = (LinearLayout) switchTimeView.findViewById(R.id.item_switchtime_layout);
			switchTimeLayout.setTag(titles[1]);
			((TextView) switchTimeView.findViewById(R.id.txvItemName)).setText(titles[1]);
			((ImageView) switchTimeView.findViewById(R.id.imvItemIcon)).setImageResource(icons[1]);
			switchTimeLayout.setBackgroundResource(R.xml.bg_list_down_selector);
			switchTimeLayout.setOnClickListener(itemClickListener);
			listLayout.addView(switchTimeLayout);
		}
		addListItems(moreTitles, moreIcons, listLayout4);

		// These lookups run after the rows are added to the content, so views inside those rows
		// can be found by id.
		autoChangeCheck = (ImageView) findViewById(R.id.chb_autochange);
		switchTimeText = (TextView) findViewById(R.id.tv_switch_time);
		// Read last in onCreate but before any click or onResume, which both depend on it.
		prefs = getSharedPreferences("sharedmessage", MODE_PRIVATE);
	}


	/**
	 * Every dialog id gets an indeterminate-style loading ProgressDialog; only 99998 is requested
	 * here.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		ProgressDialog dialog = new ProgressDialog(this);
		dialog.setMessage(getString(R.string.loading));
		dialog.setIndeterminate(false);
		return dialog;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		progressShowing = false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Receives the picker's choice, a list position 0 to 4 or a custom millisecond value,
	 * reschedules the alarm with it (AlarmManager replaces an alarm for the same PendingIntent)
	 * and stores it as the new selection. Intents without the key are ignored.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (!intent.hasExtra(StoragePaths.selectedTimeKey)) {
			return;
		}
		int oldTime = intent.getIntExtra(StoragePaths.selectedTimeKey, 0);
		long interval = getIntervalMillis(oldTime);
		
		alarmManager.setRepeating(AlarmManager.RTC, System.currentTimeMillis() + interval, interval, alarmIntent);
		
		// save time
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(StoragePaths.selectedTimeKey, oldTime);
		editor.commit();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The stored flag decides the check image each time the screen returns, so the UI follows
		// changes from toggleAutoChange or elsewhere.
		boolean autoChange = prefs.getBoolean("cbpWallpaperSwitcher", false);//get switch wallpaper check
		if (autoChange) {
			autoChangeCheck.setImageResource(R.drawable.item_auto_check);
			int oldTime = prefs.getInt(StoragePaths.selectedTimeKey, 0);
			if (oldTime >= 0) {
				// Called only to refresh the interval label; the returned period is not needed
				// here.
				getIntervalMillis(oldTime);
			}
		}else {
			autoChangeCheck.setImageResource(R.drawable.item_auto_no);//no switch
			switchTimeText.setText("");
		}
	}
	
}
