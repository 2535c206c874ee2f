package com.dordetix.quickcamauto.core;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.speech.tts.TextToSpeech;

/**
 * Handles yes in the voice data dialog: opens the system's voice data installer.
 */
final class InstallTtsListener implements DialogInterface.OnClickListener {

	final Context context;

	InstallTtsListener(Context context) {
		this.context = context;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		Intent installIntent = new Intent(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
		context.startActivity(installIntent);
	}
}
