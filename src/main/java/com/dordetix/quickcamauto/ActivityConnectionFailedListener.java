/*
 * Receives connection failures from the wear activity's Google API client and only logs the result
 * under the activity's tag; nothing here retries or resolves the failure.
 */
package com.dordetix.quickcamauto;

import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Logs a failed connection of WearMainActivity's client.
 */
class ActivityConnectionFailedListener implements GoogleApiClient.OnConnectionFailedListener {
    final WearMainActivity activity;

    ActivityConnectionFailedListener(WearMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        Log.d(WearMainActivity.logTag, "onConnectionFailed: " + result);
    }
}
