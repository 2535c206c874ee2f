/*
 * Stand-in for the rate-this-app helper library, which no registry here serves. A small working
 * replacement: it counts the app's launches and the days since the first one in its own
 * preferences and, once both pass their thresholds, asks once whether to rate the app; yes opens
 * the chosen market's page for this package.
 */
package org.codechimp.apprater;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;

public class AppRater {

    static final int LAUNCHES_UNTIL_PROMPT = 7;
    static final int DAYS_UNTIL_PROMPT = 3;
    static final String PREFS = "app_rater";

    private static Market market = new GoogleMarket();

    public static void setMarket(Market market) {
        AppRater.market = market;
    }

    public static void app_launched(final Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (prefs.getBoolean("asked", false)) {
            return;
        }
        long now = System.currentTimeMillis();
        long launches = prefs.getLong("launches", 0L) + 1;
        long firstLaunch = prefs.getLong("first_launch", now);
        boolean ask = launches >= LAUNCHES_UNTIL_PROMPT
                && now - firstLaunch >= DAYS_UNTIL_PROMPT * 24L * 60 * 60 * 1000;
        prefs.edit().putLong("launches", launches).putLong("first_launch", firstLaunch)
                .putBoolean("asked", ask).commit();
        if (ask) {
            new AlertDialog.Builder(context)
                    .setTitle("Rate this app")
                    .setMessage("Do you like this app? Please take a moment to rate it.")
                    .setPositiveButton("Rate it", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            context.startActivity(new Intent(Intent.ACTION_VIEW, market.getMarketURI(context)));
                        }
                    })
                    .setNegativeButton("No, thanks", null)
                    .show();
        }
    }
}
