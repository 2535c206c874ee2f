/*
 * Keeps one shared controller for the legacy Android camera. It opens and releases the camera,
 * pushes stored user settings into it, runs a live preview, records short video clips and
 * refreshes the views that show the last captured picture. init must run first, because it
 * supplies the context and restores the camera id from preferences. setActivity must run before
 * the preview and recording entry points, because they send events through the tracker it sets.
 * The static busy and recording flags are shared by all callers. After a capture, onMediaCaptured
 * starts a background task that decodes the last photo and then updates the views on the UI
 * thread.
 */
package com.dordetix.quickcamauto.core;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.Pair;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bugsnag.android.Bugsnag;
import com.dordetix.quickcamauto.PhotoDecoder;
import com.dordetix.quickcamauto.wear.WearNotifier;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Eager singleton: the constructor is private and every caller goes through getInstance, so all
 * view references, settings and the open camera live in this one object.
 */
public class CamUtil {

    Context context;
    /**
     * Index handed to Camera.open. selectCamera saves it under "cam_util_cam_id_to_use" and init
     * reads it back, so the choice survives restarts.
     */
    private static int cameraId = 0;
    /**
     * Created once in the constructor. init gives it the context, and it sets the display
     * orientation before each preview or recording.
     */
    public PictureSaver cameraHelper = null;
    /**
     * Non-null only from a successful openCamera until releaseCamera or stopPreview clears it.
     */
    private Camera camera = null;
    private static CamUtil instance = new CamUtil();
    /**
     * Set by prepareRecorder and cleared by every releaseCamera call, even one with no camera
     * open. startPreview, startRecording and prepareRecorder refuse to run while it is set.
     */
    private static boolean busy = false;
    /**
     * True from recorder setup until stopRecording, or until startRecording cleans up after a
     * failed setup. stopRecording does nothing unless it is set.
     */
    private static boolean recording = false;
    private static SimpleDateFormat dateFormat = null;
    private TextView errorView = null;
    private ImageView lastImageView = null;
    private ImageView overlayImageView = null;
    private TextView dateText = null;
    private View surfaceView = null;
    private TextView sizeText = null;
    private TextView fileCountText = null;
    private ImageView ledImage = null;
    private int previewDelay = 300;
    /**
     * When true, openCamera hides the surface view (or the last image view) and releasing the
     * camera shows it again.
     */
    private boolean showPreview = true;
    /**
     * Its tag mirrors previewing as the string "true" or "false"; see setPreviewing.
     */
    private View previewView = null;
    private boolean previewing = false;
    private boolean geotagEnabled = true;
    /**
     * Matched by string in applyCameraParams. A value that matches no branch takes that branch's
     * fallback: flash falls back to off, focus to infinity, and white balance and scene to auto.
     */
    private String flashMode = "off";
    private String focusMode = "auto";
    private String whiteBalance = "auto";
    private String sceneMode = "auto";
    /**
     * -1 means applyExposure leaves exposure alone. Any other value is a zero-based offset that is
     * added to the device's minimum compensation.
     */
    private int exposureComp = -1;
    /**
     * Passed unchanged to Camera.Parameters.setZoom. Valid values run from 0 to the value
     * getMaxZoom returns.
     */
    private int zoomLevel = 0;
    private boolean countDown;
    private int countDownSeconds = 5;
    private TextView countDownText = null;
    private MediaRecorder recorder;
    private com.google.android.gms.analytics.Tracker tracker = null;
    private Activity activity;
    /**
     * Set while the recorder is prepared, then handed to onMediaCaptured and cleared by
     * stopRecording.
     */
    private String videoPath = null;

    private CamUtil() {
        cameraHelper = new PictureSaver();
    }

    public static CamUtil getInstance() {
        return instance;
    }

    /**
     * Reads the facing of the current cameraId. Only a front-facing result gives false, so any
     * other facing counts as back.
     */
    public boolean isBackCamera(){
    	boolean isBackCam;
        
        Camera.CameraInfo info = new Camera.CameraInfo();
        try{
        	Camera.getCameraInfo(cameraId, info);
        }catch(Throwable t){
        	com.bugsnag.MetaData data = new com.bugsnag.MetaData();
            data.addToTab("More Data", "getCameraInfo", cameraId);
            Bugsnag.notify(t, data);
        	// If the lookup fails, the error is reported with the id and the camera is treated as
        	// back-facing.
        	return true;//assume back camera if not sure
        }
        if(info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT){
            isBackCam = false;
        } else {
            isBackCam = true;
        }
    	
    	return isBackCam;
    }
    
    /**
     * Asks for the opposite facing, then reads the facing again to decide what to announce. If the
     * device has no camera of the other facing, selectCamera keeps the old id, and the toast and
     * speech name the same side as before.
     */
    public void switchCamera() {
		selectCamera(!isBackCamera());
		if (isBackCamera()) {
			UiUtil.showShortToast(context,
					context.getString(R.string.cam_back_selected));
			TextToVoiceUtil.speak(context
					.getString(R.string.cam_back_selected));
		} else {
			UiUtil.showShortToast(context,
					context.getString(R.string.cam_front_selected));
			TextToVoiceUtil.speak(context
					.getString(R.string.cam_front_selected));
		} 
		// Lets the wear side pick up the new selection.
		WearNotifier.getInstance(context).notifyWear();
	}

    /**
     * Scans cameras in index order and takes the first one with the requested facing. If none
     * matches, cameraId keeps its previous value. Either way the id is written to preferences.
     */
    public void selectCamera(boolean backCam) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        int numberCameras = Camera.getNumberOfCameras();
        for (int i = 0; i < numberCameras; i++) {
            Camera.getCameraInfo(i, info);
            if (!backCam) {
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    cameraId = i;
                    break;
                }
            } else {
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                    cameraId = i;
                    break;
                }
            }
        }
        Log.i("quickcamauto.CamUtil", "cam id : " + cameraId);
        SharedPreferences.Editor edit = PreferenceManager.
                getDefaultSharedPreferences(context).edit();
        edit.putInt("cam_util_cam_id_to_use", cameraId);
        // commit writes synchronously, so the id is on disk before this returns.
        edit.commit();
    }

    /**
     * Opens the camera only to query it, and the finally block always releases it. Because
     * openCamera releases any camera already open, calling this during a preview or recording
     * closes that camera. Returns -1 when the open fails or zoom is not supported.
     */
    public int getMaxZoom() {
        int maxZoom = -1;
        try {
            if (this.openCamera(cameraId)) {
                if (camera.getParameters().isZoomSupported())
                    maxZoom = camera.getParameters().getMaxZoom();
                Log.d("quickcamauto.CamUtil", "maxZoom: " + maxZoom);
            }
        } finally {
            this.releaseCamera();
        }
        return maxZoom;
    }

    /**
     * Returns the width of the compensation range. For example, min -12 and max 12 give 24.
     * applyExposure adds min back, so stored values 0 to 24 map onto -12 to 12. Returns 0 when the
     * camera cannot be opened.
     */
    public int getExposureRange() {
        int maxExpComp = 0;
        try {
            if (this.openCamera(cameraId)) {
                int min = camera.getParameters().getMinExposureCompensation();
                int max = camera.getParameters().getMaxExposureCompensation();
                maxExpComp = max - min;
                Log.d("quickcamauto.CamUtil", "min: " + min);
                Log.d("quickcamauto.CamUtil", "max: " + max);
                Log.d("quickcamauto.CamUtil", "maxExpComp: " + maxExpComp);
            }
        } finally {
            this.releaseCamera();
        }
        return maxExpComp;
    }

    /**
     * Lights the red LED drawable, releases any earlier camera, opens the requested one and hides
     * the preview views. The result is false only when opening throws or yields null. Any later
     * view error is logged and does not change the result. The earlier release also clears busy,
     * so callers that need busy must set it again afterwards.
     */
    @SuppressLint("NewApi")
    private boolean openCamera(int requiredCameraId) {
        boolean success = true;
        try {
            if (ledImage != null) {
                ledImage.setImageResource(R.drawable.red_led_on);
            }

            releaseCamera();

            // Camera.open(int) exists only from Gingerbread on. Older versions open the default
            // camera and ignore requiredCameraId.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                camera = Camera.open(requiredCameraId);
            } else {
                camera = Camera.open();
            }

            // Camera.open() returns null when the device has no back-facing camera.
            if (camera == null) {
                success = false;
            }
        } catch (Exception e) {
            success = false;
            Log.e("quickcamauto.CamUtil", "failed to open Camera: " + e, e);
            return success;
        }
        try {
            Log.d("quickcamauto.CamUtil", "showPreview: " + showPreview);
            // The argument is the hide flag, so true makes the view invisible while the camera is
            // open.
            if (showPreview) {
                showSurfaceView(true);
            }
        } catch (Exception e) {
            // a failure while updating the views keeps the open result
            Log.e("quickcamauto.CamUtil", "failed to open Camera: " + e, e);
        }

        return success;
    }

    /**
     * Toggles the surface view when one is set, and falls back to the last image view otherwise.
     * In that fallback case lastImageView must already be set.
     */
    private void showSurfaceView(boolean hide) {
        Log.i("quickcamauto.CamUtil", "showSurfaceView: " + hide);

        if (getSurfaceView() == null) {
            if (hide) {
                lastImageView.setVisibility(View.INVISIBLE);
            } else {
                lastImageView.setVisibility(View.VISIBLE);
            }
        } else {
            if (hide) {
                (getSurfaceView()).setVisibility(View.INVISIBLE);
            } else {
                (getSurfaceView()).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Stops and releases the camera. An error there is only reported, and the field is still
     * cleared so the next open starts from scratch. It also restores the green LED and the preview
     * view and marks previewing false. busy is cleared even when no camera was open.
     */
    public void releaseCamera() {
        if (camera != null) {
            try {
                camera.stopPreview();
                camera.release();
            } catch (Throwable t) {
                Log.e("quickcamauto.CamUtil", "Error: " + t);
                Bugsnag.setContext("CamUtil");
                Bugsnag.notify(t);
            }
            camera = null;
            if (ledImage != null) {
                ledImage.setImageResource(R.drawable.green_led_on);
            }
            if (showPreview) {
                showSurfaceView(false);
            }
            setPreviewing(false);
        }
        setBusy(false);
    }

    /**
     * reset and release free the recorder. lock then takes the camera back from the media service
     * after prepareRecorder unlocked it, so the camera must still be open whenever a recorder
     * exists.
     */
    public void releaseRecorder() {
        if (recorder != null) {
            recorder.reset();   // clear recorder configuration
            recorder.release(); // release the recorder object
            recorder = null;
            camera.lock();         // lock camera for later use
        }
    }

    /**
     * Sets up the MediaRecorder in the order it requires: unlock and attach the camera, set the
     * sources, apply the profile, set the output file and the preview surface, then prepare.
     * Returns true only when prepare succeeds. On false, startRecording releases the recorder and
     * the camera and clears recording.
     */
    @SuppressLint("NewApi")
	private boolean prepareRecorder(Activity mainActivity, SurfaceHolder sHolder) {
        Log.d("quickcamauto.CamUtil", "will start to take mov");
        // A second press while a capture is in progress is counted in analytics and ignored.
        if (isBusy()) {
            Log.d("quickcamauto.CamUtil", "we are already taking mov.. abort");
            tracker.send(new com.google.android.gms.analytics.HitBuilders.EventBuilder().setCategory("takemov_method").setAction("double_press")
                    .setLabel("takemov_abort").setValue(1L).build());
            return false;
        } else if (sHolder == null) {
            Log.e("quickcamauto.CamUtil", "surfaceHolder was null.. abort");
            return false;
        } else {
            // Marks the capture in progress before the camera work starts.
            setBusy(true);
        }

        // Only starts a location request. This method does not read the result.
        if (isGeotagEnabled()) {
            GPSUtil.requestLocation(context);
        }

        try {
            if (!this.openCamera(cameraId)) {
                return false;
            }
            // openCamera released any earlier camera, which cleared busy again.
            setBusy(true);
            // Orientation and preview display are set on the camera before the recorder takes it
            // over.
            cameraHelper.applyDisplayOrientation(mainActivity, cameraId, camera);
            camera.setPreviewDisplay(sHolder);
            // Raised before the recorder exists, so startRecording must clear it if any later step
            // fails.
            setRecording(true);
            // Applies the stored user settings first; the lines below then replace the focus mode
            // for the clip.
            applyCameraParams();
            Camera.Parameters camParams = camera.getParameters();
            camParams.set("cam_mode", 1);//not sure what it is for
            // Infinity focus overrides whatever focusMode applyCameraParams just set.
            camParams.setFocusMode(Camera.Parameters.FOCUS_MODE_INFINITY);
            camera.setParameters(camParams);

            // Drops a recorder left over from an earlier run. Its lock call goes to the camera
            // opened just above.
            releaseRecorder();

            recorder = new MediaRecorder();

            recorder.setOnErrorListener(new RecorderErrorListener(this));

            // The camera must be unlocked before setCamera, or the recorder cannot use it.
            camera.unlock();
            recorder.setCamera(camera);


            // Both sources must be set before setProfile, which sets the output format and
            // encoders from the profile.
            recorder.setAudioSource(android.media.MediaRecorder.AudioSource.CAMCORDER);
            recorder.setVideoSource(android.media.MediaRecorder.VideoSource.CAMERA);

            boolean useProile = true;
            Log.d("quickcamauto.CamUtil", "useProile: " + useProile);

            // Tries 720P, then 480P, then HIGH, then LOW, and uses the first profile the device
            // reports.
            CamcorderProfile cp = null;
            if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_720P)) {
                Log.d("quickcamauto.CamUtil", "HD recording supported! 720P");
                cp = CamcorderProfile.get(CamcorderProfile.QUALITY_720P);
            } else if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_480P)) {
                Log.d("quickcamauto.CamUtil", "HD recording supported! 480P");
                cp = CamcorderProfile.get(CamcorderProfile.QUALITY_480P);
            } else if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_HIGH)) {
                Log.d("quickcamauto.CamUtil", "HD recording supported! HIGH");
                cp = CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH);
            } else if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_LOW)) {
                Log.d("quickcamauto.CamUtil", "HD recording supported! LOW");
                cp = CamcorderProfile.get(CamcorderProfile.QUALITY_LOW);
            } else {
                // Reached only when not even LOW is reported. The code still asks for the LOW
                // profile and then sets its frame size to 720x480, from getQualitySize(LOW).
                int quality = CamcorderProfile.QUALITY_LOW;

                Pair<Integer, Integer> sizes = getQualitySize(InternalCameraQuality.LOW);
                Log.d("quickcamauto.CamUtil", "HD recording not supported! " + quality);

                cp = CamcorderProfile.get(quality);
                cp.videoFrameWidth = sizes.first;
                cp.videoFrameHeight = sizes.second;
            }

            recorder.setProfile(cp);

            // After 20000 ms the recorder stops and notifies the info listener that startRecording
            // registers.
            recorder.setMaxDuration(20000); // 20 seconds

            // If the folder cannot be created, createVideoFile returns null and toString throws.
            // The outer catch then turns that into false.
            videoPath = createVideoFile().toString();
            Log.d("quickcamauto.CamUtil", "vfile: " + videoPath);
            recorder.setOutputFile(videoPath);

            recorder.setPreviewDisplay(sHolder.getSurface());

            try {
                // A failed prepare releases the recorder here. When startRecording calls
                // releaseRecorder again afterwards, it does nothing because recorder is already
                // null.
                recorder.prepare();
            } catch (IllegalStateException e) {
                Log.d("quickcamauto.CamUtil", "IllegalStateException preparing MediaRecorder: " + e.getMessage());
                releaseRecorder();
                return false;
            } catch (IOException e) {
                Log.d("quickcamauto.CamUtil", "IOException preparing MediaRecorder: " + e.getMessage());
                releaseRecorder();
                return false;
            }
            return true;

        } catch (Exception e) {
            Log.d("quickcamauto.CamUtil", "IO Exception: " + e, e);
            return false;
        }
    }

    /**
     * Returns true only when the recorder is prepared and started. A busy abort returns false and
     * leaves the open camera and the flags as they are.
     */
    public boolean startRecording(Activity mainActivity, SurfaceHolder previewHolder) {
        if (isBusy()) {
            Log.d("quickcamauto.CamUtil", "we are already taking pic.. abort");
            tracker.send(new com.google.android.gms.analytics.HitBuilders.EventBuilder().setCategory("takemov_method").setAction("double_press")
                    .setLabel("takemov_abort").setValue(1L).build());
        } else {
            if (prepareRecorder(mainActivity, previewHolder)) {
                // The listener is registered before start, so the 20-second limit can call back
                // into this object.
                recorder.setOnInfoListener(new MaxDurationListener(this, mainActivity, previewHolder));
                recorder.start();
                return true;
            } else {
                // Cleanup runs in this order: recorder first (it relocks the camera), then the
                // camera, which also clears busy, then the recording flag.
                releaseRecorder();
                releaseCamera();
                setRecording(false);
            }
        }
        return false;
    }

    /**
     * Does nothing and returns false unless recording is set. Otherwise it stops the clip, gives
     * the camera back and closes it, then passes the file path on for scanning and a view refresh.
     */
    public boolean stopRecording(Activity mainActivity, SurfaceHolder previewHolder) {
        boolean success = false;
        if (isRecording()) {
            recorder.stop();
            releaseRecorder();
            // Locks again after releaseRecorder has already locked once.
            camera.lock();
            setRecording(false);
            // Closing the camera here also clears busy, so a new preview or recording can start.
            releaseCamera();
            // getInstance returns this same object.
            CamUtil.getInstance().onMediaCaptured(videoPath);
            videoPath = null;
            success = true;
        }
        return success;
    }

    /**
     * Applies flash, focus, white balance, scene, picture size, exposure and zoom in that order.
     * Each step reads fresh parameters and commits them on its own, so a rejected value does not
     * block the steps after it. If reading the parameters fails, the rest of the method is
     * skipped. A rejected flash, white balance or scene value shows a toast and writes a default
     * into preferences; focus only writes its default. None of these steps change the field this
     * object holds.
     */
    public void applyCameraParams() {
        Log.i("quickcamauto.CamUtil", "changeParam.. flash mode " + getFlashMode());
        if (camera != null) {
            Camera.Parameters params;

            Bugsnag.setContext("CameraUtil");

            //FLASH Start
            try {
                // A failure to read the parameters at this point ends the whole method, not just
                // the flash step.
                params = camera.getParameters();
            } catch (Throwable t) {
                Log.v("quickcamauto.CamUtil", "Error: " + t);
                Bugsnag.notify(t);
                return;
            }
            try {
                // "off" and any string not listed here end in the last branch and set the flash
                // off.
                if (getFlashMode().equals("auto")) {
                    params.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
                } else if (getFlashMode().equals("on")) {
                    params.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
                } else if (getFlashMode().equals("red_eye")) {
                    params.setFlashMode(Camera.Parameters.FLASH_MODE_RED_EYE);
                } else if (getFlashMode().equals("torch")) {
                    params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                } else {//off
                    params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                }
                camera.setParameters(params);
            } catch (Throwable t) {
                Log.e("quickcamauto.CamUtil", "Error in flash mode: " + t, t);

                UiUtil.showLongToast(context, context.getString(R.string.flash_mode_change_error) + " " + getFlashMode());

                // Stores "off" under "flash_mode" in preferences. The flashMode field keeps the
                // value the camera rejected.
                SharedPreferences.Editor edit = PreferenceManager.
                        getDefaultSharedPreferences(context).edit();
                edit.putString("flash_mode", "off");
                edit.commit();

                com.bugsnag.MetaData data = new com.bugsnag.MetaData();
                data.addToTab("More Data", "flash_mode", getFlashMode());
                Bugsnag.notify(t, data);
            }
            //FLASH End						


            //FOCUS Start
            Camera.Parameters fparams;
            try {
                // As in the other steps, a failed read skips every later setting, exposure and
                // zoom included.
                fparams = camera.getParameters();
            } catch (Throwable t) {
                Log.v("quickcamauto.CamUtil", "Error: " + t);
                return;
            }

            try {
                if (getFocusMode().equals("auto")) {
                    fparams.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                } else if (getFocusMode().equals("edof")) {
                    fparams.setFocusMode(Camera.Parameters.FOCUS_MODE_EDOF);
                } else if (getFocusMode().equals("macro")) {
                    fparams.setFocusMode(Camera.Parameters.FOCUS_MODE_MACRO);
                } else {//inf
                    // The default field value "auto" maps to auto focus. Only "inf" or an unlisted
                    // string reaches infinity.
                    fparams.setFocusMode(Camera.Parameters.FOCUS_MODE_INFINITY);
                }
                camera.setParameters(fparams);
            } catch (Throwable t) {
                Log.e("quickcamauto.CamUtil", "Error in focus mode: " + t, t);
                com.bugsnag.MetaData data = new com.bugsnag.MetaData();
                data.addToTab("More Data", "focus_mode", getFocusMode());
                Bugsnag.notify(t, data);

                SharedPreferences.Editor edit = PreferenceManager.
                        getDefaultSharedPreferences(context).edit();
                // Unlike flash, white balance and scene, a rejected focus mode shows no toast; it
                // only resets the preference.
                edit.putString("focus_mode", "auto");
                edit.commit();
            }
            //FOCUS End


            //WB Start
            Camera.Parameters pwb;
            try {
                pwb = camera.getParameters();
            } catch (Throwable t) {
                Log.v("quickcamauto.CamUtil", "Error: " + t);
                return;
            }
            try {
                // Unlisted strings, including the default "auto", select automatic white balance.
                if (getWhiteBalance().equals("cloudy_daylight")) {
                    pwb.setWhiteBalance(Camera.Parameters.WHITE_BALANCE_CLOUDY_DAYLIGHT);
                } else if (getWhiteBalance().equals("daylight")) {
                    pwb.setWhiteBalance(Camera.Parameters.WHITE_BALANCE_DAYLIGHT);
                } else if (getWhiteBalance().equals("fluorescent")) {
                    pwb.setWhiteBalance(Camera.Parameters.WHITE_BALANCE_FLUORESCENT);
                } else if (getWhiteBalance().equals("incandescent")) {
                    pwb.setWhiteBalance(Camera.Parameters.WHITE_BALANCE_INCANDESCENT);
                } else if (getWhiteBalance().equals("shade")) {
                    pwb.setWhiteBalance(Camera.Parameters.WHITE_BALANCE_SHADE);
                } else if (getWhiteBalance().equals("twilight")) {
                    pwb.setWhiteBalance(Camera.Parameters.WHITE_BALANCE_TWILIGHT);
                } else if (getWhiteBalance().equals("warm_fluorescent")) {
                    pwb.setWhiteBalance(Camera.Parameters.WHITE_BALANCE_WARM_FLUORESCENT);
                } else {//default
                    pwb.setWhiteBalance(Camera.Parameters.WHITE_BALANCE_AUTO);
                }
                camera.setParameters(pwb);
            } catch (Throwable t) {
                Log.e("quickcamauto.CamUtil", "Error in wb mode: " + t, t);

                UiUtil.showLongToast(context, context.getString(R.string.wb_mode_change_error) + " " + getWhiteBalance());

                SharedPreferences.Editor edit = PreferenceManager.
                        getDefaultSharedPreferences(context).edit();
                // Stores "auto" under "wb_mode" in preferences. The whiteBalance field keeps the
                // rejected value.
                edit.putString("wb_mode", "auto");
                edit.commit();
                com.bugsnag.MetaData data = new com.bugsnag.MetaData();
                data.addToTab("More Data", "wb_mode", getWhiteBalance());
                Bugsnag.notify(t, data);
            }
            //WB End

            //SCENE Start
            Camera.Parameters pscene;
            try {
                pscene = camera.getParameters();
            } catch (Throwable t) {
                Log.v("quickcamauto.CamUtil", "Error: " + t);
                return;
            }
            try {
                // Unlisted strings, including the default "auto", select the automatic scene.
                if (getSceneMode().equals("action")) {
                    pscene.setSceneMode(Camera.Parameters.SCENE_MODE_ACTION);
                } else if (getSceneMode().equals("beach")) {
                    pscene.setSceneMode(Camera.Parameters.SCENE_MODE_BEACH);
                } else if (getSceneMode().equals("candlelight")) {
                    pscene.setSceneMode(Camera.Parameters.SCENE_MODE_CANDLELIGHT);
                } else if (getSceneMode().equals("fireworks")) {
                    pscene.setSceneMode(Camera.Parameters.SCENE_MODE_FIREWORKS);
                } else if (getSceneMode().equals("hdr")) {
                    pscene.setSceneMode(Camera.Parameters.SCENE_MODE_HDR);
                } else if (getSceneMode().equals("landscape")) {
                    pscene.setSceneMode(Camera.Parameters.SCENE_MODE_LANDSCAPE);
                } else if (getSceneMode().equals("night")) {
                    pscene.setSceneMode(Camera.Parameters.SCENE_MODE_NIGHT);
                } else if (getSceneMode().equals("night_portrait")) {
                    pscene.setSceneMode(Camera.Parameters.SCENE_MODE_NIGHT_PORTRAIT);
                } else if (getSceneMode().equals("party")) {
                    pscene.setSceneMode(Camera.Parameters.SCENE_MODE_PARTY);
                } else if (getSceneMode().equals("portrait")) {
                    pscene.setSceneMode(Camera.Parameters.SCENE_MODE_PORTRAIT);
                } else if (getSceneMode().equals("snow")) {
                    pscene.setSceneMode(Camera.Parameters.SCENE_MODE_SNOW);
                } else if (getSceneMode().equals("sports")) {
                    pscene.setSceneMode(Camera.Parameters.SCENE_MODE_SPORTS);
                } else if (getSceneMode().equals("steadyphoto")) {
                    pscene.setSceneMode(Camera.Parameters.SCENE_MODE_STEADYPHOTO);
                } else if (getSceneMode().equals("sunset")) {
                    pscene.setSceneMode(Camera.Parameters.SCENE_MODE_SUNSET);
                } else if (getSceneMode().equals("theatre")) {
                    pscene.setSceneMode(Camera.Parameters.SCENE_MODE_THEATRE);
                } else {//default
                    pscene.setSceneMode(Camera.Parameters.SCENE_MODE_AUTO);
                }
                camera.setParameters(pscene);
            } catch (Throwable t) {
                Log.e("quickcamauto.CamUtil", "Error in scene mode: " + t, t);

                UiUtil.showLongToast(context, context.getString(R.string.scene_mode_change_error) + " " + getSceneMode());

                SharedPreferences.Editor edit = PreferenceManager.
                        getDefaultSharedPreferences(context).edit();
                // Stores "auto" under "scene_mode" in preferences. The sceneMode field keeps the
                // rejected value.
                edit.putString("scene_mode", "auto");
                edit.commit();
                com.bugsnag.MetaData data = new com.bugsnag.MetaData();
                data.addToTab("More Data", "scene_mode", getSceneMode());
                Bugsnag.notify(t, data);
            }
            //SCENE End


            //Picture Size Start
            List<Camera.Size> sizes = null;
            Camera.Parameters psize;
            try {
                psize = camera.getParameters();
            } catch (Throwable t) {
                Log.v("quickcamauto.CamUtil", "Error: " + t);
                return;
            }
            try {
                // Takes the first entry of the supported list as it comes, with no size
                // comparison. An empty or null list leaves the picture size unchanged.
                sizes = psize.getSupportedPictureSizes();
                if ((sizes != null) && (sizes.size() > 0)) {
                    try {
                        Log.d("quickcamauto.CamUtil", "sizes: " + sizes);
                        psize.setPictureSize(sizes.get(0).width, sizes.get(0).height);
                        camera.setParameters(psize);
                    } catch (Throwable t) {
                        Log.e("quickcamauto.CamUtil", "Error in setPictureSize: " + t, t);

                        // A rejected size only shows a toast. No preference is changed, so the
                        // same size is tried again on the next call.
                        UiUtil.showLongToast(context, context.getString(R.string.picture_size_change_error) + " " + sizes.get(0));
                    }
                }
            } catch (Throwable t) {
                Log.e("quickcamauto.CamUtil", "Error in wb mode: " + t, t);
                com.bugsnag.MetaData data = new com.bugsnag.MetaData();
                if (sizes != null) {
                    data.addToTab("More Data", "setPictureSize", sizes.get(0));
                } else {
                    data.addToTab("More Data", "setPictureSize", sizes);
                }
                Bugsnag.notify(t, data);
            }
            //Picture Size End

            //Exposure Level Start
            applyExposure();
            //Exposure Level End

            //Zoom Level Start
            applyZoom();
            //Zoom Level End
        }
    }

    /**
     * Runs only when a camera is open and exposureComp is not -1. It adds the device minimum to
     * the stored offset, so with a minimum of -2 a stored 3 gives level 1. On Ice Cream Sandwich
     * and later it clears auto-exposure lock before setting compensation, and the finally block
     * sets the lock flag on the params object again.
     */
    @SuppressLint("NewApi")
    public void applyExposure() {
        Log.d("quickcamauto.CamUtil", "getExpComp: " + getExposureComp());
        if (camera != null && getExposureComp() > -1) {
            Camera.Parameters params;
            try {
                params = camera.getParameters();
            } catch (Throwable t) {
                Log.v("quickcamauto.CamUtil", "Error: " + t);
                return;
            }
            try {
                int expLevel = getExposureComp() + params.getMinExposureCompensation();
                Log.d("quickcamauto.CamUtil", "exp level: " + expLevel);
                // isAutoExposureLockSupported exists only from Ice Cream Sandwich on, hence the
                // version check.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    if (params.isAutoExposureLockSupported()) {
                        params.setAutoExposureLock(false);
                    }
                }
                params.setExposureCompensation(expLevel);
                camera.setParameters(params);
            } catch (Throwable t) {
                Log.e("quickcamauto.CamUtil", "Error in ExpComp: " + t, t);
                com.bugsnag.MetaData data = new com.bugsnag.MetaData();
                data.addToTab("More Data", "getExpComp", getExposureComp());
                Bugsnag.notify(t, data);
            } finally {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    if (params.isAutoExposureLockSupported()) {
                        params.setAutoExposureLock(true);
                    }
                }
            }
        }
    }

    /**
     * Applies the stored zoom index to an open camera. Without an open camera it does nothing.
     */
    public void applyZoom() {
        Log.d("quickcamauto.CamUtil", "getZoomLevel: " + getZoomLevel());
        if (camera != null) {
            Camera.Parameters params;
            try {
                params = camera.getParameters();
            } catch (Throwable t) {
                Log.v("quickcamauto.CamUtil", "Error: " + t);
                return;
            }
            try {
                // The zoom level is an index from 0 to the maximum that getMaxZoom reports. A
                // rejected value is only logged.
                params.setZoom(getZoomLevel());
                camera.setParameters(params);
            } catch (Throwable t) {
                Log.e("quickcamauto.CamUtil", "Error in zoom level: " + t, t);
            }
        }
    }

    /**
     * Skips when busy is set or no holder is given. Otherwise it opens the camera, sets the
     * orientation and the preview surface, applies the settings and starts the preview. It does
     * not set busy itself. Any error is reported and the camera is released, which also clears
     * busy.
     */
    public void startPreview(Activity activity, SurfaceHolder surfaceHolder) {
        Log.d("quickcamauto.CamUtil", "will start Preview");
        if (isBusy()) {
            Log.d("quickcamauto.CamUtil", "we are already taking pic.. abort");
            tracker.send(new com.google.android.gms.analytics.HitBuilders.EventBuilder().setCategory("start_preivew_method").setAction("double_press")
                    .setLabel("start_preivew_abort").setValue(1L).build());
            return;
        } else if (surfaceHolder == null) {
            Log.e("quickcamauto.CamUtil", "surfaceHolder was null.. abort");
            return;
        }

        try {
            if (this.openCamera(cameraId)) {
                // Orientation is set before preview starts.
                cameraHelper.applyDisplayOrientation(activity, cameraId, camera);

                // The display surface must be attached before startPreview, or no frames are
                // shown.
                camera.setPreviewDisplay(surfaceHolder);

                applyCameraParams();

                camera.startPreview();

                setPreviewing(true);

                // Also stores the preview state in UserData, next to the previewing field and the
                // view tag.
                UserData.setPreviewActive(true);

                Log.i("quickcamauto.CamUtil", "Preview started");

                tracker.send(new com.google.android.gms.analytics.HitBuilders.EventBuilder().setCategory("start_preivew_method").setAction("preview")
                        .setLabel("start_preivew_done").setValue(1L).build());
            }
        } catch (Throwable t) {
            Log.d("quickcamauto.CamUtil", "Exception: " + t, t);

            Bugsnag.setContext("CamUtil");
            Bugsnag.notify(t);

            // The camera is released so a failed start leaves no camera held open.
            this.releaseCamera();
        }
    }

    /**
     * Stops and releases the open camera and restores the LED and the views. Unlike releaseCamera,
     * it does not catch errors and does not clear busy. It also clears the preview flag in
     * UserData.
     */
    public void stopPreview() {
        if (camera != null) {
            camera.stopPreview();

            Log.i("quickcamauto.CamUtil", "Preview stoped");

            camera.release();
            camera = null;

            if (ledImage != null) {
                ledImage.setImageResource(R.drawable.green_led_on);
            }
            if (showPreview) {
                showSurfaceView(false);
            }
            setPreviewing(false);
            UserData.setPreviewActive(false);
        }
    }

    /**
     * Refreshes the last-picture views, then hands the new file path to a MediaScanClient.
     */
    public void onMediaCaptured(String fileUrl) {
        updateLastPicInfo();
        new MediaScanClient(this, fileUrl);
    }

    /**
     * Needs an activity from setActivity; without one it only logs, and the views keep their old
     * content.
     */
    public void updateLastPicInfo() {
        Log.d("quickcamauto.CamUtil", "updateLastPicInfo");
        if (getActivity() == null) {
            Log.e("quickcamauto.CamUtil", "Activity is null.. will return");
        } else {
            new UpdateLastPicTask().execute();
        }
    }

    /**
     * Returns the stored last photo path only if that file can still be read. Otherwise it clears
     * the stored photo and date, saves UserData, and returns null.
     */
    public String getLastPhotoPath() {
        String lastPhotoPath = UserData.getLastPhoto();
        if (lastPhotoPath != null) {
            Log.d("quickcamauto.CamUtil", "lastPhotoPath: " + lastPhotoPath);
            File oldimgfile = new File(lastPhotoPath);

            if (!oldimgfile.canRead()) {
                Log.e("quickcamauto.CamUtil", "lastPhotoPath was not present in loc!");
                UserData.setLastPhoto(null);
                UserData.setLastPhotoDate(null);
                UserData.saveToDisk(context);
                lastPhotoPath = null;
            }
        } else {
            Log.e("quickcamauto.CamUtil", "lastPhotoPath was null!");
        }

        return lastPhotoPath;
    }

    public Context getContext() {
        return this.context;
    }

    /**
     * Must run before any method that uses context. The saved camera id replaces the current one,
     * and the current value is kept when nothing is saved.
     */
    public void init(Context context) {
        this.context = context;
        cameraHelper.setContext(this.context);
        cameraId = PreferenceManager.getDefaultSharedPreferences(context).
                getInt("cam_util_cam_id_to_use", cameraId);
    }

    public ImageView getLastImageView() {
        return lastImageView;
    }

    public void setLastImageView(ImageView lastImageView) {
        this.lastImageView = lastImageView;
    }

    /**
     * Static, so every caller sees the same capture-in-progress flag.
     */
    public static boolean isBusy() {
        return busy;
    }

    public static void setBusy(boolean busy) {
        CamUtil.busy = busy;
    }

    public TextView getDateText() {
        return dateText;
    }

    public TextView getSizeText() {
        return sizeText;
    }

    public void setSizeText(TextView sizeText) {
        this.sizeText = sizeText;
    }

    public TextView getFileCountText() {
        return fileCountText;
    }

    public void setLedImage(ImageView ledImage) {
        this.ledImage = ledImage;
    }

    public void setPreviewDelay(int previewDelay) {
        this.previewDelay = previewDelay;
    }

    public void setShowPreview(boolean showPreview) {
        this.showPreview = showPreview;
    }

    public void setHelperEnabled(boolean helperEnabled) {
        this.cameraHelper.setNotifyEnabled(helperEnabled);
    }

    public void setPreviewView(View previewView) {
        this.previewView = previewView;
    }

    /**
     * Mirrors the state into previewView's tag as a string, so other code can read it from the
     * view.
     */
    public void setPreviewing(boolean previewState) {
        Log.w("quickcamauto.CamUtil", "setPreviewState: " + previewState + "; " + (previewView != null));
        if (previewView != null)
            previewView.setTag("" + previewState);
        previewing = previewState;
    }

    public boolean isPreviewing() {
        return previewing;
    }

    public boolean isGeotagEnabled() {
        return geotagEnabled;
    }

    public void setGeotagEnabled(boolean geotagEnabled) {
        this.geotagEnabled = geotagEnabled;
    }

    public String getFlashMode() {
        return flashMode;
    }

    public void setFlashMode(String flashMode) {
        this.flashMode = flashMode;
    }

    public String getFocusMode() {
        return focusMode;
    }

    public void setFocusMode(String focusMode) {
        this.focusMode = focusMode;
    }

    public String getWhiteBalance() {
        return whiteBalance;
    }

    public void setWhiteBalance(String whiteBalance) {
        this.whiteBalance = whiteBalance;
    }

    public String getSceneMode() {
        return sceneMode;
    }

    public void setSceneMode(String sceneMode) {
        this.sceneMode = sceneMode;
    }

    public int getExposureComp() {
        return exposureComp;
    }

    public void setExposureComp(int exposureComp) {
        this.exposureComp = exposureComp;
    }

    public int getZoomLevel() {
        return zoomLevel;
    }

    public void setZoomLevel(int zoomLevel) {
        this.zoomLevel = zoomLevel;
    }

    /**
     * Uses the value from UserData.getLastFileName as the folder path when it is set, otherwise
     * the app folder under public Pictures. The name is VID_ plus a yyyyMMdd_HHmmss timestamp plus
     * .mp4, so two clips started in the same second get the same name. Returns null when the
     * folder is missing and cannot be created.
     */
    private File createVideoFile() {
        File file = null;
        File outputFolder;
        String dir = UserData.getLastFileName();
        if (dir == null) {
            dir = android.os.Environment.getExternalStoragePublicDirectory(
                    android.os.Environment.DIRECTORY_PICTURES)
                    + File.separator + getContext().getString(R.string.app_dir);
        }
        outputFolder = new File(dir);

        // mkdirs runs only when the folder does not exist yet; an existing folder is used as is.
        if (!outputFolder.exists() && !outputFolder.mkdirs()) {
            Log.e("quickcamauto.CamUtil", "failed to create directory: " + outputFolder.getAbsolutePath());
            file = null;
        } else {
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            file = new File(outputFolder.getPath() + File.separator
                    + "VID_" + timeStamp + ".mp4");
        }

        return file;
    }

    public static boolean isRecording() {
        return recording;
    }

    public static void setRecording(boolean isRecording) {
        CamUtil.recording = isRecording;
    }

    /**
     * Maps a quality to a frame size: LOW gives 720x480, MEDIUM 1280x720 and HIGH 1920x1080. All
     * three constants have a case, so the default branch throws only for a value outside this
     * enum.
     */
    private static Pair<Integer, Integer> getQualitySize(InternalCameraQuality cameraQuality) {
        int width, height;
        switch (cameraQuality) {
            default:
                throw new IllegalArgumentException("Unknown quality: " + cameraQuality.name());
            case LOW:
                width = 720;
                height = 480;
                break;
            case MEDIUM:
                width = 1280;
                height = 720;
                break;
            case HIGH:
                width = 1920;
                height = 1080;
                break;
        }
        return Pair.create(width, height);
    }

    public View getSurfaceView() {
        return surfaceView;
    }

    public void setSurfaceView(View surfaceView) {
        this.surfaceView = surfaceView;
    }

    public ImageView getOverlayImageView() {
        return overlayImageView;
    }

    public void setOverlayImageView(ImageView overlayImageView) {
        this.overlayImageView = overlayImageView;
    }

    public TextView getErrorView() {
        return errorView;
    }

    public void setErrorView(TextView errorView) {
        this.errorView = errorView;
    }

    public void setCountDown(boolean countDown) {
        this.countDown = countDown;
        Log.i("quickcamauto.CamUtil", "setCountDown : " + countDown);
    }

    public void setCountDownText(TextView countDownText) {
        this.countDownText = countDownText;
    }

    public Activity getActivity() {
        return activity;
    }

    /**
     * The activity's application must be MyApplication, since the tracker comes from it. Calling
     * this again replaces both the activity and the tracker.
     */
    public void setActivity(Activity activity) {
        this.activity = activity;
        tracker = ((MyApplication) activity.getApplication()).getAppTracker();
    }

    /**
     * Only getQualitySize reads it, and prepareRecorder asks only for LOW.
     */
    private enum InternalCameraQuality {
        LOW,
        MEDIUM,
        HIGH
    }

    /**
     * Decodes the last photo off the UI thread, then shows it, its date and the counters in
     * onPostExecute on the UI thread.
     */
    private class UpdateLastPicTask extends AsyncTask<Void, Void, Void> {

        /**
         * Written in doInBackground and read in onPostExecute. AsyncTask makes the background
         * writes visible on the UI thread.
         */
        private Bitmap bitmap = null;
        /**
         * A new format is built on each task run from the last_pic_date_format string. This field
         * hides the outer class's static dateFormat.
         */
        private SimpleDateFormat dateFormat = null;
        private boolean oomError = false;
        /**
         * The overlay view is preferred when it is set; otherwise the last image view receives the
         * picture.
         */
        private ImageView targetView = null;
        /**
         * Built only when a photo date exists and the date view is set, so onPostExecute can use
         * the date view without a null check.
         */
        private String dateString = null;

        protected Void doInBackground(Void... voids) {
            Log.d("quickcamauto.CamUtil", "updateLastPicInfo b start");
            try {
                // Always null on a fresh task, so every run builds its own format.
                if (dateFormat == null) {
                    dateFormat = new SimpleDateFormat(context.
                            getString(R.string.last_pic_date_format));
                }

                // May clear a stale stored path. A null result ends the task early, and
                // onPostExecute then shows the error view because bitmap stays null.
                String oldimgpath = getLastPhotoPath();
                if (oldimgpath == null) {
                    return null;
                }

                if (UserData.getLastPhotoDate() != null) {
                    if (getDateText() != null) {
                        dateString = dateFormat.format(UserData.getLastPhotoDate());
                    }
                }

                // Without a last image view there is nowhere to show the picture, so the decode is
                // skipped.
                if (getLastImageView() == null) {
                    Log.e("quickcamauto.CamUtil", "NPE lastImageview");
                    return null;
                } else {
                    targetView = getLastImageView();
                    if (getOverlayImageView() != null) {
                        targetView = getOverlayImageView();
                    }
                    Log.d("quickcamauto.CamUtil", "targetW:" + targetView.getWidth());
                    Log.d("quickcamauto.CamUtil", "targetH:" + targetView.getHeight());

                    // inJustDecodeBounds reads only the image size into the options and loads no
                    // pixels, so the photo's dimensions are known before the full decode.
                    BitmapFactory.Options bmOptions = new BitmapFactory.Options();
                    bmOptions.inJustDecodeBounds = true;

                    BitmapFactory.decodeFile(oldimgpath, bmOptions);
                    int photoW = bmOptions.outWidth;
                    int photoH = bmOptions.outHeight;

                    Log.d("quickcamauto.CamUtil", "photoW:" + photoW);
                    Log.d("quickcamauto.CamUtil", "photoH:" + photoH);

                    // The full decode is done by PhotoDecoder, which gets the photo's own width
                    // and height from the bounds pass.
                    bitmap = PhotoDecoder.decodePhotoFile(
                            context, oldimgpath, photoW, photoH);

                    // A failed decode is treated as a missing file: the stored photo and date are
                    // cleared and saved so the next run skips it.
                    if (bitmap == null) {
                        Log.e("quickcamauto.CamUtil", "oldimg missing!");
                        UserData.setLastPhoto(null);
                        UserData.setLastPhotoDate(null);
                        UserData.saveToDisk(context);
                        return null;
                    }

                }
            } catch (Exception e) {
                // Any error is only logged, and bitmap stays null so onPostExecute shows the error
                // view.
                Log.e("quickcamauto.CamUtil", "Eror: " + e, e);
            }
            Log.d("quickcamauto.CamUtil", "updateLastPicInfo end");
            return null;
        }

        /**
         * Runs on the UI thread. It writes the date and both counters, then shows either the
         * picture or the error view.
         */
        protected void onPostExecute(Void result) {
            Log.d("quickcamauto.CamUtil", "updateLastPicInfo u start");
            if (dateString != null) {
                getDateText().setText(dateString);
            }
            if (getSizeText() != null) {
                getSizeText().setText("" + UserData.getSessionCount());
            }
            if (getFileCountText() != null) {
                getFileCountText().setText("" + UserData.getTotalCount());
            }
            // targetView is non-null whenever bitmap is, because both are set in the same branch
            // of doInBackground.
            if (bitmap != null) {
                targetView.setImageBitmap(bitmap);

                // When the overlay took the picture, the last image view gets the same bitmap, so
                // both views match.
                if (getOverlayImageView() != null) {
                    getLastImageView().setImageBitmap(bitmap);
                }

                // The error view must have been set through setErrorView before any task finishes.
                if (getErrorView().getVisibility() == View.VISIBLE) {
                    getErrorView().setVisibility(View.INVISIBLE);

                }
                NotificationHelper.showActiveNotification(context);
                Log.d("quickcamauto.CamUtil", "updateLastPicInfo u end");
            } else {
                Log.w("quickcamauto.CamUtil", "bitmap was null!");
                // Shown when there was no photo, the decode failed, or an error was caught in the
                // background.
                if (getErrorView().getVisibility() == View.INVISIBLE) {
                    getErrorView().setVisibility(View.VISIBLE);
                }
                if (oomError) {
                    UiUtil.showLongToast(context, context.getString(
                            R.string.error_image_oom_error));
                }
            }
        }
    }

}
