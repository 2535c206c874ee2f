/*
 * Holds one shared camera session for the whole process. launchCamera starts CameraActivity with
 * the countdown and preview settings passed as string extras, and attachActivity supplies the
 * activity, context and analytics tracker. openCamera, applyCameraParameters and takePicture then
 * drive the android.hardware.Camera kept in the camera field. The JPEG goes to the shared
 * PictureHandler, which saves it and calls back into onTakePictureDone, where the camera is
 * released, the activity result set and the activity finished. Since getInstance hands every
 * caller the same instance, attachActivity must run before anything that reads context, activity
 * or tracker.
 */
package com.dordetix.quickcamauto.camera;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.Size;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import com.bugsnag.android.Bugsnag;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.dordetix.quickcamauto.core.MyApplication;
import com.dordetix.quickcamauto.core.R;
import com.dordetix.quickcamauto.core.UiUtil;
import com.dordetix.quickcamauto.service.ProximitySensorService;

import java.util.List;

public class CameraController {

	final static String TAG = CameraController.class.getSimpleName();

	private static int instanceCount =0;
	/**
	 * Created eagerly when the class loads; the private constructor keeps this the only instance.
	 */
	private static CameraController instance = new CameraController();
	
	private Camera camera = null;
	
	private PathListener listener = null;	
	
	/**
	 * Made once in the constructor and reused for every shot, so its context and last display
	 * orientation carry over from one picture to the next.
	 */
	private PictureHandler pictureCallback = null;
	private boolean geotagEnabled = true;
	
	/**
	 * Camera index passed to Camera.getCameraInfo; stays 0 until loadPreferredCameraId reads the
	 * stored preference.
	 */
	private int preferredCameraId = 0;
	/**
	 * Index actually opened, which PictureHandler reads to choose how to write the EXIF
	 * orientation; the analytics events and the EXIF user comment go by preferredCameraId instead.
	 */
	private int openedCameraId = 0;
	private int countDownSeconds = 5;
	private boolean countDownEnabled;

	/**
	 * These mode strings are matched literally in applyCameraParameters, and a value not listed
	 * there falls to that branch's default.
	 */
	private String flashMode = "off";
	private String focusMode = "auto";
	private String whiteBalanceMode = "auto";
	private String sceneMode = "auto";
	/**
	 * Offset counted up from the camera's minimum exposure compensation; -1 makes
	 * applyExposureCompensation leave exposure untouched.
	 */
	private int exposureCompensation = -1;
	private int zoomLevel = 0;
	
	private int retryDelay = 300;
	
	private boolean previewVisible = true;

	private Activity activity;
	private boolean autoFocusEnabled=true;
	
	private Tracker tracker = null;
	
	private CameraController() {
		pictureCallback = new PictureHandler();		
	}

	public static CameraController getInstance() {
		return instance;
	}
	
	/**
	 * Both settings travel as strings, so an enabled 5-second countdown becomes the extra "5" and
	 * a disabled one "0". An activity is preferred so the result returns to it under request code
	 * 200; otherwise the application context starts the activity with FLAG_ACTIVITY_NEW_TASK,
	 * which Android requires when starting from outside an activity. With both null nothing is
	 * launched.
	 */
	public static void launchCamera(Context context, Activity activity, Application app) {
		Log.d(TAG, "calling takePic..");
		Intent i = new Intent(context, CameraActivity.class);
		if(getInstance().isCountDownEnabled()) {
			i.putExtra("count_down_timer_sec", CameraController.getInstance().getCountDownSeconds()+"");
		}else {
			i.putExtra("count_down_timer_sec", "0");
		}
		
		if(getInstance().isPreviewVisible()) {
			i.putExtra("hide_preview", "false");
		}else {
			i.putExtra("hide_preview", "true");
		}
		
		if(activity!=null) {
			activity.startActivityForResult(i, 200);
		}else if(app!=null) {
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			app.startActivity(i);
		}
	}


	public boolean isPreferredCameraBack() {		
		return isBackCamera(preferredCameraId);		
	}
	
	
	/**
	 * Starts from true, so a camera whose info cannot be read, or whose facing is anything but
	 * front, counts as a back camera; a read failure is reported to Bugsnag before returning.
	 */
	public boolean isBackCamera(int cameraId) {		
		boolean backCamera = true;
		CameraInfo info = new CameraInfo();
		
		try {
			Camera.getCameraInfo(cameraId, info);
		} catch (Throwable e) {
			com.bugsnag.MetaData metaData = new com.bugsnag.MetaData();
			metaData.addToTab("More Data", "getCameraInfo", preferredCameraId);
			Bugsnag.notify(e, metaData);
			return backCamera;
		}
		
		if (info.facing == CameraInfo.CAMERA_FACING_FRONT) {
		    backCamera = false;
		}
		
		return backCamera;	

	}
	
	/**
	 * Returns the first index whose facing matches, reusing one CameraInfo for every probe.
	 * Example: with camera 0 back and camera 1 front, findCameraId(false) returns 1; if nothing
	 * matches or the device has no cameras the result is 0.
	 */
	public int findCameraId(boolean backCamera) {
		int cam_id = 0;
		CameraInfo info = new CameraInfo();
		int nCam = Camera.getNumberOfCameras();
                     
		for (int i=0; i<nCam; i++){
			Camera.getCameraInfo(i, info);
			if(!backCamera) {
				if (info.facing == CameraInfo.CAMERA_FACING_FRONT) {
					cam_id = i;
					break;
				}
			}else {
				if (info.facing == CameraInfo.CAMERA_FACING_BACK) {
					cam_id = i;
					break;
				}
			}
		}
		Log.i(TAG, "cam id : "+cam_id);
		return cam_id;		
	}
	
	/**
	 * Reads the context field, so initialize must already have set it; when the key is absent the
	 * current value is kept as the default.
	 */
	public void loadPreferredCameraId(){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		this.preferredCameraId = prefs.getInt(context.getString(R.string.pref_key_cam_id_to_use), preferredCameraId);
	}
	
	/**
	 * Any held camera is released first so at most one is open. Before Gingerbread the id argument
	 * is ignored, the default camera opens and 0 is recorded. Returns false when opening throws or
	 * yields null, with the exception only logged.
	 */
	public boolean openCamera(int cameraId){
		
		boolean camOpened = false;
		
		try {			
			releaseCamera();
			
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
				camera = Camera.open(cameraId);
				setOpenedCameraId(cameraId);
			}else {
				camera = Camera.open();
				setOpenedCameraId(0);
			}
			
			if(camera!=null) camOpened = true;						
		} catch (Exception e) {			
			Log.e(TAG, "failed to open Camera : "+e, e);			
		}		
		return camOpened;
	}
	
	public void releaseCamera(){
		if(camera !=null){			
			camera.release();
			camera = null;			
		}
	}

	/**
	 * Routes status text to the registered listener's onPathReady; with no listener the message is
	 * only logged.
	 */
	public void showMessage(String msg){
		Log.i(TAG, "msg: "+msg);
		if(getListener()!=null){
			getListener().onPathReady(msg);
		}
	}

	
	/**
	 * Does nothing without an open camera. Only the JPEG callback is supplied, so pictureCallback
	 * receives the compressed image; exceptions thrown by the call itself are logged and reported
	 * to Bugsnag.
	 */
	public void takePicture(){
		Log.i(TAG, "takePictureStart ");
				
		if(getCamera()!=null){			
			showMessage(getContext().getString(R.string.tts_taking_pic));
			try {		
				getCamera().takePicture(null, null, pictureCallback);				
			} catch (Throwable e) {
				Log.e(TAG, "Error: "+e, e);	
				Bugsnag.notify(e);
			}
		}

	}	

	/**
	 * Application context set through attachActivity; package-private because MediaScanner reads
	 * it directly.
	 */
	Context context;
	
	/**
	 * Called by PictureHandler once saving has succeeded or failed. The camera is released first
	 * so the device is freed before the later steps run. Activity and tracker come from
	 * attachActivity and must be set. The analytics event is chosen by the preferred camera, not
	 * the opened one.
	 */
	public void onTakePictureDone(boolean saved){
		Log.i(TAG, "takePictureDone "+saved);
		
        releaseCamera();
                
        if(saved){
        	getActivity().setResult(Activity.RESULT_OK);
        	if(CameraController.getInstance().isBackCamera(CameraController.getInstance().getPreferredCameraId())) {
        		tracker.send(new HitBuilders.EventBuilder()
					.setCategory("takepic_method")
					.setAction("take_pic")
					.setLabel("take_pic_done")
					.setValue(1)
					.build());
        	}else {
        		tracker.send(new HitBuilders.EventBuilder()
    					.setCategory("takepic_method")
    					.setAction("take_pic_selfie")
    					.setLabel("take_pic_selfie_done")
    					.setValue(1)
    					.build());
        	}
        }else{
        	getActivity().setResult(Activity.RESULT_CANCELED);
        }
        
        // Runs on both outcomes, right before the activity closes.
        ProximitySensorService.showNotification(context);
        getActivity().finish();
	}	
	
	/**
	 * Constructing the MediaScanner is enough to start the scan: it connects in its constructor
	 * and scans from its own callback.
	 */
	public void scanFile(String path) {		
		new MediaScanner(this, path);
	}
	
	/**
	 * Each setting gets its own getParameters and setParameters round, so a value the driver
	 * rejects costs only that setting and the rest are still tried. A failing getParameters,
	 * however, returns at once and skips every later step, exposure and zoom included. When a mode
	 * is rejected its default is written to shared preferences (flash "off"; focus, white balance
	 * and scene "auto") while the field keeps the rejected string.
	 */
	public void applyCameraParameters(){		
		Log.i(TAG, "changeParam.. flash mode "+getFlashMode());
		
		if(camera!=null){		

			Camera.Parameters parameters = null;
			// Tags the Bugsnag reports sent from here with this context.
			Bugsnag.setContext("CameraUtil");

			try {
				parameters = camera.getParameters();	
			} catch (Throwable e) {
				Log.v(TAG, "Error: "+e);
				Bugsnag.notify(e);
				return;
			}

			try {
				if(getFlashMode().equals("auto")){
					parameters.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
				}else if(getFlashMode().equals("on")){
					parameters.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
				}else if(getFlashMode().equals("red_eye")){
					parameters.setFlashMode(Camera.Parameters.FLASH_MODE_RED_EYE);
				}else if(getFlashMode().equals("torch")){
					parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
				}else{
					parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
				}

				camera.setParameters(parameters);
			} catch (Throwable e) {
				Log.e(TAG, "Error in flash mode: "+e, e);
				UiUtil.showLongToast(context, context.getString(R.string.flash_mode_change_error) +" "+ getFlashMode());
				
				SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
				edit.putString("flash_mode","off");
				edit.commit();
				com.bugsnag.MetaData metaData = new com.bugsnag.MetaData();
				metaData.addToTab("More Data", "flash_mode", getFlashMode());
				Bugsnag.notify(e, metaData);
			}
			
			//*********focus mode			

			try {
				parameters = camera.getParameters();
			} catch (Throwable e) {
				Log.v(TAG, "Error: "+e);
				return;
			}

			try {
				if(getFocusMode().equals("auto")){
					parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
				}else if(getFocusMode().equals("edof")){
					parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_EDOF);
				}else if(getFocusMode().equals("macro")){
					parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_MACRO);
				}else{
					parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_INFINITY);
				}

				camera.setParameters(parameters);
			} catch (Throwable e) {
				Log.e(TAG, "Error in focus mode: "+e, e);
				com.bugsnag.MetaData metaData = new com.bugsnag.MetaData();
				metaData.addToTab("More Data", "focus_mode", getFocusMode());
				Bugsnag.notify(e, metaData);
				SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
				edit.putString("focus_mode", "auto");
				edit.commit();
			}


			//*********wb mode
			try {
				parameters = camera.getParameters();
			} catch (Throwable e) {
				Log.v(TAG, "Error: "+e);
				return;
			}

			try {
				if(getWhiteBalance().equals("cloudy_daylight")){
					parameters.setWhiteBalance(Camera.Parameters.WHITE_BALANCE_CLOUDY_DAYLIGHT);
				}else if(getWhiteBalance().equals("daylight")){
					parameters.setWhiteBalance(Camera.Parameters.WHITE_BALANCE_DAYLIGHT);
				}else if(getWhiteBalance().equals("fluorescent")){
					parameters.setWhiteBalance(Camera.Parameters.WHITE_BALANCE_FLUORESCENT);
				}else if(getWhiteBalance().equals("incandescent")){
					parameters.setWhiteBalance(Camera.Parameters.WHITE_BALANCE_INCANDESCENT);
				}else if(getWhiteBalance().equals("shade")){
					parameters.setWhiteBalance(Camera.Parameters.WHITE_BALANCE_SHADE);
				}else if(getWhiteBalance().equals("twilight")){
					parameters.setWhiteBalance(Camera.Parameters.WHITE_BALANCE_TWILIGHT);
				}else if(getWhiteBalance().equals("warm_fluorescent")){
					parameters.setWhiteBalance(Camera.Parameters.WHITE_BALANCE_WARM_FLUORESCENT);
				}else{
					parameters.setWhiteBalance(Camera.Parameters.WHITE_BALANCE_AUTO);
				}

				camera.setParameters(parameters);
			} catch (Throwable e) {
				Log.e(TAG, "Error in wb mode: "+e, e);
				UiUtil.showLongToast(context, context.getString(R.string.wb_mode_change_error) +" "+ getWhiteBalance());
				
				SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
				edit.putString("wb_mode","auto");
				edit.commit();
				com.bugsnag.MetaData metaData = new com.bugsnag.MetaData();
				metaData.addToTab("More Data", "wb_mode", getWhiteBalance());
				Bugsnag.notify(e, metaData);
			}
			
			
			//********scene mode
			try {
				parameters = camera.getParameters();
			} catch (Throwable e) {
				Log.v(TAG, "Error: "+e);
				return;
			}
			
			try {
				if(getSceneMode().equals("action")){
					parameters.setSceneMode(Camera.Parameters.SCENE_MODE_ACTION);
				}else if(getSceneMode().equals("beach")){
					parameters.setSceneMode(Camera.Parameters.SCENE_MODE_BEACH);
				}else if(getSceneMode().equals("candlelight")){
					parameters.setSceneMode(Camera.Parameters.SCENE_MODE_CANDLELIGHT);
				}else if(getSceneMode().equals("fireworks")){
					parameters.setSceneMode(Camera.Parameters.SCENE_MODE_FIREWORKS);
				}else if(getSceneMode().equals("hdr")){
					parameters.setSceneMode(Camera.Parameters.SCENE_MODE_HDR);
				}else if(getSceneMode().equals("landscape")){
					parameters.setSceneMode(Camera.Parameters.SCENE_MODE_LANDSCAPE);
				}else if(getSceneMode().equals("night")){
					parameters.setSceneMode(Camera.Parameters.SCENE_MODE_NIGHT);
				}else if(getSceneMode().equals("night_portrait")){
					parameters.setSceneMode(Camera.Parameters.SCENE_MODE_NIGHT_PORTRAIT);
				}else if(getSceneMode().equals("party")){
					parameters.setSceneMode(Camera.Parameters.SCENE_MODE_PARTY);
				}else if(getSceneMode().equals("portrait")){
					parameters.setSceneMode(Camera.Parameters.SCENE_MODE_PORTRAIT);
				}else if(getSceneMode().equals("snow")){
					parameters.setSceneMode(Camera.Parameters.SCENE_MODE_SNOW);
				}else if(getSceneMode().equals("sports")){
					parameters.setSceneMode(Camera.Parameters.SCENE_MODE_SPORTS);
				}else if(getSceneMode().equals("steadyphoto")){
					parameters.setSceneMode(Camera.Parameters.SCENE_MODE_STEADYPHOTO);
				}else if(getSceneMode().equals("sunset")){
					parameters.setSceneMode(Camera.Parameters.SCENE_MODE_SUNSET);
				}else if(getSceneMode().equals("theatre")){
					parameters.setSceneMode(Camera.Parameters.SCENE_MODE_THEATRE);
				}else{
					parameters.setSceneMode(Camera.Parameters.SCENE_MODE_AUTO);
				}
			
				camera.setParameters(parameters);
			} catch (Throwable e) {
				Log.e(TAG, "Error in scene mode: "+e, e);
				UiUtil.showLongToast(context, context.getString(R.string.scene_mode_change_error) +" "+ getSceneMode());
				
				SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
				edit.putString("scene_mode","auto");				
				edit.commit();
				com.bugsnag.MetaData metaData = new com.bugsnag.MetaData();
				metaData.addToTab("More Data", "scene_mode", getSceneMode());
				Bugsnag.notify(e, metaData);
			}			
			
			//***********set picture sizes
			List<Size> sizes =null;
			try {
				parameters = camera.getParameters();
			} catch (Throwable e) {
				Log.v(TAG, "Error: "+e);
				return;
			}

			// Takes whichever size the driver lists first, without sorting; a null or empty list
			// leaves the size unchanged. A failure inside setPictureSize is caught by the inner
			// handler and only toasted, so the outer handler sees only failures from
			// getSupportedPictureSizes.
			try {
				sizes = parameters.getSupportedPictureSizes();		
				if(sizes!=null && sizes.size()>0){					
				
					try {
						Log.d(TAG, "sizes: "+sizes);
						parameters.setPictureSize(sizes.get(0).width,sizes.get(0).height);
						camera.setParameters(parameters);
					} catch (Throwable e) {
						Log.e(TAG, "Error in setPictureSize: "+e, e);
						UiUtil.showLongToast(context, context.getString(R.string.picture_size_change_error) +" "+ sizes.get(0));
					}
				}
			} catch (Throwable e) {
				Log.e(TAG, "Error in wb mode: "+e, e);
				com.bugsnag.MetaData metaData = new com.bugsnag.MetaData();
				if(sizes!=null) {
					metaData.addToTab("More Data", "setPictureSize", sizes.get(0));
				} else {
					metaData.addToTab("More Data", "setPictureSize", sizes);
				}
				Bugsnag.notify(e, metaData);
			}

			
			// Reached only when every earlier getParameters call succeeded.
			applyExposureCompensation();
			applyZoom();			
		}
	}
	
	/**
	 * Stored values count up from the camera's minimum: with a minimum of -4 and a stored 4, level
	 * becomes 0, the neutral setting. On ICE_CREAM_SANDWICH and later the auto-exposure lock is
	 * released before the new value is set.
	 */
	@SuppressLint("NewApi")
	public void applyExposureCompensation() {
		Log.d(TAG, "getExpComp: "+getExposureCompensation());
		Camera.Parameters parameters =null;
		if(camera!=null && getExposureCompensation()>-1){
			
			try {
				parameters = camera.getParameters();
			} catch (Throwable e) {
				Log.v(TAG, "Error: "+e);
				return;
			}
			
			try {
				int level = getExposureCompensation();
				level = level + parameters.getMinExposureCompensation();
				
				Log.d(TAG, "exp level: "+level);
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
					if (parameters.isAutoExposureLockSupported()) {
					    parameters.setAutoExposureLock(false);
					}
				}
				
				parameters.setExposureCompensation(level);
				camera.setParameters(parameters);
			} catch (Throwable e) {
				Log.e(TAG, "Error in ExpComp: "+e, e);
				com.bugsnag.MetaData metaData = new com.bugsnag.MetaData();
				metaData.addToTab("More Data", "getExpComp", getExposureCompensation());
				Bugsnag.notify(e, metaData);
			}finally {
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
					if (parameters.isAutoExposureLockSupported()) {
					    parameters.setAutoExposureLock(true);
					}
				}
			}
		}
	}
	
	/**
	 * Passes the stored index straight to setZoom; failures, such as an index the camera rejects,
	 * are only logged and not reported to Bugsnag.
	 */
	public void applyZoom() {
		Camera.Parameters parameters =null;
		Log.d(TAG, "getZoomLevel: "+getZoomLevel());
		if(camera!=null){
			
			try {
				parameters = camera.getParameters();
			} catch (Throwable e) {
				Log.v(TAG, "Error: "+e);
				return;
			}
			
			try {				
				parameters.setZoom(getZoomLevel());
				camera.setParameters(parameters);
			} catch (Throwable e) {
				Log.e(TAG, "Error in zoom level: "+e, e);				
			}
		}
	}
	
	public Activity getActivity() {
		return activity;
	}

	/**
	 * Must run before takePicture and onTakePictureDone. It stores the activity, hands the
	 * application context to initialize and fetches the tracker, casting the application to
	 * MyApplication.
	 */
	public void attachActivity(Activity activity) {
		this.activity = activity;
		
		initialize(activity.getApplicationContext());
		
		MyApplication application = (MyApplication) activity.getApplication();
	    tracker = application.getAppTracker();
	}

	public Context getContext() {
		return context;
	}

	/**
	 * Stores the context, then loads the preferred camera id, which needs it, and gives it to the
	 * picture handler for saving files and showing messages.
	 */
	private void initialize(Context context) {
		this.context =context;	
		loadPreferredCameraId();		
				
		pictureCallback.setContext(context);
	}
	
	public PathListener getListener() {
		return listener;
	}

	public void setListener(PathListener listener) {
		this.listener = listener;
	}

	public Camera getCamera() {
		return camera;
	}	
	
	public boolean isGeotagEnabled() {
		return geotagEnabled;
	}

	public void setGeotagEnabled(boolean geotagEnabled) {
		this.geotagEnabled = geotagEnabled;
	}

	public PictureHandler getPictureCallback() {
		return pictureCallback;
	}
	
	public int getPreferredCameraId() {
		return preferredCameraId;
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
		return whiteBalanceMode;
	}

	public void setWhiteBalance(String whiteBalanceMode) {
		this.whiteBalanceMode = whiteBalanceMode;
	}

	public String getSceneMode() {
		return sceneMode;
	}

	public void setSceneMode(String sceneMode) {
		this.sceneMode = sceneMode;
	}

	public int getExposureCompensation() {
		return exposureCompensation;
	}

	public void setExposureCompensation(int exposureCompensation) {
		this.exposureCompensation = exposureCompensation;
	}

	public int getZoomLevel() {
		return zoomLevel;
	}

	public void setZoomLevel(int zoomLevel) {
		this.zoomLevel = zoomLevel;
	}

	public int getCountDownSeconds() {
		return countDownSeconds;
	}

	public void setCountDownSeconds(int countDownSeconds) {
		this.countDownSeconds = countDownSeconds;
	}

	public boolean isCountDownEnabled() {
		return countDownEnabled;
	}

	public void setCountDownEnabled(boolean countDownEnabled) {
		this.countDownEnabled = countDownEnabled;
	}

	public int getRetryDelay() {
		return retryDelay;
	}

	public void setRetryDelay(int retryDelay) {
		this.retryDelay = retryDelay;
	}

	public int getOpenedCameraId() {
		return openedCameraId;
	}

	public void setOpenedCameraId(int openedCameraId) {
		this.openedCameraId = openedCameraId;
	}

	public boolean isPreviewVisible() {
		return previewVisible;
	}

	public void setPreviewVisible(boolean previewVisible) {
		this.previewVisible = previewVisible;
	}

	public boolean isAutoFocusEnabled() {
		return autoFocusEnabled;
	}

	public void setAutoFocusEnabled(boolean autoFocusEnabled) {
		this.autoFocusEnabled = autoFocusEnabled;
	}
}
