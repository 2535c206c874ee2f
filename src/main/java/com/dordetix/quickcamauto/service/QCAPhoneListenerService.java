/*
 * Phone-side Wearable listener. onCreate loads user data, initializes CamUtil, takes the app's
 * analytics tracker and connects its own Google API client, which onDestroy disconnects. Each
 * message on the path /action is decoded as UTF-8 and handed, with this service, to a new
 * CommandThread, so the callback returns without waiting on the command; messages on other paths
 * are only logged.
 */
package com.dordetix.quickcamauto.service;

import android.util.Log;

import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Wearable;
import com.google.android.gms.wearable.WearableListenerService;
import com.dordetix.quickcamauto.core.CamUtil;
import com.dordetix.quickcamauto.core.MyApplication;
import com.dordetix.quickcamauto.core.UserData;

import java.nio.charset.Charset;

/**
 * The phone's listener for the watch: each message carries an action that the watch's
 * WearActionSender sent (TAKE_PIC, SWITCH_CAM, START_QCA), run by a CommandThread.
 */
public class QCAPhoneListenerService extends WearableListenerService {

    static final String TAG = QCAPhoneListenerService.class.getSimpleName();

    Tracker tracker = null;
    private GoogleApiClient googleApiClient;

    @Override
    public void onCreate() {
        super.onCreate();
        UserData.ensureLoaded(getApplicationContext());
        CamUtil.getInstance().init(getApplicationContext());
        // The cast requires the application class to be MyApplication.
        tracker = ((MyApplication) getApplication()).getAppTracker();
        // connect does not block; PhoneConnectionCallbacks is told when the client is ready.
        googleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(new PhoneConnectionCallbacks(this))
                .addApi(Wearable.API)
                .build();
        googleApiClient.connect();
    }

    @Override
    public void onDestroy() {
        googleApiClient.disconnect();
        super.onDestroy();
    }

    @Override
    public void onMessageReceived(MessageEvent messageEvent) {
        Log.d(TAG, "onMessageReceived: " + messageEvent.getPath());
        if ("/action".equals(messageEvent.getPath())) {
            new CommandThread(this, new String(messageEvent.getData(), Charset.forName("UTF-8"))).start();
        }
    }
}
