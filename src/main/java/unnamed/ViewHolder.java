/*
 * Caches a row's picture view and selection-mark view, kept in the row's tag.
 */
package unnamed;

import android.widget.ImageView;

/**
 * 快速找到相关图像对象的一种方式
 */

public final class ViewHolder {
    public ImageView  image;

    public ImageView  selectImage;
}
