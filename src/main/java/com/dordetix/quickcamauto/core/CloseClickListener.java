/*
 * Hides the settings dropdown panel through the activity when clicked; it logs the click but sends
 * no analytics event.
 */
package com.dordetix.quickcamauto.core;

import android.util.Log;
import android.view.View;

class CloseClickListener implements View.OnClickListener {
	
	
	//Variables
	final MainActivity activity;
	
	
	CloseClickListener(MainActivity activity) {
		this.activity = activity;
	}
	
	
	@Override
	public void onClick(View view) {
		Log.d("quickcamauto.MainActivity", "close clicked");
		//Turn Off Settings dropdown panel
		activity.setProSettingShown(false);
	}
}
