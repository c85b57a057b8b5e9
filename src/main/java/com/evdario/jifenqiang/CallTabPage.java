/*
 * Runs the page for AppWall's call tab. A user without an account sees a field to register a phone
 * number, a logged-in user sees a field to call a number, and recommended apps are listed in a
 * grid. onCreate starts an IntegralListRequest with the tag "rec" on a new thread. Each onResume
 * asks the parent AppWall for the login state, then either switches to register mode or shows the
 * user's phone with a wait dialog and starts a ContentRequest. Both requests are handed
 * messageHandler, and clicks on the buttons, the more-apps tile and the detail hint all go to one
 * listener, told apart by their Integer tags.
 */
package com.evdario.jifenqiang;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import java.util.Timer;

import com.evdario.jifenqiang.util.AppUtils;
import com.evdario.jifenqiang.util.DrawableManager;
import com.evdario.jifenqiang.util.ImagesLinearLayout;
import unnamed.AppBean;
import unnamed.ContentRequest;
import unnamed.IntegralListRequest;

public class CallTabPage extends Activity{
	
	/**
	 * Only one of these two layouts is visible once setInputMode has run for state 1 or 2.
	 */
	private LinearLayout registerLayout;
	private LinearLayout callPhoneLayout;
	
	/**
	 * Belongs to the most recently opened detail dialog; each showAppDetail call replaces it, and
	 * hideDetailHint acts on whichever one is current.
	 */
	LinearLayout detailHintLayout;
	EditText registerPhoneInput;
	EditText callPhoneInput;
	TextView availableTimeText;
	TextView callUserPhoneText;
	/**
	 * Created and shown on the first logged-in resume; while it is non-null, later resumes neither
	 * create nor show it again.
	 */
	ProgressDialog loadingDialog;
	GridView recGrid;
	CallTabAdapter recAdapter;
	Handler messageHandler = new CallTabHandler(this);
	/**
	 * Set to this in onCreate and null before that, so code using it must run after onCreate.
	 */
	Context context;
	Timer refreshTimer;
	
	View.OnClickListener buttonClickListener = new CallButtonClickListener(this);

	/**
	 * State 1 is register mode with only registerPhoneInput enabled; state 2 closes the keyboard
	 * and switches to call mode with only callPhoneInput enabled. Any other value, such as the
	 * logged-in state 0, changes nothing.
	 */
	final void setInputMode(int state){
		InputMethodManager inputManager = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		
		switch(state){
			/**没有帐号的情况**/
			case 1:{
				registerPhoneInput.setEnabled(true);
				callPhoneInput.setEnabled(false);
				
				registerLayout.setVisibility(View.VISIBLE);
				callPhoneLayout.setVisibility(View.GONE);
				
				break;
			}
			/**有帐号的情况**/
			case 2:{
				
				inputManager.hideSoftInputFromWindow(registerPhoneInput.getWindowToken(), 0);
				
				registerPhoneInput.setEnabled(false);
				callPhoneInput.setEnabled(true);
				
				registerLayout.setVisibility(View.GONE);
				callPhoneLayout.setVisibility(View.VISIBLE);
				
				break;
			}
		}		
	}

	/** Shows a dialog with the details of the given app. */
	final void showAppDetail(AppBean bean){
		// Theme id 0 makes the dialog use the default dialog theme.
		Dialog dialog = new Dialog(context, 0);
		View detailView = LayoutInflater.from(context).inflate(AppUtils.getResourceId(context,"appwall_item_detail","layout"), null);
		// The no-title feature has to be requested on the dialog's window before its content is
		// set.
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(detailView);
		
		ImageView iconView = (ImageView)detailView.findViewById(AppUtils.getResourceId(context,"app_item_detail_icon","id"));
		// The default icon stays unless iconUrl is non-empty, in which case ImageViewDrawableCallback
		// receives the loaded image.
		iconView.setBackgroundDrawable(DrawableManager.loadResourceDrawable(
				CallTabPage.class,this,"/image/appwall_ic_icon_default.png"));
		TextView nameText = (TextView)detailView.findViewById(AppUtils.getResourceId(context,"app_item_detail_name","id"));
		RatingBar starBar = (RatingBar)detailView.findViewById(AppUtils.getResourceId(context,"app_item_detail_star","id"));
		TextView presentText = (TextView)detailView.findViewById(AppUtils.getResourceId(context,"app_item_detail_present","id"));
		presentText.setBackgroundDrawable(DrawableManager.loadResourceDrawable(
				CallTabPage.class,this,"/image/appwall_bg_detail_present_tip.png"));
		TextView versionText = (TextView)detailView.findViewById(AppUtils.getResourceId(context,"app_item_detail_version","id"));
		TextView typeText = (TextView)detailView.findViewById(AppUtils.getResourceId(context,"app_item_detail_type","id"));
		TextView languageText = (TextView)detailView.findViewById(AppUtils.getResourceId(context,"app_item_detail_lan","id"));
		TextView sizeText = (TextView)detailView.findViewById(AppUtils.getResourceId(context,"app_item_detail_size","id"));
		TextView contentText = (TextView)detailView.findViewById(AppUtils.getResourceId(context,"app_item_detail_content","id"));
		LinearLayout imagesLayout = (LinearLayout)detailView.findViewById(AppUtils.getResourceId(context,"app_item_detail_images","id"));
		Button downloadButton = (Button)detailView.findViewById(AppUtils.getResourceId(context,"app_item_detail_download","id"));
		
		// Overwrites the field, so hideDetailHint targets this dialog's hint from now on; tag 4102
		// identifies clicks on it.
		detailHintLayout = (LinearLayout)detailView.findViewById(AppUtils.getResourceId(context,"ll_detail_hint_info","id"));
		detailHintLayout.setOnClickListener(buttonClickListener);
		detailHintLayout.setTag(Integer.valueOf(4102));
		
		downloadButton.setBackgroundDrawable(DrawableManager.createStateDrawable(
				DrawableManager.loadResourceDrawable(CallTabPage.class,this,"/image/appwall_btn_blue.9.png"),
				DrawableManager.loadResourceDrawable(CallTabPage.class,this,"/image/appwall_btn_blue_sel.9.png")));
		
		if(bean.iconUrl != null && !"".equals(bean.iconUrl)){
			DrawableManager.getInstance();
			DrawableManager.loadDrawable(context, null, bean.iconUrl, new ImageViewDrawableCallback(iconView));
		}
		nameText.setText(bean.name);
		starBar.setRating(bean.rating);
		// Example: presentMinutes 5 with presented false puts 5 between the fixed words;
		// presentMinutes 0, or presented true, hides the label.
		if(bean.presentMinutes > 0 && !bean.presented){
			presentText.setText("\u9001" + bean.presentMinutes + "\u5206\u949f");
		}else{
			presentText.setVisibility(View.GONE);
		}
		versionText.setText(bean.version);
		typeText.setText(bean.type);
		languageText.setText(bean.language);
		sizeText.setText(bean.size);
		contentText.setText(bean.description);
		downloadButton.setOnClickListener(new InstallDialogClickListener(this, bean, dialog));
		dialog.show();
		// The image strip built from bean.images is added after show(), into the dialog that is
		// already on screen.
		imagesLayout.addView(new ImagesLinearLayout(this, dialog, bean.images));
	}
	
	/** Fades out the hint shown in the detail dialog. */
	final void hideDetailHint(){
		// Throws NullPointerException if no detail dialog has been opened yet, since only
		// showAppDetail sets detailHintLayout. The fade goes from full to zero opacity over 2000
		// ms with no start delay.
		AnimationSet set = new AnimationSet(true);
		AlphaAnimation fadeOut = new AlphaAnimation(1.0f, 0.0f);
		fadeOut.setDuration(2000L);
		fadeOut.setStartOffset(0L);
		set.addAnimation(fadeOut);
		detailHintLayout.setVisibility(View.GONE);
		detailHintLayout.setAnimation(set);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The pixel format and the no-title request are both set before setContentView, as the
		// window requires for the feature.
		getWindow().setFormat(PixelFormat.RGBA_8888);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(AppUtils.getResourceId(this,"appwall_call_layout","layout"));
		context = this;
		
		// Starts the recommended-list request on its own thread at once, so onCreate does not wait
		// for it; its result is delivered through messageHandler.
		new Thread(new IntegralListRequest(context, messageHandler, "rec")).start();
		
		int smallPadding = AppUtils.dpToPx(context,5.0f);
		int middlePadding = AppUtils.dpToPx(context,10.0f);
		
		View inputArea = findViewById(AppUtils.getResourceId(this,"input_area_second","id")); 
		inputArea.setBackgroundDrawable(DrawableManager.loadResourceDrawable(
				CallTabPage.class,this,"/image/appwall_bg_input_area.9.png"));
		
		registerLayout = (LinearLayout)findViewById(AppUtils.getResourceId(this,"register_layout","id"));
		registerLayout.setBackgroundDrawable(DrawableManager.loadResourceDrawable(
				CallTabPage.class,this,"/image/appwall_bg_input_area.9.png"));
		
		callPhoneLayout = (LinearLayout)findViewById(AppUtils.getResourceId(this,"call_phone_layout","id"));
		
		registerPhoneInput = (EditText)findViewById(AppUtils.getResourceId(this,"et_phone_to_register","id"));
		registerPhoneInput.setBackgroundDrawable(DrawableManager.loadResourceDrawable(
				CallTabPage.class,this,"/image/appwall_bg_edit.9.png"));
		registerPhoneInput.setPadding(middlePadding,middlePadding,middlePadding,middlePadding);
		
		callPhoneInput = (EditText)findViewById(AppUtils.getResourceId(this,"et_phone_to_call","id"));
		callPhoneInput.setBackgroundDrawable(DrawableManager.loadResourceDrawable(
				CallTabPage.class,this,"/image/appwall_bg_edit.9.png"));
		callPhoneInput.setPadding(middlePadding,middlePadding,middlePadding,middlePadding);
		
		
		availableTimeText = (TextView)findViewById(AppUtils.getResourceId(this,"available_time","id"));
		callUserPhoneText = (TextView)findViewById(AppUtils.getResourceId(this,"call_user_phone","id"));
		recGrid = (GridView)findViewById(AppUtils.getResourceId(this,"rec_list","id"));
		
		View button = findViewById(AppUtils.getResourceId(this,"btn_register","id"));
		// The tags 4097 register, 4098 call, 4101 more apps and 4102 detail hint are the only
		// thing that separates these views inside the shared buttonClickListener.
		button.setTag(Integer.valueOf(4097));
		button.setOnClickListener(buttonClickListener);
		button.setBackgroundDrawable(DrawableManager.createStateDrawable(
											DrawableManager.loadResourceDrawable(CallTabPage.class,this,"/image/appwall_btn_blue.9.png"),
											DrawableManager.loadResourceDrawable(CallTabPage.class,this,"/image/appwall_btn_blue_sel.9.png")));
		button.setPadding(smallPadding,smallPadding,smallPadding,smallPadding);
		
		button = findViewById(AppUtils.getResourceId(this,"btn_call","id"));
		button.setTag(Integer.valueOf(4098));
		button.setOnClickListener(buttonClickListener);
		button.setBackgroundDrawable(DrawableManager.createStateDrawable(
									 DrawableManager.loadResourceDrawable(CallTabPage.class,this,"/image/appwall_btn_blue.9.png"),
									 DrawableManager.loadResourceDrawable(CallTabPage.class,this,"/image/appwall_btn_blue_sel.9.png")));
		button.setPadding(smallPadding,smallPadding,smallPadding,smallPadding);
		
		
		Button imgButton = (Button)findViewById(AppUtils.getResourceId(this,"more_app","id"));
		imgButton.setTag(Integer.valueOf(4101));
		int MARGIN = 20;
		Display dis = getWindowManager().getDefaultDisplay();
		// Square tile: screen width less 20 dp of margin on each side, divided by 4, less 8 dp.
		// Example: width 481 px with dpToPx giving 60 px for 40 dp and 12 px for 8 dp gives (481 -
		// 60) / 4 = 105 after integer truncation, minus 12, so 93 px a side.
		int buttonWidth = (dis.getWidth() - AppUtils.dpToPx(context,MARGIN * 2.0f)) / 4 - AppUtils.dpToPx(context,8.0f);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(buttonWidth, buttonWidth);
		imgButton.setLayoutParams(params);
		imgButton.setOnClickListener(buttonClickListener);
		
		Drawable bgNormal = DrawableManager.loadResourceDrawable(CallTabPage.class,this,"/image/appwall_bg_more_present.png");
		Drawable bgFocus  = DrawableManager.loadResourceDrawable(CallTabPage.class,this,"/image/appwall_bg_more_present_sel.png");
		Drawable moreBackground = DrawableManager.createStateDrawable(bgNormal,bgFocus);
		imgButton.setBackgroundDrawable(moreBackground);
		
		TextView downloadText = (TextView)findViewById(AppUtils.getResourceId(this,"callmaster_download","id"));
		// The fixed text is wrapped in an underline tag, so Html.fromHtml renders it underlined.
		downloadText.setText(Html.fromHtml("<u>\u4e0b\u8f7d\u62e8\u53f7\u5927\u5e08\u5ba2\u6237\u7aef\uff0c\u514d\u8d39\u7535\u8bdd\u5929\u5929\u6253</u>"));
		downloadText.setOnClickListener(new CallMasterClickListener(this));
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// While the page is not in front, the keyboard is closed and both fields are disabled;
		// onResume enables them again.
		InputMethodManager inputManager = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		inputManager.hideSoftInputFromWindow(registerPhoneInput.getWindowToken(), 0);
		registerPhoneInput.setEnabled(false);
		callPhoneInput.setEnabled(false);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Both fields are enabled first; in register mode setInputMode then disables the call
		// field again.
		registerPhoneInput.setEnabled(true);
		callPhoneInput.setEnabled(true);
		// The parent must be AppWall, or this cast throws ClassCastException.
		int loginState = ((AppWall)getParent()).checkLoginState();
		switch(loginState){
			/**没有帐号**/
			case 1:{
				setInputMode(loginState);
				Log.i("TAG", "AppWall.STATE_LOGIN_NO_ACCOUNT");
				break;
			}
			/**已登录**/
			case 0:{
				// Content is fetched again on a new thread on every logged-in resume. setInputMode
				// is not called for this state, so both fields stay enabled and the layout
				// visibility stays as it was.
				callUserPhoneText.setText(AppWallManager.getInstance().getUserPhone(context));
				Log.i("TAG", "AppWall.STATE_LOGIN_SUCCESS");
				if(loadingDialog == null){
					loadingDialog = new ProgressDialog(context);
					loadingDialog.setMessage("\u8bf7\u7a0d\u5019...");
					loadingDialog.show();
				}
				new Thread(new ContentRequest(context,messageHandler)).start();
				break;
			}
		}
	}
	
}
