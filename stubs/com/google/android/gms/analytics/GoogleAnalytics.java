/*
 * Stand-in for Google Analytics of Google Play services, which no registry here serves. It keeps
 * the calls the app makes and logs them; nothing leaves the device.
 */
package com.google.android.gms.analytics;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class GoogleAnalytics {

    private static GoogleAnalytics instance;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    /** The configuration is an XML resource of the app; its id names the tracker here. */
    public Tracker newTracker(int configResId) {
        return new Tracker("config:" + configResId);
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId);
    }

    public void reportActivityStart(Activity activity) {
        Log.d("GoogleAnalytics", "activity start: " + activity.getClass().getSimpleName());
    }

    public void reportActivityStop(Activity activity) {
        Log.d("GoogleAnalytics", "activity stop: " + activity.getClass().getSimpleName());
    }
}
