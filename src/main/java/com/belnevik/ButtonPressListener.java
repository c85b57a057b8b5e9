/*
 * Darkens the button to opaque grey while pressed and makes it transparent on release.
 */
package com.belnevik;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

final class ButtonPressListener implements View.OnTouchListener {
	
	private Button button;
	ButtonPressListener(Button button) {
		this.button = button;
	}

	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			button.setBackgroundColor(Color.argb(255, 176, 176, 176));
			break;
			
		case MotionEvent.ACTION_UP:
			button.setBackgroundColor(Color.argb(0, 0, 0, 0));
			break;
		
		default:
			break;
		}
		// Returning true consumes every touch event, so the view's own touch handling, including
		// click listeners, never runs.
		return true;
	}

}
