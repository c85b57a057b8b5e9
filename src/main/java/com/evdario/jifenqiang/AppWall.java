/*
 * Hosts two child activities, CallTabPage and PresentTabPage, as tabs that swap inside one screen
 * under a header of two tab buttons. A tab switch runs showTab first, which slides the two header
 * pages and recolors their labels. It then runs startTab, which starts the child through the
 * LocalActivityManager under the tab id and puts the child's decor view into contentLayout. Child
 * pages reach back through getParent() for the cached login state and the shared app list, which
 * addApps grows under the activity's lock. The back key on the present tab returns to the call tab
 * instead of leaving.
 */
package com.evdario.jifenqiang;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import com.evdario.jifenqiang.util.AppUtils;
import com.evdario.jifenqiang.util.DrawableManager;
import com.evdario.jifenqiang.util.Logger;
import unnamed.DownloadManager;

/**
 * 拨号应用墙在应用的Activity中显示为一个类似TabActivity的界面
 */
public class AppWall extends ActivityGroup{
	
	/**
	 * Header widgets found in onCreate; showTab uses the text and page views, so no tab switch may
	 * run before onCreate.
	 */
	private View leftTabSelector;
	private View rightTabSelector;
	private ImageView leftTabIcon;
	private ImageView rightTabIcon;
	private TextView leftTabText;
	private TextView rightTabText;
	
	private LinearLayout leftTabPage;
	private LinearLayout rightTabPage;
	
	private LinearLayout contentLayout;
	
	/**
	 * Cached by checkLoginState, which fetches each value again only while it is null or empty.
	 */
	private String accountName;
	private String accountId;
	
	/**
	 * Stays null until the first addApps call, which adopts the passed list itself rather than a
	 * copy, so later additions also change the caller's list.
	 */
	private ArrayList appList;
	
	/**
	 * One listener serves both tab buttons; onCreate tags the left button 4098 and the right one
	 * 4097 so they can be told apart.
	 */
	private View.OnClickListener tabClickListener = new TabSwitchClickListener(this);
	
	/**拨号选项卡**/
	public final void showCallTab(){
		showTab("call_tab_page");
		startTab("call_tab_page", CallTabPage.class);
	}
	
	/**赠送选项卡**/
	public final void showPresentTab(){
		showTab("present_tab_page");
		startTab("present_tab_page", PresentTabPage.class);
	}
	
	public final ArrayList getApps(){
		return appList;
	}
	
	/**
	 * Example: appList [A,B] with addApps([C], true) gives [C,A,B], and with false gives [A,B,C].
	 * A null list on the first call leaves appList null; a null list on a later call makes addAll
	 * throw NullPointerException.
	 */
	public final synchronized void addApps(ArrayList apps,boolean atFront){
		if(appList == null){
			appList = apps;
		}else{
			if(atFront){
				appList.addAll(0,apps);
			}else{
				appList.addAll(apps);	
			}
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Must run before setContentView, because a window feature cannot be requested once
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(AppUtils.getResourceId(this,"app_wall_layout","layout"));
		DownloadManager dm = DownloadManager.getInstance();
		// Gives the download manager a new empty pending map each time AppWall is created; a
		// failure is only logged and creation goes on.
		try{
			dm.pending = new HashMap();
		}catch(Exception e){
			Logger.warn("DownloadManager",e.getMessage());
		}
		
		int padding = AppUtils.dpToPx(this,10.0f);
		
		contentLayout = (LinearLayout)findViewById(AppUtils.getResourceId(this,"group_content","id"));
		
		View largeTitle = findViewById(AppUtils.getResourceId(this,"large_title","id"));
		largeTitle.setBackgroundDrawable(DrawableManager.loadResourceDrawable(AppWall.class,this,"/image/appwall_bg_title_large.9.png"));
		largeTitle.setPadding(padding,padding,padding,padding);
	
		View smallTitle = findViewById(AppUtils.getResourceId(this,"small_title","id"));
		smallTitle.setBackgroundDrawable(DrawableManager.loadResourceDrawable(AppWall.class,this,"/image/appwall_bg_title_small.9.png"));
		
		leftTabText = (TextView)findViewById(AppUtils.getResourceId(this,"group_btn_left_text","id"));
		rightTabText = (TextView)findViewById(AppUtils.getResourceId(this,"group_btn_right_text","id"));
		
		leftTabSelector = findViewById(AppUtils.getResourceId(this,"group_btn_left_select","id"));
		rightTabSelector = findViewById(AppUtils.getResourceId(this,"group_btn_right_select","id"));
		
		leftTabIcon = (ImageView)findViewById(AppUtils.getResourceId(this,"group_iv_left","id"));
		rightTabIcon = (ImageView)findViewById(AppUtils.getResourceId(this,"group_iv_right","id"));
		
		leftTabPage= (LinearLayout)findViewById(AppUtils.getResourceId(this,"group_ll_left_select","id"));
		rightTabPage = (LinearLayout)findViewById(AppUtils.getResourceId(this,"group_ll_right_select","id"));

		leftTabIcon.setBackgroundDrawable(DrawableManager.loadResourceDrawable(AppWall.class,this,"/image/tab.png"));
		rightTabIcon.setBackgroundDrawable(DrawableManager.loadResourceDrawable(AppWall.class,this,"/image/tab.png"));
		
		leftTabSelector.setBackgroundDrawable(DrawableManager.loadResourceDrawable(AppWall.class,this,"/image/appwall_ic_title_selected.9.png"));
		rightTabSelector.setBackgroundDrawable(DrawableManager.loadResourceDrawable(AppWall.class,this,"/image/appwall_ic_title_selected.9.png"));
		
		View tab = findViewById(AppUtils.getResourceId(this,"group_btn_left","id"));
		tab.setTag(Integer.valueOf(4098));
		tab.setOnClickListener(tabClickListener);
		
		tab = findViewById(AppUtils.getResourceId(this,"group_btn_right","id"));
		tab.setTag(Integer.valueOf(4097));
		tab.setOnClickListener(tabClickListener);
		
		// Shows the call tab's content at start without showTab, so no slide runs and the header
		// colors stay as the layout defines them.
		startTab("call_tab_page", CallTabPage.class);
	}
	
	/** 0: logged in, 1: no account */
	public final int checkLoginState(){
		// Starts at 1, so an exception from AppWallManager reports no account. Example: if
		// getAccount returns an empty string, the result is 1 and the next call asks again; once a
		// non-empty id comes back it is kept, and later calls return 0 without fetching.
		int loginState = 1;
		try{
			if(accountId == null || "".equals(accountId)){
				accountId = AppWallManager.getInstance().getAccount(this);
			}
			
			if(accountName == null || "".equals(accountName)){
				accountName = AppWallManager.getInstance().getUserPhone(this);
			}

			if(accountId == null || "".equals(accountId)){
				loginState = 1;
			}else{
				loginState = 0;
			}
			
			Logger.info("login state is -----> "+loginState);
			
		}catch(Exception e){
			e.printStackTrace();
		}
		return loginState;
	}
	
	final void showTab(String tab){
		AnimationSet set = new AnimationSet(true);
		if (tab.equals("call_tab_page"))
		{
			// The call page slides in from one parent width to the right while the present page
			// slides out to the left. A name other than the two tab ids changes nothing.
			TranslateAnimation slideIn = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 1.0F, Animation.RELATIVE_TO_PARENT, 0.0F, Animation.RELATIVE_TO_PARENT, 0.0F, Animation.RELATIVE_TO_PARENT, 0.0F);
			slideIn.setDuration(100L);
			slideIn.setStartOffset(1L);
			set.addAnimation(slideIn);
			leftTabPage.setAnimation(set);
			// Black marks the active tab label and 0xFF666666 gray the inactive one, in both
			// branches.
			leftTabText.setTextColor(0xFF000000);
			leftTabPage.setVisibility(View.VISIBLE);
			AnimationSet outSet = new AnimationSet(true);
			TranslateAnimation slideOut = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0F, Animation.RELATIVE_TO_PARENT, -1.0F, Animation.RELATIVE_TO_PARENT, 0.0F, Animation.RELATIVE_TO_PARENT, 0.0F);
			slideOut.setDuration(100L);
			slideOut.setStartOffset(1L);
			outSet.addAnimation(slideOut);
			rightTabPage.setAnimation(outSet);
			rightTabText.setTextColor(0xFF666666);
			rightTabPage.setVisibility(View.GONE);
		}
		else if (tab.equals("present_tab_page"))
		{
			// Mirrors the call branch: the call page slides out one parent width to the right
			// while the present page slides in from the left, each slide lasting 100 ms after a 1
			// ms offset.
			AnimationSet outSet = new AnimationSet(true);
			TranslateAnimation slideOut = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0F, Animation.RELATIVE_TO_PARENT, 1.0F, Animation.RELATIVE_TO_PARENT, 0.0F, Animation.RELATIVE_TO_PARENT, 0.0F);
			slideOut.setDuration(100L);
			slideOut.setStartOffset(1L);
			outSet.addAnimation(slideOut);
			leftTabPage.setAnimation(outSet);
			leftTabText.setTextColor(0xFF666666);
			leftTabPage.setVisibility(View.GONE);
			AnimationSet inSet = new AnimationSet(true);
			TranslateAnimation slideIn = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, -1.0F, Animation.RELATIVE_TO_PARENT, 0.0F, Animation.RELATIVE_TO_PARENT, 0.0F, Animation.RELATIVE_TO_PARENT, 0.0F);
			slideIn.setDuration(100L);
			slideIn.setStartOffset(1L);
			inSet.addAnimation(slideIn);
			rightTabPage.setAnimation(inSet);
			rightTabText.setTextColor(0xFF000000);
			rightTabPage.setVisibility(View.VISIBLE);
		}
		return;
	}
	
	final void startTab(String tab,Class classInstance){
		   // Choosing the tab that is already current does nothing, so the running child is
		   // neither restarted nor added twice.
		   if(!tab.equals(getLocalActivityManager().getCurrentId())){
		    // Removes the previous child's view first so only one page sits in contentLayout.
		    contentLayout.removeAllViews();
		    Intent intent = new Intent(this, classInstance).addFlags(
		    		Intent.FLAG_ACTIVITY_SINGLE_TOP);
			
		    // The child is registered under the tab id, which is the value getCurrentId returns in
		    // the check above.
		    View window = getLocalActivityManager().startActivity(tab, intent).getDecorView();
		    contentLayout.addView(window);
		   }
		}
	
	@Override
	public boolean onKeyDown(int keyCode,KeyEvent event){
		switch(keyCode){
			case KeyEvent.KEYCODE_BACK:{
				// Back on the present tab switches to the call tab, skips super and returns false,
				// so the press does not reach the default handling that leaves AppWall. On any
				// other tab, or for any other key, the default handling runs.
				boolean present_tab_page = "present_tab_page".equals(getLocalActivityManager().getCurrentId());
				if(present_tab_page){
					showCallTab();
				}else{
					return super.onKeyDown(keyCode, event);
				}
				break;
			}
			default :{
				return super.onKeyDown(keyCode, event);
			}
		}
		
		return false;
	}
}
