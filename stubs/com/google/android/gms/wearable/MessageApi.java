/*
 * Stand-in for the Wearable MessageApi (see Wearable): a message goes to every running listener.
 */
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.GoogleApiClient;

public class MessageApi {

    public void sendMessage(GoogleApiClient client, String nodeId, String path, byte[] data) {
        WearableListenerService.deliver(new MessageEvent(path, data));
    }
}
