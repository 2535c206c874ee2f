/*
 * Sends an action string from the watch to each connected node. A new thread builds a
 * Wearable-only client, connects it blocking, sends the UTF-8 bytes as message /action to each
 * node and then disconnects.
 */
package com.dordetix.quickcamauto;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.Wearable;

import java.nio.charset.Charset;

/**
 * For the wear device: sends an action (TAKE_PIC, SWITCH_CAM, START_QCA) to the phone as the
 * message /action, off the UI thread.
 */
public class WearActionSender {
    private static final String logTag = WearActionSender.class.getSimpleName();

    public void sendAction(final Context context, final String action) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                GoogleApiClient client = new GoogleApiClient.Builder(context)
                        .addApi(Wearable.API)
                        .build();
                // blockingConnect and the await below both block, which is why all of this runs
                // off the caller's thread.
                client.blockingConnect();
                for (Node node : Wearable.NodeApi.getConnectedNodes(client).await().getNodes()) {
                    Log.d(logTag, "send " + action + " to " + node.getId());
                    // The result of sendMessage is not awaited, so the client is disconnected
                    // right after the sends are queued.
                    Wearable.MessageApi.sendMessage(client, node.getId(), "/action",
                            action.getBytes(Charset.forName("UTF-8")));
                }
                client.disconnect();
            }
        }).start();
    }
}
