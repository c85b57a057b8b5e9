/*
 * Shows one image from a list full screen, with drag, pinch and button zoom, horizontal swipes to
 * neighbouring entries, and buttons to set it as wallpaper, save, share or delete it. onCreate
 * reads the list, start position and mode from the intent extras, and onResume asks ImageLoader
 * for the current URL while no bitmap is held. Loaded bitmaps, progress values and task results
 * come back as Messages on the main-thread handler, and handleMessage dispatches them on msg.what.
 * The current transform lives in matrix, with baseMatrix as the fitted starting point and
 * savedMatrix as the snapshot a gesture works from; centerImage repositions matrix before each
 * push to the ImageView. Message 12 shows a waiting dialog and 13 dismisses it, and a dismissal
 * while no bitmap exists closes the activity unless the no-wifi layout is showing.
 */
package com.belnevik;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.FloatMath;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.belnevik.bitmapfun.util.ImageCacheManager;
import com.belnevik.ui.PorterDuffView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

import unnamed.AppUtil;
import unnamed.CustomDialog;
import unnamed.DownloadManager;
import unnamed.ImageLoader;
import unnamed.PictureInfo;

public class ActImageDetail extends Activity implements
		DialogInterface.OnDismissListener, Handler.Callback,
		View.OnClickListener, View.OnTouchListener {
	private SoftApplication app;
	/**
	 * Created in onCreate with this activity as its callback; it is handed to the loader and
	 * dialog helpers, and cases here post follow-up messages to it, mostly 13.
	 */
	Handler handler;
	private LinearLayout rootLayout, bottomLayout;
	/**
	 * Null until a message 10005 carries a bitmap; onResume and onDismiss both treat null as not
	 * yet loaded.
	 */
	Bitmap bitmap;
	private View detailView, noWifiView;
	private ImageView imageView;
	private LayoutInflater inflater;
	/**
	 * The smaller of the two screen-to-bitmap ratios, so at this scale the whole bitmap fits; a
	 * 1080x1920 screen and a 2160x2880 bitmap give min(0.5, 0.667) = 0.5.
	 */
	private float minScale;

	@SuppressLint("NewApi")
	private static float spacing(MotionEvent event) {
		float x = 0;
		float y = 0;
		try {
			x = event.getX(0) - event.getX(1);
			y = event.getY(0) - event.getY(1);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return FloatMath.sqrt(x * x + y * y);
	}

	private Button desktopButton, saveButton, deleteButton, shareButton,
			tryAgainButton, narrowButton, enlargeButton;

	/**
	 * Index into imageList of the shown entry; swipes move it by one and keep it within 0..size-1.
	 */
	private int position;
	/**
	 * Entries are cast to PictureInfo and their thumb field is the URL or path that gets loaded.
	 */
	private ArrayList imageList;
	/**
	 * In manager mode onCreate appends "_big", and delete cuts the path back at that suffix.
	 */
	String imageUrl;

	public PorterDuffView porterDuffView;
	/**
	 * True while the no-wifi layout replaces detailView; it keeps onDismiss from finishing and
	 * tells case 10005 to put detailView back.
	 */
	private boolean noWifiShown;

	private SharedPreferences prefs;
	/**
	 * Chooses between the save-success dialog with a checkbox and a plain notice; persisted as
	 * "remind" in prefs.
	 */
	private boolean remind = true;
	private CustomDialog remindDialog;

	/**
	 * Output file for the crop activity; onActivityResult reads it into the wallpaper and then
	 * deletes it.
	 */
	private File tempFile;
	private DisplayMetrics displayMetrics;
	private ImageLoader imageCache;

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 10005: // 图片加载完成
			bitmap = (Bitmap) msg.obj;
			if (bitmap != null) {
				porterDuffView.setVisibility(View.GONE);
				porterDuffView.setProgress(0);
				if (noWifiShown) {
					noWifiShown = false;
					rootLayout.removeAllViews();
					rootLayout.addView(detailView);
				}

				// Metrics are re-read for each bitmap; centerImage depends on them, so it has
				// nothing valid to use before the first bitmap arrives.
				displayMetrics = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
				float heightScale = (float) displayMetrics.heightPixels / bitmap.getHeight();
				float widthScale = (float) displayMetrics.widthPixels / bitmap.getWidth();
				minScale = Math.min(widthScale, heightScale);

				// Only downscales; a bitmap that already fits starts from the identity, whatever the
				// previous image's scale or zoom was.
				if (minScale < 1.0) {
					matrix.setScale(minScale, minScale);
				} else {
					matrix.reset();
				}
				// baseMatrix keeps this fitted state and scale 1 means "at base", so the zoom
				// buttons always scale from the fit rather than from the last gesture.
				baseMatrix.set(matrix);
				scale = 1;
				centerImage();

				imageView.setImageMatrix(matrix);
				imageView.setVisibility(View.VISIBLE);
				bottomLayout.setVisibility(View.VISIBLE);

			}
			break;
		case 10015:
			new Thread(new ProgressAnimator(this)).start();
			break;
		case 10007: // 图片保存完成的处理事件
			// Closes the waiting dialog opened by message 12 before the result is reported.
			handler.sendEmptyMessage(13);
			// The dialog's two buttons post 14 and 15 back to this handler.
			if (remind) {
				remindDialog = DownloadManager.showDialog(this, handler,
						"",
						getString(R.string.saveImageSuccessInfo), true,
						"", "",
						14,
						15);
			} else {
				AppUtil.showNotice(this, getString(R.string.saveImageSuccess));
			}
			break;
		case 12:
			// Every id gets the same progress dialog from onCreateDialog; the flag lets message 13
			// dismiss it just once.
			showDialog(99998);
			waitingDialogShown = true;
			break;
		case 13:
			// Several cases send 13, so without this flag a second one would try to dismiss a
			// dialog that is not showing.
			if (waitingDialogShown) {
				waitingDialogShown = false;
				dismissDialog(99998);
			}
			break;
		case 1003:
			handler.sendEmptyMessage(13);
			Toast.makeText(this, getString(R.string.imageExist),
					Toast.LENGTH_SHORT).show();
			break;
		// The dialog id is reused here as the wallpaper-success message.
		case 99998:
			handler.sendEmptyMessage(13);
			AppUtil.showToast(this, getString(R.string.setWallpaperSuccess));
			break;
		case 0: // 发送（share）图片
			// msg.obj must be a file path String; it is sent as a file Uri through a chooser.
			String path = (String) msg.obj;
			Intent attachmentIntent = new Intent(Intent.ACTION_SEND);
			attachmentIntent.setType("image/*");
			attachmentIntent.putExtra(Intent.EXTRA_SUBJECT, "分享来自 萌妹子");
			attachmentIntent.putExtra(Intent.EXTRA_STREAM,
					Uri.fromFile(new File(path)));
			startActivity(Intent.createChooser(attachmentIntent, getTitle()));
			handler.sendEmptyMessage(13);
			break;
		case 14:
			// hideRemind reads the dialog's checkbox, so it runs before the dialog is dismissed.
			hideRemind();
			DownloadManager.dismissDialog(remindDialog);
			AppUtil.openActivity(this, ActMore.class, null);
			break;
		case 15:
			hideRemind();
			DownloadManager.dismissDialog(remindDialog);
			break;
		case 101:
			// noWifiShown is set before message 13 dismisses the waiting dialog, so onDismiss does
			// not finish the activity; the retry button reloads imageUrl.
			if (!AppUtil.isWifiConnected(this)) {
				noWifiShown = true;
				noWifiView = inflater.inflate(R.layout.no_wifi_notify, null);
				tryAgainButton = (Button) noWifiView
						.findViewById(R.id.btnTryAgain);
				tryAgainButton.setOnClickListener(this);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT,
						LinearLayout.LayoutParams.FILL_PARENT);
				rootLayout.removeAllViews();
				rootLayout.addView(noWifiView, params);
				handler.sendEmptyMessage(13);
			}
			break;
		case 10012: {
			// Expects a Uri in msg.obj and the output size in arg1 and arg2; the crop result comes
			// back through onActivityResult with request code 100.
			tempFile = new File(Environment.getExternalStorageDirectory(),
					"/temporary_holder.png");
			try {
				handler.sendEmptyMessage(13);
				Intent intent = new Intent("com.android.camera.action.CROP");
				intent.setDataAndType((Uri) msg.obj, "image/*");
				intent.putExtra("crop", "false");
				intent.putExtra("outputX", msg.arg1);
				intent.putExtra("outputY", msg.arg2);
				intent.putExtra("setWallpaper", true);
				intent.putExtra("noFaceDetection", true);
				intent.putExtra("output", Uri.fromFile(tempFile));
				intent.putExtra("outputFormat",
						Bitmap.CompressFormat.PNG.name());

				startActivityForResult(intent, 100);

			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
		case 10014:
			// msg.obj must be a boxed Float.
			float percentage = (Float) msg.obj;
			porterDuffView.setProgress(percentage);
			break;
		default:
			break;
		}

		return false;
	}

	/**
	 * When the checkbox is ticked, turns reminders off for this activity and stores false under
	 * "remind", which onCreate reads next time.
	 */
	private void hideRemind() {
		if (remindDialog.getCheckBox().isChecked()) {
			remind = false;
			SharedPreferences.Editor editPrefs = prefs.edit();
			editPrefs.putBoolean("remind", false);
			editPrefs.commit();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 100:
			if (resultCode == RESULT_OK) {
				FileInputStream fis = null;
				BufferedInputStream bis = null;
				try {
					fis = new FileInputStream(tempFile);
					bis = new BufferedInputStream(fis);
					this.setWallpaper(bis);
					AppUtil.showNotice(this,
							getString(R.string.setWallpaperSuccess));
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					try {
						if (bis != null) {
							bis.close();
						}
						if (fis != null) {

							fis.close();
						}
						if (tempFile.exists()) {
							tempFile.delete();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			break;
		}

	}

	/**
	 * Null or empty URLs are ignored; otherwise the loader gets the view, code 11 and the handler
	 * it reports through.
	 */
	private void loadImage(String url) {
		if (url == null || "".equals(url)) {
			return;
		}
		imageCache.displayImage(url, imageView, 11, handler);

	}

	private Matrix matrix = new Matrix();
	private Matrix savedMatrix = new Matrix();
	private Matrix baseMatrix = new Matrix();
	/**
	 * X of the first finger at ACTION_DOWN, compared with the release point to detect a swipe.
	 */
	private float downX;

	private static final int NONE = 0;
	private static final int DRAG = 1;
	private static final int ZOOM = 2;
	/**
	 * DRAG after one finger goes down, ZOOM once a second finger is more than 10 pixels away, NONE
	 * after release.
	 */
	private int touchMode = NONE;

	private PointF startPoint = new PointF();
	private PointF midPoint = new PointF();
	/**
	 * Pinch span at the moment the second finger went down; the zoom ratio divides by it.
	 */
	private float oldSpacing = 1;

	/**
	 * Maps the bitmap bounds through a copy of matrix, then post-translates the real matrix so
	 * that an axis smaller than the screen is centred and a larger one leaves no gap at its edges.
	 * Example: screen height 1920, mapped height 960, top 100 gives deltaY = (1920 - 960) / 2 -
	 * 100 = 380, moving the top to 480.
	 */
	private void centerImage() {
		float deltaY = 0, deltaX = 0;
		if (bitmap != null) {
			Matrix matrix = new Matrix();
			matrix.set(this.matrix);
			RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
			matrix.mapRect(rect);
			float height = rect.height();
			float width = rect.width();

			int screenHeight = displayMetrics.heightPixels;
			if (height < screenHeight) {
				deltaY = (screenHeight - height) / 2 - rect.top;
			} else if (rect.top > 0) {
				deltaY = -rect.top;
			} else if (rect.bottom < screenHeight) {
				deltaY = imageView.getHeight() - rect.bottom;
			}
			int screenWidth = displayMetrics.widthPixels;
			if (width < screenWidth) {
				deltaX = (screenWidth - width) / 2 - rect.left;
			} else if (rect.left > 0) {
				deltaX = -rect.left;
			} else if (rect.right < screenWidth) {
				deltaX = screenWidth - rect.right;
			}
			this.matrix.postTranslate(deltaX, deltaY);
		}

	}

	@Override
	public boolean onTouch(View imgView, MotionEvent event) {
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			savedMatrix.set(matrix);
			startPoint.set(event.getX(), event.getY());
			touchMode = DRAG;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			// Spans of 10 pixels or less do not start a zoom, which keeps the divisor in the zoom
			// ratio from being near zero.
			oldSpacing = spacing(event);
			if (spacing(event) > 10) {
				savedMatrix.set(matrix);
				midPoint.set((event.getX(0) + event.getX(1)) / 2,
						(event.getY(0) + event.getY(1)) / 2);
				touchMode = ZOOM;
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
			break;
		case MotionEvent.ACTION_UP:
			// 左右滑动切换图片
			if (!isManager
					&& Math.abs(event.getX() - downX) > 100
					&& touchMode != ZOOM
					) {
				porterDuffView.setVisibility(View.VISIBLE);
				if (event.getX() - downX > 0) {
					if (position == 0) {
						position = 0;
						AppUtil.showToast(this, "已经是第一张图片了.");
						porterDuffView.setVisibility(View.GONE);
					} else {
						position--;
						// Evicts the outgoing URL from the loader's soft cache before switching.
						ImageLoader.removeFromSoftCache(imageUrl);
						imageUrl = ((PictureInfo) imageList.get(position)).thumb;
						loadImage(imageUrl);
					}
				} else {
					if (position == imageList.size() - 1) {
						position = imageList.size() - 1;
						porterDuffView.setVisibility(View.GONE);
						AppUtil.showToast(this, "已经是最后一张图片了.");
					} else {
						position++;
						ImageLoader.removeFromSoftCache(imageUrl);
						imageUrl = ((PictureInfo) imageList.get(position)).thumb;
						loadImage(imageUrl);
					}
				}
			}
			touchMode = NONE;
			break;
		case MotionEvent.ACTION_MOVE:
			if (touchMode == DRAG) {
				matrix.set(savedMatrix);
				matrix.postTranslate(event.getX() - startPoint.x,
						event.getY() - startPoint.y);
			} else if (touchMode == ZOOM) {
				float newSpacing = spacing(event);
				if (newSpacing > 10) {
					matrix.set(savedMatrix);
					// Ratio of the current span to the starting span, applied to savedMatrix
					// around the midpoint; a span of 200 growing to 300 gives 1.5.
					scale = newSpacing / oldSpacing;
					matrix.postScale(scale, scale, midPoint.x, midPoint.y);
				}
			}
			break;
		}

		float[] values = new float[9];

		// values[0] is the matrix's X scale: below minScale it snaps to the fit, and above 4 it
		// falls back to savedMatrix, the state at gesture start. setScale also clears the
		// translation, and centerImage then restores the position.
		matrix.getValues(values);
		if (touchMode == ZOOM) {
			if (values[0] < minScale) {
				scale = 1;
				matrix.setScale(minScale, minScale);
			}
			if (values[0] > 4f) {
				matrix.set(savedMatrix);
			}
		}
		// Runs after every touch event so the image never drifts off-centre or leaves a gap at an
		// edge; the view gets the matrix only once it is clamped and centred.
		centerImage();
		imageView.setImageMatrix(matrix);
		return true;
	}

	boolean loading = false;
	/**
	 * Read from the "is_manager" extra: list entries come from plain strings, swiping is off, and
	 * delete replaces save.
	 */
	boolean isManager = false;

	@Override
	public void onClick(View v) {
		if (v instanceof Button) {
			if (v == desktopButton) {
				handler.sendEmptyMessage(12);
				// The waiting dialog goes up first, and the wallpaper work runs off the main
				// thread.
				new SetWallpaperTask(this).start();
			} else if (v == saveButton) {
				handler.sendEmptyMessage(12);
				// Save and share run the same loadRunnable; share also sets loading before
				// starting it.
				new Thread(loadRunnable).start();
			} else if (v == deleteButton) {
				// In manager mode the "_big" suffix is cut off to get the file path, e.g.
				// "/a/b.jpg_big" becomes "/a/b.jpg"; only an existing file leads to ActManager and
				// finish.
				String path=imageUrl;
				if(isManager){
					path=imageUrl.substring(0, imageUrl.indexOf("_big"));
				}
				File fileToDel=new File(path);
				if(fileToDel.exists()){
					fileToDel.delete();
					Intent intent=new Intent(this,ActManager.class);
					intent.putExtra("delete", false);
					startActivity(intent);
					
					finish();
				}
				
				
			} else if (v == shareButton) {
				if (AppUtil.isSdCardMounted() && AppUtil.isWifiConnected(this)) {
					loading = true;
					handler.sendEmptyMessage(12);
					new Thread(loadRunnable).start();
				} else if (!AppUtil.isSdCardMounted()) {
					AppUtil.showToast(this, "检测不到SD卡");
				} else if (!AppUtil.isWifiConnected(this)) {
					AppUtil.showToast(this, "请检查您的网络设置");
				}

			} else if (v == tryAgainButton) {
				loadImage(imageUrl);
			} else if (v == narrowButton) {
				// Each press takes 0.2 off scale while it is at least 1.2 and rebuilds from
				// baseMatrix; below that it only restores the base and leaves scale unchanged.
				if (scale >= 1.2) {
					scale -= 0.2f;
					matrix.set(baseMatrix);
					matrix.postScale(scale, scale);
					centerImage();
					imageView.setImageMatrix(matrix);
				} else {
					matrix.set(baseMatrix);
					centerImage();
					imageView.setImageMatrix(matrix);
				}
			} else if (v == enlargeButton) {
				// Adds 0.2 while scale is below 2; rebuilding from baseMatrix drops any pan or
				// pinch zoom.
				if (scale < 2f) {
					scale += 0.2f;
					matrix.set(baseMatrix);
					matrix.postScale(scale, scale);
					centerImage();
					imageView.setImageMatrix(matrix);
				}
			}
		}
	}

	private float scale = 1;
	private boolean waitingDialogShown = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		rootLayout = new LinearLayout(this);
		setContentView(rootLayout);

		app = (SoftApplication) getApplication();
		app.registerActivity(this);

		this.handler = new Handler(this);
		loading = false;
		new ImageCacheManager(this);
		imageCache = ImageLoader.getInstance();
		Bundle extras = getIntent().getExtras();
		
		isManager=extras.getBoolean("is_manager");
		position = extras.getInt("bundle_position");
		if(isManager){
			ArrayList<String> imgUrls=extras.getStringArrayList("bundle_imageurl");
			imageList=new ArrayList(imgUrls.size()-1);
			for(int i=0;i<imgUrls.size();i++){
				PictureInfo pi=new PictureInfo();
				pi.thumb=imgUrls.get(i);
				imageList.add(i, pi);
				
				Log.i("info",pi.thumb);
				
			}
			imageUrl = ((PictureInfo) imageList.get(position)).thumb;
		}else{
			imageList = (ArrayList) extras.getSerializable("bundle_imageurl");
			imageUrl = ((PictureInfo) imageList.get(position)).thumb;
		}

		prefs = getSharedPreferences("sharedmessage",
				MODE_PRIVATE);
		remind = prefs.getBoolean("remind", true);

		inflater = this.getLayoutInflater();
		
		
		detailView = inflater
				.inflate(R.layout.act_detail_lly, null);
		rootLayout.removeAllViews();
		rootLayout.addView(detailView);

		imageView = (ImageView) detailView.findViewById(R.id.imvDetailImage);
		// The image and the bottom buttons stay hidden until the first bitmap arrives in case
		// 10005.
		imageView.setVisibility(View.INVISIBLE);
		imageView.setOnTouchListener(this);

		porterDuffView = (PorterDuffView) detailView
				.findViewById(R.id.porterDuffView);

		bottomLayout = (LinearLayout) detailView
				.findViewById(R.id.bottomLayout);
		bottomLayout.setVisibility(View.GONE);
		desktopButton = (Button) detailView.findViewById(R.id.btnDesktop);
		saveButton = (Button) detailView.findViewById(R.id.btnSave);
		deleteButton = (Button) detailView.findViewById(R.id.btnDelete);
		shareButton = (Button) detailView.findViewById(R.id.btnShare);
		desktopButton.setOnClickListener(this);
		saveButton.setOnClickListener(this);
		deleteButton.setOnClickListener(this);
		shareButton.setOnClickListener(this);

		narrowButton = (Button) detailView.findViewById(R.id.btnNarrow);
		narrowButton.setOnClickListener(this);
		enlargeButton = (Button) detailView.findViewById(R.id.btnEnlarge);
		enlargeButton.setOnClickListener(this);
		
		if(isManager){
			saveButton.setVisibility(View.GONE);
			deleteButton.setVisibility(View.VISIBLE);
		}else{
			deleteButton.setVisibility(View.GONE);
			saveButton.setVisibility(View.VISIBLE);
		}

		if(isManager){
			// Appended after imageList is built, so the list entries keep the plain paths and only
			// imageUrl carries the suffix.
			imageUrl=imageUrl+"_big";
		}

	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		default:
			ProgressDialog prog = new ProgressDialog(this);
			prog.setOnDismissListener(ActImageDetail.this);
			prog.setMessage(getString(R.string.loading));
			prog.setIndeterminate(false);
			dialog = prog;
		}
		return dialog;
	}

	@Override
	protected void onDestroy() {
		waitingDialogShown = false;
		if (bitmap != null) {
			// Hands the bitmap and its URL back to the loader for recycling.
			imageCache.recycleBitmap(bitmap, imageUrl);
		}
		super.onDestroy();

	}

	@Override
	public void onDismiss(DialogInterface dialog) {

		// A dismissal before any bitmap has arrived, including one caused by message 13, ends the
		// activity unless the no-wifi layout is up.
		if (!noWifiShown && bitmap == null) {
			finish();
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Loads only while no bitmap is held, so coming back from the crop or share screens does
		// not reload.
		if (bitmap == null) {
			loadImage(imageUrl);
		}
	}

	/**
	 * A single SaveImageTask instance, started by both the save and the share button.
	 */
	private Runnable loadRunnable = new SaveImageTask(this);

}
