/*
 * Routes a tap on a list item to its action by comparing the view's tag with the activity's title
 * arrays. The action is to open a screen, call one of ActMore's static auto-change helpers, or run
 * checkUpgrade.
 */
package com.belnevik;

import android.content.Intent;
import android.view.View;

final class MoreClickListener implements View.OnClickListener {
	private ActMore activity;

	MoreClickListener(ActMore activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		// Each item carries its title as its tag.
		Object title = v.getTag();
		// The first title equal to the tag wins. A tag that matches no title, including null, does
		// nothing.
		if (activity.localManageTitles[0].equals(title)) {
			activity.startActivity(new Intent(activity, ActManager.class));
		} else if (activity.autoChangeTitles[0].equals(title)) {
			ActMore.toggleAutoChange(activity);
		} else if (activity.autoChangeTitles[1].equals(title)) {
			ActMore.openSwitchTimeList(activity);
		} else if (activity.moreTitles[0].equals(title)) {
			activity.checkUpgrade();
		} else if (activity.moreTitles[1].equals(title)) {
			activity.startActivity(new Intent(activity, ActFeedback.class));
		} else if (activity.moreTitles[2].equals(title)) {
			activity.startActivity(new Intent(activity, ActAbout.class));
		}
	}
}
