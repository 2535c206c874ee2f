/*
 * Stand-in for the Amazon Appstore store type of the rate-this-app helper library.
 */
package org.codechimp.apprater;

import android.content.Context;
import android.net.Uri;

public class AmazonMarket implements Market {
    @Override
    public Uri getMarketURI(Context context) {
        return Uri.parse("amzn://apps/android?p=" + context.getPackageName());
    }
}
