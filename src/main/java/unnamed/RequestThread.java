/*
 * Runs one HTTP request on its own thread through HttpConnector and hands the outcome to a
 * ResultCallback. run configures the connector, opens the connection and reads the whole body into
 * memory. It decodes the body using the response's charset, or UTF-8 when none is given. It then
 * calls onResult on this worker thread with result code, text and callbackId. The code is 0 for no
 * connection, 1 for a read failure and 2 for success. The text is null unless the code is 2.
 */
package unnamed;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.Map;

public final class RequestThread extends Thread {
	private Context context;				// 程序上下文
	private ResultCallback listener;		// 请求结果回调接口
	private String url;						// 请求路径
	private Map params;						// 请求参数
	private HttpMethod method;				// 请求方式
	private int callbackId;					// 请求ID
	private int state;						// 线程状态
	private HttpConnector connector;		// HTTP连接器
	private boolean connectionOpened = false; // HTTP连接开启状态
	
	/**
	 *  
	 * 请求线程
	 * 
	 * @param context 			程序上下文
	 * @param callbackId 		请求ID
	 * @param url		 		请求路径
	 * @param method	 		请求方式
	 * @param params	 		请求参数
	 * @param listener	 		请求的回调接口
	 */
	public RequestThread(Context context, ResultCallback listener, String url,
							Map params, HttpMethod method, int callbackId) {
		this.context = context;
		this.url = url;
		this.params = params;
		this.method = method;
		this.callbackId = callbackId;
		this.listener = listener;
		// 1 while pending, set to 2 just before the callback. Only a value of 3 suppresses the
		// callback.
		state = 1;
	}
	
	@Override public final void run() {
		String requestResult = null;
		// 0: 未建立连接 1: 读取异常 2: 请求成功
		int resultCode = 0;
		
		connector = new HttpConnector(context);
		connector.setMethod(method);
		connector.setUrl(url);
		connector.setParams(params);
		
		// 打开连接
		HttpURLConnection connection = null;
		// On the first run connectionOpened is false, so the connection is always attempted. The
		// flag is cleared again when no connection was obtained.
		if (!connectionOpened) {
			connection = connector.openConnection();
			connectionOpened = true;
		}
		
		// The labelled block lets a null connection skip reading and go straight to the callback
		// with code 0.
		done: {
			if (connection == null) {
				connectionOpened = false;
				break done;
			}
			
			try {
				
				HttpResponse response = connector.getResponse(connection);
				InputStream inputStream = response.getInputStream();
				String charset = response.getCharset();
				
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				// Reads in 1024-byte chunks until end of stream, then decodes all bytes at once,
				// so multibyte characters split across chunks decode correctly.
				byte[] buffer = new byte[1024];
				int dataLength;
				while ((dataLength = inputStream.read(buffer)) != -1)
					baos.write(buffer, 0, dataLength);
				byte[] bytes = baos.toByteArray();
				
				requestResult = new String(bytes, charset == null ? "UTF-8" : charset);
				resultCode = 2;
				
			} catch (IOException e) {
				e.printStackTrace();
				resultCode = 1;
			} finally {
				
				// 关闭HTTP连接
				if (connection != null) connection.disconnect();
			}
		}
		
		if (state != 3) {
			state = 2;
			// The listener runs on this worker thread, so UI work in onResult must be posted to
			// the main thread.
			listener.onResult(resultCode, requestResult, callbackId);
		}
	}
}
