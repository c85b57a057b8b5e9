/*
 * Raises the progress of the activity's porterDuffView from 0 to 100 in steps of 1 every 10 ms,
 * about one second over 101 updates, on whatever thread runs it, then hides the view. An interrupt
 * stops the loop early and the view stays visible.
 */
package com.belnevik;

import android.view.View;

final class ProgressAnimator implements Runnable {
	
	private float progress;
	private ActImageDetail activity;
	
	ProgressAnimator(ActImageDetail activity) {
		super();
		this.activity = activity;
		progress = 0f;
	}
	
	@Override
    public final void run() {
    	try {
			while (progress <= 100) {
				Thread.sleep(10);
				activity.porterDuffView.setProgress(progress);
				progress++;
			}
			// runs on its own thread: the view is hidden on the UI thread
			activity.handler.post(new Runnable() {
				@Override
				public void run() {
					activity.porterDuffView.setVisibility(View.GONE);
				}
			});
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
    }
}
