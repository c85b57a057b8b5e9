/*
 * List adapter over a list of image URL strings. Each row keeps a ViewHolder in its tag, and each
 * bound image view gets an ImageTag that links its URL to the row's selection mark, so code
 * holding only the image view can reach both.
 */
package unnamed;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.belnevik.R;

import java.util.ArrayList;

public final class ManagerAdapter extends BaseAdapter {
    private Context        context;
    private ArrayList      items;
    private LayoutInflater inflater;
    private ImageLoader imageLoader;

    public ManagerAdapter(Context context, ArrayList items) {
	this.context = context;
	imageLoader = ImageLoader.getInstance();
	this.items = items;
	inflater = (LayoutInflater) context
		.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
    public final View getView(int position, View convertView, ViewGroup parent) {
	Log.i("info", "getView");
	// With a null list the method returns null instead of a row.
	if (items != null) {
	    ViewHolder holder;
	    if (convertView == null) {
		convertView = inflater.inflate(R.layout.item_manager_rly, null);
		holder = new ViewHolder();
		holder.image = (ImageView) convertView
			.findViewById(R.id.imvImage);
		// New rows start with the image hidden; it becomes visible only once a non-empty URL is
		// bound.
		holder.image.setDrawingCacheEnabled(true);
		holder.image.setVisibility(View.GONE);

		holder.selectImage = (ImageView) convertView
			.findViewById(R.id.imvSelectImage);
		convertView.setTag(holder);
	    } else {
		holder = (ViewHolder) convertView.getTag();
	    }
	    String url = (String) items.get(position);

	    // A null or empty URL leaves the row as it was inflated or last bound, including any
	    // earlier image.
	    if (url != null && !"".equals(url)) {
		ImageTag imageTag = new ImageTag();
		imageTag.selectImage = holder.selectImage;
		imageTag.url = (String) items.get(position);
		imageLoader.displayImage(url, holder.image,
			17, null);
		holder.image.setTag(imageTag);
		holder.image.setVisibility(View.VISIBLE);
		// The selection mark is hidden on every bind, so a reused row does not show a previous
		// selection.
		holder.selectImage.setVisibility(View.GONE);
	    }
	} else {
	    convertView = null;
	}
	return convertView;
    }

}
