/*
 * Caches the views of one call tab cell so a recycled view skips findViewById; it is stored as the
 * view's tag.
 */
package com.evdario.jifenqiang;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

final class CallTabViewHolder
{
	View view;
	ImageView icon;
	TextView nameText;
	TextView installText;
	TextView presentText;
}
