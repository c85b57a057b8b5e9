/*
 * Shows the splash layout and, after three seconds, runs SplashTimerTask on a Timer thread. While
 * the stored "firstGoingApp" flag is true (its default), it also starts an HttpGetThread reporting
 * the device ID and the application's channel ID without its first character; this screen never
 * writes the flag. The back key is swallowed so the splash cannot be left early.
 */
package com.belnevik;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import unnamed.HttpGetThread;

public class ActWelcome extends Activity {
	private boolean firstLaunch;
	private TimerTask splashTask = new SplashTimerTask(this);
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_welcome);
		
		SharedPreferences prefs = getSharedPreferences("sharedmessage", MODE_PRIVATE);
		firstLaunch = prefs.getBoolean("firstGoingApp", true);
		if (firstLaunch) {
			String imei = ((TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
			HashMap<String,String> params = new HashMap<String,String>();
			params.put("fg", "1001");
			// channelId comes from SoftApplication's manifest metadata read, which yields a string
			// even when the key is missing.
			params.put("channelid", ((SoftApplication)getApplication()).channelId.substring(1));
			params.put("imei", imei);
			params.put("command", "1");
			new HttpGetThread(this, "http://s.pushserver.example:5000/pushsystem/sp.do", params).start();
		}
		(new Timer()).schedule(splashTask, 3*1000);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	public void onPause() {
		super.onPause();
	}
	@Override
	public void onResume() {
		super.onResume();
	}
}
