/*
 * Holds the widgets of one app item row (root view, icon, name, rating, count, present label and
 * install label) so they can be kept together as one object.
 */
package com.evdario.jifenqiang;

import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

final class AppItemHolder {
	View view;
	TextView presentView;
	TextView countView;
	RatingBar ratingBar;
	TextView nameView;
	TextView installView;
	ImageView icon;
}
