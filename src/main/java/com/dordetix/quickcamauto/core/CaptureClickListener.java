/*
 * Handles a click on the capture button: it logs the click and sends a ui_action analytics event
 * through the activity's tracker. It then leaves the capture itself to the activity's takeAction.
 */
package com.dordetix.quickcamauto.core;

import android.util.Log;
import android.view.View;

import com.google.android.gms.analytics.HitBuilders;

class CaptureClickListener implements View.OnClickListener {
	
	
	//Variables
	final MainActivity activity;
	
	
	CaptureClickListener(MainActivity activity) {
		this.activity = activity;
	}
	
	
	@Override
	public void onClick(View view) {
		Log.d("quickcamauto.MainActivity", "cap_pic_now clicked");
		//GA Event
		activity.tracker.send(new HitBuilders.EventBuilder()
	    .setCategory("ui_action")
	    .setAction("button_press")
	    .setLabel("capture_now_button")
	    .setValue(1L)
	    .build());
		//Take action
		activity.takeAction();
	}
}
