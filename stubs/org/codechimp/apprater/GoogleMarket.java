/*
 * Stand-in for the Google Play store type of the rate-this-app helper library.
 */
package org.codechimp.apprater;

import android.content.Context;
import android.net.Uri;

public class GoogleMarket implements Market {
    @Override
    public Uri getMarketURI(Context context) {
        return Uri.parse("market://details?id=" + context.getPackageName());
    }
}
