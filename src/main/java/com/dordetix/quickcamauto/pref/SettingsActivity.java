package com.dordetix.quickcamauto.pref;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.dordetix.quickcamauto.core.R;

/**
 * The settings screen; the main screen applies each change it stores.
 */
public class SettingsActivity extends PreferenceActivity {

	@Override
	@SuppressWarnings("deprecation")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
	}
}
