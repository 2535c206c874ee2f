/*
 * Tests the capture screen from launch to saved photo. Each test stores a camera id, lets
 * CameraController.launchCamera start CameraActivity, builds that intent through setup and gives
 * it window focus, then advances the main looper and fires the camera shadow's autofocus callback.
 * setUp points the save folder at a temporary directory, turns the countdown off and autofocus,
 * geotag and preview on, and clears the last location, so each test changes only the setting it
 * checks. Results are read from the files in the folder, their EXIF tags, UserData's counters,
 * toasts and the activity's result code.
 */
package com.dordetix.quickcamauto.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.hardware.Camera;
import android.location.Location;
import android.media.ExifInterface;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.dordetix.quickcamauto.Host;
import com.dordetix.quickcamauto.core.GPSUtil;
import com.dordetix.quickcamauto.core.R;
import com.dordetix.quickcamauto.core.UserData;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

/**
 * Every test uses the Host.DeviceCamera shadow; noFolderForThePictureIsToldAndEndsCanceled adds
 * Host.DeviceStorage as well.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.DeviceCamera.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Application app;
    private File saveDir;

    @Before
    public void setUp() throws Exception {
        Host.setUp();
        app = RuntimeEnvironment.getApplication();
        // The folder path given to setLastFileName is where the tests expect saved photos to
        // appear.
        saveDir = folder.newFolder("photos");
        UserData.setLastFileName(saveDir.getPath());
        CameraController.getInstance().setCountDownEnabled(false);
        CameraController.getInstance().setAutoFocusEnabled(true);
        CameraController.getInstance().setGeotagEnabled(true);
        CameraController.getInstance().setPreviewVisible(true);
        // Without a last location, no GPS tags are written unless a test sets a fix.
        GPSUtil.setLastLocation(null);
    }

    private ActivityController<CameraActivity> launch(int cameraId) {
        // The camera is chosen only through the stored preference, the same way the app reads it.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putInt(app.getString(R.string.pref_key_cam_id_to_use), cameraId).commit();
        CameraController.launchCamera(app, null, app);
        Intent intent = shadowOf(app).getNextStartedActivity();
        // The intent must carry FLAG_ACTIVITY_NEW_TASK, because launchCamera is given the
        // application, not an activity, as its context.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        ActivityController<CameraActivity> controller = Robolectric.buildActivity(CameraActivity.class, intent).setup();
        // The screen does not move toward the shot until it has window focus, so every launch
        // gives it focus.
        controller.get().onWindowFocusChanged(true);
        return controller;
    }

    private Camera camera() {
        return CameraController.getInstance().getCamera();
    }

    @Test
    public void backCameraPictureIsSavedWithExifAndCounted() throws Exception {
        // Worked example: 0.5625 degree is 33.75 minutes and 0.75 minute is 45 seconds, so the
        // latitude reads 48/1,33/1,45/1 with ref N; 2.25 west is 2/1,15/1,0/1 with ref W; altitude
        // -12.7 is written as a whole 12/1 with ref 1, which EXIF uses for below sea level.
        Location fix = new Location("gps");
        fix.setLatitude(48.5625);
        fix.setLongitude(-2.25);
        fix.setAltitude(-12.7);
        GPSUtil.setLastLocation(fix);
        long session = UserData.getSessionCount();
        long total = UserData.getTotalCount();

        CameraActivity activity = launch(Host.BACK).get();
        // 400 ms of idling lets the screen ask for autofocus; the successful callback then takes
        // and saves the shot.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        shadowOf(camera()).invokeAutoFocusCallback(true, camera());

        File[] saved = saveDir.listFiles();
        assertEquals(1, saved.length);
        // The name is IMG_, eight digits, an underscore, six digits and .jpg.
        assertTrue(saved[0].getName().matches("IMG_\\d{8}_\\d{6}\\.jpg"));
        ExifInterface exif = new ExifInterface(saved[0].getPath());
        assertEquals("6", exif.getAttribute(ExifInterface.TAG_ORIENTATION));
        assertEquals("48/1,33/1,45/1", exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE));
        assertEquals("N", exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF));
        assertEquals("2/1,15/1,0/1", exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE));
        assertEquals("W", exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF));
        assertEquals("12/1", exif.getAttribute(ExifInterface.TAG_GPS_ALTITUDE));
        assertEquals("1", exif.getAttribute(ExifInterface.TAG_GPS_ALTITUDE_REF));
        assertEquals(app.getString(R.string.app_dir), exif.getAttribute(ExifInterface.TAG_MAKE));
        // The camera used is recorded in the user comment tag, back here and front in
        // frontCameraPictureIsMirrored.
        assertEquals("PHONE_CAM_USED:back_camera", exif.getAttribute(ExifInterface.TAG_USER_COMMENT));
        assertEquals(session + 1, UserData.getSessionCount());
        assertEquals(total + 1, UserData.getTotalCount());
        assertEquals(saved[0].getPath(), UserData.getLastPhoto());
        // The result code is checked only after the media scan of the saved path is seen.
        Host.awaitScan(saved[0].getPath());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
        // The saved-picture toast is posted, so the looper must idle before it can be read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.tts_pic_saved), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void frontCameraPictureIsMirrored() throws Exception {
        launch(Host.FRONT);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        shadowOf(camera()).invokeAutoFocusCallback(true, camera());

        ExifInterface exif = new ExifInterface(saveDir.listFiles()[0].getPath());
        // The front camera writes orientation 8 where the back camera writes 6, and no GPS tags
        // because setUp cleared the location.
        assertEquals("8", exif.getAttribute(ExifInterface.TAG_ORIENTATION));
        assertEquals("PHONE_CAM_USED:front_camera", exif.getAttribute(ExifInterface.TAG_USER_COMMENT));
        assertNull(exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE));
    }

    @Test
    public void countdownRunsBeforeTheFocusAndTheShotWaitsForFocus() {
        CameraController.getInstance().setCountDownEnabled(true);
        CameraController.getInstance().setCountDownSeconds(3);
        CameraActivity activity = launch(Host.BACK).get();
        TextView countdown = (TextView) activity.findViewById(R.id.camera_countdown);
        // With a 3 second countdown the label starts at 3, loses one per idled second, and is
        // blank at zero.
        assertEquals("3", countdown.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("2", countdown.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("1", countdown.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("", countdown.getText().toString());
        // Autofocus has not been requested when the countdown ends; it comes only after the
        // further 400 ms below.
        assertFalse(shadowOf(camera()).hasRequestedAutoFocus());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertTrue(shadowOf(camera()).hasRequestedAutoFocus());
        // Between the autofocus request and its callback no file exists yet, so the shot waits for
        // the focus result.
        assertEquals(0, saveDir.listFiles().length);
        shadowOf(camera()).invokeAutoFocusCallback(true, camera());
        assertEquals(1, saveDir.listFiles().length);
    }

    @Test
    public void withoutAutofocusTheShotFollowsTheDelay() {
        // With autofocus off, the 400 ms delay alone leads to a saved photo, with no callback.
        CameraController.getInstance().setAutoFocusEnabled(false);
        launch(Host.BACK);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(1, saveDir.listFiles().length);
    }

    @Test
    public void cameraThatCannotOpenEndsCanceled() {
        // With camera info cleared, id 7 cannot be opened.
        ShadowCamera.clearCameraInfo();
        CameraActivity activity = launch(7).get();
        shadowOf(Looper.getMainLooper()).idle();
        // The open failure is shown as a toast and the screen finishes with RESULT_CANCELED.
        assertEquals(app.getString(R.string.cam_open_error), ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    @Config(shadows = {Host.DeviceCamera.class, Host.DeviceStorage.class})
    public void noFolderForThePictureIsToldAndEndsCanceled() throws Exception {
        // The target lies under a regular file named plain, so its folder can never be created;
        // the extra Host.DeviceStorage shadow is active for this test only.
        UserData.setLastFileName(new File(folder.newFile("plain"), "photos").getPath());
        CameraController.getInstance().setAutoFocusEnabled(false);
        CameraActivity activity = launch(Host.BACK).get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(app.getString(R.string.tts_pic_err_save)));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void saveErrorIsToldAndEndsCanceled() throws Exception {
        // The save path is itself a regular file, so writing the photo into it fails.
        UserData.setLastFileName(folder.newFile("not-a-folder").getPath());
        CameraController.getInstance().setAutoFocusEnabled(false);
        long session = UserData.getSessionCount();
        CameraActivity activity = launch(Host.BACK).get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(app.getString(R.string.tts_pic_err_save)));
        // A failed save leaves the session count unchanged.
        assertEquals(session, UserData.getSessionCount());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }
}
