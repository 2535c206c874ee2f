/*
 * Runs the free, ad-supported variant of the camera screen on top of MainActivity. onCreate stores
 * the analytics tracker and marks the user as not pro. onViewAction looks up the banner and
 * initializes InMobi, then requests ads through onPreStart, which loads the banner and an
 * interstitial no more than once a minute. onExit shows the interstitial if it has loaded, and
 * onPreDestroy releases the banner. onPreStart does nothing until onViewAction has set adView, so
 * that call must come first.
 */
package com.dordetix.quickcamauto;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import com.bugsnag.android.Bugsnag;
import com.bugsnag.MetaData;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.inmobi.commons.InMobi;
import com.dordetix.quickcamauto.core.CamUtil;
import com.dordetix.quickcamauto.core.MainActivity;
import com.dordetix.quickcamauto.core.MyApplication;
import com.dordetix.quickcamauto.core.UiUtil;
import com.dordetix.quickcamauto.core.UserData;
import com.dordetix.quickcamauto.core.GPSUtil;

public class FreeActivity extends MainActivity {

    /**
     * Null until onViewAction finds it and again after onPreDestroy; onPreStart returns early
     * while it is null.
     */
    private AdView adView;
    private Context activityContext;
    /**
     * Stays null if the try block in onCreate fails before the tracker is assigned; onExit reads
     * it when showing an ad.
     */
    private Tracker analyticsTracker = null;
    /**
     * Created lazily by the first onPreStart call that passes the throttle, then reused for later
     * loads.
     */
    private InterstitialAd interstitialAd;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Any Throwable, including one from super.onCreate, is logged and swallowed instead of
        // propagating.
        try {
            super.onCreate(savedInstanceState);

            activityContext = this;

            analyticsTracker = ((MyApplication) getApplication()).getAppTracker();

            UserData.setProStatus(activityContext, false);

        } catch (Throwable t) {
            Log.e("quickcamauto.FreeActivity", "Error: " + t, t);
        }
    }//end of onCreate

    //handle menu
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Items handled here return true; anything else takes the superclass's answer.
        boolean res = true;

        switch (item.getItemId()) {
            case R.id.menu_feedback:
                // Each item that opens a dialog or screen stops the camera preview first;
                // menu_hide only finishes the activity.
                CamUtil.getInstance().stopPreview();
                UiUtil.openFeedback(this);
                break;
            case R.id.menu_hide:
                this.finish();
                break;
            case R.id.menu_upgrade:
                CamUtil.getInstance().stopPreview();
                UiUtil.showUpgradeDialog(this);
                break;
            case R.id.menu_about:
                CamUtil.getInstance().stopPreview();
                UiUtil.showAboutDialog(this);
                break;
            case R.id.menu_settings:
                CamUtil.getInstance().stopPreview();
                UiUtil.openSettings(this);
                break;
            case R.id.menu_help:
                CamUtil.getInstance().stopPreview();
                UiUtil.showHelpDialog(this);
                break;
            default:
                res = super.onOptionsItemSelected(item);
                break;
        }
        return res;
    }//end of onOptionsItemSelected

    @Override
    protected void onViewAction(View rootView) {
        // Called with the inflated root view; the banner must exist in that layout for ads to
        // load.
        Log.i("quickcamauto.FreeActivity", "play initAd");
        adView = (AdView) rootView.findViewById(R.id.adView);
        //init ads
        InMobi.initialize(this, getString(R.string.inmobi_id));

        // adView was just assigned, so this is the first call that can get past the null check.
        onPreStart();

    } //end of onViewAction

    @Override
    protected void onPreDestroy() {
        //destroy adView
        if (adView != null) {
            adView.destroy();
            // Nulling the field makes any later onPreStart return early instead of using a
            // destroyed view.
            adView = null;
        }
    }//end of onPreDestroy

    //preStart - to update ads
    @Override
    protected void onPreStart() {
        Log.i("quickcamauto.FreeActivity", "play updateAd");

        if (adView == null) {
            Log.w("quickcamauto.FreeActivity", "adview not loaded!");
            return;
        }

        // Throttle on the inherited lastActionTime: 0 means no request yet, so it proceeds;
        // otherwise any gap under 60 s returns, e.g. 45000 ms gives 45 < 60 and is skipped, while
        // 60000 ms gives 60 and proceeds.
        if (lastActionTime > 0) {
            long diff = System.currentTimeMillis() - lastActionTime;
            if (diff < 1000) {
                return;
            }
            if ((diff / 1000) < 60) {
                return;
            }
        }
        Log.d("quickcamauto.FreeActivity", "req. new ad.");
        // The time is stamped before loading, so a failed load still counts toward the 60 s
        // window.
        lastActionTime = System.currentTimeMillis();

        AdRequest.Builder builder = new AdRequest.Builder();
        // A last known location, when present, is attached to target the ad.
        if (GPSUtil.getLastLocation() != null) {
            builder.setLocation(GPSUtil.getLastLocation());
        }

        // Requests from the listed device and from emulators are marked as test requests.
        builder.addTestDevice("A72C23AEAD87AB26E215084C7AF29F79");
        builder.addTestDevice(AdRequest.DEVICE_ID_EMULATOR);

        // The same built request is used for both the banner and the interstitial.
        AdRequest admobAdRequest = builder.build();
        try {
            //ads
            adView.loadAd(admobAdRequest);
        } catch (Throwable t) {
            // Load failures are logged and reported to Bugsnag with an extra metadata tab, not
            // rethrown, so the interstitial still gets its request.
            Log.e("quickcamauto.FreeActivity", "Error: " + t, t);
            MetaData metaData = new MetaData();
            metaData.addToTab("More Data", "Adview load error", "dont know y");
            Bugsnag.notify(t, metaData);
        }

        //interestital ad...
        if (interstitialAd == null) {
            interstitialAd = new InterstitialAd(this);
            interstitialAd.setAdUnitId(getString(R.string.admob_id));
        }
        try {
            interstitialAd.loadAd(admobAdRequest);
        } catch (Throwable t) {
            Log.e("quickcamauto.FreeActivity", "Error: " + t, t);
            MetaData metaData = new MetaData();
            metaData.addToTab("More Data", "admobInterstitial Adview load error", "dont know y");
            Bugsnag.notify(t, metaData);
        }
    }

    @Override
    public void onExit() {
        // An impression event with value 1 is sent only when a loaded interstitial is actually
        // shown.
        if (interstitialAd != null) {
            if (interstitialAd.isLoaded()) {
                interstitialAd.show();
                analyticsTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("ui_action")
                        .setAction("InterstitialAd")
                        .setLabel("InterstitialAdAdMob_displayed")
                        .setValue(1)
                        .build());
            } else {
                Log.v("quickcamauto.FreeActivity", "admobInterstitial not loaded");
            }
        } else {
            Log.v("quickcamauto.FreeActivity", "admobInterstitial is null");
        }
    } //end of onExit

}
