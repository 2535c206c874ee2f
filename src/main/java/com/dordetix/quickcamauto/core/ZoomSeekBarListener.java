/*
 * Drives the camera zoom from a seek bar. Each progress change is applied through CamUtil and
 * shown as a percentage. Touching the bar starts the preview if CamUtil is not busy. Releasing it
 * saves the value in UserData and passes it to CameraController.
 */
package com.dordetix.quickcamauto.core;

import android.util.Log;
import android.widget.SeekBar;

import com.dordetix.quickcamauto.camera.CameraController;

class ZoomSeekBarListener implements SeekBar.OnSeekBarChangeListener {
	
	
	//Variables
	final MainActivity activity;
	final SeekBar seekBar;
	
	ZoomSeekBarListener(MainActivity activity, SeekBar seekBar) {
		this.activity = activity;
		this.seekBar = seekBar;
	}
	
	
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		Log.d("quickcamauto.MainActivity", "zoom level: " + progress);
		//Set Zoom Level
		CamUtil.getInstance().setZoomLevel(progress);
		CamUtil.getInstance().applyZoom();
		
		// Multiplying before dividing keeps the integer percent meaningful: progress 1 of max 3
		// gives 100 / 3 = 33, where dividing first would give 0.
		int level = progress*100/seekBar.getMax();
		activity.zoomValue.setText(level + " %");
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		if (!CamUtil.isBusy()) {
			this.seekBar.setEnabled(false);
			//Start Camera Preview - AutoFit
			CamUtil.getInstance().startPreview(activity.activity, activity.surfaceHolder);
			this.seekBar.setEnabled(true);
		}
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		Log.d("quickcamauto.MainActivity", "onStopTrackingTouch " + seekBar.getProgress());
		UserData.setZoomValue(seekBar.getProgress());
		//Save
		UserData.saveToDisk(activity.activity);
		//Set Zoom Level
		CamUtil.getInstance().setZoomLevel(seekBar.getProgress());
		CameraController.getInstance().setZoomLevel(seekBar.getProgress());
	}
}
