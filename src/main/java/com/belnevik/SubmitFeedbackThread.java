/*
 * Posts the feedback text as the content form field and turns the answer into one handler message:
 * 10003 for success, 13 otherwise.
 */
package com.belnevik;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.HttpMethod;
import unnamed.RequestThread;
import unnamed.ResultCallback;

final class SubmitFeedbackThread extends Thread implements ResultCallback {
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
		Map params = new HashMap();
		params.put("content", content);
		// the request runs on this thread and answers in onResult
		new RequestThread(activity, this, "http://api.example:5003/feedback", params, HttpMethod.POST, 0).run();
	}

	@Override
	public final void onResult(int resultCode, String result, int type) {
		boolean success = false;
		if (resultCode == 2) {// 请求成功
			try {
				// Success needs a JSON body whose status is exactly "success". A missing status
				// reads as an empty string, and a body that is not JSON counts as failure.
				success = "success".equals(new JSONObject(result).optString("status"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		activity.handler.sendEmptyMessage(success ? 10003 : 13);
	}
}
