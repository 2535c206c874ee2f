/*
 * Runs on the watch and turns Wearable data-layer events into a notification with camera actions.
 * A data item on the path "/ongoingnotification" supplies a title, a camera side, an image asset
 * and a pro flag. These build ongoing notification 47, whose buttons broadcast to
 * WearActionReceiver, and then close WearMainActivity if it is visible. The message
 * "/dismissnotification" cancels that same notification, and "/showimage" makes the watch vibrate.
 * The client is built and connected in onCreate and disconnected in onDestroy, so onDestroy relies
 * on onCreate having run.
 */
package com.dordetix.quickcamauto;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Vibrator;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.wearable.Asset;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.data.FreezableUtils;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Wearable;
import com.google.android.gms.wearable.WearableListenerService;

/**
 * Listener for Wear DataEvents and messages
 */
public class QCAAppListenerService extends WearableListenerService {
    static final String logTag = QCAAppListenerService.class.getSimpleName();
    private GoogleApiClient googleApiClient;
    /**
     * Image asset from the latest notification data item, replaced each time one arrives and
     * handed to the last-image action.
     */
    private Asset lastAsset = null;

    @Override
    public void onCreate() {
        super.onCreate();
        setupWearApi();
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        googleApiClient.disconnect();
    }

    private void setupWearApi(){
        Log.d(logTag, "setupWear start");
        googleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(new ServiceConnectionCallbacks(this))
                .addOnConnectionFailedListener(new ServiceConnectionFailedListener(this))
                .addApi(Wearable.API)
                .build();
        // connect() is asynchronous; success or failure is reported to the callback objects
        // registered above.
        if (!googleApiClient.isConnected()){
            googleApiClient.connect();
        }
    }

    @Override
    public void onDataChanged(DataEventBuffer dataEvents) {
        Log.d(logTag, "onDataChanged: " + dataEvents);
        // The buffer is released once this callback returns, so its events are frozen into copies
        // that do not depend on it.
        for (DataEvent event : FreezableUtils.freezeIterable(dataEvents)) {
            final Uri uri = event.getDataItem().getUri();
            Log.d(logTag, "uri: " + uri);
            // The URI host names the node that wrote the item; it is only logged.
            final String host = uri.getHost();
            Log.d(logTag, "Host/Node: " + host);
            final String path = uri.getPath();
            // Other paths are ignored. Once the notification is posted, a visible main activity is
            // closed so the watch falls back to the notification.
            if ("/ongoingnotification".equals(path)) {
                setupNotificationForWear(event);
                if (WearMainActivity.isShowing()){
                    WearMainActivity.exitApp(getApplicationContext());
                }
            }
        }
    }

    @Override
    public void onMessageReceived(MessageEvent messageEvent) {
        super.onMessageReceived(messageEvent);
        Log.d(logTag, "onMessageReceived: " + messageEvent.toString());
        // Two separate checks rather than else-if; a path matching neither does nothing.
        if (messageEvent.getPath().equals("/dismissnotification")){
            dismissNotification();
        }
		if(messageEvent.getPath().equals("/showimage")){
            // The alert is a 300 ms vibration only; no image is shown here.
            Vibrator v = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
            v.vibrate(300);
			
		}
    }

    private void setupNotificationForWear(DataEvent event){
        Log.d(logTag, "setupNotificationForWear");
        // A missing key yields the DataMap default: null for the title and asset, false for both
        // flags.
        DataMap dataMap = DataMapItem.fromDataItem(event.getDataItem()).getDataMap();
        Log.v(logTag, "dataMap: " + dataMap);
        String title = dataMap.getString("title");
        boolean backCamera = dataMap.getBoolean("back_camera");
        lastAsset = dataMap.getAsset("image");
        Log.v(logTag, "asset: " + lastAsset);
        boolean proFlag = dataMap.getBoolean("pro_flag");

        // Id 47 is shared with dismissNotification and the NotificationId extras, so posting again
        // replaces the earlier notification.
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(getApplicationContext());
        NotificationCompat.Builder wearableNotificationBuilder = new NotificationCompat.Builder(getApplicationContext());
        wearableNotificationBuilder.setContentTitle(getString(R.string.notification_title))
                .setContentText(title)
                .setOngoing(true)
                .setSmallIcon(R.drawable.ic_launcher);

        // Each button broadcasts to WearActionReceiver with a WearAction code: 1 take picture, 3
        // last image, 2 switch camera. The request codes 101 to 103 keep the three PendingIntents
        // apart, because intents for the same component that differ only in extras would match.
        // FLAG_CANCEL_CURRENT replaces any earlier one so fresh extras take effect.
        Intent takePicIntent = new Intent(getApplicationContext(), WearActionReceiver.class);
        takePicIntent.putExtra("NotificationId", 47);
        takePicIntent.putExtra("WearAction", 1);
        PendingIntent takePicPendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 101, takePicIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        NotificationCompat.Action takePicAction = new NotificationCompat.Action.Builder(R.drawable.ic_camera_white_48dp, getString(R.string.notification_action_take_pic), takePicPendingIntent).build();

        Intent lastImageIntent = new Intent(getApplicationContext(), WearActionReceiver.class);
        lastImageIntent.putExtra("NotificationId", 47);
        lastImageIntent.putExtra("WearAction", 3);
        // The asset travels as a Parcelable extra; the receiver passes it on to WearMainActivity.
        lastImageIntent.putExtra("LastImage", lastAsset);
        PendingIntent lastImagePendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 102, lastImageIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        NotificationCompat.Action lastImageAction = new NotificationCompat.Action.Builder(R.drawable.ic_watch_white_48dp, getString(R.string.notification_action_last_image), lastImagePendingIntent).build();

        Intent switchCameraIntent = new Intent(getApplicationContext(), WearActionReceiver.class);
        switchCameraIntent.putExtra("NotificationId", 47);
        switchCameraIntent.putExtra("WearAction", 2);
        PendingIntent switchCameraPendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 103, switchCameraIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        // The icon shows the current side: the rear icon when back_camera is true, otherwise the
        // front one.
        int iconId = backCamera? R.drawable.ic_camera_rear_white_48dp : R.drawable.ic_camera_front_white_48dp;
        NotificationCompat.Action switchCameraAction = new NotificationCompat.Action.Builder(iconId, getString(R.string.notification_action_switch_camera), switchCameraPendingIntent).build();

        // The actions go on the wearable extender, so they appear on the watch in the order take
        // picture, last image, then switch camera when allowed.
        NotificationCompat.WearableExtender style = new NotificationCompat.WearableExtender();
        style.setHintHideIcon(true);
        style.addAction(takePicAction);
        style.addAction(lastImageAction);
        // switching the camera is only offered with the pro flag
        if (proFlag) {
            style.addAction(switchCameraAction);
        }
        wearableNotificationBuilder.extend(style);
        // Ongoing, so the user cannot swipe it away; it goes only through dismissNotification.
        notificationManager.notify(47, wearableNotificationBuilder.build());
    }

    private void  dismissNotification(){
        // Same id 47 as the one used when posting.
        NotificationManagerCompat.from(getApplicationContext()).cancel(47);
    }
}
