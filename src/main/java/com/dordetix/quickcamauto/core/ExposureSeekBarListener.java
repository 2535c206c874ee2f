/*
 * Drives exposure compensation from a seek bar. During a drag, each progress change is applied to
 * the camera through CamUtil and shown as a signed offset. Touching the bar first starts the
 * preview. Releasing it stores the value in UserData, saves it to disk and passes it to
 * CameraController as well.
 */
package com.dordetix.quickcamauto.core;

import android.util.Log;
import android.widget.SeekBar;

import com.dordetix.quickcamauto.camera.CameraController;

class ExposureSeekBarListener implements SeekBar.OnSeekBarChangeListener {
	
	
	//Variables
	final MainActivity activity;
	final SeekBar seekBar;
	
	ExposureSeekBarListener(MainActivity activity, SeekBar seekBar) {
		this.activity = activity;
		this.seekBar = seekBar;
	}
	
	
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		Log.d("quickcamauto.MainActivity", "expCompSeekBar level: " + progress);
		//Set Exposure Compensation
		CamUtil.getInstance().setExposureComp(progress);
		//Manual Exposure
		CamUtil.getInstance().applyExposure();
		
		// The bar is centred on zero: with a max of 4, progress 1 gives 1 - 2 = -1 and progress 3
		// gives +1.
		int level = progress - seekBar.getMax()/2;
		String str = "";
		// Zero and negative levels already print correctly, so only positive ones get an explicit
		// plus sign.
		if (level <= 0) {
			str = "" + level;
		} else {
			str = "+" + level;
		}
		
		activity.expCompValue.setText(str);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// The preview is started only when CamUtil reports it is not busy.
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
		UserData.setExpCompValue(seekBar.getProgress());
		//Save
		UserData.saveToDisk(activity.activity);
		//Set Exposure Compensation
		CamUtil.getInstance().setExposureComp(seekBar.getProgress());
		CameraController.getInstance().setExposureCompensation(seekBar.getProgress());
	}
}
