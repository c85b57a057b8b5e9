/*
 * Screen that shows locally stored wallpapers in a grid and lets the user open them, delete them
 * or leave. The grid adapter is bound to localImages, and LoadCacheThread is started with this
 * activity on every resume. List changes are announced through handler messages, and GET_IMAGE_END
 * refreshes the grid and switches to the empty layout when no images remain. Deletion runs in
 * ActDelete and comes back through onActivityResult, which removes the returned path. When fewer
 * than two images are left, it also turns off the automatic wallpaper switcher and cancels its
 * alarm.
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
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.belnevik.services.ChangeWallpaperService;

import java.util.ArrayList;

import unnamed.AppUtil;
import unnamed.ImageLoader;
import unnamed.ImageTag;
import unnamed.ManagerAdapter;
import unnamed.PictureDbHelper;
import unnamed.ViewHolder;

/**
 * Handler messages, clicks and activity results all end up changing localImages or the views bound
 * to it.
 */
public class ActManager extends Activity implements Handler.Callback, View.OnClickListener, AdapterView.OnItemClickListener {

	private static final int DOWNLOAD_START = 12;
	private static final int DOWNLOAD_END = 13;
	private static final int SHOW_TOAST = 1003;
	private static final int GET_IMAGE_END = 10005;
	private static final int NO_IMAGES = 10010;
	/**
	 * Used as the dialog id; onCreateDialog returns the same progress dialog for any id.
	 */
	private static final int SHOW_PREVIEW_IMAGE = 99998;
	private static final int DELETE_IMAGES = 2000;
	/**
	 * Result code ActDelete must return for a deletion to be applied in onActivityResult.
	 */
	private static final int RESULT_CODE_DELETE_IMG = 18;

	private SoftApplication app;
	
	private ImageView titleImage;
	private ImageButton deleteButton;
	
	private LinearLayout defaultLayout;
	
	Handler handler;
	private ArrayList cachedImages;
	/**
	 * Backs the grid adapter and is passed to ActDelete and ActImageDetail, so changes must be
	 * followed by notifyDataSetChanged.
	 */
	ArrayList localImages;
	
	private GridView imageGrid;
	private ManagerAdapter adapter;
	
	PictureDbHelper pathStore;
	
	/**
	 * Guards dismissDialog, which throws for an id that was never shown.
	 */
	private boolean dialogShowing;
	
	private SharedPreferences prefs;
	
	boolean layoutLocked = false;
	
	private void showDefaultLayout() {
		defaultLayout.setVisibility(View.VISIBLE);
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		Message tmpMsg = null;
		switch(msg.what) {
			// Shows the progress dialog and records that it is up, so DOWNLOAD_END only dismisses
			// a dialog that exists.
			case DOWNLOAD_START:
				this.showDialog(SHOW_PREVIEW_IMAGE);
				dialogShowing = true;
				break;
			case DOWNLOAD_END:
				if(dialogShowing) {
					dialogShowing = false;
					this.dismissDialog(SHOW_PREVIEW_IMAGE);
				}
				break;
			case GET_IMAGE_END:
				adapter.notifyDataSetChanged();
				if(localImages.size() > 0) {
					Log.i("info", (String)localImages.get(0));
				}
				if(localImages.size() == 0) {
					handler.sendEmptyMessage(NO_IMAGES);
				}
				
				// arg1 is 1 only for the message sent after a deletion. With fewer than two images
				// left, the switcher preference is turned off and its alarm cancelled.
				if(msg.arg1 == 1 && localImages.size() < 2) {
					final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
					
					// The switcher preference defaults to true, so a missing key counts as
					// enabled.
					if(settings.getBoolean("cbpWallpaperSwitcher", true)) {
						tmpMsg = handler.obtainMessage();
						tmpMsg.what = SHOW_TOAST;
						tmpMsg.obj = getString(R.string.closeAutoSwitch);
						handler.sendMessage(tmpMsg);
						
						SharedPreferences.Editor editor = settings.edit();
						editor.putBoolean("cbpWallpaperSwitcher", false);
						editor.commit(); 
						
						AlarmManager am = (AlarmManager) this.getSystemService(ALARM_SERVICE);
						Intent i = new Intent(this, ChangeWallpaperService.class);
						// Cancelling matches an alarm only if its PendingIntent was built from the
						// same service intent with request code 0.
						PendingIntent pi = PendingIntent.getService(this, 0, i, 0);
						am.cancel(pi);
					}
					
				}
				
				break;
			case NO_IMAGES:
				imageGrid.setVisibility(View.GONE);
				showDefaultLayout();
				break;
			case SHOW_TOAST:
				AppUtil.showToast(this, (String)msg.obj);
		}
		return false;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Message tmpMsg = null;
		switch(requestCode) {
		   case DELETE_IMAGES:
			   // The returned "result_data" must be a path that is still in localImages; it is
			   // removed before the grid refreshes.
			   if(resultCode == RESULT_CODE_DELETE_IMG) {
				   String result = data.getStringExtra("result_data");
				   int index = localImages.indexOf(result);
				   localImages.remove(index);
				   
				   tmpMsg = handler.obtainMessage();
				   tmpMsg.what = GET_IMAGE_END;
				   // Marks this refresh as coming from a deletion, which enables the wallpaper
				   // switcher check in GET_IMAGE_END.
				   tmpMsg.arg1 = 1;
				   handler.sendMessage(tmpMsg);
					
				   tmpMsg = handler.obtainMessage();
				   tmpMsg.what = SHOW_TOAST;
				   tmpMsg.obj = getString(R.string.imageDelSuccess);
				   handler.sendMessage(tmpMsg);
			   }
			   break;
		}
	}
	
	@Override
	public void onClick(View v) {
		if(v instanceof ImageButton) {
			if(v == deleteButton) {
				// With an empty list the delete screen is not opened, and only a toast is shown.
				if(localImages.size() == 0) {
					Toast.makeText(this, R.string.del_no_img, Toast.LENGTH_LONG).show();
				} else {
					Intent deleteIntent = new Intent(this, ActDelete.class);
					deleteIntent.putStringArrayListExtra("bundle_localimages", localImages);
					startActivityForResult(deleteIntent, DELETE_IMAGES);
				}
			}
		} else if(v instanceof ImageView) {
			if(v == titleImage) {
				finish();
			}
		} else if(v instanceof LinearLayout) {
			if(v == defaultLayout) {
				// Saving false under "desc_manager" in the shared "sharedmessage" preferences
				// records that the hint was dismissed.
				SharedPreferences.Editor editor = prefs.edit();
				editor.putBoolean("desc_manager", false);
				editor.commit();
				defaultLayout.setClickable(false);
				defaultLayout.setVisibility(View.GONE);
				if(!layoutLocked) {
					showDefaultLayout();
				}
			}
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_manager);
		
		app = (SoftApplication) getApplication();
		app.registerActivity(this);
		
		handler = new Handler(this);
		
		// Database helper on the "wallpaper_path" table.
		pathStore = new PictureDbHelper(this, "wallpaper_path");
		
		titleImage = (ImageView) findViewById(R.id.imvTitle);
		titleImage.setOnClickListener(this);
		deleteButton = (ImageButton) findViewById(R.id.btnDelete);
		deleteButton.setOnClickListener(this);
		
		findViewById(R.id.imvDefault);
		defaultLayout = (LinearLayout) findViewById(R.id.imvDefaultLayout);
		
		// The lists are created only when null, so the adapter built below is bound to the same
		// instance that later code fills.
		if(localImages == null) {
			localImages = new ArrayList();
		}
		if(cachedImages == null) {
			cachedImages = new ArrayList();
		}
		
		imageGrid = (GridView) findViewById(R.id.gvImages);
		imageGrid.setOnItemClickListener(this);
		adapter = new ManagerAdapter(this, localImages);
		imageGrid.setAdapter(adapter);
		
		prefs = this.getSharedPreferences("sharedmessage", Context.MODE_PRIVATE);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		ProgressDialog pd = new ProgressDialog(this);
		pd.setMessage(getString(R.string.loading));
		pd.setIndeterminate(false);
		return pd;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		dialogShowing = false;
		try {
			// Recycles the drawing cache of each grid child and hands it to ImageLoader under the
			// matching path. The empty catch ignores failures, for example getChildAt returning
			// null once the index goes past the attached children.
			int count = localImages.size();
			Bitmap bitmap = null;
			for(int i =0; i<count; i++) {
				bitmap = imageGrid.getChildAt(i).findViewById(R.id.imvImage).getDrawingCache();
				if(bitmap != null) {
					bitmap.recycle();
					ImageLoader.getInstance().recycleBitmap(bitmap, 
							(String)localImages.get(i));
				}
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ViewHolder viewHolder = (ViewHolder)view.getTag();
		ImageView imageView = viewHolder.image;
		ImageTag imageTag = (ImageTag) imageView.getTag();
		
		// A cell whose ImageView carries no ImageTag ignores the tap.
		if(imageTag == null) {
			return;
		}
		
		Intent imageIntent = new Intent(this, ActImageDetail.class);
		Bundle bundle = new Bundle();
		bundle.putInt("bundle_position", position);
		bundle.putStringArrayList("bundle_imageurl", localImages);
		// Passes the whole path list, the tapped position and an is_manager flag to the detail
		// screen.
		bundle.putBoolean("is_manager", true);
		imageIntent.putExtras(bundle);
		startActivity(imageIntent);
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Started on every resume, so returning from another screen reloads the list.
		new LoadCacheThread(this).start();
	}
}
