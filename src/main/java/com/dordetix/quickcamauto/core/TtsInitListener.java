/*
 * Handles the text-to-speech engine's init result by trying the device's default locale, and
 * either sets it, offers a voice-data install or does nothing. State lives in TextToVoiceUtil's
 * static fields: ready marks a usable language and greetingSpoken keeps the greeting to one time.
 * Once the language is set, it queues a time-of-day greeting, a ready phrase and which camera is
 * in use, then tells the main activity that speech is done.
 */
package com.dordetix.quickcamauto.core;

import android.content.Context;
import android.speech.tts.TextToSpeech;
import android.util.Log;

import com.google.android.gms.analytics.HitBuilders;

import java.util.Calendar;
import java.util.Locale;

/**
 * Callback when the TTS engine is initialized 
 */
final class TtsInitListener implements TextToSpeech.OnInitListener {

	final Context context;

	TtsInitListener(Context context) {
		this.context = context;
	}

	@Override
	public void onInit(int initStatus) {//[TextToSpeech.SUCCESS, TextToSpeech.ERROR]
		if (initStatus == TextToSpeech.SUCCESS) {
			Log.d("quickcamauto.TextToVoiceUtil", "init done");
			// ready is cleared first, so any outcome other than a supported language leaves it
			// false.
			TextToVoiceUtil.ready = false;
			final Locale defaultLocale = Locale.getDefault();
			Log.d("quickcamauto.TextToVoiceUtil", "defaultLocale: " + defaultLocale);
			if (TextToVoiceUtil.tts == null) {
				Log.d("quickcamauto.TextToVoiceUtil", "tts was null!");
			} else {
				boolean speakNow = false;
				// Only the three available results set the language and allow speaking; a result
				// not listed in any case falls through the switch with nothing done.
				switch (TextToVoiceUtil.tts.isLanguageAvailable(defaultLocale)) {
				case TextToSpeech.LANG_COUNTRY_AVAILABLE:
				case TextToSpeech.LANG_COUNTRY_VAR_AVAILABLE:
				case TextToSpeech.LANG_AVAILABLE:
					Log.d("quickcamauto.TextToVoiceUtil", "SUPPORTED " + defaultLocale);
					TextToVoiceUtil.tts.setLanguage(defaultLocale);
					TextToVoiceUtil.ready = true;
					speakNow = true;
					break;
				case TextToSpeech.LANG_MISSING_DATA:
					Log.d("quickcamauto.TextToVoiceUtil", "MISSING_DATA " + defaultLocale);
					Log.d("quickcamauto.TextToVoiceUtil", "require data for " + defaultLocale);
					// Reports the locale lacking data to analytics before offering the install
					// dialog; speakNow stays false, so no greeting is queued on this path.
					TextToVoiceUtil.tracker.send(new HitBuilders.EventBuilder().setCategory("tts_check").setAction("mising_data")
							.setLabel("" + defaultLocale).setValue(1).build());
					TextToVoiceUtil.showInstallDialog(context);
					break;
				case TextToSpeech.LANG_NOT_SUPPORTED:
					Log.d("quickcamauto.TextToVoiceUtil", "NOT SUPPORTED");
					break;
				}
				// greetingSpoken makes the greeting play once; it is set true after the phrases are
				// queued.
				if (speakNow && !TextToVoiceUtil.greetingSpoken) {
					Calendar cal = Calendar.getInstance();
					int hour = cal.get(Calendar.HOUR_OF_DAY);
					Log.i("quickcamauto.TextToVoiceUtil", "hour: " + hour);
					// Hour buckets: before 12 is morning, 12 to 17 is afternoon, 18 and later is
					// evening; for example hour 17 gives the afternoon phrase and hour 18 the
					// evening one.
					if (hour < 12) {
						TextToVoiceUtil.speak(context.getString(R.string.tts_morning));
					} else if (hour < 18) {
						TextToVoiceUtil.speak(context.getString(R.string.tts_afternoon));
					} else {
						TextToVoiceUtil.speak(context.getString(R.string.tts_evening));
					}
					TextToVoiceUtil.speak(context.getString(R.string.tts_is_ready));
					// Which camera is reported depends on CamUtil's current state at the moment
					// init completes.
					if (CamUtil.getInstance().isBackCamera()) {
						TextToVoiceUtil.speak(context.getString(R.string.tts_cam_back_used));
					} else {
						TextToVoiceUtil.speak(context.getString(R.string.tts_cam_front_used));
					}
					TextToVoiceUtil.greetingSpoken = true;
					if (TextToVoiceUtil.getMainActivity() != null) {
						TextToVoiceUtil.getMainActivity().onTtsDone();
					}
				}
			}
		} else {
			Log.d("quickcamauto.TextToVoiceUtil", "init failed");
		}
	}
}
