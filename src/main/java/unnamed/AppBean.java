/*
 * Serializable record of one app's listing details, gift minutes and download state, kept in plain
 * public fields.
 */
package unnamed;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 应用信息实体类。Two beans are the same app when their app ids match.
 */
public final class AppBean implements Serializable {
	public int appId;					// 应用ID
	public String name;					// 应用名称
	public String iconUrl;				// 图标链接
	public float rating;				// 评分
	public String size;					// 应用大小
	public int downCount;				// 下载次数
	public int presentMinutes;			// 赠送分钟数
	public boolean presented;			// 是否已赠送
	public String downloadUrl;			// 下载链接
	public String type;					// 应用类型
	public String description;			// 应用介绍
	public String version;				// 版本
	public String language;				// 语言
	public String packageName;			// 包名
	public ArrayList images = new ArrayList();	// 截图链接
	public int downloadState;			// 下载状态

	@Override
	public final boolean equals(Object o) {
		// All other fields are ignored, so contains or a HashSet treats a refreshed bean with the
		// same id as the old one.
		return o instanceof AppBean && ((AppBean) o).appId == appId;
	}

	@Override
	public final int hashCode() {
		// The id itself is the hash, which keeps it consistent with equals.
		return appId;
	}
}
