package com.dordetix.quickcamauto;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Vibrator;
import android.support.v4.app.ai;
import android.support.v4.app.z;
import android.util.Log;

import com.google.android.gms.wearable.Asset;
import com.google.android.gms.wearable.m;
import com.google.android.gms.wearable.o;

/**
 * Listener for Wear DataEvents and messages
 */
public class QCAAppListenerService extends o {
    /**
     * Data items at /ongoingnotification rebuild the ongoing watch notification; messages can
     * dismiss it or trigger a vibration.
     */
    static final String logTag = QCAAppListenerService.class.getSimpleName();
    private com.google.android.gms.common.api.d googleApiClient;
    /**
     * Image asset from the most recent notification data item; it is overwritten by each one and
     * carried into the last-image action.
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
        googleApiClient.b();
    }

    private void setupWearApi(){
        Log.d(logTag, "setupWear start");
        googleApiClient = new com.google.android.gms.common.api.d.a(this)
                .a(new ServiceConnectionCallbacks(this))
                .a(new ServiceConnectionFailedListener(this))
                .a(m.f)
                .b();
        if (!googleApiClient.c()){
            googleApiClient.a();
        }
    }

    @Override
    public void a(com.google.android.gms.wearable.d dataEvents) {
        Log.d(logTag, "onDataChanged: " + dataEvents);
        for (com.google.android.gms.wearable.b event : com.google.android.gms.common.data.d.a(dataEvents)) {
            final Uri uri = event.b().b();
            Log.d(logTag, "uri: " + uri);
            final String host = uri.getHost();
            Log.d(logTag, "Host/Node: " + host);
            final String path = uri.getPath();
            // Only the exact path /ongoingnotification is acted on. The host is logged but not
            // checked, so items from any node are handled. An open WearMainActivity is closed
            // after the notification is posted.
            if ("/ongoingnotification".equals(path)) {
                setupNotificationForWear(event);
                if (WearMainActivity.isShowing()){
                    WearMainActivity.exitApp(getApplicationContext());
                }
            }
        }
    }

    @Override
    public void a(com.google.android.gms.wearable.j messageEvent) {
        super.a(messageEvent);
        Log.d(logTag, "onMessageReceived: " + messageEvent.toString());
        if (messageEvent.a().equals("/dismissnotification")){
            dismissNotification();
        }
		// The two checks run independently; /showimage only vibrates for 300 ms.
		if(messageEvent.a().equals("/showimage")){
            Vibrator v = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
            v.vibrate(300);
			
		}
    }

    private void setupNotificationForWear(com.google.android.gms.wearable.b event){
        Log.d(logTag, "setupNotificationForWear");
        com.google.android.gms.wearable.g dataMap = com.google.android.gms.wearable.h.a(event.b()).a();
        Log.v(logTag, "dataMap: " + dataMap);
        String title = dataMap.c("title");
        boolean backCamera = dataMap.b("back_camera");
        lastAsset = dataMap.d("image");
        Log.v(logTag, "asset: " + lastAsset);
        boolean proFlag = dataMap.b("pro_flag");

        ai notificationManager = ai.a(getApplicationContext());
        z.d wearableNotificationBuilder = new z.d(getApplicationContext());
        wearableNotificationBuilder.a(getString(R.string.notification_title))
                .b(title)
                .a(true)
                .a(R.drawable.ic_launcher);

        Intent takePicIntent = new Intent(getApplicationContext(), WearActionReceiver.class);
        // Id 47 must match the notify call and dismissNotification. WearAction codes 1, 2 and 3
        // must match the switch in WearActionReceiver.
        takePicIntent.putExtra("NotificationId", 47);
        takePicIntent.putExtra("WearAction", 1);
        // Each action uses its own request code (101, 102, 103) because the three intents differ
        // only in extras, which PendingIntent matching ignores. FLAG_CANCEL_CURRENT makes each
        // rebuild carry fresh extras, such as the new asset.
        PendingIntent takePicPendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 101, takePicIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        z.a takePicAction = new z.a.a(R.drawable.ic_camera_white_48dp, getString(R.string.notification_action_take_pic), takePicPendingIntent).a();

        Intent lastImageIntent = new Intent(getApplicationContext(), WearActionReceiver.class);
        lastImageIntent.putExtra("NotificationId", 47);
        lastImageIntent.putExtra("WearAction", 3);
        lastImageIntent.putExtra("LastImage", lastAsset);
        PendingIntent lastImagePendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 102, lastImageIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        z.a lastImageAction = new z.a.a(R.drawable.ic_watch_white_48dp, getString(R.string.notification_action_last_image), lastImagePendingIntent).a();

        Intent switchCameraIntent = new Intent(getApplicationContext(), WearActionReceiver.class);
        switchCameraIntent.putExtra("NotificationId", 47);
        switchCameraIntent.putExtra("WearAction", 2);
        PendingIntent switchCameraPendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 103, switchCameraIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        // The icon shows the current camera: rear when back_camera is true, otherwise front.
        int iconId = backCamera? R.drawable.ic_camera_rear_white_48dp : R.drawable.ic_camera_front_white_48dp;
        z.a switchCameraAction = new z.a.a(iconId, getString(R.string.notification_action_switch_camera), switchCameraPendingIntent).a();

        z.p style = new z.p();
        style.a(true);
        style.a(takePicAction);
        style.a(lastImageAction);
        // switching the camera is only offered with the pro flag
        if (proFlag) {
            style.a(switchCameraAction);
        }
        wearableNotificationBuilder.a(style);
        // Posting again under id 47 replaces the earlier notification instead of adding a second
        // one.
        notificationManager.a(47, wearableNotificationBuilder.b());
    }

    private void  dismissNotification(){
        ai.a(getApplicationContext()).a(47);
    }
}
