/*
 * Stand-in for a Wearable node (see Wearable): this process.
 */
package com.google.android.gms.wearable;

public class Node {

    public String getId() {
        return "local";
    }
}
