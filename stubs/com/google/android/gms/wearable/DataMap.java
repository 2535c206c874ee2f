/*
 * Stand-in for the Wearable DataMap (see Wearable): named values of a data item.
 */
package com.google.android.gms.wearable;

import java.util.HashMap;
import java.util.Map;

public class DataMap {

    private final Map<String, Object> values = new HashMap<String, Object>();

    public void putString(String key, String value) {
        values.put(key, value);
    }

    public void putBoolean(String key, boolean value) {
        values.put(key, value);
    }

    public void putAsset(String key, Asset value) {
        values.put(key, value);
    }

    public String getString(String key) {
        return (String) values.get(key);
    }

    public boolean getBoolean(String key) {
        return Boolean.TRUE.equals(values.get(key));
    }

    public Asset getAsset(String key) {
        return (Asset) values.get(key);
    }

    @Override
    public String toString() {
        // Gives only the keys, unlike the library's DataMap, whose text shows the values too.
        return values.keySet().toString();
    }
}
