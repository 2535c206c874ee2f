/*
 * Toggles the countdown setting from the three-dot popup. The stored perform_countdown flag
 * decides which way it goes. The new value goes to both CamUtil and CameraController and is
 * committed to the activity's shared preferences. It is also shown by swapping the popup icon and
 * a long toast, and reported as an analytics event. Either branch ends by hiding the wait
 * indicator.
 */
package com.dordetix.quickcamauto.core;

import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.google.android.gms.analytics.HitBuilders;
import com.dordetix.quickcamauto.camera.CameraController;

class CountdownToggleListener implements View.OnClickListener {
	
	
	//Variables
	final MainActivity activity;
	
	
	CountdownToggleListener(MainActivity activity) {
		this.activity = activity;
	}
	
	
	@Override
	public void onClick(View view) {
		// Clicks are ignored only while the popup is INVISIBLE; any other visibility, including
		// GONE, lets the toggle run.
		if (activity.threeDotPopup.getVisibility() != View.INVISIBLE) {
			Log.i("quickcamauto.MainActivity", "switch_countdown clicked");
			// With no preferences nothing changes, and the wait indicator is left as it is.
			if (activity.prefs == null) {
				Log.w("quickcamauto.MainActivity", "sharedPreferences was null!");
			} else {
				ImageView countdownIcon = (ImageView)activity.threeDotPopup.findViewById(R.id.countdown_timer_icon);
				SharedPreferences.Editor editor = activity.prefs.edit();
				// A missing key reads as false, so the first click ever turns the countdown on.
				if (activity.prefs.getBoolean("perform_countdown",false)){
						//Disable Countdown
					    CamUtil.getInstance().setCountDown(false);
					    CameraController.getInstance().setCountDownEnabled(false);
		    			editor.putBoolean("perform_countdown", false);
		    			// commit writes the preference before returning, so the stored flag
		    			// matches the icon by the time the toast shows.
		    			editor.commit();
		    			countdownIcon.setImageResource(R.drawable.no_countdown_time_dark);
					    //Show Warning long Alert
						UiUtil.showLongToast(activity.activity, activity.getString(R.string.countdown_selected_false));
						//GA Event
						activity.tracker.send(new HitBuilders.EventBuilder()
					    .setCategory("ui_action")
					    .setAction("button_press")
					    .setLabel("countdown_off")
					    .setValue(1L)
					    .build());
				} else{
					    //Enable Countdown
				    	CamUtil.getInstance().setCountDown(true);
				    	CameraController.getInstance().setCountDownEnabled(true);
				    	editor.putBoolean("perform_countdown", true);
		    			editor.commit();
		    			countdownIcon.setImageResource(R.drawable.device_access_time_dark);
					    //Show Warning long Alert
						UiUtil.showLongToast(activity.activity, activity.getString(R.string.countdown_selected_true));
						//GA Event
						activity.tracker.send(new HitBuilders.EventBuilder()
					    .setCategory("ui_action")
					    .setAction("button_press")
					    .setLabel("countdown_on")
					    .setValue(1L)
					    .build());
				}
				//Hide Wait Indicator
				activity.showWaitIndicator(false);
			}
		}
	}
}
