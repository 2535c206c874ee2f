/*
 * Stand-in for the InMobi ad SDK, which no registry here serves: initialising it only logs.
 */
package com.inmobi.commons;

import android.content.Context;
import android.util.Log;

public class InMobi {

    public static void initialize(Context context, String appId) {
        Log.d("InMobi", "initialize " + appId);
    }
}
