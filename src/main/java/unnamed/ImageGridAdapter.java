/*
 * Grid adapter that turns a list of PictureInfo items into center-cropped image cells and hands
 * each http URL to the application's thumbnail cache for loading. setHeight drives sizing: it
 * rebuilds the shared layout params, gives the cache the new image size and refreshes the grid.
 * getView then reapplies those params to any recycled cell whose height is out of date.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.belnevik.SoftApplication;
import com.belnevik.bitmapfun.util.ImageCacheManager;
import com.belnevik.bitmapfun.util.RecyclingImageView;

import java.util.ArrayList;

public final class ImageGridAdapter extends BaseAdapter {
    private Context context;
    private ImageCacheManager imageLoader;
    private ArrayList items;
    private Handler handler;
    private AbsListView.LayoutParams layoutParams;
    /**
     * Cell height in pixels; it stays 0 until setHeight is first called, and until then cells use
     * MATCH_PARENT params.
     */
    private int          height      = 0;
    private int          columns     = 0;

    public ImageGridAdapter(Context context, ArrayList items, Handler handler) {
	this.context = context;
	this.handler = handler;
	this.items = items;
	this.imageLoader = ((SoftApplication) context.getApplicationContext())
		.getThumbCache();
	this.layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
		AbsListView.LayoutParams.MATCH_PARENT);
    }

    public final int getColumns() {
	return columns;
    }

    /**
     * Calling with the current value does nothing; going from 0 to 240 swaps in MATCH_PARENT x 240
     * params, sets the cache image size to 240 and rebinds the visible cells.
     */
    public final void setHeight(int height) {
	if (height != this.height) {
	    this.height = height;
	    this.layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
		    this.height);
	    imageLoader.setImageSize(height);
	    notifyDataSetChanged();
	}
    }

    public final void setColumns(int columns) {
	this.columns = columns;
    }

    public final int getCount() {
	return items != null ? items.size() : 0;
    }

    public final Object getItem(int position) {
	return items != null ? items.get(position) : null;
    }

    public final long getItemId(int position) {
	return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup container) {
	ImageView imageView = null;
	if (convertView == null) {
	    imageView = new RecyclingImageView(this.context);
	    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
	    imageView.setLayoutParams(layoutParams);
	    imageView.setVisibility(View.GONE);
	    imageView.setBackgroundColor(0xfff);
	} else {
	    imageView = (ImageView) convertView;
	}
	// Items must be PictureInfo, and the list is indexed directly, so a non-empty count relies on
	// the list being non-null.
	PictureInfo info = (PictureInfo) items.get(position);

	String url = info.url;
	if (url != null && url.startsWith("http://")) {
	    imageLoader.loadImage(url, imageView, handler);
	}
	if (imageView.getLayoutParams().height != height) {
	    imageView.setLayoutParams(layoutParams);
	}
	return imageView;
    }

}
