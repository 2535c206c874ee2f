/*
 * Drives ProximitySensorService with fake proximity and accelerometer sensors and checks when it
 * launches CameraActivity. The start helper writes the two sensor switches to the shared
 * preferences before the service is created, so onCreate reads them to decide which listeners to
 * register. send delivers a built sensor event to the listeners registered for that sensor. The
 * other tests cover stopping the service and the text of its ongoing notification.
 */
package com.dordetix.quickcamauto.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.preference.PreferenceManager;

import com.dordetix.quickcamauto.FreeActivity;
import com.dordetix.quickcamauto.camera.CameraActivity;
import com.dordetix.quickcamauto.core.NotificationHelper;
import com.dordetix.quickcamauto.core.UserData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class ProximitySensorServiceTest {

    private Application app;
    private SensorManager sensorManager;
    private Sensor proximity;
    private Sensor accelerometer;
    private ServiceController<ProximitySensorService> controller;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        sensorManager = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        proximity = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
        // A maximum range of 5 makes the value 5 mean uncovered and 0 mean covered in the tests
        // below.
        shadowOf(proximity).setMaximumRange(5f);
        shadowOf(sensorManager).addSensor(proximity);
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensorManager).addSensor(accelerometer);
    }

    @After
    public void tearDown() {
        if (ProximitySensorService.isRunning()) {
            // tearDown destroys the service only if it is still running, so a test that already
            // destroyed it is not torn down twice.
            controller.destroy();
        }
    }

    private ProximitySensorService start(boolean proximityOn, boolean shakeOn) {
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("perform_proximity_sensor", proximityOn)
                .putBoolean("perform_shake_sensor", shakeOn).commit();
        // Only create is run, so the listeners are registered without onStartCommand.
        controller = Robolectric.buildService(ProximitySensorService.class).create();
        return controller.get();
    }

    private void send(Sensor sensor, float... values) {
        shadowOf(sensorManager).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(sensor).setValues(values).build(), sensor);
    }

    /**
     * The capture is launched from the service, not an activity, so it needs
     * FLAG_ACTIVITY_NEW_TASK, which is asserted here along with the target class.
     */
    private void assertCaptureStarted() {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(CameraActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void coveringThenUncoveringTheProximitySensorStartsACapture() {
        start(true, true);
        send(proximity, 0f);
        // Covering alone must not start anything, since the capture starts only when the sensor is
        // uncovered.
        assertNull(shadowOf(app).getNextStartedActivity());
        send(proximity, 5f);
        assertCaptureStarted();
    }

    @Test
    public void aShakeStartsACapture() {
        start(true, true);
        // The first reading is gravity alone, about 1 g, and starts nothing. The second has
        // magnitude sqrt(400 + 225 + 96.04), about 26.9 or roughly 2.7 g, and counts as a shake.
        send(accelerometer, 0f, 0f, 9.8f);
        assertNull(shadowOf(app).getNextStartedActivity());
        send(accelerometer, 20f, 15f, 9.8f);
        assertCaptureStarted();
    }

    @Test
    public void aSwitchedOffSensorStartsNothing() {
        ProximitySensorService service = start(false, true);
        assertFalse(shadowOf(sensorManager).hasListener(service, proximity));
        send(proximity, 0f);
        send(proximity, 5f);
        assertNull(shadowOf(app).getNextStartedActivity());
        // The first service is destroyed before the second start, so its listeners cannot answer
        // the accelerometer event.
        controller.destroy();

        service = start(true, false);
        assertFalse(shadowOf(sensorManager).hasListener(service, accelerometer));
        send(accelerometer, 20f, 15f, 9.8f);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void stopEndsTheService() {
        ProximitySensorService service = start(true, true);
        assertTrue(ProximitySensorService.isRunning());
        // The static stop only requests stopService, which Robolectric records without destroying
        // the service, so the test destroys it through the controller. It then checks that the
        // running flag is cleared and that every sensor listener is gone.
        ProximitySensorService.stop(app, null);
        assertEquals(ProximitySensorService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
        controller.destroy();
        assertFalse(ProximitySensorService.isRunning());
        assertFalse(shadowOf(sensorManager).hasListener(service));
    }

    @Test
    public void notificationShowsTheSessionCount() {
        start(true, true);
        // The notification text reads the session count at the time it is built, so the count is
        // set before showNotification.
        UserData.setSessionCount(3);
        ProximitySensorService.showNotification(app);
        // The notification is looked up by the tag QCA_NOTIFY and id 1, and tapping it must open
        // FreeActivity.
        Notification notification = shadowOf(NotificationHelper.getNotificationManager(app)).getNotification("QCA_NOTIFY", 1);
        assertEquals("Active. Current Count: 3", shadowOf(notification).getContentText().toString());
        assertEquals(FreeActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
