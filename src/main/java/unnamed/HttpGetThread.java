/*
 * A background thread that sends one HTTP GET, with the map encoded as a query string. Afterwards
 * it sets firstGoingApp to false in the "sharedmessage" preferences. The flag is written for any
 * status code and after protocol or I/O failures. The response body is never read.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public final class HttpGetThread extends Thread{
	
	private Context context;
	private String url;
	private Map params;

	
	/**
	 *	Http Get线程
	 * 
	 * @param context
	 * @param url
	 * @param params
	 */
	public HttpGetThread(Context context, String url, Map params) {
		this.context = context;
		this.url = url;
		this.params = params;
	}
	
	/**
	 * 提交参数
	 * 
	 * @param map
	 * 
	 * @return 	HTTP的字符串
	 */
	private static String buildQuery(Map map) {
		StringBuilder builder = new StringBuilder();
		if ((map != null) && (!map.isEmpty())) {
			Iterator iterator = map.entrySet().iterator();

			while (iterator.hasNext()) {
				Map.Entry entry = (Map.Entry) iterator.next();
				builder.append(Uri.encode((String) entry.getKey())).append("=")
						.append(Uri.encode((String) entry.getValue())).append("&");
			}

			builder.deleteCharAt(builder.length() - 1);
		}

		return builder.toString();
	}
	
	/**
	 * 设置 firstGoingApp 标记
	 */
	private void markFirstLaunchDone() {
		// commit writes synchronously on this background thread.
		context.getSharedPreferences("sharedmessage", Context.MODE_PRIVATE)
			   .edit()
			   .putBoolean("firstGoingApp", false)
			   .commit();
	}
	
	public final void run() {
		super.run();
		try {
			HttpClient httpClient = new DefaultHttpClient();
			if ((params != null) && (params.size() > 0)) {
				String requestParams = buildQuery(params);
				// The query is joined with "?", so url should carry no query of its own.
				url = (url + "?" + requestParams);
			}
			
			// 返回值
			HttpResponse httpResponse = httpClient.execute(new HttpGet(url));
			int responseCode = httpResponse.getStatusLine().getStatusCode();

			if (responseCode == 200)
				markFirstLaunchDone();
			else
				markFirstLaunchDone();
			
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			markFirstLaunchDone();
		} catch (IOException e) {
			e.printStackTrace();
			markFirstLaunchDone();
		}
	}
}
