package com.belnevik;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import unnamed.HttpConnector;
import unnamed.HttpMethod;
import unnamed.HttpResponse;

final class SubmitFeedbackThread extends Thread {
	private ActFeedback activity;
	private String content;

	SubmitFeedbackThread(ActFeedback activity, String content) {
		super();
		this.activity = activity;
		this.content = content;
	}

	@Override
	public final void run() {
		super.run();
		boolean success = false;
		HttpConnector connector = new HttpConnector(activity);
		connector.setUrl("http://api.example:5003/feedback");
		connector.setMethod(HttpMethod.POST);
		Map params = new HashMap();
		params.put("content", content);
		connector.setParams(params);
		HttpURLConnection connection = connector.openConnection();
		if (connection != null) {
			try {
				HttpResponse response = connector.getResponse(connection);
				InputStream inputStream = response.getInputStream();
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				byte[] buffer = new byte[1024];
				int length;
				while ((length = inputStream.read(buffer)) != -1) {
					baos.write(buffer, 0, length);
				}
				String charset = response.getCharset();
				JSONObject result = new JSONObject(new String(baos.toByteArray(), charset == null ? "UTF-8" : charset));
				success = "success".equals(result.optString("status"));
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				connection.disconnect();
			}
		}
		activity.handler.sendEmptyMessage(success ? 10003 : 13);
	}
}
