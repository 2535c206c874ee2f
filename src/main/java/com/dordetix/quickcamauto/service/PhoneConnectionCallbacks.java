/*
 * Receives a GoogleApiClient's connection and suspension callbacks for QCAPhoneListenerService and
 * only logs them under the service's tag, starting no other work.
 */
package com.dordetix.quickcamauto.service;

import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;

class PhoneConnectionCallbacks implements GoogleApiClient.ConnectionCallbacks {
    final QCAPhoneListenerService service;

    PhoneConnectionCallbacks(QCAPhoneListenerService service) {
        this.service = service;
    }

    @Override      // implements ConnectionCallbacks
    public void onConnected(final Bundle bundle) {
        Log.d(QCAPhoneListenerService.TAG, "onConnected: " + bundle);
    }

    @Override
    public void onConnectionSuspended(final int cause) {
        // The integer cause from the client is logged unchanged.
        Log.d(QCAPhoneListenerService.TAG, "onConnectionSuspended: " + cause);
    }
}
