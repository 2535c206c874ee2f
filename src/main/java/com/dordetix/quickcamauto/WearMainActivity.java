/*
 * Watch activity that shows the last image, or the app name when there is none. It keeps a static
 * visibility flag that QCAAppListenerService reads. Its layout is inflated through a
 * WatchViewStub, so views exist only after the stub's listener runs. It can be told to close via
 * an EXIT extra sent by exitApp, and it connects its client in onStart and disconnects in onStop.
 */
package com.dordetix.quickcamauto;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.wearable.view.WatchViewStub;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.wearable.Asset;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.Wearable;

/**
 * Main activity used by the Wear device
 */
public class WearMainActivity extends Activity {
    static final String logTag = WearMainActivity.class.getSimpleName();
    ImageView imageView;
    TextView statusText;
    ImageView previewImage;
    GoogleApiClient apiClient;
    Asset lastImage = null;
    Bitmap image = null;
    /**
     * Process-wide flag: true between onStart and onStop, and read by the listener service.
     */
    private static boolean showing = false;

    public static boolean isShowing() {
        return showing;
    }

    public static void setShowing(boolean showing) {
        WearMainActivity.showing = showing;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(logTag, "onCreate");
        if (getIntent() != null){
            // finish() only schedules the close, so the rest of onCreate still runs.
            if (getIntent().getBooleanExtra("EXIT", false)){
                finish();
            }
        }
        setContentView(R.layout.activity_wear_main);

        final WatchViewStub stub = (WatchViewStub) findViewById(R.id.watch_view_stub);
        // The stub inflates its layout later, so statusText and imageView stay null until its
        // listener runs.
        stub.setOnLayoutInflatedListener(new StubInflatedListener(this, this));

        apiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(new ActivityConnectionCallbacks(this))
                .addOnConnectionFailedListener(new ActivityConnectionFailedListener(this))
                .addApi(Wearable.API)
                .build();

    }

    public static void exitApp(Context context){
        Log.i(logTag, "will exit");
        Intent intent = new Intent(context, WearMainActivity.class);
        intent.putExtra("EXIT", true);
        // NEW_TASK is needed from a non-activity context; CLEAR_TOP reaches an existing instance
        // so the EXIT extra can close it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    final void updateGUI() {
        // Nothing happens before the stub has inflated the views.
        if (statusText != null) {
            Log.i(logTag, "updateGUI");
            // With an image, the status text is cleared and the bitmap shown; otherwise the app
            // name is displayed.
            if (image != null) {
                statusText.setText("");
                imageView.setImageBitmap(image);
            } else {
                statusText.setText(getString(R.string.app_name));
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        WearMainActivity.setShowing(true);
        apiClient.connect();
    }

    @Override
    protected void onStop() {
        WearMainActivity.setShowing(false);
        // The client is disconnected only if it actually connected after onStart.
        if ((apiClient != null) && (apiClient.isConnected())) {
            apiClient.disconnect();
        }
        super.onStop();
    }

}
