/*
 * Opens the settings. For the pro app type it toggles the settings dropdown inside the activity;
 * any other type opens settings through UiUtil.
 */
package com.dordetix.quickcamauto.core;

import android.util.Log;
import android.view.View;

class SettingsClickListener implements View.OnClickListener {
	
	
	//Variables
	final MainActivity activity;
	
	
	SettingsClickListener(MainActivity activity) {
		this.activity = activity;
	}
	
	
	@Override
	public void onClick(View view) {
		Log.d("quickcamauto.MainActivity", "setting clicked");
		// Calling equals on the literal means a null appType simply falls to the UiUtil branch.
		if ("pro".equals(activity.appType)) {
			//Turn On Settings dropdown panel
			if (activity.proSettingPopup.getVisibility() == View.INVISIBLE) {
				activity.setProSettingShown(true);
			} else {
				//Turn Off Settings dropdown panel
				activity.setProSettingShown(false);
			}
		} else {
			UiUtil.openSettings(activity);
		}
	}
}
