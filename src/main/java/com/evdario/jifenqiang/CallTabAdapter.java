/*
 * Backs a grid of at most three recommended apps on the call tab. The constructor trims the
 * incoming list, and getView inflates a layout looked up by name, sizes each cell as a square from
 * the screen width, and fills in the name, the present-minutes badge, the installed label and the
 * icon. Icons start as a bundled placeholder, and CallTabImageCallback later swaps in the
 * downloaded one by finding the ImageView in the page's grid through the icon URL stored as its
 * tag. Each cell gets a CallTabItemClickListener bound to its AppBean.
 */
package com.evdario.jifenqiang;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evdario.jifenqiang.util.AppUtils;
import com.evdario.jifenqiang.util.DrawableManager;

import java.util.ArrayList;

import unnamed.AppBean;

@SuppressWarnings({"rawtypes","boxing"})
final class CallTabAdapter extends BaseAdapter
{
	// Never null after construction; holds zero to three AppBean entries.
	private ArrayList items;

	CallTabPage page;
	
	public CallTabAdapter(CallTabPage page, ArrayList items)
	{
		this.page = page;
		
		// Null or empty input yields an empty list, so getCount returns 0 instead of throwing.
		if( items == null || items.size() <= 0 )
		{
			this.items = new ArrayList();
		}
		else
		{
			// 最多只显示前三个应用
			if( items.size() > 0 && items.size() < 3 )
			{
				this.items = items;
			}
			else
			{
				// Reached with three or more items: five items keep indices 0 to 2, and exactly
				// three are all copied into a new list.
				this.items = new ArrayList();
				for( int i = 0; i < 3; i++ )
				{
					this.items.add(items.get(i));
				}
			}
		}
	}

	/**
	 * 计算px
	 */
   private static int dpToPx(Activity context, float dpValue) 
   {
	   // Adding 0.5 before truncation rounds to the nearest pixel, e.g. 13dp at density 1.5 gives
	   // 19.5 + 0.5 = 20.
	   final float scale = context.getResources().getDisplayMetrics().density;
       return(int)(dpValue * scale + 0.5F);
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
	private CallTabViewHolder viewHolder;

	public final View getView(int position, View convertView, ViewGroup parent) 
	{
		int resId;
		
		// Only a fresh view is inflated and sized; a recycled one carries its holder in the tag,
		// so the lookups are skipped.
		if (convertView == null)
		{
			resId = AppUtils.getResourceId(page.context, "app_commend_item_layout", "layout");
			convertView = LayoutInflater.from(page.context).inflate(resId, null);
			
			final int WIDTH = page.getWindowManager().getDefaultDisplay().getWidth();
			// The cell side is a quarter of the screen width after 40dp, minus 12dp; e.g. 480px at
			// density 1.5 gives (480 - 60) / 4 - 18 = 87px.
			int w = (WIDTH - dpToPx(page, 40F)) / 4;
			
			w -= dpToPx(page, 12F);
			
			viewHolder = new CallTabViewHolder();
			resId = AppUtils.getResourceId(page.context, "app_item", "id");
			viewHolder.view = (RelativeLayout) convertView.findViewById(resId);
			// Both sides are w, so the cell is square.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(w, w);
			viewHolder.view.setLayoutParams(params);
			resId = AppUtils.getResourceId(page.context, "app_item_icon", "id");
			viewHolder.icon = (ImageView) convertView.findViewById(resId);

			resId = AppUtils.getResourceId(page.context, "app_item_present", "id");
			viewHolder.presentText = (TextView) convertView.findViewById(resId);
			viewHolder.presentText.setBackgroundDrawable(DrawableManager.loadResourceDrawable(CallTabPage.class,page,"/image/appwall_bg_present_tip.9.png"));
			
			resId = AppUtils.getResourceId(page.context, "app_download_item_name", "id");
			viewHolder.nameText = (TextView) convertView.findViewById(resId);
			resId = AppUtils.getResourceId(page.context, "app_item_present_isInstall", "id");
			viewHolder.installText = (TextView) convertView.findViewById(resId);
			
			convertView.setTag(viewHolder);

		} 
		else 
		{
			viewHolder = (CallTabViewHolder) convertView.getTag();
		}
		
		AppBean appBean = (AppBean)items.get(position);
		
		viewHolder.nameText.setText(appBean.name);
		viewHolder.presentText.setText("送" + appBean.presentMinutes + "分钟");
		// The badge shows only for a positive reward that has not been presented yet; the
		// installed branch below can still hide it.
		if(appBean.presentMinutes > 0 && !appBean.presented){
			viewHolder.presentText.setVisibility(View.VISIBLE);
		}else{
			viewHolder.presentText.setVisibility(View.GONE);
		}
		// The placeholder is set first so a recycled view does not keep the previous item's icon
		// while the download runs.
		viewHolder.icon.setBackgroundDrawable(DrawableManager.loadResourceDrawable(CallTabPage.class, page, "/image/appwall_ic_icon_default.png"));
		
		if (appBean.iconUrl != null && !"".equals(appBean.iconUrl)) {
			// The URL tag is how CallTabImageCallback later finds this ImageView in recGrid; if
			// the view has been rebound to another URL by then, the lookup misses and the late
			// image is dropped.
			viewHolder.icon.setTag(appBean.iconUrl);
			DrawableManager.getInstance().loadDrawable(page.getApplicationContext(), null,appBean.iconUrl,new CallTabImageCallback(this));
		}

		// Runs after the badge logic, so an installed app shows the label and never the badge.
		if (AppUtils.isAppInstalled(appBean.packageName)) 
		{
			viewHolder.installText.setText("已安装");
			viewHolder.installText.setVisibility(View.VISIBLE);
			viewHolder.presentText.setVisibility(View.GONE);
		} 
		else
		{
			viewHolder.installText.setVisibility(View.GONE);
		}
		
		// A new listener on every bind ties the click to the bean at the current position, since
		// recycled views move between positions.
		viewHolder.view.setOnClickListener(new CallTabItemClickListener(this,appBean));

		return convertView;
	}
}
