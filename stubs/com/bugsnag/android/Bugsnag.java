/*
 * Stand-in for the Bugsnag Android notifier (bugsnag-android 2.x), which no registry here serves:
 * each report is written to the log instead of being sent. MetaData is the real class of the
 * bugsnag jar.
 */
package com.bugsnag.android;

import android.content.Context;
import android.util.Log;

import com.bugsnag.MetaData;

public class Bugsnag {

    private static String context;

    public static void register(Context androidContext, String apiKey) {
        Log.d("Bugsnag", "registered");
    }

    public static void setContext(String context) {
        Bugsnag.context = context;
    }

    public static void notify(Throwable exception) {
        Log.w("Bugsnag", "report in " + context, exception);
    }

    public static void notify(Throwable exception, MetaData metaData) {
        Log.w("Bugsnag", "report in " + context + " " + metaData, exception);
    }

    public static void notify(Throwable exception, String severity) {
        Log.w("Bugsnag", "report in " + context + " (" + severity + ")", exception);
    }
}
