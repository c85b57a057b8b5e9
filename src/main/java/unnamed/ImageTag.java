/*
 * Plain holder that ties a picture URL to its selection-mark ImageView and a selected flag.
 */
package unnamed;

import android.widget.ImageView;

import java.io.Serializable;

/**
 * 图片标记实体类。 （将imageview与相关对象关联起来）
 */

public final class ImageTag implements Serializable {
    public String url;
    public ImageView selectImage;
    public boolean selected = false;
}
