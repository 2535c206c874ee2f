/*
 * Stand-in for the interstitial ad of Google Mobile Ads: no ad ever loads, so isLoaded stays false
 * and show has nothing to show.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialAd {

    private String adUnitId;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadAd(AdRequest request) {
        Log.d("InterstitialAd", "no ad is loaded for " + adUnitId);
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
