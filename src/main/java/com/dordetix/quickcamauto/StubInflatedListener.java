/*
 * Called once the WatchViewStub has inflated its layout; it stores the three inflated views on the
 * activity and then asks the activity to redraw.
 */
package com.dordetix.quickcamauto;

import android.content.Context;
import android.support.wearable.view.WatchViewStub;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Binds WearMainActivity's views once its stub has inflated them.
 */
class StubInflatedListener implements WatchViewStub.OnLayoutInflatedListener {
    final WearMainActivity activity;
    final Context context;

    StubInflatedListener(WearMainActivity activity, Context context) {
        this.activity = activity;
        this.context = context;
    }

    @Override
    public void onLayoutInflated(WatchViewStub stub) {
        activity.imageView = (ImageView) stub.findViewById(R.id.imageView);
        activity.statusText = (TextView) stub.findViewById(R.id.statusText);
        activity.previewImage = (ImageView) stub.findViewById(R.id.previewImage);
        // The redraw comes after all three assignments, so it sees the inflated views and not the
        // earlier ones.
        activity.updateGUI();
    }
}
