/*
 * Holds one request's url, method and params and opens the HttpURLConnection for them. It then
 * wraps the body stream with the charset taken from Content-Type. init resets the fields, so one
 * connector can serve several requests in turn.
 */
package unnamed;

import android.content.Context;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;

/**
 * HTTP连接器: GET sends the params as the query string, POST as a form body.
 */
public final class HttpConnector {
	private String url;
	private HttpMethod method;
	private Map params;

	public HttpConnector(Context context) {
		init();
	}

	public final void init() {
		// GET with no url and no params is the state after construction and after each reset.
		url = null;
		method = HttpMethod.GET;
		params = null;
	}

	public final void setUrl(String url) {
		this.url = url;
	}

	public final void setMethod(HttpMethod method) {
		this.method = method;
	}

	public final void setParams(Map params) {
		this.params = params;
	}

	private String buildQuery() throws IOException {
		StringBuilder builder = new StringBuilder();
		if (params != null) {
			Iterator iterator = params.entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry entry = (Map.Entry) iterator.next();
				if (builder.length() > 0) {
					builder.append('&');
				}
				// Keys and values go through String.valueOf and UTF-8 form encoding, so content
				// set to "a b" becomes content=a+b; pair order follows the map's iteration.
				builder.append(URLEncoder.encode(String.valueOf(entry.getKey()), "UTF-8")).append('=')
						.append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
			}
		}
		return builder.toString();
	}

	/** The connected connection, or null when none can be made. */
	public final HttpURLConnection openConnection() {
		try {
			String query = buildQuery();
			boolean post = method == HttpMethod.POST;
			// For GET the query is appended after '?' or '&': /list?x=1 with page=2 becomes
			// /list?x=1&page=2.
			String target = !post && query.length() > 0 ? url + (url.indexOf('?') < 0 ? "?" : "&") + query : url;
			HttpURLConnection connection = (HttpURLConnection) new URL(target).openConnection();
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(20000);
			// The enum name is sent as the verb; an invalid one throws an IOException here, and
			// the method returns null.
			connection.setRequestMethod(method.name());
			if (post) {
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				// Writing the form body sends the request, so POST needs no connect call.
				OutputStream out = connection.getOutputStream();
				out.write(query.getBytes("UTF-8"));
				out.close();
			} else {
				connection.connect();
			}
			return connection;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/** A status of 400 or more throws here, as the stream's IOException. */
	public final HttpResponse getResponse(HttpURLConnection connection) throws IOException {
		String charset = null;
		String contentType = connection.getContentType();
		if (contentType != null) {
			int index = contentType.toLowerCase().indexOf("charset=");
			if (index >= 0) {
				// Takes everything after charset=, so "text/html; charset=UTF-8" gives UTF-8; with
				// no charset the value stays null.
				charset = contentType.substring(index + "charset=".length()).trim();
			}
		}
		return new HttpResponse(connection.getInputStream(), charset);
	}
}
