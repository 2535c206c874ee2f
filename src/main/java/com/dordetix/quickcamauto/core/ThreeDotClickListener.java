/*
 * Click handler that toggles the main activity's three-dot popup: an INVISIBLE popup is shown, and
 * any other visibility, VISIBLE or GONE, hides it through setThreeDotPopupShown.
 */
package com.dordetix.quickcamauto.core;

import android.util.Log;
import android.view.View;

class ThreeDotClickListener implements View.OnClickListener {
    
    final MainActivity activity;
    
    ThreeDotClickListener(MainActivity a) {
        activity = a;
    }
    
    @Override
    public void onClick(View view) {
        Log.d("quickcamauto.MainActivity", "threeDot clicked");

        int vis = activity.threeDotPopup.getVisibility();
        if (vis == View.INVISIBLE) {
            activity.setThreeDotPopupShown(true);

        } else {
            activity.setThreeDotPopupShown(false);
        }
    }
}
