/*
 * Draws a solid bar from the left edge whose width follows the stored progress.
 */
package com.belnevik.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 图片下载进度条。setProgress takes the loaded fraction, 0 to 1.
 */
public class PorterDuffView extends View {
	private final Paint paint = new Paint();
	private float progress;

	public PorterDuffView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.argb(255, 233, 30, 99));
	}

	public final void setProgress(float progress) {
		this.progress = progress;
		// postInvalidate lets the progress be set from a background thread.
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Out-of-range values are kept but drawn clamped: 1.5 draws full width, and -0.2 draws
		// nothing.
		float fraction = Math.max(0f, Math.min(1f, progress));
		// At width 400 and progress 0.25 the bar is 100 pixels wide.
		canvas.drawRect(0, 0, getWidth() * fraction, getHeight(), paint);
	}
}
