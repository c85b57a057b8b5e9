/*
 * Main screen that pages through a remote image list into a thumbnail grid, and falls back to
 * images stored in a local database when a request fails and no network is available. Page
 * requests run on RequestThread and come back through onResult. Every UI change is routed as a
 * handler message to handleMessage. currentPage, loading, lastPageReached and scrollCount together
 * decide when scrolling to the grid's end asks for another page. onCreate also reads ad wall
 * settings from an asset file, fills in device identifiers, may add a launcher shortcut, and
 * starts a version check that can lead to an upgrade download through UpgradeService.
 */
package com.belnevik;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evdario.jifenqiang.AppWall;
import com.evdario.jifenqiang.AppWallManager;
import com.belnevik.bitmapfun.util.ImageCacheManager;
import com.belnevik.services.UpgradeService;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.util.EncodingUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppUtil;
import unnamed.CustomDialog;
import unnamed.DbSchema;
import unnamed.DownloadManager;
import unnamed.HttpMethod;
import unnamed.ImageGridAdapter;
import unnamed.ImageLoader;
import unnamed.PictureDbHelper;
import unnamed.PictureInfo;
import unnamed.RequestThread;
import unnamed.ResultCallback;

public class ActBelnevik extends Activity implements Handler.Callback, View.OnClickListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener, ResultCallback {

	/**
	 * onResult compares its resultCode against these three values; any other value is ignored
	 * there.
	 */
	private static final int HTTP_CODE_FAIL = 0;
	private static final int HTTP_CODE_NOTFOUND = 1;
	private static final int HTTP_CODE_SUCCESS = 2;

	private static final int DOWNLOAD_START = 12;
	private static final int DOWNLOAD_END = 13;
	private static final int CLOSE_QUIT_DIALOG = 15;
	private static final int CLOSE_APP = 16;
	/**
	 * GET_VERSION_INFO and DOWNLOAD_UPGRADE share the value 19. The message onResult sends with
	 * what set to GET_VERSION_INFO is therefore handled by the DOWNLOAD_UPGRADE case in
	 * handleMessage.
	 */
	private static final int GET_VERSION_INFO = 19;
	private static final int DOWNLOAD_UPGRADE = 19;
	private static final int CANCEL_UPGRADE = 20;
	private static final int UPGRADE_ONLINE = 21;
	private static final int SCROLL_BOTTOM = 22;
	private static final int DOWNLOAD_LOCAL_CACHE = 101;
	/**
	 * Request code passed to RequestThread for page requests; onResult uses it to tell page
	 * results from the version check.
	 */
	private static final int GET_EVERY_INFO = 1000;
	private static final int DOWNLOAD_DATA_END = 1001;
	private static final int SHOW_TOAST = 1003;

	SoftApplication app;

	private ImageCacheManager imageFetcher;

	private RelativeLayout descLayout;
	private RelativeLayout loadingLayout;

	private LinearLayout floatingButton;

	private ImageButton moreButton;
	private TextView pageInfoText;

	private EditText pageInput;
	private Button skipButton;

	/**
	 * Set to 50 in onCreate; the skip button rejects any page number above it.
	 */
	private int maxPage;
	int currentPage;
	/**
	 * Read from the "bufferedpage" preference only when the offline cache is shown; it stays 0
	 * until then.
	 */
	private int bufferedPage;

	/**
	 * Raised only by SCROLL_BOTTOM messages and reset to 0 when a scroll to the end passes the
	 * threshold of 16.
	 */
	private int scrollCount = 0;

	/**
	 * Set to true only by the scroll path, so it blocks only further scroll-triggered loads until
	 * onResult clears it.
	 */
	private boolean loading = false;
	private boolean lastPageReached;

	private Handler handler;

	/**
	 * Shared with imageAdapter, so every add or clear must be followed by notifyDataSetChanged
	 * before the grid shows it.
	 */
	ArrayList imageUrls;

	private String upgradeUrl;
	private CustomDialog upgradeDialog;
	private SharedPreferences descPrefs;
	private SharedPreferences appPrefs;

	GridView thumbGrid;
	ImageGridAdapter imageAdapter;

	/**
	 * True while grid rows come from the local database instead of the server; onResume uses it to
	 * retry the network.
	 */
	private boolean cacheLoaded;
	private PictureDbHelper imageDb;

	private CustomDialog quitDialog;
	private Animation shakeAnimation;
	private ImageView arrowImage;
	private RequestThread pageRequest;
	private Map requestParams;

	/**
	 * Updates the page label, shows the loading layout and starts a GET request for the given
	 * page. It does not change currentPage; onResult advances it on success.
	 */
	private void loadPage(int pageNumber) {
		pageInfoText.setText(getString(R.string.pageInfo, pageNumber));
		handler.sendEmptyMessage(DOWNLOAD_START);
		if(requestParams == null) {
			requestParams = new HashMap();
		}
		// The map is reused across calls, so it is cleared before the new page number goes in.
		requestParams.clear();
		requestParams.put("page", String.valueOf(pageNumber));
		pageRequest = new RequestThread(this, this, "http://api.example:5003/image", 
				requestParams, HttpMethod.GET, GET_EVERY_INFO);
		pageRequest.start();
	}

	/**
	 * Appends to imageUrls instead of replacing it. An entry that fails to parse is skipped and
	 * logged, and later entries are still added.
	 */
	private static void parseImages(JSONArray jsonResults, ArrayList imageUrls) {
		PictureInfo pi = null;
		int jsonSize = jsonResults.length();
		JSONObject tempObject = null;
		for(int i=0; i<jsonSize; i++) {
			pi = new PictureInfo();
			try {
				tempObject = jsonResults.getJSONObject(i);
				pi.url = tempObject.getString("thumbs");
				pi.thumb = tempObject.getString("image");
				imageUrls.add(pi);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Looks up the launcher activity of packageName and broadcasts an INSTALL_SHORTCUT request for
	 * it. Returns true only when such an activity was found and the broadcast was sent, and false
	 * when the package has no launcher activity.
	 */
	private static boolean addShortcut(Context context, String packageName) {
		PackageManager pm = context.getPackageManager();
		Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

		List resolveinfoList = pm.queryIntentActivities(mainIntent, PackageManager.GET_ACTIVITIES);

		String shortcutName = "unknown";
		String activityName = null;
		int iconResource = 0;

		// The first launcher activity of the package wins; its label, class name and icon resource
		// feed the shortcut.
		for(int i=0; i<resolveinfoList.size(); i++) {
			ResolveInfo resolveinfo = (ResolveInfo) resolveinfoList.get(i);
			if(resolveinfo.activityInfo.packageName.equals(packageName)) {
				shortcutName = resolveinfo.loadLabel(pm).toString();
				activityName = resolveinfo.activityInfo.name;
				iconResource = resolveinfo.activityInfo.applicationInfo.icon;
				break;
			}
		}

		boolean result = false;
		if(activityName != null) {
			Intent i = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
			i.putExtra(Intent.EXTRA_SHORTCUT_NAME, shortcutName);
			i.putExtra("duplicate", false);
			
			ComponentName comp = new ComponentName(packageName, activityName);
			i.putExtra(Intent.EXTRA_SHORTCUT_INTENT, new Intent(Intent.ACTION_MAIN).setComponent(comp));

			Context packageContext = null;
			// The own package can use the given context directly. Another package needs a package
			// context for its icon; if that lookup fails, the broadcast goes out without an icon.
			if(context.getPackageName().equals(packageName)) {
				packageContext = context;
			} else {
				try {
					packageContext = context.createPackageContext(packageName, Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
			}
			
			if(packageContext != null) {
				i.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, 
						Intent.ShortcutIconResource.fromContext(packageContext, iconResource));
			}
			
			context.sendBroadcast(i);
			result = true;
		}

		return result;
	}

	@Override
	public final void onResult(int resultCode, String jsonData, int requestCode) {
		// Cleared on every result, including failures, so the next scroll to the end may request
		// again.
		loading = false;
		try {
			if(resultCode == HTTP_CODE_SUCCESS) {
				final JSONObject resultObject = new JSONObject(jsonData);
				final String status = resultObject.getString("status");
				if(requestCode == GET_EVERY_INFO) {
					if(status.equals("success")) {
						// Advanced only on success, so currentPage names the next page to ask for:
						// after page 1 loads it becomes 2, and the next scroll-triggered load
						// requests page 2.
						currentPage++;
						JSONArray results = resultObject.getJSONArray("result");
						ActBelnevik.parseImages(results, imageUrls);
						handler.sendEmptyMessage(DOWNLOAD_DATA_END);
						// A full page holds 18 results; fewer, for example 12, marks this as the
						// last page and stops further scroll loads.
						if(results.length() < 18) {
							lastPageReached = true;
						}
					} else {
						handler.sendEmptyMessage(DOWNLOAD_END);
					}
				} else if(requestCode == GET_VERSION_INFO) {
					if(status.equals("success")) {
						int serverVersionCode = resultObject.getInt("versionCode");
						int clientVersionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
						// An upgrade is offered only when the server's versionCode is strictly
						// higher than the installed one.
						if(serverVersionCode > clientVersionCode) {
							Message msg = handler.obtainMessage();
							msg.what = GET_VERSION_INFO;
							msg.obj = resultObject.getString("url");
							handler.sendMessage(msg);
						}
					}
				}
			} else if(resultCode == HTTP_CODE_FAIL) {
				// A failed request goes to the offline path, which loads the database only when no
				// network is available.
				handler.sendEmptyMessage(DOWNLOAD_LOCAL_CACHE);
			} else if(resultCode == HTTP_CODE_NOTFOUND){
				handler.sendEmptyMessage(DOWNLOAD_END);
				Message tmpMsg = handler.obtainMessage();
				tmpMsg.what = SHOW_TOAST;
				tmpMsg.obj = getString(R.string.serverError);
				handler.sendMessage(tmpMsg);
			}
		} catch (Exception e) {
			e.printStackTrace();
			handler.sendEmptyMessage(DOWNLOAD_END);
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch(msg.what) {
		// New rows have already been added to imageUrls; this hides the loading layout, shakes the
		// arrow hint and refreshes the grid.
		case DOWNLOAD_DATA_END:
			handler.sendEmptyMessage(DOWNLOAD_END);
			arrowImage.setVisibility(View.VISIBLE);
			arrowImage.clearAnimation();
			arrowImage.startAnimation(shakeAnimation);
			imageAdapter.notifyDataSetChanged();
			break;
		case DOWNLOAD_START:
			loadingLayout.setVisibility(View.VISIBLE);
			break;
		case DOWNLOAD_END:
			loadingLayout.setVisibility(View.GONE);
			
			break;
		case DOWNLOAD_LOCAL_CACHE:
			// Runs at most once until onResume clears cacheLoaded, so repeated failures do not add
			// the stored rows twice.
			if(!cacheLoaded && !AppUtil.isNetworkAvailable(this)) {
				cacheLoaded = true;
				// The page number is stored as a string, so it is parsed here; it defaults to 1
				// when absent.
				bufferedPage = Integer.parseInt(appPrefs.getString("bufferedpage", "1"));
				imageDb.openReadable();
				Cursor dbCursor = imageDb.query(DbSchema.selectAllSql());
				PictureInfo pi;
				while(dbCursor.moveToNext()) {
					pi = new PictureInfo();
					pi.thumb = dbCursor.getString(dbCursor.getColumnIndex(DbSchema.imageColumn));
					pi.url = dbCursor.getString(dbCursor.getColumnIndex(DbSchema.thumbsColumn));
					imageUrls.add(pi);
				}
				dbCursor.close();
				imageDb.close();
				handler.sendEmptyMessage(DOWNLOAD_DATA_END);
			}
			// Hides the loading layout and shows the network hint whether or not the cache was
			// loaded.
			handler.sendEmptyMessage(DOWNLOAD_END);
			AppUtil.showToast(this, getString(R.string.checkNetwork));
			break;
		// Receives the upgrade URL from onResult, shows a notification and the upgrade dialog, and
		// keeps the URL for UPGRADE_ONLINE.
		case DOWNLOAD_UPGRADE:
			handler.sendEmptyMessage(DOWNLOAD_END);

			upgradeUrl = (String)msg.obj;
			AppUtil.showNotification(this, getString(R.string.upgradeTitle), getString(R.string.upgradeMessage), upgradeUrl);
			upgradeDialog = DownloadManager.showDialog(this, handler, getString(R.string.upgradeTitle), 
					getString(R.string.upgradeMessageButton));
			break;
		case CANCEL_UPGRADE:
			DownloadManager.dismissDialog(upgradeDialog);
			break;
		case SHOW_TOAST:
			AppUtil.showToast(this, (String)msg.obj);
			break;
		// Depends on upgradeUrl stored by the DOWNLOAD_UPGRADE case, so it only works after that
		// message has been handled.
		case UPGRADE_ONLINE:
			Intent serviceIntent = new Intent(this, UpgradeService.class);
			serviceIntent.putExtra("downUrl", upgradeUrl);
			startService(serviceIntent);
			DownloadManager.dismissDialog(upgradeDialog);
			break;
		// Increments while the count is 18 or less, so the count never goes past 19.
		case SCROLL_BOTTOM:
			if(scrollCount <= 18) {
				scrollCount++;
			}
			break;
		case CLOSE_QUIT_DIALOG:
			if(quitDialog != null) {
				DownloadManager.dismissDialog(quitDialog);
			}
			break;
		case CLOSE_APP:
			DownloadManager.dismissDialog(quitDialog);
			app.finishAllActivities();
			break;
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		// Only moreButton and skipButton are handled in this branch; other ImageButtons do
		// nothing.
		if(v instanceof ImageButton || v == skipButton) {
			if(v == moreButton) {
				AppUtil.openActivity(this, ActMore.class, null);
			}else if(v == skipButton) {
				final String pageInput = this.pageInput.getText().toString();
				if(pageInput == null || pageInput.equals("")) {
					AppUtil.showToast(this, getString(R.string.inputEmpty));
				}else{
					int newPage = Integer.parseInt(pageInput);
					// With maxPage 50, an input of 51 is rejected with a toast, while 50 clears
					// the grid and loads page 50.
					if(newPage > maxPage) {
						AppUtil.showToast(this, "只有50页，请重新输入");
					}else {
						currentPage = newPage;
						// The list and lastPageReached are reset before loading, so the grid
						// starts over at the chosen page and scroll loading works again.
						imageUrls.clear();
						imageAdapter.notifyDataSetChanged();
						lastPageReached = false;
						loadPage(currentPage);
					}
				}
			}
		} else if(v instanceof RelativeLayout) {
			if(v == descLayout) {
				// Saving false under "desc_main" keeps onCreate from showing this overlay on later
				// launches.
				descLayout.setClickable(false);
				descLayout.setVisibility(View.GONE);
				SharedPreferences.Editor editor = descPrefs.edit();
				editor.putBoolean("desc_main", false);
				editor.commit();
			}
		} else if(v instanceof LinearLayout) {
			// floatingButton is the only LinearLayout registered with this listener, so this
			// branch opens the ad wall.
			startActivity(new Intent(this, AppWall.class));
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_main);

		app = (SoftApplication) this.getApplication();
		app.registerActivity(this);
		app.initThumbCache();

		AppWallManager.getInstance();
		InputStream configStream = null;
		try {
			configStream = getAssets().open("config_code.dat");
			int length = configStream.available();
			byte[] data = new byte[length];
			configStream.read(data);
			configStream.close();
			String result = EncodingUtils.getString(data, "UTF-8");
			// entries are '#'-separated "key:value" pairs
			String[] entries = result.split("#");
			for(int i=0; i<entries.length; i++) {
				// An entry's value is everything after its key prefix, so an entry such as
				// "parent_code:abc" sets appId to "abc".
				if(entries[i].contains("parent_code")) {
					int index = entries[i].indexOf("parent_code:");
					AppWallManager.appId = entries[i].substring(index + "parent_code:".length());
				} else if(entries[i].contains("callmaster_code")) {
					int index = entries[i].indexOf("callmaster_code:");
					AppWallManager.appKey = entries[i].substring(index + "callmaster_code:".length());
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		// A missing or empty appId gets a fixed fallback, so later ad wall use always sees a
		// non-empty value.
		if(AppWallManager.appId == null || "".equals(AppWallManager.appId)) {
			AppWallManager.appId = "000000000";
		}

		// Reading telephony identifiers can throw, for example without the phone state permission;
		// the catch lets startup go on, and the fallbacks below fill in the fields.
		try {
			TelephonyManager tm = (TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);
			AppWallManager.deviceId = tm.getDeviceId();
			AppWallManager.subscriberId = tm.getSubscriberId();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		if(AppWallManager.deviceId == null || "".equals(AppWallManager.deviceId)) {
			AppWallManager.deviceId = "0000";
		}

		if(AppWallManager.subscriberId == null || "".equals(AppWallManager.subscriberId)) {
			AppWallManager.subscriberId = "0000";
		}

		AppUtil.init(this);

		// Must exist before loadPage, which sends DOWNLOAD_START through it right away.
		handler = new Handler(this);

		appPrefs = getSharedPreferences("sharedmessage", Context.MODE_PRIVATE);
		imageDb = new PictureDbHelper(this, DbSchema.tableName);

		moreButton = (ImageButton) this.findViewById(R.id.btnMore);
		moreButton.setOnClickListener(this);
		pageInfoText = (TextView) findViewById(R.id.txvPageInfo);
		pageInput = (EditText) findViewById(R.id.edtInputPage);
		pageInfoText.setText(this.getResources().getString(R.string.pageInfo, 1));
		skipButton = (Button) findViewById(R.id.btnSkip);
		skipButton.setOnClickListener(this);
		maxPage = 50;

		floatingButton = (LinearLayout) findViewById(R.id.main_floating_btn);
		floatingButton.setOnClickListener(this);

		this.imageFetcher = app.getThumbCache();

		this.thumbGrid = (GridView) this.findViewById(R.id.grvThumbs);
		this.thumbGrid.setOnItemClickListener(this);
		this.thumbGrid.setOnScrollListener(this);
		if(this.imageUrls == null) {
			this.imageUrls = new ArrayList();
		}
		this.imageAdapter = new ImageGridAdapter(this,
				this.imageUrls, handler);
		this.thumbGrid.setAdapter(imageAdapter);

		// Registered on the grid's layout pass, after the view has been measured.
		thumbGrid.getViewTreeObserver().addOnGlobalLayoutListener(new ColumnLayoutListener(this));

		arrowImage = (ImageView) findViewById(R.id.imvArrow);
		arrowImage.setVisibility(View.GONE);
		shakeAnimation = AnimationUtils.loadAnimation(this, R.anim.shake_up_down);

		loadingLayout = (RelativeLayout) findViewById(R.id.rllLoading);

		currentPage = 1;

		loadPage(currentPage);

		descPrefs = this.getSharedPreferences("sharedmessage", Context.MODE_PRIVATE);
		// descLayout is found only when the overlay is shown; otherwise it stays null, and onClick
		// never matches it.
		if(descPrefs.getBoolean("desc_main", true)) {
			descLayout = (RelativeLayout) findViewById(R.id.imvMainDesc);
			descLayout.setVisibility(View.VISIBLE);
			descLayout.setOnClickListener(this);
		}

		// "noask" is the default for a missing key, so this runs only on the first launch.
		String shortcutStatus = appPrefs.getString("shortcut", "noask");
		if("noask".equals(shortcutStatus)) {
			SharedPreferences.Editor editor = appPrefs.edit();
			// Written before the shortcut is added, so the attempt happens once even if
			// addShortcut returns false.
			editor.putString("shortcut", "agree");
			editor.commit();
			addShortcut(this, getPackageName());
		}

		// Version check with no parameters; its result arrives in onResult under GET_VERSION_INFO.
		RequestThread versionRequest = new RequestThread(this, this, "http://api.example:5003/package", 
				null, HttpMethod.GET, GET_VERSION_INFO);
		versionRequest.start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		new ClearCacheThread(this).start();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		final Bundle bundle = new Bundle();
		// The detail screen receives the whole list plus the tapped position, not just one image.
		bundle.putSerializable("bundle_imageurl", imageUrls);
		bundle.putInt("bundle_position", position);
		AppUtil.openActivity(this, ActImageDetail.class, bundle);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed and shows a quit dialog. CLOSE_APP and CLOSE_QUIT_DIALOG match the
		// handleMessage cases that finish all activities or only dismiss the dialog.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			quitDialog = DownloadManager.showDialog(this, handler, 
					getResources().getString(R.string.quitInfo), 
					getResources().getString(R.string.quitMessage),
					false, "", "", CLOSE_APP, CLOSE_QUIT_DIALOG);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onPause() {
		super.onPause();
		ImageLoader.getInstance().clearCache();
	}

	@Override
	public void onResume() {
		super.onResume();
		// After showing offline cache rows, returning to the screen retries the current page from
		// the server once.
		if(cacheLoaded) {
			cacheLoaded = false;
			loadPage(currentPage);
		}
		imageFetcher.resume();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && 
				view.getLastVisiblePosition() == view.getCount()-1) {
			if(scrollCount >= 16) {
				scrollCount = 0;
				if(!loading && !lastPageReached) {
					// When currentPage equals bufferedPage it is advanced one before loading, so
					// the page recorded with the offline cache is not requested again.
					if(currentPage == bufferedPage) {
						currentPage++;
					}
					loadPage(currentPage);
					loading = true;
				} else if(!loading && lastPageReached){
					Message tmpMsg = handler.obtainMessage();
					tmpMsg.what = SHOW_TOAST;
					tmpMsg.obj = getString(R.string.lastPage);
					handler.sendMessage(tmpMsg);
					loadingLayout.setVisibility(View.GONE);
				}
			}
		}
	}
}
