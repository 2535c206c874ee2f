/*
 * Opens the last photo when the gallery thumbnail is clicked. Once that call returns, it sends an
 * open_gallery analytics event through the activity's tracker.
 */
package com.dordetix.quickcamauto.core;

import android.util.Log;
import android.view.View;

import com.google.android.gms.analytics.HitBuilders;

class GalleryClickListener implements View.OnClickListener {
	
	
	//Variables
	final MainActivity activity;
	
	
	GalleryClickListener(MainActivity activity) {
		this.activity = activity;
	}
	
	
	@Override
	public void onClick(View view) {
		Log.d("quickcamauto.MainActivity", "last imageView clicked");
		//Open Last Photo
		activity.openLastPhoto();
		//GA Event
		activity.tracker.send(new HitBuilders.EventBuilder()
	    .setCategory("ui_action")
	    .setAction("button_press")
	    .setLabel("open_gallery")
	    .setValue(1L)
	    .build());
	}
}
