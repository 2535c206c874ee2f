package com.dordetix.quickcamauto;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;

import static org.robolectric.Shadows.shadowOf;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

/**
 * The host's part for the tests, which Android and the device do for the app: a back and a front
 * camera that hand over a JPEG the test made and report an exposure and zoom range, the media
 * provider that scans files, and a data folder the app can't write.
 */
public class Host {

    public static final int BACK = 0;
    public static final int FRONT = 1;

    public static byte[] jpeg() {
        try {
            BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < 64; x++) {
                image.setRGB(x, x * 47 / 63, 0xFF9900);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "jpg", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Call from a test whose @Config names DeviceCamera among its shadows. */
    public static void setUp() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        ShadowCamera.addCameraInfo(BACK, back);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = 270;
        ShadowCamera.addCameraInfo(FRONT, front);
        Robolectric.setupContentProvider(MediaProvider.class, "media");
    }

    /** Waits, running the main looper, until the condition holds: background work ends there. */
    public static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }

    /** Waits until the media provider has scanned the file and the scanner's callback has run. */
    public static void awaitScan(String path) throws InterruptedException {
        for (int i = 0; i < 100 && !MediaProvider.SCANNED.contains(path); i++) {
            Thread.sleep(50);
        }
        Thread.sleep(200);
    }

    @Implements(Camera.class)
    public static class DeviceCamera extends ShadowCamera {
        @RealObject
        private Camera camera;

        /** Like the device, a camera that isn't there can't be opened. */
        @Implementation
        protected static Camera open(int cameraId) {
            if (cameraId >= Camera.getNumberOfCameras()) {
                throw new RuntimeException("Fail to connect to camera service");
            }
            return ShadowCamera.open(cameraId);
        }

        @Implementation
        @Override
        protected Camera.Parameters getParameters() {
            Camera.Parameters parameters = super.getParameters();
            parameters.set("min-exposure-compensation", -12);
            parameters.set("max-exposure-compensation", 12);
            parameters.set("zoom-supported", "true");
            parameters.set("max-zoom", 30);
            return parameters;
        }

        @Implementation
        @Override
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
                Camera.PictureCallback jpeg) {
            jpeg.onPictureTaken(jpeg(), camera);
        }
    }

    /** Like the device, the app can't write the system's data folder: a plain file stands for it. */
    @Implements(Environment.class)
    public static class DeviceStorage extends ShadowEnvironment {
        @Implementation
        protected static File getDataDirectory() throws IOException {
            File data = File.createTempFile("data", "");
            data.deleteOnExit();
            return data;
        }
    }

    /** Answers the media scanner's scan call with a content Uri named after the file, or none if it's gone. */
    public static class MediaProvider extends ContentProvider {
        static final List<String> SCANNED = Collections.synchronizedList(new ArrayList<String>());

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            SCANNED.add(arg);
            Bundle out = new Bundle();
            if (new File(arg).exists()) {
                out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/file/" + new File(arg).getName()));
            }
            return out;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
