/*
 * Stand-in for the store type of the rate-this-app helper library, which no registry here serves:
 * where the app's store page is.
 */
package org.codechimp.apprater;

import android.content.Context;
import android.net.Uri;

public interface Market {
    Uri getMarketURI(Context context);
}
