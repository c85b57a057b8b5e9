/*
 * Background task that downloads one bitmap through ImageLoader.downloadBitmap and, back on the UI
 * thread, caches it and shows it only if the ImageView still holds this task's placeholder. Params
 * are the URL, the cache file path and the view type as a string; the view is held weakly.
 */
package unnamed;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

final class ImageLoadTask extends AsyncTask {
    String url;
    private String type;
    private ImageLoader loader;
    private final WeakReference viewRef;
    
    public ImageLoadTask(ImageLoader loader, ImageView imageView) {
		this.loader = loader;
		this.viewRef = new WeakReference(imageView);
    }
    
	@Override
	protected final Object doInBackground(Object[] params) {
		String[] args = (String[]) params;
		this.url = args[0];
		this.type = args[2];
		return ImageLoader.downloadBitmap(this.url, args[1],
				this.type);
	}

	@Override
	protected final void onPostExecute(Object params) {
		Bitmap bitmap = (Bitmap) params;
		// A cancelled result becomes null, and putBitmap skips null, so nothing is cached.
		if (isCancelled())
			bitmap = null;
		this.loader.putBitmap(this.url, bitmap);
		if (this.viewRef != null) {
			ImageView imageView = (ImageView) this.viewRef
					.get();
			// A view whose placeholder points at another task, or a view already collected, is
			// left untouched.
			if (this != ImageLoader.getTaskFromView(imageView)) {
				return;
			}
			if (bitmap != null) {
				// Type 10 fills the screen width and keeps the aspect ratio, e.g. a 200x100 bitmap
				// on a 1080-wide screen gets height 100*1080/200 = 540.
				if (this.type.equals(String.valueOf(10))) {
					int w = bitmap.getWidth();
					int h = bitmap.getHeight();
					imageView.setLayoutParams(new AbsListView.LayoutParams(AppUtil.getScreenWidth(),
							h * AppUtil.getScreenWidth() / w));
					imageView.setVisibility(View.VISIBLE);
				} else if (this.type.equals(String.valueOf(11))) {
					if ((ImageLoader.handlers != null)
							&& (ImageLoader.handlers.get(this.url) != null)) {
						Message msg = new Message();
						msg.what = 10005;
						msg.obj = bitmap;

						((Handler) ImageLoader.handlers.get(this.url))
								.sendMessage(msg);
					}
				}
			} else if (ImageLoader.handlers != null
					&& ImageLoader.handlers.get(this.url) != null) {
				((Handler) ImageLoader.handlers.get(this.url))
						.sendEmptyMessage(101);
			}
			imageView.setImageBitmap(bitmap);
		}
	}
}
