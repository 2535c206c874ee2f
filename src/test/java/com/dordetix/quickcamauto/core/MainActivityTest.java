/*
 * Tests the phone's main screen through FreeActivity. launch builds it as Android would and waits
 * until InitTask has filled activity.prefs; click performs a click, then idles the main looper so
 * posted work runs before the checks. setUp resets UserData and CamUtil to no app type, the back
 * camera, no active preview and the three-dot help marked as shown, so every test starts from the
 * same state. Each test then uses icons, menu items, back presses or stored preferences and checks
 * CamUtil, CameraController, UserData, preferences, toasts, dialogs and the activities and
 * services started or stopped.
 */
package com.dordetix.quickcamauto.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dordetix.quickcamauto.FreeActivity;
import com.dordetix.quickcamauto.Host;
import com.dordetix.quickcamauto.camera.CameraActivity;
import com.dordetix.quickcamauto.camera.CameraController;
import com.dordetix.quickcamauto.pref.SettingsActivity;
import com.dordetix.quickcamauto.service.ProximitySensorService;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * Every test uses the Host.DeviceCamera shadow in place of the stock camera shadow.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.DeviceCamera.class)
public class MainActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Application app;
    private SharedPreferences prefs;
    /**
     * Set by launch; view, click and imageOf all read it, so launch must come first.
     */
    private MainActivity activity;

    @Before
    public void setUp() {
        Host.setUp();
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        UserData.setAppType(null);
        // Marking the three-dot help as shown keeps the first-start flow out of every test except
        // firstStartShowsTheSplashThenTheHelpOnce, which clears it again.
        UserData.setThreeDotHelpShown(app, true);
        UserData.setPreviewActive(false);
        // The camera is released before init, so an earlier test's open camera does not carry
        // over.
        CamUtil.getInstance().releaseCamera();
        CamUtil.getInstance().init(app);
        CamUtil.getInstance().selectCamera(true);
    }

    /** Starts the main screen as Android does and waits for InitTask to apply the settings. */
    private MainActivity launch() throws Exception {
        activity = Robolectric.buildActivity(FreeActivity.class).setup().get();
        Host.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // prefs stays null until InitTask has applied the settings, so checks made before
                // then would see defaults.
                return activity.prefs != null;
            }
        });
        return activity;
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    private void click(int id) {
        view(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int imageOf(int id) {
        // Returns the resource id the image's drawable was built from, so icons can be compared
        // with R.drawable ids.
        return shadowOf(((ImageView) view(id)).getDrawable()).getCreatedFromResId();
    }

    private void awaitToast(final String text) throws Exception {
        Host.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    @Test
    public void captureIconStartsTheCaptureScreenOncePerResult() throws Exception {
        launch();
        click(R.id.take_pic_icon);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // Request code 200; the countdown and hide-preview extras are strings, 0 and false while
        // the countdown is off and the preview is visible.
        assertEquals(200, started.requestCode);
        assertEquals(CameraActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals("0", started.intent.getStringExtra("count_down_timer_sec"));
        assertEquals("false", started.intent.getStringExtra("hide_preview"));

        // A second tap before a result comes back starts nothing.
        click(R.id.take_pic_icon);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        // Once the result arrives the icon works again; turning the countdown on in the three-dot
        // popup makes the next extra 5, because no countdown length is stored.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null);
        click(R.id.threedot_pic_icon);
        click(R.id.countdown_timer_icon);
        click(R.id.take_pic_icon);
        started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("5", started.intent.getStringExtra("count_down_timer_sec"));
    }

    @Test
    public void previewIconAndLedToggleThePreview() throws Exception {
        launch();
        click(R.id.preview_pic_icon);
        assertTrue(CamUtil.getInstance().isPreviewing());
        // While the preview runs the LED shows red and the surface hider is invisible; stopping it
        // through the LED turns it green, shows the hider and clears the preview-enabled flag.
        assertEquals(R.drawable.red_led_on, imageOf(R.id.last_pic_led_pic));
        assertEquals(View.INVISIBLE, view(R.id.main_surface_hider).getVisibility());

        click(R.id.last_pic_led_pic);
        assertFalse(CamUtil.getInstance().isPreviewing());
        assertFalse(UserData.isPreviewEnabled());
        assertEquals(R.drawable.green_led_on, imageOf(R.id.last_pic_led_pic));
        assertEquals(View.VISIBLE, view(R.id.main_surface_hider).getVisibility());

        // With the preview marked active, regaining focus restarts it.
        UserData.setPreviewActive(true);
        activity.onWindowFocusChanged(true);
        assertTrue(CamUtil.getInstance().isPreviewing());
    }

    @Test
    public void lastPictureShowsTheNewestPhotoAndOpensIt() throws Exception {
        File dir = folder.newFolder("photos");
        File older = new File(dir, "IMG_1.jpg");
        File newer = new File(dir, "IMG_2.jpg");
        for (File file : new File[] {older, newer}) {
            FileOutputStream out = new FileOutputStream(file);
            out.write(Host.jpeg());
            out.close();
        }
        // Worked case: the stored last photo is IMG_1, but its modification time is set back to
        // 1000000 ms, so IMG_2 is the newer file and the one the click opens below.
        older.setLastModified(1000000L);
        UserData.setLastPhoto(older.getPath());
        UserData.setLastPhotoDate(new java.util.Date());
        UserData.saveToDisk(app);

        launch();
        // The session count is read again when focus returns, so the label shows 2.
        UserData.setSessionCount(2);
        activity.onWindowFocusChanged(true);
        Host.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((ImageView) view(R.id.last_pic)).getDrawable() != null;
            }
        });
        assertNotNull(((ImageView) view(R.id.last_pic_big)).getDrawable());
        assertEquals("2", ((TextView) view(R.id.currentSessionValue)).getText().toString());

        // While no app answers ACTION_VIEW the click only shows msg_no_app_image.
        click(R.id.last_pic);
        awaitToast(app.getString(R.string.msg_no_app_image));

        // The viewer is registered for the exact content URI of IMG_2, so the match is checked
        // with filterEquals on action and data.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("content://media/external/file/IMG_2.jpg"));
        ResolveInfo viewer = new ResolveInfo();
        viewer.activityInfo = new ActivityInfo();
        viewer.activityInfo.packageName = "viewer";
        viewer.activityInfo.name = "Viewer";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(view, viewer);
        click(R.id.last_pic);
        Host.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Intent opened = shadowOf(activity).getNextStartedActivity();
                return opened != null && opened.filterEquals(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("content://media/external/file/IMG_2.jpg")));
            }
        });
    }

    @Test
    public void threeDotPopupHoldsVoiceCountdownAndCameraSwitch() throws Exception {
        launch();
        assertEquals(View.INVISIBLE, activity.threeDotPopup.getVisibility());
        click(R.id.threedot_pic_icon);
        assertEquals(View.VISIBLE, activity.threeDotPopup.getVisibility());

        // The voice switch writes perform_voice_notification, swaps the icon and makes
        // TextToVoiceUtil ready; a second tap reverses all three and shows tts_is_going_off.
        click(R.id.switch_tts_icon);
        assertTrue(prefs.getBoolean("perform_voice_notification", false));
        assertEquals(R.drawable.device_access_volume_on_dark, imageOf(R.id.switch_tts_icon));
        assertTrue(TextToVoiceUtil.isReady());
        click(R.id.switch_tts_icon);
        assertFalse(prefs.getBoolean("perform_voice_notification", true));
        assertEquals(R.drawable.device_access_volume_muted_dark, imageOf(R.id.switch_tts_icon));
        assertFalse(TextToVoiceUtil.isReady());
        assertEquals(app.getString(R.string.tts_is_going_off), ShadowToast.getTextOfLatestToast());

        // The countdown switch writes perform_countdown and sets CameraController at the same
        // time.
        click(R.id.countdown_timer_icon);
        assertTrue(prefs.getBoolean("perform_countdown", false));
        assertTrue(CameraController.getInstance().isCountDownEnabled());
        assertEquals(R.drawable.device_access_time_dark, imageOf(R.id.countdown_timer_icon));
        assertEquals(app.getString(R.string.countdown_selected_true), ShadowToast.getTextOfLatestToast());
        click(R.id.countdown_timer_icon);
        assertFalse(CameraController.getInstance().isCountDownEnabled());
        assertEquals(R.drawable.no_countdown_time_dark, imageOf(R.id.countdown_timer_icon));

        // Switching sets the front camera, and a capture started afterwards opens Host.FRONT once
        // CameraActivity is created.
        click(R.id.switch_camera_icon);
        assertFalse(CamUtil.getInstance().isBackCamera());
        assertEquals(app.getString(R.string.cam_front_selected), ShadowToast.getTextOfLatestToast());
        click(R.id.take_pic_icon);
        Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
        Robolectric.buildActivity(CameraActivity.class, capture).create();
        assertEquals(Host.FRONT, ShadowCamera.getLastOpenedCameraId());

        // A tap on the big image closes the popup.
        click(R.id.last_pic_big);
        assertEquals(View.INVISIBLE, activity.threeDotPopup.getVisibility());
    }

    @Test
    public void settingsIconOpensTheSettingsScreen() throws Exception {
        launch();
        click(R.id.settings_pic_icon);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SettingsActivity.class.getName(), started.intent.getComponent().getClassName());
        // Settings is opened for a result with request code 10.
        assertEquals(10, started.requestCode);
    }

    @Test
    public void proHasItsPanelWithExposureAndZoom() throws Exception {
        UserData.setAppType("pro");
        launch();
        // With pro there is no ad view, and the options menu has no upgrade item but keeps about.
        assertNull(view(R.id.adView));
        assertEquals("free", UserData.getAppType());
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        assertNull(menu.findItem(R.id.menu_upgrade));
        assertNotNull(menu.findItem(R.id.menu_about));

        click(R.id.settings_pic_icon);
        // With pro the settings icon opens the panel in place and starts no activity.
        assertEquals(View.VISIBLE, activity.proSettingPopup.getVisibility());
        assertNull(shadowOf(activity).getNextStartedActivity());

        SeekBar exposure = (SeekBar) view(R.id.expCompSeekBar);
        TextView exposureValue = (TextView) view(R.id.expCompValue);
        // Worked example: the exposure bar runs 0 to 24 and the label shows progress minus 12, so
        // 15 reads +3 and 9 reads -3.
        assertEquals(24, exposure.getMax());
        assertEquals("0", exposureValue.getText().toString());
        exposure.setProgress(15);
        assertEquals("+3", exposureValue.getText().toString());
        exposure.setProgress(9);
        assertEquals("-3", exposureValue.getText().toString());
        shadowOf(exposure).getOnSeekBarChangeListener().onStopTrackingTouch(exposure);
        // Only stopping the drag stores the value, and it stores the raw progress 9 rather than
        // the -3 shown.
        assertEquals(9, UserData.getExpCompValue());
        assertEquals(9, CameraController.getInstance().getExposureCompensation());

        SeekBar zoom = (SeekBar) view(R.id.zoomSeekBar);
        TextView zoomValue = (TextView) view(R.id.zoomValue);
        assertEquals("0 %", zoomValue.getText().toString());
        zoom.setProgress(10);
        // The zoom label is a percentage of the bar's range, so 10 reads 33 %; as with exposure,
        // the raw 10 is stored when the drag stops.
        assertEquals("33 %", zoomValue.getText().toString());
        shadowOf(zoom).getOnSeekBarChangeListener().onStopTrackingTouch(zoom);
        assertEquals(10, UserData.getZoomValue());
        assertEquals(10, CameraController.getInstance().getZoomLevel());

        click(R.id.closeButton);
        assertEquals(View.INVISIBLE, activity.proSettingPopup.getVisibility());
        click(R.id.settings_pic_icon);
        click(R.id.last_pic_big);
        // Both the close button and a tap on the big image hide the panel.
        assertEquals(View.INVISIBLE, activity.proSettingPopup.getVisibility());
    }

    @Test
    public void optionsMenuItemsStopThePreviewAndOpenTheirScreens() throws Exception {
        launch();
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        assertNotNull(menu.findItem(R.id.menu_upgrade));

        int[] items = {R.id.menu_feedback, R.id.menu_upgrade, R.id.menu_about, R.id.menu_settings, R.id.menu_help};
        // The preview is started before each of the five items, so every item is shown to stop it
        // on its own.
        for (int item : items) {
            click(R.id.preview_pic_icon);
            assertTrue(CamUtil.getInstance().isPreviewing());
            activity.onOptionsItemSelected(new RoboMenuItem(item));
            assertFalse(CamUtil.getInstance().isPreviewing());
        }
        // getNextStartedActivity returns the most recently started intent first, so settings comes
        // before feedback.
        assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(FeedbackActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Four dialogs in all; upgrade, about and help are the last three, in that order.
        assertEquals(4, ShadowAlertDialog.getShownDialogs().size());
        AlertDialog help = (AlertDialog) ShadowAlertDialog.getShownDialogs().get(3);
        assertEquals("Help", shadowOf(help).getTitle().toString());
        AlertDialog about = (AlertDialog) ShadowAlertDialog.getShownDialogs().get(2);
        String aboutText = shadowOf(about).getMessage().toString();
        assertTrue(aboutText, aboutText.contains(app.getString(R.string.app_name))
                && aboutText.contains("Version 1.0 " + app.getString(R.string.app_type)));
        AlertDialog upgrade = (AlertDialog) ShadowAlertDialog.getShownDialogs().get(1);
        assertEquals(app.getString(R.string.upgrade_dia_title), shadowOf(upgrade).getTitle().toString());
        // The positive button of the upgrade dialog opens the market link for the upgrade package.
        upgrade.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.market_link) + app.getString(R.string.upgrade_app_package),
                shadowOf(activity).getNextStartedActivity().getDataString());

        // menu_hide finishes the screen.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_hide));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backClosesThePreviewThenThePanelThenExitsOnASecondPressWithin2s() throws Exception {
        launch();
        click(R.id.preview_pic_icon);
        // Back first stops the preview, then closes the popup, without finishing.
        activity.onBackPressed();
        assertFalse(CamUtil.getInstance().isPreviewing());
        click(R.id.threedot_pic_icon);
        activity.onBackPressed();
        assertEquals(View.INVISIBLE, activity.threeDotPopup.getVisibility());
        assertFalse(activity.isFinishing());

        // The next press only shows exit_msg; after 2.1 s the window has passed, so the following
        // press counts as a first press again and does not finish.
        activity.onBackPressed();
        assertEquals(app.getString(R.string.exit_msg), ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        activity.onBackPressed();
        assertFalse(activity.isFinishing());

        // A press within the window finishes, resets the session count from 4 to 0 and stops
        // ProximitySensorService; clearing started services first keeps the stopped-service check
        // apart from earlier starts.
        UserData.setSessionCount(4);
        shadowOf(app).clearStartedServices();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(0, UserData.getSessionCount());
        assertEquals(ProximitySensorService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    /** The location listeners GPSUtil has registered. */
    private int locationListeners() throws Exception {
        // locationManager is a private static field of GPSUtil, read through reflection, and the
        // shadow lists the listeners registered on it.
        Field manager = GPSUtil.class.getDeclaredField("locationManager");
        manager.setAccessible(true);
        return shadowOf((LocationManager) manager.get(null)).getLocationUpdateListeners().size();
    }

    @Test
    public void storedSettingsApplyAtStartAndChangesApplyAtOnce() throws Exception {
        // GPS listening is stopped first so the listener count below starts from zero.
        GPSUtil.stopListening();
        GPSUtil.setLastLocation(null);
        // Every setting is stored before launch, so InitTask is what applies them.
        prefs.edit().putString("flash_mode", "torch").putString("focus_mode", "macro")
                .putString("wb_mode", "daylight").putString("scene_mode", "night")
                .putString("countdown_time_to_use", "10").putString("capture_delay", "1000")
                .putBoolean("capture_gps", false).putBoolean("show_preview", false)
                .putBoolean("wait_for_preview_to_be_ready", false).putBoolean("perform_countdown", true)
                .putString("save_location", "").commit();
        launch();
        CameraController controller = CameraController.getInstance();
        assertEquals("torch", controller.getFlashMode());
        assertEquals("macro", controller.getFocusMode());
        assertEquals("daylight", controller.getWhiteBalance());
        assertEquals("night", controller.getSceneMode());
        assertEquals(10, controller.getCountDownSeconds());
        assertEquals(1000, controller.getRetryDelay());
        assertFalse(controller.isGeotagEnabled());
        assertFalse(controller.isPreviewVisible());
        assertFalse(controller.isAutoFocusEnabled());
        assertTrue(controller.isCountDownEnabled());
        // An empty save_location is replaced with the default photo directory, both in preferences
        // and as UserData's last file name.
        assertEquals(UserData.getPhotoDirectory(app), prefs.getString("save_location", null));
        assertEquals(UserData.getPhotoDirectory(app), UserData.getLastFileName());

        prefs.edit().putString("flash_mode", "auto").putString("focus_mode", "edof")
                .putString("wb_mode", "shade").putString("scene_mode", "beach")
                .putString("countdown_time_to_use", "3").putString("capture_delay", "500")
                .putBoolean("capture_gps", true).putBoolean("show_preview", true)
                .putBoolean("wait_for_preview_to_be_ready", true).commit();
        // These writes happen after launch, so the changes are applied by a preference listener as
        // soon as they are committed; the flash mode reaches CamUtil as well as CameraController.
        assertEquals("auto", controller.getFlashMode());
        assertEquals("auto", CamUtil.getInstance().getFlashMode());
        assertEquals("edof", controller.getFocusMode());
        assertEquals("shade", controller.getWhiteBalance());
        assertEquals("beach", controller.getSceneMode());
        assertEquals(3, controller.getCountDownSeconds());
        assertEquals(500, controller.getRetryDelay());
        assertTrue(controller.isGeotagEnabled());
        // Turning capture_gps on registers exactly one location listener.
        assertEquals(1, locationListeners());
        assertTrue(controller.isPreviewVisible());
        assertTrue(controller.isAutoFocusEnabled());

        // a second start while that listener still waits for a fix replaces it
        launch();
        // Launching again leaves one listener rather than two.
        assertEquals(1, locationListeners());
    }

    @Test
    public void saveLocationFallsBackToTheDefaultWhenItCannotBeRead() throws Exception {
        launch();
        File chosen = new File(folder.getRoot(), "chosen");
        // A readable path is created as a folder and becomes the last file name.
        prefs.edit().putString("save_location", chosen.getPath()).commit();
        assertTrue(chosen.isDirectory());
        assertEquals(chosen.getPath(), UserData.getLastFileName());

        // A path under a regular file cannot be made a folder, so the screen shows
        // save_loc_read_error and puts back the default directory.
        String unreadable = new File(folder.newFile("plain"), "photos").getPath();
        prefs.edit().putString("save_location", unreadable).commit();
        awaitToast(app.getString(R.string.save_loc_read_error));
        assertEquals(UserData.getPhotoDirectory(app), prefs.getString("save_location", null));
        assertEquals(UserData.getPhotoDirectory(app), UserData.getLastFileName());
    }

    @Test
    public void sensorSwitchesRestartTheServiceWhileEitherIsOn() throws Exception {
        launch();
        // Launching starts ProximitySensorService.
        assertEquals(ProximitySensorService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        shadowOf(app).clearStartedServices();

        // Turning off the proximity switch stops the service and starts it again, since the shake
        // switch is still on.
        prefs.edit().putBoolean("perform_proximity_sensor", false).commit();
        assertNotNull(shadowOf(app).getNextStoppedService());
        assertNotNull(shadowOf(app).getNextStartedService());
        shadowOf(app).clearStartedServices();

        // With both switches off the service is stopped and not restarted; turning shake on starts
        // it again.
        prefs.edit().putBoolean("perform_shake_sensor", false).commit();
        assertNotNull(shadowOf(app).getNextStoppedService());
        assertNull(shadowOf(app).getNextStartedService());

        prefs.edit().putBoolean("perform_shake_sensor", true).commit();
        assertNotNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void voicePromptsGoOnFromTheSensorServiceWhenTheScreenCloses() throws Exception {
        ServiceController<ProximitySensorService> sensor = Robolectric.buildService(ProximitySensorService.class).create();
        // Binding to ProximitySensorService returns the real service's binder, so the screen can
        // reach the created instance.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, ProximitySensorService.class), sensor.get().onBind(null));
        prefs.edit().putBoolean("perform_voice_notification", true).commit();
        ActivityController<FreeActivity> screen = Robolectric.buildActivity(FreeActivity.class).setup();
        activity = screen.get();
        Host.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return TextToVoiceUtil.isReady();
            }
        });
        // While the screen lives, the static tts engine belongs to the activity; after pause, stop
        // and destroy it belongs to the sensor service.
        assertSame(activity, shadowOf(TextToVoiceUtil.tts).getContext());

        screen.pause().stop().destroy();
        assertSame(sensor.get(), shadowOf(TextToVoiceUtil.tts).getContext());
        sensor.destroy();
        // tts is static, so it is closed here and later tests do not start with it.
        TextToVoiceUtil.close(null, false);
    }

    @Test
    public void firstStartShowsTheSplashThenTheHelpOnce() throws Exception {
        // Both help flags are cleared so this test sees the first-start flow.
        UserData.setThreeDotHelpShown(app, false);
        UserData.setHelpShown(false);
        launch();
        // The first start shows no dialog; the three-dot help flag becomes true some time later.
        assertEquals(0, ShadowAlertDialog.getShownDialogs().size());
        Host.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return UserData.isThreeDotHelpShown(app);
            }
        });

        launch();
        // The second start shows the help once and marks it shown, so the third start adds no
        // dialog.
        assertEquals(1, ShadowAlertDialog.getShownDialogs().size());
        assertTrue(UserData.isHelpShown());
        launch();
        assertEquals(1, ShadowAlertDialog.getShownDialogs().size());
        // Each of the three launches is counted, leaving 3 in app_rater.
        assertEquals(3, app.getSharedPreferences("app_rater", 0).getLong("launches", 0));
    }
}
