/*
 * Stand-in for the ad request of Google Mobile Ads: it only carries what the app sets on it.
 */
package com.google.android.gms.ads;

import android.location.Location;

import java.util.ArrayList;
import java.util.List;

public class AdRequest {

    /**
     * A plain fixed string here, whereas the library's emulator constant is a different device id
     * string.
     */
    public static final String DEVICE_ID_EMULATOR = "emulator";

    final Location location;
    final List<String> testDevices;

    AdRequest(Location location, List<String> testDevices) {
        this.location = location;
        this.testDevices = testDevices;
    }

    @Override
    public String toString() {
        return "AdRequest{location=" + location + ", testDevices=" + testDevices + "}";
    }

    public static class Builder {
        private Location location;
        private final List<String> testDevices = new ArrayList<String>();

        public Builder setLocation(Location location) {
            this.location = location;
            return this;
        }

        public Builder addTestDevice(String deviceId) {
            testDevices.add(deviceId);
            return this;
        }

        public AdRequest build() {
            return new AdRequest(location, new ArrayList<String>(testDevices));
        }
    }
}
