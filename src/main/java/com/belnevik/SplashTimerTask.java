/*
 * When the timer fires, opens ActBelnevik and finishes the welcome screen, so Back does not return
 * to it.
 */
package com.belnevik;

import android.content.Intent;

import java.util.TimerTask;

final class SplashTimerTask extends TimerTask {
	private ActWelcome activity;

	SplashTimerTask(ActWelcome activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void run() {
		activity.startActivity(new Intent(activity, ActBelnevik.class));
		activity.finish();
	}
}
