/*
 * Stand-in for the Google Analytics tracker of Google Play services: send logs the hit it is
 * given and sends nothing.
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {

    private final String trackingId;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void send(Map<String, String> hit) {
        Log.i("Tracker", trackingId + " hit: " + hit);
    }

    public void enableAdvertisingIdCollection(boolean enabled) {
        Log.d("Tracker", trackingId + " advertising id collection: " + enabled);
    }
}
