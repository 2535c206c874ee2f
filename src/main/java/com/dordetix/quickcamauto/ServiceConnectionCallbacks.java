/*
 * Connection callbacks for the listener service's Google API client that only log each event
 * (connected with its bundle, suspended with its cause code) under the service's tag, changing no
 * state.
 */
package com.dordetix.quickcamauto;

import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Logs the connection events of the watch listener's client.
 */
class ServiceConnectionCallbacks implements GoogleApiClient.ConnectionCallbacks {
    final QCAAppListenerService service;

    ServiceConnectionCallbacks(QCAAppListenerService service) {
        this.service = service;
    }

    @Override
    public void onConnected(Bundle bundle) {
        Log.d(QCAAppListenerService.logTag, "onConnected: " + bundle);
    }

    @Override
    public void onConnectionSuspended(int cause) {
        Log.d(QCAAppListenerService.logTag, "onConnectionSuspended: " + cause);
    }
}
