/*
 * Bind callback for ProximitySensorService. On connect it keeps the instance from the LocalBinder,
 * and on disconnect it drops it, so getService returns null before binding, after a disconnect, or
 * when any other binder type arrives.
 */
package com.dordetix.quickcamauto.service;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

/**
 * The main screen's connection to the sensor service; it holds the service while bound.
 */
public class ProximityServiceConnection implements ServiceConnection {

	private ProximitySensorService service = null;

	public ProximitySensorService getService() {
		return service;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder binder) {
		Log.d(ProximitySensorService.TAG, "connected " + name);
		if (binder instanceof ProximitySensorService.LocalBinder) {
			service = ((ProximitySensorService.LocalBinder) binder).getService();
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		service = null;
	}
}
