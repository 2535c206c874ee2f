/*
 * Stand-in for the banner view of Google Mobile Ads, which no registry here serves: an empty view
 * in which no ad ever loads.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class AdView extends View {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
        Log.d("AdView", "no ad is loaded for " + request);
    }

    public void destroy() {
    }
}
