/*
 * Tests the link between the phone and the watch end to end under Robolectric. setUp creates both
 * the phone listener service and the watch listener service, and tearDown destroys them. Messages
 * go out through the Wearable message API, and the watch's side is read back from notification 47
 * and its wearable actions. Each test starts from Host.setUp with the app type cleared and the
 * back camera selected, then sends an action or a notify call and passes a condition to
 * Host.await, because the answer arrives after the call returns. The capture helper drives by hand
 * any capture screen the phone starts, and started activities and services are read from the
 * application's shadow.
 */
package com.dordetix.quickcamauto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;

import com.dordetix.quickcamauto.camera.CameraActivity;
import com.dordetix.quickcamauto.camera.CameraController;
import com.dordetix.quickcamauto.core.CamUtil;
import com.dordetix.quickcamauto.core.UserData;
import com.dordetix.quickcamauto.service.ProximitySensorService;
import com.dordetix.quickcamauto.service.QCAPhoneListenerService;
import com.dordetix.quickcamauto.wear.WearNotifier;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.Wearable;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Every test here runs with the Host.DeviceCamera shadow in place of the stock camera shadow.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.DeviceCamera.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WearLinkTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Application app;
    private NotificationManager notifications;
    private ServiceController<QCAPhoneListenerService> phone;
    /**
     * Both listener services are rebuilt for each test; watchActionsWorkWhenTheMainScreenNeverRan
     * swaps phone for a fresh controller, and tearDown destroys whichever instance the field holds
     * at the end.
     */
    private ServiceController<QCAAppListenerService> watch;

    @Before
    public void setUp() throws Exception {
        Host.setUp();
        app = RuntimeEnvironment.getApplication();
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Clearing the app type is what makes the watch offer two actions until a test sets pro.
        UserData.setAppType(null);
        CamUtil.getInstance().init(app);
        // The back camera is selected first, so the switch-camera checks can expect a change from
        // back to front.
        CamUtil.getInstance().selectCamera(true);
        phone = Robolectric.buildService(QCAPhoneListenerService.class).create();
        watch = Robolectric.buildService(QCAAppListenerService.class).create();
    }

    @After
    public void tearDown() {
        phone.destroy();
        watch.destroy();
    }

    private Notification watchNotification() {
        // A null result means nothing is posted under id 47, which
        // dismissMessageCancelsTheNotification relies on.
        return shadowOf(notifications).getNotification(47);
    }

    private List<NotificationCompat.Action> actions() {
        // Reads the actions carried by the wearable extender, not the notification's ordinary
        // actions; the tests treat index 0 as take picture, 1 as last image and 2 as switch camera
        // when it is offered.
        return new NotificationCompat.WearableExtender(watchNotification()).getActions();
    }

    /**
     * Each getNextStartedActivity call removes an intent from the shadow, so intents of other
     * classes met while waiting are dropped; the one-slot array carries the match out of the
     * anonymous Callable.
     */
    private Intent awaitStartedActivity(final Class<?> type) throws Exception {
        final Intent[] started = new Intent[1];
        Host.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                started[0] = shadowOf(app).getNextStartedActivity();
                return started[0] != null && started[0].getComponent().getClassName().equals(type.getName());
            }
        });
        return started[0];
    }

    /** Runs the capture screen the phone was asked to start, until the photo is saved. */
    private void capture(Intent intent) throws Exception {
        // setup takes the activity through create, start and resume; window focus and a 400 ms
        // idle come before the autofocus callback reports success, and the helper then waits for
        // the saved photo's media scan.
        CameraActivity activity = Robolectric.buildActivity(CameraActivity.class, intent).setup().get();
        activity.onWindowFocusChanged(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        android.hardware.Camera camera = CameraController.getInstance().getCamera();
        shadowOf(camera).invokeAutoFocusCallback(true, camera);
        Host.awaitScan(UserData.getLastPhoto());
    }

    private void awaitWatchNotification() throws Exception {
        Host.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return watchNotification() != null;
            }
        });
    }

    /** Tells the watch, and waits until it has posted a new notification. */
    private void notifyWatch() throws Exception {
        // Kept by reference: a repost stores a new Notification object, so waiting for a different
        // object tells the update apart from the one already posted, even when title and text are
        // the same.
        final Notification before = watchNotification();
        WearNotifier.getInstance(app).notifyWear();
        Host.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return watchNotification() != null && watchNotification() != before;
            }
        });
    }

    private void sendToWatch(String path) {
        // A client is built and connected for each message; it goes to the node named local with
        // an empty payload, so the path alone selects what happens.
        GoogleApiClient client = new GoogleApiClient.Builder(app).addApi(Wearable.API).build();
        client.connect();
        Wearable.MessageApi.sendMessage(client, "local", path, new byte[0]);
    }

    @Test
    public void watchTakesAPictureSwitchesTheCameraAndShowsTheLastImage() throws Exception {
        // Unlike watchActionsWorkWhenTheMainScreenNeverRan, this test runs the main screen first.
        Robolectric.setupActivity(FreeActivity.class);
        UserData.setLastFileName(folder.newFolder("photos").getPath());

        // a photo saved on the phone reaches the watch's notification
        CameraController.launchCamera(app, null, app);
        // launchCamera gets the application as context; capture then runs the CameraActivity it
        // started until the photo is saved and scanned, and the first watch notification follows
        // that.
        capture(awaitStartedActivity(CameraActivity.class));
        awaitWatchNotification();
        assertEquals(app.getString(R.string.notification_title), shadowOf(watchNotification()).getContentTitle());
        assertTrue(shadowOf(watchNotification()).getContentText().toString().startsWith("Last photo "));
        // Not pro yet, so only take picture and last image are offered.
        assertEquals(2, actions().size());
        assertEquals(app.getString(R.string.notification_action_take_pic), actions().get(0).getTitle());
        assertEquals(app.getString(R.string.notification_action_last_image), actions().get(1).getTitle());

        // a photo the media scanner can't find reaches the watch too
        notifications.cancelAll();
        // The file never exists, so the scan finds nothing, yet the watch is still notified;
        // cancelAll just before makes the wait see a new notification rather than the old one.
        CameraController.getInstance().scanFile(new File(folder.getRoot(), "IMG_gone.jpg").getPath());
        awaitWatchNotification();

        // Take picture: the phone starts the capture screen, and its photo makes the watch vibrate
        long total = UserData.getTotalCount();
        // Sending the action's PendingIntent is what a tap on the watch does, and the phone
        // answers by starting CameraActivity again.
        actions().get(0).getActionIntent().send();
        capture(awaitStartedActivity(CameraActivity.class));
        assertEquals(total + 1, UserData.getTotalCount());
        final Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        Host.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Passes once the vibrator shadow records a 300 ms vibration.
                return shadowOf(vibrator).getMilliseconds() == 300;
            }
        });

        // Switch camera (offered with pro) switches the phone's camera
        UserData.setAppType("pro");
        // The action list only changes with a new notification, so setting pro is followed by
        // notifyWatch.
        notifyWatch();
        assertEquals(3, actions().size());
        assertTrue(CamUtil.getInstance().isBackCamera());
        actions().get(2).getActionIntent().send();
        Host.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Both must hold: the phone's camera is now the front one, and a reposted
                // notification shows the front icon on its third action.
                return !CamUtil.getInstance().isBackCamera()
                        && actions().get(2).getIcon() == R.drawable.ic_camera_front_white_48dp;
            }
        });

        // Last image opens WearMainActivity with that photo
        actions().get(1).getActionIntent().send();
        // The activity is built from the intent the last-image action caused, so it gets the same
        // extras.
        final WearMainActivity shown = Robolectric.buildActivity(WearMainActivity.class,
                awaitStartedActivity(WearMainActivity.class)).setup().get();
        Host.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shown.image != null;
            }
        });
        // An empty status text together with a set drawable shows the photo was loaded and
        // displayed.
        assertEquals("", shown.statusText.getText().toString());
        assertNotNull(shown.imageView.getDrawable());

        // a new notification closes it
        WearNotifier.getInstance(app).notifyWear();
        // The next notify starts WearMainActivity again with EXIT set to true.
        Intent exit = awaitStartedActivity(WearMainActivity.class);
        assertTrue(exit.getBooleanExtra("EXIT", false));
    }

    @Test
    public void watchActionsWorkWhenTheMainScreenNeverRan() throws Exception {
        // the process starts for the watch's message alone, with pro and the front camera stored
        phone.destroy();
        // The phone service is rebuilt below, after the stored values are written, so the instance
        // handling the message starts from them.
        UserData.setAppType(null);
        // Setting CamUtil's private context to null through reflection puts back the state of a
        // process where init never ran.
        Field context = CamUtil.class.getDeclaredField("context");
        context.setAccessible(true);
        context.set(CamUtil.getInstance(), null);
        // Pro, a total count of 5 and the front camera id are written to preferences instead of
        // being set in memory, in the UserDate file and under cam_util_cam_id_to_use.
        SharedPreferences stored = app.getSharedPreferences("UserDate", Context.MODE_PRIVATE);
        stored.edit().putString("appType", "pro").putLong("totalCount", 5).commit();
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putInt("cam_util_cam_id_to_use", Host.FRONT).commit();
        phone = Robolectric.buildService(QCAPhoneListenerService.class).create();
        UserData.setLastFileName(folder.newFolder("photos").getPath());

        // Take picture tells the watch the camera used, and keeps pro and the stored count
        new WearActionSender().sendAction(app, "TAKE_PIC");
        capture(awaitStartedActivity(CameraActivity.class));
        awaitWatchNotification();
        assertEquals(3, actions().size());
        // The front icon shows the stored camera id was used although CamUtil had no context.
        assertEquals(R.drawable.ic_camera_front_white_48dp, actions().get(2).getIcon());
        assertEquals("pro", stored.getString("appType", null));
        // Worked count: the stored 5 plus one photo gives 6, and the stored type is still pro
        // afterwards.
        assertEquals(6, stored.getLong("totalCount", 0));

        // Switch camera switches to the back camera, says so, and the watch follows
        new WearActionSender().sendAction(app, "SWITCH_CAM");
        Host.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The back camera is selected, the toast names it, and the watch's icon has
                // followed.
                return CamUtil.getInstance().isBackCamera()
                        && app.getString(R.string.cam_back_selected).equals(ShadowToast.getTextOfLatestToast())
                        && actions().get(2).getIcon() == R.drawable.ic_camera_rear_white_48dp;
            }
        });
    }

    @Test
    public void switchCameraIsOfferedWithProOnlyWithTheCameraInUse() throws Exception {
        Robolectric.setupActivity(FreeActivity.class);
        notifyWatch();
        // Without pro there are two actions; with pro a third appears whose icon matches the
        // camera selected when notifyWatch ran.
        assertEquals(2, actions().size());

        UserData.setAppType("pro");
        notifyWatch();
        assertEquals(3, actions().size());
        assertEquals(app.getString(R.string.notification_action_switch_camera), actions().get(2).getTitle());
        assertEquals(R.drawable.ic_camera_rear_white_48dp, actions().get(2).getIcon());

        CamUtil.getInstance().selectCamera(false);
        notifyWatch();
        assertEquals(R.drawable.ic_camera_front_white_48dp, actions().get(2).getIcon());
    }

    @Test
    public void dismissMessageCancelsTheNotification() throws Exception {
        Robolectric.setupActivity(FreeActivity.class);
        notifyWatch();
        assertNotNull(watchNotification());
        // No await follows, so the cancel must have taken place by the time sendToWatch returns.
        sendToWatch("/dismissnotification");
        assertNull(watchNotification());
    }

    @Test
    public void startMessageStartsTheSensorServiceOnce() throws Exception {
        new WearActionSender().sendAction(app, "START_QCA");
        final Intent[] started = new Intent[1];
        Host.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                started[0] = shadowOf(app).getNextStartedService();
                return started[0] != null;
            }
        });
        assertEquals(ProximitySensorService.class.getName(), started[0].getComponent().getClassName());

        // Creating the service directly puts it in the running state, so a second START_QCA is
        // expected to start nothing; the 500 ms sleep gives any start time to appear before the
        // null check.
        ServiceController<ProximitySensorService> sensor = Robolectric.buildService(ProximitySensorService.class).create();
        new WearActionSender().sendAction(app, "START_QCA");
        Thread.sleep(500);
        assertNull(shadowOf(app).getNextStartedService());
        sensor.destroy();
        // Destroying the service clears isRunning again.
        assertFalse(ProximitySensorService.isRunning());
    }
}
