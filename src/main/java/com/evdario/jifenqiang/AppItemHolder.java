package com.evdario.jifenqiang;

import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

final class AppItemHolder {
	View view;
	TextView nameView;
	TextView typeView;
	RatingBar ratingBar;
	TextView versionView;
	TextView sizeView;
	ImageView icon;
}
