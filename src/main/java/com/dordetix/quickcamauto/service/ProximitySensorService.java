/*
 * Background service that launches the camera from sensor input. onCreate loads user data,
 * initializes CamUtil, sets the static running flag, registers for proximity and accelerometer
 * events as the settings allow and shows the ongoing notification; onDestroy undoes these steps.
 * onSensorChanged turns a cover-then-uncover of the proximity sensor, or a hard enough shake
 * spaced from the last one, into one CameraController.launchCamera call. The static start, stop,
 * bind and unbind helpers wrap the Context calls, and LocalBinder hands the running instance to
 * ProximityServiceConnection.
 */
package com.dordetix.quickcamauto.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Binder;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;

import com.dordetix.quickcamauto.FreeActivity;
import com.dordetix.quickcamauto.camera.CameraController;
import com.dordetix.quickcamauto.core.CamUtil;
import com.dordetix.quickcamauto.core.NotificationHelper;
import com.dordetix.quickcamauto.core.R;
import com.dordetix.quickcamauto.core.TextToVoiceUtil;
import com.dordetix.quickcamauto.core.UserData;

/**
 * Takes pictures hands-free: while it runs, covering and uncovering the proximity sensor, or a
 * shake, starts a capture. Which sensors it listens to follows the perform_proximity_sensor and
 * perform_shake_sensor settings.
 */
public class ProximitySensorService extends Service implements SensorEventListener {

	static final String TAG = ProximitySensorService.class.getSimpleName();

	/** A shake is an acceleration of this many g or more. */
	static final float SHAKE_THRESHOLD_G = 2.5f;
	/** Further shakes within this time belong to the same one. */
	static final long SHAKE_PAUSE_MS = 2000;

	/**
	 * Static, so callers can ask isRunning without binding; it is set in onCreate and cleared in
	 * onDestroy.
	 */
	private static boolean running = false;

	private SensorManager sensorManager;
	private boolean covered = false;
	private long lastShakeTime = 0;

	public static boolean isRunning() {
		return running;
	}

	public static void start(Context context) {
		context.startService(new Intent(context, ProximitySensorService.class));
	}

	public static void stop(Context context, ServiceConnection connection) {
		// connection may be null when the caller never bound, and then only the stop is sent.
		if (connection != null) {
			unbind(context, connection);
		}
		context.stopService(new Intent(context, ProximitySensorService.class));
	}

	public static boolean bind(Context context, ServiceConnection connection) {
		// Flags 0 leave out BIND_AUTO_CREATE, so binding never creates the service; it has to be
		// started through start.
		return context.bindService(new Intent(context, ProximitySensorService.class), connection, 0);
	}

	public static void unbind(Context context, ServiceConnection connection) {
		context.unbindService(connection);
	}

	/**
	 * The service's ongoing notification while it runs: the session's picture count; a tap opens
	 * the main screen.
	 */
	public static void showNotification(Context context) {
		// Nothing is shown while the service is not running, so callers may call this at any time.
		if (running) {
			NotificationHelper.showNotification(context, null, context.getString(R.string.app_name),
					"Active. Current Count: " + UserData.getSessionCount(), FreeActivity.class);
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		UserData.ensureLoaded(getApplicationContext());
		CamUtil.getInstance().init(getApplicationContext());
		running = true;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		// Both settings default to true, so without a stored choice the service listens to both
		// sensors.
		if (prefs.getBoolean("perform_proximity_sensor", true)) {
			listen(Sensor.TYPE_PROXIMITY);
		}
		if (prefs.getBoolean("perform_shake_sensor", true)) {
			listen(Sensor.TYPE_ACCELEROMETER);
		}
		NotificationHelper.setActive(true);
		showNotification(this);
	}

	private void listen(int type) {
		Sensor sensor = sensorManager.getDefaultSensor(type);
		// A device without the sensor only logs a warning, and the other sensor still works.
		if (sensor == null) {
			Log.w(TAG, "no sensor of type " + type);
		} else {
			sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
		}
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (event.sensor.getType() == Sensor.TYPE_PROXIMITY) {
			// Any reading below the sensor's maximum range counts as near, which also covers
			// sensors that report only near or far.
			boolean near = event.values[0] < event.sensor.getMaximumRange();
			// The capture fires on the far reading that follows a near one, not on the covering
			// itself, so one cover and uncover takes exactly one picture.
			if (near) {
				covered = true;
			} else if (covered) {
				covered = false;
				capture();
			}
		} else if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
			float x = event.values[0], y = event.values[1], z = event.values[2];
			// Acceleration magnitude in units of standard gravity: at rest it is about 1 g, and a
			// reading of (0, 0, 29.4) gives about 3.0 g, which passes the 2.5 g threshold.
			double g = Math.sqrt(x * x + y * y + z * z) / SensorManager.GRAVITY_EARTH;
			long now = System.currentTimeMillis();
			// The first shake always passes because lastShakeTime starts at 0. A shake at t and
			// another at t+1500 ms give one capture, and the second does not move lastShakeTime.
			if (g >= SHAKE_THRESHOLD_G && now - lastShakeTime > SHAKE_PAUSE_MS) {
				lastShakeTime = now;
				capture();
			}
		}
	}

	private void capture() {
		Log.i(TAG, "capture");
		CameraController.launchCamera(this, null, getApplication());
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	/**
	 * Voice prompts go on from the service once the main screen is gone.
	 */
	public void initTts() {
		TextToVoiceUtil.init(this);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return new LocalBinder();
	}

	@Override
	public void onDestroy() {
		// A single unregister call removes this listener from every sensor it was registered for.
		sensorManager.unregisterListener(this);
		running = false;
		NotificationHelper.setActive(false);
		NotificationHelper.cancelAll(this);
		super.onDestroy();
	}

	/**
	 * Non-static, so getService can return the enclosing instance; this works only for callers in
	 * the same process.
	 */
	class LocalBinder extends Binder {
		ProximitySensorService getService() {
			return ProximitySensorService.this;
		}
	}
}
