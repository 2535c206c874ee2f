/*
 * Toggles the camera preview on click, using CamUtil's previewing state to choose. When stopped it
 * starts the preview on the activity's surface holder, and otherwise stops it.
 */
package com.dordetix.quickcamauto.core;

import android.util.Log;
import android.view.View;

import com.google.android.gms.analytics.HitBuilders;

class PreviewClickListener implements View.OnClickListener {
	
	
	//Variables
	final MainActivity activity;
	
	
	PreviewClickListener(MainActivity activity) {
		this.activity = activity;
	}
	
	
	@Override
	public void onClick(View view) {
		Log.d("quickcamauto.MainActivity", "previewButton clicked, " + CamUtil.getInstance().isPreviewing());
		// Only starting the preview is reported to analytics; stopping sends no event.
		if (!CamUtil.getInstance().isPreviewing()) {
			//GA Event
			activity.tracker.send(new HitBuilders.EventBuilder()
					.setCategory("ui_action")
					.setAction("button_press")
					.setLabel("preview")
					.setValue(1L)
					.build());
			//Start Camera Preview - AutoFit
			CamUtil.getInstance().startPreview(activity.activity, activity.surfaceHolder);
		} else {
			//Stop Camera Preview
			CamUtil.getInstance().stopPreview();
		}
	}
}
