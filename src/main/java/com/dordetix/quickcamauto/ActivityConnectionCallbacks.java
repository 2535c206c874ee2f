/*
 * Runs when the wear activity's Google API client connects. If the launching intent carries a
 * LastImage asset, it stores the asset on the activity, decodes it to a bitmap on a new thread and
 * hands the redraw back to the UI thread.
 */
package com.dordetix.quickcamauto;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.Asset;
import com.google.android.gms.wearable.Wearable;

import java.io.InputStream;

/**
 * Once WearMainActivity's client is connected, loads the LastImage asset of its intent into image
 * off the UI thread, then shows it.
 */
class ActivityConnectionCallbacks implements GoogleApiClient.ConnectionCallbacks {
    final WearMainActivity activity;

    ActivityConnectionCallbacks(WearMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConnected(Bundle bundle) {
        Log.d(WearMainActivity.logTag, "onConnected: " + bundle);
        final Asset asset = activity.getIntent().getParcelableExtra("LastImage");
        // Without a LastImage extra nothing is loaded, and the activity keeps the image it already
        // had.
        if (asset == null) {
            return;
        }
        activity.lastImage = asset;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // await blocks until the descriptor arrives, which is why this runs on its own
                // thread and not in the callback.
                InputStream in = Wearable.DataApi.getFdForAsset(activity.apiClient, asset).await().getInputStream();
                activity.image = BitmapFactory.decodeStream(in);
                // updateGUI works on views, so it is posted to the UI thread only after image has
                // been set.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.updateGUI();
                    }
                });
            }
        }).start();
    }

    @Override
    public void onConnectionSuspended(int cause) {
        Log.d(WearMainActivity.logTag, "onConnectionSuspended: " + cause);
    }
}
