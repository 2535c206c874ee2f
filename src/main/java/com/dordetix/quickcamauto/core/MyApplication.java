package com.dordetix.quickcamauto.core;

import android.app.Application;

import java.util.HashMap;

public class MyApplication extends Application {
    public static int launchCount=0;
    
    /**
     * APP_TRACKER and ECOMMERCE_TRACKER load the same configuration but are cached as separate
     * instances.
     */
    public enum TrackerName {
        APP_TRACKER,
        GLOBAL_TRACKER,
        ECOMMERCE_TRACKER,
    }

    /**
     * Trackers created so far, by name.
     */
    private HashMap<TrackerName, com.google.android.gms.analytics.Tracker> trackers = new HashMap<TrackerName, com.google.android.gms.analytics.Tracker>();

    /**
     * Gets the default tracker for this application.
     *
     * @return tracker
     */
    public com.google.android.gms.analytics.Tracker getAppTracker() {
        return getTracker(TrackerName.APP_TRACKER);
    }

    /**
     * Gets the tracker for the given name, creating it if necessary.
     *
     * @return tracker
     */
    public synchronized com.google.android.gms.analytics.Tracker getTracker(TrackerName trackerId) {
        if (!trackers.containsKey(trackerId)) {
            com.google.android.gms.analytics.GoogleAnalytics analytics = com.google.android.gms.analytics.GoogleAnalytics.getInstance(this);
            com.google.android.gms.analytics.Tracker t = null;
            if (trackerId == TrackerName.APP_TRACKER) {
                t = analytics.newTracker(R.xml.app_tracker);
            } else if (trackerId == TrackerName.GLOBAL_TRACKER) {
                t = analytics.newTracker("UA-000000-0");

            } else if (trackerId == TrackerName.ECOMMERCE_TRACKER) {
                //do the same as app tracker
                t = analytics.newTracker(R.xml.app_tracker); 
            } else {
                //undefined trackerId 
                //do app tracker
                t = analytics.newTracker(R.xml.app_tracker);
            }
           
            trackers.put(trackerId, t);

        }
        return trackers.get(trackerId);
    }
}
