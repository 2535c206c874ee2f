/*
 * Switches the camera through CamUtil when the three-dot popup is not invisible. It then hides the
 * wait indicator and sends a switch_camera analytics event; clicks while the popup is invisible do
 * nothing.
 */
package com.dordetix.quickcamauto.core;

import android.view.View;

import com.google.android.gms.analytics.HitBuilders;

class SwitchCameraListener implements View.OnClickListener {
	
	
	//Variables
	final MainActivity activity;
	
	
	SwitchCameraListener(MainActivity activity) {
		this.activity = activity;
	}
	
	
	@Override
	public void onClick(View view) {
		if (activity.threeDotPopup.getVisibility() != View.INVISIBLE) {
			//Switch Camera
			CamUtil.getInstance().switchCamera();
			//Hide Wait Indicator
			activity.showWaitIndicator(false);
			//GA Event
			activity.tracker.send(new HitBuilders.EventBuilder()
		    .setCategory("ui_action")
		    .setAction("button_press")
		    .setLabel("switch_camera")
		    .setValue(1L)
		    .build());
		}
	}
}
