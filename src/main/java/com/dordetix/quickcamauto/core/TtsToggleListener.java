/*
 * Toggles the voice notification setting from the three-dot popup. The stored
 * perform_voice_notification flag is flipped and committed to the activity's shared preferences.
 * The popup icon is swapped to muted or on, and an analytics event is sent. No camera object or
 * toast is touched here, and the wait indicator is hidden at the end.
 */
package com.dordetix.quickcamauto.core;

import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.google.android.gms.analytics.HitBuilders;

class TtsToggleListener implements View.OnClickListener {
	
	
	//Variables
	final MainActivity activity;
	
	
	TtsToggleListener(MainActivity activity) {
		this.activity = activity;
	}
	
	
	@Override
	public void onClick(View view) {
		// An INVISIBLE popup means the click is ignored entirely.
		if (activity.threeDotPopup.getVisibility() != View.INVISIBLE) {
			Log.i("quickcamauto.MainActivity", "switch_tts_icon clicked");
			// Null preferences leave everything unchanged, including the wait indicator.
			if (activity.prefs == null) {
				Log.w("quickcamauto.MainActivity", "sharedPreferences was null!");
			} else {
				ImageView ttsIcon = (ImageView)activity.threeDotPopup.findViewById(R.id.switch_tts_icon);
				SharedPreferences.Editor editor = activity.prefs.edit();
				// An absent key reads as false, so the first click turns notifications on.
				if (activity.prefs.getBoolean("perform_voice_notification",false)){
					editor.putBoolean("perform_voice_notification", false);
					editor.commit();
					ttsIcon.setImageResource(R.drawable.device_access_volume_muted_dark);
					//GA Event
					activity.tracker.send(new HitBuilders.EventBuilder()
				    .setCategory("ui_action")
				    .setAction("button_press")
				    .setLabel("tts_switch_off")
				    .setValue(1L)
				    .build());
				} else{
					editor.putBoolean("perform_voice_notification", true);
					editor.commit();
					ttsIcon.setImageResource(R.drawable.device_access_volume_on_dark);
					//GA Event
					activity.tracker.send(new HitBuilders.EventBuilder()
				    .setCategory("ui_action")
				    .setAction("button_press")
				    .setLabel("tts_switch_on")
				    .setValue(1L)
				    .build());
				}
				//Hide Wait Indicator
				activity.showWaitIndicator(false);
			}
		}
	}
}
