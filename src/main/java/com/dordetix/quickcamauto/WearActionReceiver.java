/*
 * Handles the notification button broadcasts by their WearAction code. Codes 1 and 2 are forwarded
 * as "TAKE_PIC" and "SWITCH_CAM", 3 opens WearMainActivity with the last image asset, and any
 * other code, including a missing extra, is ignored.
 */
package com.dordetix.quickcamauto;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.wearable.Asset;

/**
 * For the wear device receiving notification action
 */
public class WearActionReceiver extends BroadcastReceiver {
    private static final String logTag = WearActionReceiver.class.getSimpleName();

    /**
     * Created along with the receiver object and used for codes 1 and 2.
     */
    private WearActionSender actionHandler = new WearActionSender();

    @Override
    public void onReceive(final Context context, Intent intent) {
        if (intent != null){
            Log.i(logTag, "intent " + intent);
            // A missing extra gives -1, which falls through to default.
            final int action = intent.getIntExtra("WearAction", -1);
            // Read for every action but used only by code 3; it may be null.
            Asset lastImage = intent.getParcelableExtra("LastImage");
            Log.d(logTag, "action: " + action);
            switch (action) {
                case 1:

                    actionHandler.sendAction(context, "TAKE_PIC");

                    break;
                case 2:

                    actionHandler.sendAction(context, "SWITCH_CAM");
                    break;

                case 3:
                        Intent startIntent = new Intent(context, WearMainActivity.class);
                        // A receiver context is not an activity, so a new task is required to
                        // start one.
                        startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startIntent.putExtra("LastImage", lastImage);
                        context.startActivity(startIntent);

                    break;
                default:
                    break;
            }
        }
    }

}
