/*
 * Static wrapper around one shared TextToSpeech engine. handleTtsResult takes the result of the
 * voice data check: on a pass it calls init, which shuts down any existing engine and creates a
 * new one with a TtsInitListener, and otherwise it opens the system installer. speak queues text
 * only when an engine exists and ready is true. close and shutdown release the engine and clear
 * ready. setMainActivity also fetches the app's analytics tracker.
 */
package com.dordetix.quickcamauto.core;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.speech.tts.TextToSpeech;
import android.util.Log;

import com.bugsnag.android.Bugsnag;

public class TextToVoiceUtil {

    static TextToSpeech tts = null;
    /**
     * This class only ever clears ready; speak needs it to be true as well as a non-null engine.
     */
    static boolean ready = false;    
    static boolean greetingSpoken = false;

    static com.google.android.gms.analytics.Tracker tracker = null;
    
    private static MainActivity mainActivity = null;
    
    public static void handleTtsResult(Activity activity, int resultCode, Intent resultIntent) {
        Log.d("quickcamauto.TextToVoiceUtil", "onActivityResult: " + resultCode);
        // Any result other than CHECK_VOICE_DATA_PASS opens the system TTS data installer.
        if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
            Log.d("quickcamauto.TextToVoiceUtil", "we have tts data");

            init(activity);
        } else {
            Log.d("quickcamauto.TextToVoiceUtil", "start install tts data");

            Intent installTTSIntent = new Intent();
            installTTSIntent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
            activity.startActivity(installTTSIntent);
        }
    }
		
    public static void shutdown() {
        // A null context with showUi false means the toast branch, the only use of the context, is
        // skipped.
        close(null, false);
    }
	
    public static void close(Context con, boolean showUi) {
        Log.d("quickcamauto.TextToVoiceUtil", "close.." + showUi);
        // With no engine, nothing happens and ready keeps its current value.
        if (tts != null) {
            // showUi true requires a non-null context, since it is used for the toast text.
            if (showUi) {
                UiUtil.showShortToast(con, con.getString(R.string.tts_is_going_off));
            }
            if (tts != null) {
                try {
                    tts.shutdown();
                }catch(Throwable t) {
                    Log.e("quickcamauto.TextToVoiceUtil", "Error in shutdown: " + t, t);
                }
                tts = null;
            }
            ready = false;
        }
    }
	
    /**
     * Checks only that an engine object exists and ignores ready, so it can return true while
     * speak still drops messages.
     */
    public static boolean isReady() {
        if (tts == null) {
            return false;
        } else {
            return true;
        }
    }
	
    public static void init(Context con) {
        Log.d("quickcamauto.TextToVoiceUtil", "init start");
        // The previous engine is shut down first, so only one engine is held at a time.
        if (tts != null) {
            try {
                tts.shutdown();
            } catch (Throwable t) {
                Log.e("quickcamauto.TextToVoiceUtil", "Error in shutdown: " + t, t);
            }
            tts = null;
        }
        
        try {
            // If construction throws, tts stays null, speak stays silent, and the error goes to
            // Bugsnag.
            tts = new TextToSpeech(con, new TtsInitListener(con));            
        }catch(Throwable t) {
            Log.e("quickcamauto.TextToVoiceUtil", "Error: " + t, t);
            Bugsnag.setContext("TextToVoiceUtil");
            Bugsnag.notify(t);
        }
    }

    @SuppressLint("NewApi")
    public static void showInstallDialog(final Context context) {
        android.app.AlertDialog.Builder adb = null;

        try {
            adb = new AlertDialog.Builder(context);
        } catch (Throwable t) {
            Log.e("quickcamauto.TextToVoiceUtil", "does not support theam " + t);
            adb = new AlertDialog.Builder(context);
        }

        // Yes hands the context to InstallTtsListener; No has no listener and only dismisses the
        // dialog.
        adb.setIcon(null)
            .setTitle(R.string.tts_dwn_dia_title)
            .setMessage(R.string.tts_dwn_dia_msg)
            .setInverseBackgroundForced(true)
            .setPositiveButton(R.string.yes, new InstallTtsListener(context))
            .setNegativeButton(R.string.no, null)
            .show();
    }
	
    public static void speak(String msg) {
        Log.d("quickcamauto.TextToVoiceUtil", "msg: " + msg);
        if (tts != null && ready) {
            try{
                // QUEUE_ADD plays the message after any speech already queued instead of
                // interrupting it.
                tts.speak(msg, 
                    TextToSpeech.QUEUE_ADD, null);
            } catch(Throwable t) {
                // A failure drops the engine, so later speak calls do nothing until init runs
                // again.
                Bugsnag.notify(t);
                shutdown();   
            }
        }
    }

    public static MainActivity getMainActivity() {
        return mainActivity;
    }

    public static void setMainActivity(MainActivity mainActivity) {
        TextToVoiceUtil.mainActivity = mainActivity;
        
        // Requires a non-null activity whose application is MyApplication; otherwise the cast or
        // the call throws.
        tracker = ((MyApplication)mainActivity.getApplication()).getAppTracker();        
    }   
}
