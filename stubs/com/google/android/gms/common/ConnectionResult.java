/*
 * Stand-in for Google Play services' ConnectionResult: the in-process connection always succeeds.
 */
package com.google.android.gms.common;

public class ConnectionResult {

    public boolean isSuccess() {
        return true;
    }
}
