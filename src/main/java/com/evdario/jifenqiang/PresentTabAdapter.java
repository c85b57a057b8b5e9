/*
 * Backs the present tab's download list, where each row shows an app's icon, name, rating,
 * download count, present-minutes badge and installed label. getView inflates a layout looked up
 * by name, sizes the icon as a square from a third of the screen width after 80dp, and builds the
 * row background as a state drawable from a normal and a selected nine-patch. Icons start as a
 * placeholder, and PresentTabImageCallback swaps in the downloaded one by finding the ImageView in
 * page.downloadList through the URL stored as its tag. setItems swaps the backing list, and each
 * row's click goes to a PresentTabItemClickListener bound to its AppBean.
 */
package com.evdario.jifenqiang;

import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evdario.jifenqiang.util.AppUtils;
import com.evdario.jifenqiang.util.DrawableManager;

import java.util.ArrayList;

import unnamed.AppBean;

@SuppressWarnings({"rawtypes","boxing"})
final class PresentTabAdapter extends BaseAdapter 
{
	// Held as given, with no copy or null check; getCount needs it to be non-null.
	private ArrayList items;

	PresentTabPage page;
	
	public PresentTabAdapter( PresentTabPage page, ArrayList items )
	{
		this.page = page;
		this.items = items;
	}
	
	// Only replaces the reference; no notifyDataSetChanged is issued here.
	public final void setItems(ArrayList items)
	{
		this.items = items;
	}

	public final int getCount() 
	{
		return items.size();
	}

	public final Object getItem(int position) 
	{
		return items.get(position);
	}

	public final long getItemId(int position) 
	{
		return position;
	}

	/* 当前绑定项的 ViewHolder */
	private AppItemHolder viewHolder;

	public final View getView(int position, View convertView, ViewGroup parent) 
	{
		int resId;

		// Only new views are inflated and sized; recycled ones return their AppItemHolder from the
		// tag.
		if (convertView == null)
		{
			resId = AppUtils.getResourceId(page.appContext, "app_downlod_item_layout", "layout");
			convertView = LayoutInflater.from(page.appContext).inflate(resId, null);
			
			WindowManager windowManager = page.getWindowManager();
			Display display = windowManager.getDefaultDisplay();
			int WIDTH = display.getWidth();
			
			float density = page.getResources().getDisplayMetrics().density;
			// The icon side is the screen width less 80dp (rounded), split three ways; e.g. 480px
			// at density 1.5 gives (480 - 120) / 3 = 120px.
			int w = WIDTH - (int) (80.0f * density + 0.5f);
			w /= 3;
			
			viewHolder = new AppItemHolder();				
			resId = AppUtils.getResourceId(page.appContext, "app_download_item_parent", "id");
			viewHolder.view = (LinearLayout) convertView.findViewById(resId);
			// The two images become the normal and selected states of one drawable used as the row
			// background.
			viewHolder.view.setBackgroundDrawable(DrawableManager.createStateDrawable(
					DrawableManager.loadResourceDrawable(PresentTabPage.class, page,"/image/appwall_bg_input_area.9.png"),
					DrawableManager.loadResourceDrawable(PresentTabPage.class, page, "/image/appwall_bg_input_area_sel.9.png")));
			
			int w2 = AppUtils.dpToPx(page.appContext, 10f);
			// Set after the background, because setting a background drawable can reset the view's
			// padding.
			viewHolder.view.setPadding(w2, w2, w2, w2);

			resId = AppUtils.getResourceId(page.appContext, "app_item_icon", "id");
			viewHolder.icon = (ImageView) convertView.findViewById(resId);
			// Using w for both sides keeps the icon square.
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(w, w);
			viewHolder.icon.setLayoutParams(params);
			
			resId = AppUtils.getResourceId(page.appContext, "app_item_present", "id");
			viewHolder.presentView = (TextView) convertView.findViewById(resId);
			viewHolder.presentView.setBackgroundDrawable(DrawableManager.loadResourceDrawable(PresentTabPage.class,page, "/image/appwall_bg_present_tip.9.png"));
			
			resId = AppUtils.getResourceId(page.appContext, "app_download_item_name", "id");
			viewHolder.nameView = (TextView) convertView.findViewById(resId);			
			resId = AppUtils.getResourceId(page.appContext, "app_download_item_star", "id");
			viewHolder.ratingBar = (RatingBar) convertView.findViewById(resId);			
			resId = AppUtils.getResourceId(page.appContext, "app_download_item_num", "id");
			viewHolder.countView = (TextView) convertView.findViewById(resId);			
			resId = AppUtils.getResourceId(page.appContext, "app_item_present_isInstall", "id");
			viewHolder.installView = (TextView) convertView.findViewById(resId);
			
			convertView.setTag(viewHolder);

		} 
		else 
		{
			viewHolder = (AppItemHolder) convertView.getTag();
		}
		
		AppBean appBean = (AppBean)items.get(position);
	
		viewHolder.nameView.setText(appBean.name);
		viewHolder.countView.setText("下载" + appBean.downCount + "次");
		viewHolder.presentView.setText("送" + appBean.presentMinutes + "分钟");
		// The badge shows only for a positive reward not yet presented; the installed check below
		// can still hide it.
		if(appBean.presentMinutes > 0 && !appBean.presented){
			viewHolder.presentView.setVisibility(View.VISIBLE);
		}else{
			viewHolder.presentView.setVisibility(View.GONE);
		}
		viewHolder.ratingBar.setRating(appBean.rating);

		// loading icon
		viewHolder.icon.setBackgroundDrawable(DrawableManager.loadResourceDrawable(PresentTabPage.class, page, "/image/appwall_ic_icon_default.png"));
		
		// The tag lets PresentTabImageCallback find this icon in downloadList; a view recycled for
		// another URL no longer matches, so a late image for the old URL is not applied.
		if (appBean.iconUrl != null && !"".equals(appBean.iconUrl)) 
		{
			viewHolder.icon.setTag(appBean.iconUrl);
			DrawableManager.getInstance().loadDrawable(page.getApplicationContext(), null,appBean.iconUrl,new PresentTabImageCallback(this));
		}

		// Installed apps show the label and lose the badge, overriding the visibility set above.
		if (AppUtils.isAppInstalled(appBean.packageName)) 
		{
			viewHolder.installView.setText("已安装");
			viewHolder.installView.setVisibility(View.VISIBLE);
			viewHolder.presentView.setVisibility(View.GONE);
		} 
		else 
		{
			viewHolder.installView.setVisibility(View.GONE);
		}

		// Rebound every time, so a recycled row's click goes to the bean now at its position.
		viewHolder.view.setOnClickListener(new PresentTabItemClickListener(this,appBean));

		return convertView;
	}
}
