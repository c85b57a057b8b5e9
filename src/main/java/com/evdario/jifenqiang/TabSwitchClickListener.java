/*
 * Switches the AppWall between the present tab and the call tab, chosen by the clicked view's
 * numeric tag.
 */
package com.evdario.jifenqiang;

import android.view.View;

final class TabSwitchClickListener implements View.OnClickListener {
	private AppWall wall;

	TabSwitchClickListener(AppWall wall) {
		this.wall = wall;
	}

	@Override
	public final void onClick(View view) {
		Class clazz = null;
		String tab = "";

		int cmd = 0;
		try {
			// A missing or non-numeric tag leaves cmd at 0. The host then receives an empty tab
			// name and a null class.
			cmd = Integer.parseInt(view.getTag().toString());
		} catch (Exception exception) {
			exception.printStackTrace();
		}

		switch (cmd) {
		case 4097:
			tab = "present_tab_page";
			clazz = PresentTabPage.class;
			break;
		case 4098:
			tab = "call_tab_page";
			clazz = CallTabPage.class;
			break;
		}
		this.wall.showTab(tab);
		this.wall.startTab(tab, clazz);
	}
}
