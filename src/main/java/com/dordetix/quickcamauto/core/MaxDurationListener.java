/*
 * Watches MediaRecorder info events: when the recorder reports that its maximum duration was
 * reached, it logs this and asks CamUtil to stop recording, passing the activity and surface
 * holder captured at construction; other info codes are ignored.
 */
package com.dordetix.quickcamauto.core;

import android.app.Activity;
import android.media.MediaRecorder;
import android.util.Log;
import android.view.SurfaceHolder;

class MaxDurationListener implements MediaRecorder.OnInfoListener {

	final CamUtil camUtil;
	final Activity activity;
	final SurfaceHolder surfaceHolder;

	MaxDurationListener(CamUtil camUtil, Activity activity, SurfaceHolder surfaceHolder) {
		this.camUtil = camUtil;
		this.activity = activity;
		this.surfaceHolder = surfaceHolder;
	}

	@Override
	public void onInfo(MediaRecorder mediaRecor, int what, int extra) {
		if (MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED == what) {
			Log.i("quickcamauto.CamUtil", "Max duration reached!");
			camUtil.stopRecording(activity, surfaceHolder);
		}
	}
}
