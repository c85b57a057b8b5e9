/*
 * Serializable holder of one app's id, name, package name, ad image URL and download URL. toString
 * joins all five into a single line for logging.
 */
package unnamed;

import java.io.Serializable;

public final class AppInfo implements Serializable {
	public int appId;            		// 应用ID
	public String appName; 				// 应用名称
	public String appPackageName; 		// 应用包名
	public String adImageUrl; 			// 应用广告图片
	public String downloadUrl; 			// 应用下载链接
	
	@Override public final String toString() {
		return "id = " + appId + " ----- name = " + appName + 
				 " ----- packageName = " + appPackageName + 
				 " ----- adImageUrl = " + adImageUrl + 
				 " ----- downloadUrl = " + downloadUrl;
	}
}
