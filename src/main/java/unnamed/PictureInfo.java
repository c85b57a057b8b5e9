package unnamed;

import java.io.Serializable;

/**
 * 图片信息
 */
public final class PictureInfo implements Serializable {
    /** 图片原始链接地址 */
    public String url;
    /** 图片缩少链接地址 */
    public String thumb;
}
