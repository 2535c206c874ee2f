/*
 * Stand-in for the Wearable data layer of Google Play services, which needs the Google Play
 * services app and a paired watch that this host lacks. Phone and watch sides both live in this
 * app, so the data layer is this process: a data item put or a message sent reaches every running
 * WearableListenerService at once.
 */
package com.google.android.gms.wearable;

public class Wearable {

    public static final Object API = new Object();

    public static final DataApi DataApi = new DataApi();

    public static final MessageApi MessageApi = new MessageApi();

    public static final NodeApi NodeApi = new NodeApi();
}
