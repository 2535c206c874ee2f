/*
 * Failure listener for the listener service's Google API client; it logs the connection result
 * under the service's tag and takes no other action, so no retry follows.
 */
package com.dordetix.quickcamauto;

import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Logs a failed connection of the watch listener's client.
 */
class ServiceConnectionFailedListener implements GoogleApiClient.OnConnectionFailedListener {
    final QCAAppListenerService service;

    ServiceConnectionFailedListener(QCAAppListenerService service) {
        this.service = service;
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        Log.d(QCAAppListenerService.logTag, "onConnectionFailed: " + result);
    }
}
