/*
 * Sizes the thumbnail adapter from the grid's first real layout, setting the column count and a
 * cell height of one column's share of the width.
 */
package com.belnevik;

import android.view.ViewTreeObserver;

final class ColumnLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
	private ActBelnevik activity;

	ColumnLayoutListener(ActBelnevik activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void onGlobalLayout() {
		int width = activity.thumbGrid.getWidth();
		// Waits for the first layout that gives the grid a width; the columns are worked out once.
		if (width > 0 && activity.imageAdapter.getColumns() == 0) {
			// A count below 1 would divide by zero on the next line.
			int columns = Math.max(1, activity.thumbGrid.getNumColumns());
			activity.imageAdapter.setColumns(columns);
			// A 720-pixel grid with 3 columns gives cells 240 high.
			activity.imageAdapter.setHeight(width / columns);
		}
	}
}
