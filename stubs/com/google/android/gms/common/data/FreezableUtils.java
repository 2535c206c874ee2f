/*
 * Stand-in for Google Play services' FreezableUtils: copies the events out of their buffer.
 */
package com.google.android.gms.common.data;

import java.util.ArrayList;

public class FreezableUtils {

    public static <T> ArrayList<T> freezeIterable(Iterable<T> iterable) {
        ArrayList<T> frozen = new ArrayList<T>();
        for (T item : iterable) {
            frozen.add(item);
        }
        return frozen;
    }
}
