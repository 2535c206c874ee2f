/*
 * Dismisses whichever popup is showing, checking the three-dot popup first, so when both are
 * visible a click hides only that one.
 */
package com.dordetix.quickcamauto.core;

import android.view.View;

class PanelDismissListener implements View.OnClickListener {
	
	
	//Variables
	final MainActivity activity;
	
	
	PanelDismissListener(MainActivity activity) {
		this.activity = activity;
	}
	
	
	@Override
	public void onClick(View view) {
		if (activity.threeDotPopup.getVisibility() == View.VISIBLE) {
			activity.setThreeDotPopupShown(false);
		} else if (activity.proSettingPopup.getVisibility() == View.VISIBLE) {
			activity.setProSettingShown(false);
		}
	}
}
