/*
 * Lazily created, synchronized singleton; its getters read the Build constants on every call and
 * keep no state of their own.
 */
package com.dordetix.quickcamauto.device;

import android.content.Context;
import android.os.Build;

/**
 * The device's make, model and Android release.
 */
public class PhoneInfo {

	private static PhoneInfo instance = null;

	public static synchronized PhoneInfo getInstance(Context context) {
		if (instance == null) {
			instance = new PhoneInfo();
		}
		return instance;
	}

	public String getManufacturer() {
		return Build.MANUFACTURER;
	}

	public String getModel() {
		return Build.MODEL;
	}

	public String getRelease() {
		return Build.VERSION.RELEASE;
	}
}
