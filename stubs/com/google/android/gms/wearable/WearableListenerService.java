/*
 * Stand-in for the Wearable listener service of Google Play services (see Wearable). Each one is
 * running from onCreate to onDestroy, and while it runs it gets every data item and message put
 * in this process.
 */
package com.google.android.gms.wearable;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.List;

public class WearableListenerService extends Service {

    private static final List<WearableListenerService> running = new ArrayList<WearableListenerService>();

    static void deliver(Object event) {
        List<WearableListenerService> listeners;
        synchronized (running) {
            listeners = new ArrayList<WearableListenerService>(running);
        }
        for (WearableListenerService listener : listeners) {
            if (event instanceof MessageEvent) {
                listener.onMessageReceived((MessageEvent) event);
            } else {
                listener.onDataChanged((DataEventBuffer) event);
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        synchronized (running) {
            running.add(this);
        }
    }

    @Override
    public void onDestroy() {
        synchronized (running) {
            running.remove(this);
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onDataChanged(DataEventBuffer dataEvents) {
    }

    public void onMessageReceived(MessageEvent messageEvent) {
    }
}
