/*
 * Stand-in for the Wearable PutDataMapRequest (see Wearable): builds the data item to put.
 */
package com.google.android.gms.wearable;

public class PutDataMapRequest {

    private final String path;
    private final DataMap dataMap = new DataMap();

    private PutDataMapRequest(String path) {
        this.path = path;
    }

    public static PutDataMapRequest create(String path) {
        return new PutDataMapRequest(path);
    }

    public DataMap getDataMap() {
        return dataMap;
    }

    public DataItem asPutDataRequest() {
        return new DataItem(path, dataMap);
    }
}
