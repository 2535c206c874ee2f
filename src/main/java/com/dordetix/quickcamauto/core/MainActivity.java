/*
 * Runs the app's main camera screen. It inflates the pro or the free layout according to
 * UserData's app type, registers its views and listeners with CamUtil, and then reads the default
 * shared preferences on a background task. Each setting is pushed into both CamUtil and
 * CameraController, and the same pairs are kept in sync later through onSharedPreferenceChanged.
 * takeAction hands capture to CameraController, and the activity result with request code 200
 * unlocks the next capture. A reference-counted wait indicator locks orientation while work is
 * pending, and leaving the screen needs a second back press while exitPending is still set.
 */
package com.dordetix.quickcamauto.core;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dordetix.quickcamauto.weather.WeatherFetcher;
import com.dordetix.quickcamauto.camera.CameraActivity;
import com.dordetix.quickcamauto.camera.CameraController;
import com.dordetix.quickcamauto.service.ProximitySensorService;
import com.dordetix.quickcamauto.service.ProximityServiceConnection;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.io.File;
import java.util.Arrays;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Covers deprecated platform calls used below, such as SURFACE_TYPE_PUSH_BUFFERS and
 * PreferenceManager.
 */
@SuppressWarnings("deprecation")
public class MainActivity extends android.support.v7.app.AppCompatActivity implements SharedPreferences.OnSharedPreferenceChangeListener, SurfaceHolder.Callback {

	private static final String TAG = "quickcamauto.MainActivity";

	/**
	 * Read from UserData in onCreate. "pro" selects the pro layout, subtitle and menu, and skips
	 * the advertising-id step in finishInit; any other value, null included, takes the free path.
	 */
	protected String appType = null;
	
	private View rootView = null;
	/**
	 * Set only when the layout contains main_surface_view; otherwise it stays null and is passed
	 * to CamUtil as null.
	 */
	SurfaceHolder surfaceHolder = null;

	/**
	 * Self reference set in onCreate, used by the inner tasks and when passing this activity to
	 * helpers.
	 */
	MainActivity activity = null;
	protected long lastActionTime = 0;

	/**
	 * Shows the exposure offset relative to the middle of the seek bar range, for example "+3" or
	 * "-2".
	 */
	TextView expCompValue = null;
	TextView zoomValue = null;
	View proSettingPopup = null;
	View threeDotPopup = null;

	/**
	 * Becomes true only after InitTask.finishInit has applied the preferences.
	 */
	private boolean initialized = false;
	/**
	 * Holds the preferences last passed to applyPreferences.
	 */
	SharedPreferences prefs = null;

	private TextView countdownTextView = null;
	/**
	 * Re-entrancy guard for takeAction. It is true while onCreate runs and from a camera launch
	 * until onActivityResult sees request code 200; if that result never arrives, later takeAction
	 * calls are ignored.
	 */
	private boolean actionInProgress = false;

	/**
	 * Service connection created in each onResume; null when binding failed or after unbind or
	 * stopSensor, so onPause skips the unbind step.
	 */
	private ProximityServiceConnection sensorListener = null;
	com.google.android.gms.analytics.Tracker tracker = null;

	/**
	 * Nesting depth of beginWait/endWait pairs; the indicator changes only on the 0 to 1 and 1 to
	 * 0 transitions.
	 */
	private AtomicInteger waitCounter = new AtomicInteger();
	private SmoothProgressBar progressBar;
	/**
	 * Captured in onPause just before unbinding so that onDestroy can hand text-to-speech to the
	 * service; stopSensor clears it.
	 */
	private ProximitySensorService sensorService;

	/**
	 * Set by the first back press that reaches the exit branch; a second press while it is still
	 * set closes the activity.
	 */
	boolean exitPending;

    private static boolean sFlag = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreate");
		super.onCreate(savedInstanceState);
		activity = this;
		// Keeps takeAction from launching the camera while the screen is still being built.
		actionInProgress = true;

		tracker = ((MyApplication) getApplication()).getAppTracker();
		
		new BugsnagStartThread(this).start();
		
		// UserData must be loaded before getAppType is read, because the app type drives layout
		// selection.
		UserData.ensureLoaded(activity);
		appType = UserData.getAppType();
		Log.i(TAG, "App Type: " + appType);

		// Get LayoutInflator instance
		LayoutInflater inflator = getLayoutInflater();
		if("pro".equals(appType)) {
			rootView = inflator.inflate(R.layout.layout_pro_v2, null, false);
		} else {
			rootView = inflator.inflate(R.layout.layout_main_v2, null, false);
		}
		setContentView(rootView);
		// CamUtil is initialised before setupV2Gui because the GUI setup registers views with it
		// and asks it for the exposure range and maximum zoom.
		CamUtil.getInstance().init(this);

		setupV2Gui();

		SurfaceView surface = (SurfaceView) rootView.findViewById(R.id.main_surface_view);
		setupSurface(surface);

		// Preferences are fetched off the UI thread and applied in onPostExecute. The flag below
		// is therefore cleared before the settings are actually applied.
		new InitTask().execute();

		actionInProgress = false;
		Log.d(TAG, "oncreate is done");
	}

	/**
	 * Hook called from finishInit for non-pro app types; this implementation only logs.
	 */
	protected void onViewAction(final View view) {
		Log.w(TAG, "will not be called");
	}

	/**
	 * Hook run at the start of onStart, before the welcome check.
	 */
	protected void onPreStart() {
	}

	@Override
	protected void onResume() {
		super.onResume();
		sensorListener = new ProximityServiceConnection();
		// When bind reports failure, the connection is dropped so that onPause does not try to
		// unbind it.
		if(!ProximitySensorService.bind(this, sensorListener)) {
			sensorListener = null;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if(sensorListener != null) {
			// The service must be read before unbinding, since the connection is discarded right
			// after.
			sensorService = sensorListener.getService();
			ProximitySensorService.unbind(this, sensorListener);
			sensorListener = null;
		}
	}
	
	public void onTtsDone() {
		Log.d(TAG, "Tts done!");
		Log.d(TAG, "Local: " + Locale.getDefault().getLanguage());
		// The forecast is spoken only when the default locale's language code is "en".
		if("en".equals(Locale.getDefault().getLanguage())) {
			new SpeakTask().execute();
		}
	}

	/**
	 * Waits five seconds in the background, fetches a forecast for the last GPS fix, then speaks
	 * the returned text on the UI thread.
	 */
	private class SpeakTask extends AsyncTask<Void, Void, String> {
		private final String tag = SpeakTask.class.getSimpleName();

		@Override
		public String doInBackground(Void... p) {
			return fetchLastPath(p);
		}

		@Override
		protected void onPostExecute(String result) {
			speak(result);
		}

		public String fetchLastPath(Void... p) {
			try {
				Log.v(tag, "Sleeping..5");
				// 5 * 1000 ms gives a 5 s pause; an interruption is only printed and the fetch
				// still proceeds.
				Thread.sleep(5 * 1000);
			} catch (InterruptedException ex) {
				ex.printStackTrace();
			}
			// With no known location the result is null, and speak then does nothing.
			if (GPSUtil.getLastLocation() == null)
				return null;
			return WeatherFetcher.fetchForecast(MainActivity.this, GPSUtil.getLastLocation());
		}

		protected void speak(String result) {
			// speak is invoked from onPostExecute, so it forwards to the base onPostExecute here.
			super.onPostExecute(result);
			if (result != null) {
				TextToVoiceUtil.speak(result);
			}
		}
	}
	
	private void showWelcomeIfNeeded() {
		// The splash is shown on every start until UserData records that the three-dot help has
		// been shown.
		if (!UserData.isThreeDotHelpShown(this)) {
			new SplashTask(this).execute();
		}
	}

	public void onExit() {
	}

	void setThreeDotPopupShown(boolean shown) {
		// The fade-in is attached after the view is made visible; the fade-out is attached before
		// hiding so it plays while the view disappears.
		if (threeDotPopup != null) {
			if (shown) {
				threeDotPopup.setVisibility(View.VISIBLE);
				threeDotPopup.setAnimation(AnimationUtils.loadAnimation(
						getApplicationContext(), R.anim.fade_in));
			} else {
				threeDotPopup.setAnimation(AnimationUtils.loadAnimation(
						getApplicationContext(), R.anim.fade_out));
				threeDotPopup.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * No null check is made here, so setupV2Gui must already have set proSettingPopup.
	 */
	final void setProSettingShown(boolean shown) {
		if (shown) {
			proSettingPopup.setVisibility(View.VISIBLE);
			proSettingPopup.setAnimation(AnimationUtils.loadAnimation(
					getApplicationContext(), R.anim.trans_right_in));
		} else {
			proSettingPopup.setAnimation(AnimationUtils.loadAnimation(
					getApplicationContext(), R.anim.trans_left_out));
			proSettingPopup.setVisibility(View.INVISIBLE);

		}
	}

	protected void onPreDestroy() {
	}

	/**
	 * This is the main action.
	 */
	public void takeAction() {
		Log.v(TAG, "Take Action..");
        if(actionInProgress) {
			Log.w(TAG, "action in progress..");
        } else {
    		actionInProgress = true;

			CamUtil.getInstance().releaseCamera();

    		CameraController.launchCamera(getApplicationContext(), this, null);
        }
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.v(TAG, "onActivityResult " + requestCode);
		
		// Request code 1 goes to text-to-speech result handling and 200 ends a capture; any other
		// code is ignored.
		if (requestCode == 1) {

			TextToVoiceUtil.handleTtsResult(activity, resultCode, data);

		} else if(requestCode == 200) {
			// Cleared whatever the result code, so a cancelled capture also lets the next
			// takeAction run.
			actionInProgress = false;
			if (resultCode == RESULT_OK) {
				Log.i(TAG, "CAPTURE_ACTIVITY: ok");
            } else {
				Log.i(TAG, "CAPTURE_ACTIVITY: not ok");
            }
		}
	}

	private void startPreview() {
		// Toggles between recording states: it stops when CamUtil reports recording and starts
		// otherwise, with the same surface holder for both.
		if (CamUtil.isRecording()) {
			CamUtil.getInstance().stopRecording(activity, surfaceHolder);
		} else {
			CamUtil.getInstance().startRecording(activity, surfaceHolder);
		}
	}

	/**
	 * Finds the views, attaches click and seek listeners, and registers the views with CamUtil.
	 * Only captureIcon, lastPictureView and the two seek bars are null-checked; the other views
	 * must exist in both layouts or a NullPointerException follows.
	 */
	private void setupV2Gui() {
		Log.v(TAG, "Start setupV2GUI");

		// Get the Action Bar from the Activity
		final android.support.v7.app.ActionBar actionBar = getSupportActionBar();
		CamUtil.getInstance().setActivity(this);

		actionBar.setTitle(getString(R.string.app_title));
		// The leading spaces in the subtitle are part of the displayed text.
		if("pro".equals(appType)) {
			actionBar.setSubtitle("                Pro");
		} else {
			actionBar.setSubtitle("               Free");
		}

		progressBar = (SmoothProgressBar) findViewById(R.id.smoothprogressbar);

		// handle capture
		CaptureClickListener captureListener = new CaptureClickListener(this);
		View captureIcon = rootView.findViewById(R.id.take_pic_icon);
		if (captureIcon != null) {
			captureIcon.setOnClickListener(captureListener);
		}

		// handle preview
		PreviewClickListener previewListener = new PreviewClickListener(this);

		View previewIcon = rootView.findViewById(R.id.preview_pic_icon);
		View previewImageView = rootView.findViewById(R.id.last_pic_led_pic);

		// The preview icon and the LED image share one listener, so a tap on either has the same
		// effect.
		previewIcon.setOnClickListener(previewListener);
		previewImageView.setOnClickListener(previewListener);

		CamUtil.getInstance().setPreviewView(previewIcon);

		// handle help
		TextView newHelpView = (TextView) rootView.findViewById(R.id.newHelpView);
		CamUtil.getInstance().setErrorView(newHelpView);

		// handle image
		ImageView overlay = (ImageView) rootView.findViewById(R.id.last_pic_big);
		ImageView lastPictureView = (ImageView) rootView.findViewById(R.id.last_pic);
		if (lastPictureView != null) {
			lastPictureView.setOnClickListener(new GalleryClickListener(this));
		}

		// handle 3dot
		threeDotPopup = rootView.findViewById(R.id.three_dot_popup);
		// A tap on the large overlay image dismisses the panel.
		overlay.setOnClickListener(new PanelDismissListener(this));

		threeDotPopup.findViewById(R.id.switch_tts_icon).setOnClickListener(new TtsToggleListener(this));

		threeDotPopup.findViewById(R.id.countdown_timer_icon).setOnClickListener(new CountdownToggleListener(this));

		threeDotPopup.findViewById(R.id.switch_camera_icon).setOnClickListener(new SwitchCameraListener(this));

		// Both popups start hidden; setThreeDotPopupShown and setProSettingShown reveal them with
		// animations.
		threeDotPopup.setVisibility(View.INVISIBLE);
		ThreeDotClickListener threeListener = new ThreeDotClickListener(this);
		rootView.findViewById(R.id.threedot_pic_icon)
				.setOnClickListener(threeListener);

		// handle pro
		proSettingPopup = rootView.findViewById(R.id.pro_setting_popup);
		Button closeButton = (Button) proSettingPopup
				.findViewById(R.id.closeButton);
		closeButton.setOnClickListener(new CloseClickListener(this));
		proSettingPopup.setVisibility(View.INVISIBLE);

		// handle setting
		SettingsClickListener settingsListener = new SettingsClickListener(this);
		rootView.findViewById(R.id.settings_pic_icon)
				.setOnClickListener(settingsListener);

		TextView sizeText = (TextView) rootView.findViewById(R.id.currentSessionValue);
		ImageView ledImageView = (ImageView) rootView.findViewById(R.id.last_pic_led_pic);

		View surfaceView = rootView.findViewById(R.id.main_surface_hider);
		CamUtil.getInstance().setSurfaceView(surfaceView);
		CamUtil.getInstance().setLedImage(ledImageView);

		CamUtil.getInstance().setLastImageView(lastPictureView);
		CamUtil.getInstance().setOverlayImageView(overlay);
		CamUtil.getInstance().setSizeText(sizeText);

		// handle exposure compensation
		SeekBar expCompSeekBar = (SeekBar) rootView.findViewById(R.id.expCompSeekBar);
		if (expCompSeekBar != null) {
			Log.d(TAG, "expCompSeekBar got!");
			expCompValue = (TextView) rootView.findViewById(R.id.expCompValue);
			// A range of -1 disables the bar. For a range of 12, the max is 12, an unset stored
			// value (-1) is replaced by 6 and saved, and progress 9 then shows "+3" while progress
			// 4 shows "-2".
			int val = CamUtil.getInstance().getExposureRange();
			if (val == -1) {
				expCompSeekBar.setEnabled(false);
			} else {
				expCompSeekBar.setMax(val);
				expCompSeekBar.setEnabled(true);
				expCompSeekBar.setSecondaryProgress(val);
				int expCompValue = UserData.getExpCompValue();
				Log.d(TAG, "expcomp: " + expCompValue);
				if (expCompValue == -1) {
					UserData.setExpCompValue(val / 2);
					expCompSeekBar.setProgress(val / 2);
				} else {
					expCompSeekBar.setProgress(expCompValue);
				}
				// shown value is relative to the middle of the range
				int publicVal = expCompSeekBar.getProgress() - val / 2;
				// Zero and negative offsets print as they are ("0", "-2"); positive ones get a "+"
				// prefix.
				String s = publicVal <= 0 ? "" + publicVal : "+" + publicVal;
				this.expCompValue.setText(s);
			}
			expCompSeekBar.setOnSeekBarChangeListener(new ExposureSeekBarListener(this, expCompSeekBar));
		}

		// handle zoom
		SeekBar zoomSeekBar = (SeekBar) rootView.findViewById(R.id.zoomSeekBar);
		if (zoomSeekBar != null) {
			Log.d(TAG, "zoomSeekBar got!");
			zoomValue = (TextView) rootView.findViewById(R.id.zoomValue);
			// A maximum of -1 disables zoom and shows the no-support text instead of a percentage.
			int val = CamUtil.getInstance().getMaxZoom();
			if (val == -1) {
				zoomSeekBar.setEnabled(false);
				zoomValue.setText(R.string.no_support);
			} else {
				zoomSeekBar.setMax(val);
				zoomSeekBar.setProgress(UserData.getZoomValue());
				zoomSeekBar.setEnabled(true);
				zoomSeekBar.setSecondaryProgress(val);
				// Integer percentage of the stored zoom over the maximum: 15 of 30 gives 50, and
				// 10 of 30 gives 33 after truncation.
				int valPC = (UserData.getZoomValue() * 100) / val;
				zoomValue.setText(valPC + " %");
			}
			zoomSeekBar.setOnSeekBarChangeListener(new ZoomSeekBarListener(
					this, zoomSeekBar));
		}

		// handle countdown
		countdownTextView = (TextView) rootView
				.findViewById(R.id.countdown_timer_textview);
		countdownTextView.setVisibility(View.INVISIBLE);
		CamUtil.getInstance().setCountDownText(countdownTextView);

		Log.v(TAG, "Done setupV2GUI");
	}

	private void setupSurface(SurfaceView surface) {
		if (surface != null) {
			// SURFACE_TYPE_PUSH_BUFFERS is needed for camera preview on old Android releases and
			// is ignored on later ones.
			surfaceHolder = surface.getHolder();
			surfaceHolder.addCallback(this);
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
	}

	/**
	 * Called once from finishInit on the UI thread. It reads every setting with its default and
	 * pushes it to CamUtil and CameraController, and it needs setupV2Gui to have set
	 * threeDotPopup. Defaults here: voice, countdown and toast off; sensors, screen wake, preview,
	 * autofocus wait and GPS on.
	 */
	private void applyPreferences(SharedPreferences sharedPreferences) {
		Log.i(TAG, "read pref.." + sharedPreferences);

        prefs = sharedPreferences;
        
        // This variable first holds the voice icon and is reused below for the countdown icon.
        ImageView countDownIconView = (ImageView) threeDotPopup.findViewById(R.id.switch_tts_icon);

        boolean isVoiceNotificationEnabled = sharedPreferences.getBoolean("perform_voice_notification", false);
        if (isVoiceNotificationEnabled) {
        	Log.i(TAG, "perform_voice_notification is true");
        	countDownIconView.setImageResource(R.drawable.device_access_volume_on_dark);
        	// Text-to-speech is initialised only when voice notification is on.
        	initTts();
        } else {
        	Log.i(TAG, "perform_voice_notification is false");
        	countDownIconView.setImageResource(R.drawable.device_access_volume_muted_dark);
        }

        countDownIconView = (ImageView) threeDotPopup.findViewById(R.id.countdown_timer_icon);

        boolean isCountDownEnabled = sharedPreferences.getBoolean("perform_countdown", false);
        if (isCountDownEnabled) {
        	Log.i(TAG, "perform_countdown is true");
        	CamUtil.getInstance().setCountDown(true);
        	CameraController.getInstance().setCountDownEnabled(true);
        	countDownIconView.setImageResource(R.drawable.device_access_time_dark);
        } else {
        	Log.i(TAG, "perform_countdown is false");
        	CamUtil.getInstance().setCountDown(false);
        	CameraController.getInstance().setCountDownEnabled(false);
        	countDownIconView.setImageResource(R.drawable.no_countdown_time_dark);
        }
        
        boolean isProxSensorEnabled = sharedPreferences.getBoolean("perform_proximity_sensor", true);
        boolean isShakeSensorEnabled = sharedPreferences.getBoolean("perform_shake_sensor", true);
        
        // One service covers both sensors, so it is started when either one is enabled and left
        // alone otherwise.
        if(isProxSensorEnabled || isShakeSensorEnabled) {
            Log.i(TAG, "perform_proximity_sensor is " + isProxSensorEnabled);
            Log.i(TAG, "perform_shake_sensor is " + isShakeSensorEnabled);

            startSensor();
        } else {
            Log.i(TAG, "perform_proximity_sensor is " + isProxSensorEnabled);
            Log.i(TAG, "perform_shake_sensor is " + isShakeSensorEnabled);
        }

		boolean isKeepScreenOnEnabled = sharedPreferences.getBoolean("perform_wake_screen", true);
		if (isKeepScreenOnEnabled) {
			Log.i(TAG, "perform_wake_screen is true");
			CameraActivity.setKeepScreenOn(true);
		} else {
			Log.i(TAG, "perform_wake_screen is false");
			CameraActivity.setKeepScreenOn(false);
		}

        boolean showPreview = sharedPreferences.getBoolean("show_preview", true);
        if(showPreview) {
        	Log.i(TAG, "show_preview is true");
        	CamUtil.getInstance().setShowPreview(true);
        	CameraController.getInstance().setPreviewVisible(true);
        } else {
        	Log.i(TAG, "show_preview is false");
        	CamUtil.getInstance().setShowPreview(false);
        	CameraController.getInstance().setPreviewVisible(false);
        }
        
        boolean showHelperView = sharedPreferences.getBoolean("show_toast", false);
        if(showHelperView) {
        	Log.i(TAG, "show_toast is true");
        	CamUtil.getInstance().setHelperEnabled(true);
        } else {
        	Log.i(TAG, "show_toast is false");
        	CamUtil.getInstance().setHelperEnabled(false);
        }
        
        String countdownTimeToUse = sharedPreferences.getString("countdown_time_to_use", 
        		activity.getString(R.string.capture_countdown_time_to_use_default));
        Log.i(TAG, "countdownTimeToUse: " + countdownTimeToUse);
        // The stored string must be a decimal integer, otherwise parseInt throws
        // NumberFormatException and the rest of the settings are not applied.
        int countdownSeconds = Integer.parseInt(countdownTimeToUse);
        CameraController.getInstance().setCountDownSeconds(countdownSeconds);
        
        boolean waitAutoFocus = sharedPreferences.getBoolean("wait_for_preview_to_be_ready", true);
        if(waitAutoFocus) {
        	Log.i(TAG, "wait_for_preview_to_be_ready is true");
        	CameraController.getInstance().setAutoFocusEnabled(true);
        } else {
        	Log.i(TAG, "wait_for_preview_to_be_ready is false");
        	CameraController.getInstance().setAutoFocusEnabled(false);
        }

        String captureDelay = sharedPreferences.getString("capture_delay", 
        		activity.getString(R.string.capture_delay_default));
        Log.i(TAG, "captureDelay: " + captureDelay);
        // The same number serves as CamUtil's preview delay and as CameraController's retry delay.
        int captureDelayV = Integer.parseInt(captureDelay);
        CamUtil.getInstance().setPreviewDelay(captureDelayV);
        CameraController.getInstance().setRetryDelay(captureDelayV);
        
        boolean gpsCapture = sharedPreferences.getBoolean("capture_gps", true);
        if (gpsCapture) {
                Log.i(TAG, "capture_gps is true");
                CamUtil.getInstance().setGeotagEnabled(true);
                CameraController.getInstance().setGeotagEnabled(true);
                // Locating starts only when geotagging is on; turning it off here does not stop
                // locating.
                GPSUtil.startLocating(activity);
        } else {
                Log.i(TAG, "capture_gps is false");
                CamUtil.getInstance().setGeotagEnabled(false);
                CameraController.getInstance().setGeotagEnabled(false);
        }
        
		String saveLocation = sharedPreferences.getString("save_location", null);
		// A missing or empty location is replaced by UserData's photo directory and written back
		// with commit. The listener was registered in doInBackground, so this write also reaches
		// onSharedPreferenceChanged for "save_location".
		if (saveLocation == null || saveLocation.length() == 0) {
			saveLocation = UserData.getPhotoDirectory(this);
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putString("save_location", saveLocation);
			editor.commit();
		}
		Log.i(TAG, "saveLocation: " + saveLocation);
		UserData.setLastFileName(saveLocation);
		
        String flashMode = sharedPreferences.getString("flash_mode", 
        		activity.getString(R.string.flash_mode_default));
        Log.i(TAG, "flashMode: " + flashMode);
        CamUtil.getInstance().setFlashMode(flashMode);
        CameraController.getInstance().setFlashMode(flashMode);
        
        String focusMode = sharedPreferences.getString("focus_mode", 
        		activity.getString(R.string.focus_mode_default));
        Log.i(TAG, "focusMode: " + focusMode);
        CamUtil.getInstance().setFocusMode(focusMode);
        CameraController.getInstance().setFocusMode(focusMode);
        
        String wbMode = sharedPreferences.getString("wb_mode", 
        		activity.getString(R.string.wb_mode_default));
        Log.i(TAG, "wbMode: " + wbMode);
        CamUtil.getInstance().setWhiteBalance(wbMode);
        CameraController.getInstance().setWhiteBalance(wbMode);
        
        String sceneMode = sharedPreferences.getString("scene_mode", 
        		activity.getString(R.string.scene_mode_default));
        Log.i(TAG, "sceneMode: " + sceneMode);
        CamUtil.getInstance().setSceneMode(sceneMode);
        CameraController.getInstance().setSceneMode(sceneMode);
        
        // Exposure and zoom come from UserData rather than from the preferences.
        CamUtil.getInstance().setExposureComp(UserData.getExpCompValue());
        CameraController.getInstance().setExposureCompensation(UserData.getExpCompValue());
        
        CamUtil.getInstance().setZoomLevel(UserData.getZoomValue());
        CameraController.getInstance().setZoomLevel(UserData.getZoomValue());
        
        // A short toast tells which camera, back or front, CamUtil currently reports.
        if(CamUtil.getInstance().isBackCamera()) {
     		UiUtil.showShortToast(this, getString(R.string.cam_back_selected));
     	} else {
     		UiUtil.showShortToast(this, getString(R.string.cam_front_selected));
     	}
	}

	private void initTts() {
    	Log.d(TAG, "init tts");
    	TextToVoiceUtil.setMainActivity(this);
    	TextToVoiceUtil.init(this);
	}
	
	
	/**
	 * onPreExecute calls beginWait, doInBackground fetches the default preferences and registers
	 * the activity as their listener, and onPostExecute runs finishInit, which ends with the
	 * matching endWait.
	 */
	private class InitTask extends AsyncTask<Void, Void, Void> {
        /**
         * Written on the background thread and read in onPostExecute; AsyncTask makes the value
         * visible to the UI thread.
         */
        SharedPreferences prefs = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			beginWait();
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			return registerPrefListener(params);
		}

		@Override
		protected void onPostExecute(Void result) {
			finishInit(result);
		}

		protected Void registerPrefListener(Void... p) {
			prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		    prefs.registerOnSharedPreferenceChangeListener(activity);
			return null;
		}

		protected void finishInit(Void result) {
			applyPreferences(prefs);
			// The market_type string resource picks the app-rating store; any value other than the
			// two handled leaves the rater's market unchanged.
			String marketType = getString(R.string.market_type);
			if("GooglePlay".equals(marketType)) {
				org.codechimp.apprater.AppRater.setMarket(new org.codechimp.apprater.GoogleMarket());
			} else if("AmazonMarket".equals(marketType)) {
				org.codechimp.apprater.AppRater.setMarket(new org.codechimp.apprater.AmazonMarket());
			}
            // Throwable is caught so that a rating failure does not stop initialisation before
            // endWait.
            try{
            	org.codechimp.apprater.AppRater.app_launched(activity);
            } catch(Throwable e) {
            	Log.e(TAG, "We had error: " + e, e);
            }
			initialized = true;
			// The help dialog appears once, only after the three-dot help has been seen, and the
			// shown flag is saved to disk right away.
			if(UserData.isThreeDotHelpShown(getApplicationContext()) 
					&& !UserData.isHelpShown()) {
	            try{
	            	UiUtil.showHelpDialog(activity);
	            	UserData.setHelpShown(true);
	            	UserData.saveToDisk(activity);
	            } catch(Throwable e) {
	            	Log.e(TAG, "We had error: " + e, e);
	            }
			}

			// Only non-pro app types enable advertising-id collection and run the onViewAction
			// hook.
			if(!"pro".equals(appType)) {
				tracker.enableAdvertisingIdCollection(true);
				onViewAction(rootView);
			}
			endWait();
		}
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		Log.i(TAG, "SharedPreferenceChanged: " + key);
		
        String value = "";
        
		if (key.equals("perform_wake_screen")) {
			boolean isKeepScreenOnEnabled = sharedPreferences.getBoolean(
					"perform_wake_screen", true);
			if(isKeepScreenOnEnabled) {
				Log.i(TAG, "perform_wake_screen is true");
				value = "true";
			} else {
				Log.i(TAG, "perform_wake_screen is false");
				value = "false";
			}
			if (value.equals("true")) {
				CameraActivity.setKeepScreenOn(true);
			} else {
				CameraActivity.setKeepScreenOn(false);
			}
        }
		
		// Disabling one sensor stops the shared service and restarts it if the other is still on.
		// For example, with proximity turned off and shake still on, stopSensor runs and then
		// startSensor, because the changed key now reads false.
		if (key.equals("perform_proximity_sensor")) {
			boolean isProxSensorEnabled = sharedPreferences.getBoolean(
					"perform_proximity_sensor", true);
			if(isProxSensorEnabled) {
				Log.i(TAG, "perform_proximity_sensor is true");
				startSensor();
			} else {
				Log.i(TAG, "perform_proximity_sensor is false");

				stopSensor();
				//restart sensor if shake still on!
				if(sharedPreferences.getBoolean("perform_proximity_sensor", true)
						||sharedPreferences.getBoolean("perform_shake_sensor", true)
						) {
					startSensor();
				}
			}
        }
		else if (key.equals("perform_shake_sensor")) {
			boolean isShakeSensorEnabled = sharedPreferences.getBoolean(
					"perform_shake_sensor", true);
			if(isShakeSensorEnabled) {
				Log.i(TAG, "perform_shake_sensor is true");
				startSensor();
			} else {
				Log.i(TAG, "perform_shake_sensor is false");

				stopSensor();
				//restart sensor if prox still on!
				if(sharedPreferences.getBoolean("perform_proximity_sensor", true)
						||sharedPreferences.getBoolean("perform_shake_sensor", true)
						) {
					startSensor();
				}
			}
        }
		
        // Disabling voice closes text-to-speech with a true flag, whereas shutdown paths pass
        // false.
        if (key.equals("perform_voice_notification")) {
        	boolean isVoiceNotificationEnabled = sharedPreferences.getBoolean("perform_voice_notification", true);
        	if(isVoiceNotificationEnabled) {
        		Log.i(TAG, "perform_voice_notification is true");
        		initTts();
        	} else {
        		Log.i(TAG, "perform_voice_notification is false");
            	TextToVoiceUtil.close(activity, true);
        	}
        }
        
        if (key.equals("show_preview")) {
            boolean showPreview = sharedPreferences.getBoolean("show_preview", true);
            if(showPreview) {
            	Log.i(TAG, "show_preview is true");
            	CamUtil.getInstance().setShowPreview(true);
            	CameraController.getInstance().setPreviewVisible(true);
            } else {
            	Log.i(TAG, "show_preview is false");
            	CamUtil.getInstance().setShowPreview(false);
            	CameraController.getInstance().setPreviewVisible(false);
            }
        }
        
        if (key.equals("show_toast")) {
            boolean showHelperView = sharedPreferences.getBoolean("show_toast", false);
            if(showHelperView) {
            	Log.i(TAG, "show_toast is true");
            	CamUtil.getInstance().setHelperEnabled(true);
            } else {
            	Log.i(TAG, "show_toast is false");
            	CamUtil.getInstance().setHelperEnabled(false);
            }
        }
        
        
        if (key.equals("countdown_time_to_use")) {
        	String countdownTimeToUse = sharedPreferences.getString("countdown_time_to_use", 
        			getString(R.string.capture_countdown_time_to_use_default));
            Log.i(TAG, "countdown_time_to_use: " + countdownTimeToUse);
            int countdownSeconds = Integer.parseInt(countdownTimeToUse);
            CameraController.getInstance().setCountDownSeconds(countdownSeconds);
        }
        
        if (key.equals("wait_for_preview_to_be_ready")) {
            boolean waitAutoFocus = sharedPreferences.getBoolean("wait_for_preview_to_be_ready", true);
            if(waitAutoFocus) {
            	CameraController.getInstance().setAutoFocusEnabled(true);
            	Log.i(TAG, "wait_for_preview_to_be_ready is true");
            } else {
            	CameraController.getInstance().setAutoFocusEnabled(false);
            	Log.i(TAG, "wait_for_preview_to_be_ready is false");
            }
        }
        
        if (key.equals("capture_delay")) {
        	String captureDelay = sharedPreferences.getString("capture_delay", 
        			getString(R.string.capture_delay_default));
            Log.i(TAG, "captureDelay: " + captureDelay);
            int captureDelayV = Integer.parseInt(captureDelay);
            CamUtil.getInstance().setPreviewDelay(captureDelayV);
            CameraController.getInstance().setRetryDelay(captureDelayV);
        }
        
        if (key.equals("capture_gps")) {
            boolean gpsCapture = sharedPreferences.getBoolean("capture_gps", true);
            if (gpsCapture) {
                    Log.i(TAG, "capture_gps is true");
                    CamUtil.getInstance().setGeotagEnabled(true);
                    GPSUtil.startLocating(activity);
            } else {
                    Log.i(TAG, "capture_gps is false");
                    CamUtil.getInstance().setGeotagEnabled(false);
            }
            // CameraController gets the same flag after the branch, whichever way it went.
            CameraController.getInstance().setGeotagEnabled(gpsCapture);
        }
        
        if (key.equals("save_location")) {
    		String saveLocation = sharedPreferences.getString("save_location", null);
    		// Unlike applyPreferences, this check also treats a value of only spaces as empty.
    		if (saveLocation == null || saveLocation.trim().length() == 0) {
    			saveLocation = UserData.getPhotoDirectory(this);
    		}
    		
    		File testMyMedia = new File(saveLocation);
    		// Directories are created when the path cannot be read. If it is still unreadable, the
    		// user is warned and the default directory is written back, which calls this handler
    		// again with that default.
    		if (!testMyMedia.canRead()) {
    			testMyMedia.mkdirs();
    		}
    		if(!testMyMedia.canRead()) {
    			UiUtil.showLongToast(activity, activity.getString(R.string.save_loc_read_error));
    			saveLocation = UserData.getPhotoDirectory(this);
    			SharedPreferences.Editor editor = sharedPreferences.edit();
    			editor.putString("save_location", saveLocation);
    			editor.commit();
    		}
    		
    		UserData.setLastFileName(saveLocation);
        }
		
        if (key.equals("flash_mode")) {
			String flashMode = sharedPreferences.getString(
					"flash_mode", getString(R.string.flash_mode_default));
			Log.i(TAG, "flashMode: " + flashMode);
			CamUtil.getInstance().setFlashMode(flashMode);
			CameraController.getInstance().setFlashMode(flashMode);
        }
		
        if (key.equals("focus_mode")) {
			String focusMode = sharedPreferences.getString(
					"focus_mode", getString(R.string.focus_mode_default));
			Log.i(TAG, "focusMode: " + focusMode);
			CamUtil.getInstance().setFocusMode(focusMode);
			CameraController.getInstance().setFocusMode(focusMode);
        }
		
        if (key.equals("wb_mode")) {
			String wbMode = sharedPreferences.getString(
					"wb_mode", getString(R.string.wb_mode_default));
			Log.i(TAG, "wbMode: " + wbMode);
			CamUtil.getInstance().setWhiteBalance(wbMode);
			CameraController.getInstance().setWhiteBalance(wbMode);
        }
		
        if (key.equals("scene_mode")) {
			String sceneMode = sharedPreferences.getString(
					"scene_mode", getString(R.string.scene_mode_default));
			Log.i(TAG, "sceneMode: " + sceneMode);
			CamUtil.getInstance().setSceneMode(sceneMode);
			CameraController.getInstance().setSceneMode(sceneMode);
        }

        // The label is the current stored value as a string, or "null" if the key was removed.
        tracker.send(new com.google.android.gms.analytics.HitBuilders.EventBuilder()
                .setCategory("preference_change")
                .setAction(key)
                .setLabel(String.valueOf(sharedPreferences.getAll().get(key)))
                .setValue(1L)
                .build());
    }

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		Log.d(TAG, "onWindowFocusChanged " + hasFocus);
		// Acts only when focus is gained: it starts the preview if UserData has it enabled, or
		// else stops it and starts CameraStartThread.
		if (hasFocus) {
			if (UserData.isPreviewEnabled()) {
				Log.d(TAG, "preview was checked lets turnon");
				CamUtil.getInstance().startPreview(this, surfaceHolder);
			} else {
				Log.d(TAG, "preview was unchecked lets turnoff");
				CamUtil.getInstance().stopPreview();
				new CameraStartThread(this).start();
			}
		}
	}

	@Override
	public void onBackPressed() {
		Log.i(TAG, "onBackPressed");
		// Back press priority is: stop an active preview, close the three-dot popup, close the pro
		// panel, and only then begin or confirm exit.
		if(CamUtil.getInstance() != null && CamUtil.getInstance().isPreviewing()) {
			CamUtil.getInstance().stopPreview();
		} else if (threeDotPopup != null
				&& (threeDotPopup.getVisibility() == View.VISIBLE)) {
			setThreeDotPopupShown(false);
		} else if (proSettingPopup != null
				&& (proSettingPopup.getVisibility() == View.VISIBLE)) {
			setProSettingShown(false);
		} else {
			if(!exitPending) {
				exitPending = true;
				Toast.makeText(this, getString(R.string.exit_msg), Toast.LENGTH_SHORT).show();

				Handler handler = new android.os.Handler();
				// ResetFlagTask is posted 2000 ms later on this thread's handler.
				handler.postDelayed(new ResetFlagTask(this), 2000);
				
			} else {
				// Confirmed exit stops the sensor service, text-to-speech and GPS, resets the
				// session count and clears notifications before finishing.
				stopSensor();
				TextToVoiceUtil.close(activity, false);
				GPSUtil.stopListening();
				UserData.setSessionCount(0L);
				NotificationHelper.cancelAll(activity);
				
				onExit();
				finish();
			}
		}
	}

	@Override
	@SuppressWarnings("deprecation")
	protected void onDestroy() {
		Log.d(TAG, "onDestroy");
		// UserData is saved first, before the camera and recorder are released.
		UserData.saveToDisk(this);
		CamUtil.getInstance().setPreviewView(null);
		CamUtil.getInstance().releaseRecorder();
		CamUtil.getInstance().releaseCamera();
		onPreDestroy();
		NotificationHelper.setActive(false);
		NotificationHelper.cancelAll(activity);
        PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
        // When text-to-speech is ready and onPause captured a sensor service, speech is closed
        // here and the service initialises its own. After stopSensor, sensorService is null and
        // this is skipped.
        if(TextToVoiceUtil.isReady() && sensorService != null) {
        	TextToVoiceUtil.close(this, false);
        	sensorService.initTts();
        }
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		MenuInflater inflator = getMenuInflater();

		// Pro and free app types get different menus.
		if("pro".equals(appType)) {
			inflator.inflate(R.menu.main_menu, menu);
		} else {
			inflator.inflate(R.menu.free_menu, menu);
		}
		return true;
	}
	
	@Override
    public void onStart() {
    	Log.v(TAG, "onStart");
    	super.onStart();
    	onPreStart();
    	showWelcomeIfNeeded();
    	// Warns on every start while the proximity sensor setting is off.
    	if(!PreferenceManager.getDefaultSharedPreferences(this).getBoolean("perform_proximity_sensor", true)) {
            UiUtil.showLongToast(activity, activity.getString(R.string.app_help_sensor_na));
        }
        com.google.android.gms.analytics.GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

	@Override
    public void onStop() {
    	Log.v(TAG, "onStop");
    	super.onStop();
        com.google.android.gms.analytics.GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

	private void stopSensor() {
		Log.i(TAG, "sensorStop");
        // Passes the current connection, which may be null, and drops both references so that
        // onPause and onDestroy skip them.
        ProximitySensorService.stop(this, sensorListener);
        sensorListener = null;
        sensorService = null;
	}
	
	private void startSensor() {
        Log.i(TAG, "sensorInit");
        // Only starts the service; binding to it happens in onResume.
        ProximitySensorService.start(this);
	}
	
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		Log.i(TAG, "surfaceCreated");
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		Log.i(TAG, "surfaceChanged" + format);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		Log.i(TAG, "surfaceDestroyed");
        // The camera is released whenever the preview surface goes away.
        CamUtil.getInstance().releaseCamera();
	}

	/**
	 * Returns early when there is no last photo or it cannot be read. Otherwise it sorts that
	 * photo's folder with FileAgeComparator, scans the first file and opens it in a viewer. The
	 * list holds at least the readable photo itself, so files[0] exists.
	 */
	public void openLastPhoto() {
		if (UserData.getLastPhoto() == null) {
			Log.w(TAG, "no last image");
			return;
		}
		File imgFile = new File(UserData.getLastPhoto());
		if (!imgFile.canRead()) {
			Log.w(TAG, "cant not read " + imgFile);
			return;
		}
		Log.v(TAG, "LastPhoto " + imgFile);
		File[] files = imgFile.getParentFile().listFiles();
		Arrays.sort(files, new FileAgeComparator(this));
		new MediaScanClient(this, files[0]);
	}

	/**
	 * Connects in its constructor. onMediaScannerConnected scans the file, and onScanCompleted
	 * opens the returned content URI with ACTION_VIEW, or shows a toast when no app can handle it.
	 */
	class MediaScanClient implements MediaScannerConnection.MediaScannerConnectionClient {

		private MediaScannerConnection scanner = null;
		private File file = null;
		private Activity activity = null;

		public MediaScanClient(Activity activity, File file) {
			this.activity = activity;
			this.file = file;
			scanner = new MediaScannerConnection(activity, this);
			scanner.connect();
		}

		@Override
		public void onMediaScannerConnected() {
			scanner.scanFile(file.getAbsolutePath(), null);
		}

		@Override
		public void onScanCompleted(String path, Uri uri) {
			try {
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(uri);
				if (UiUtil.canHandleIntent(activity, i)) {
    				activity.startActivity(i);
				} else {
					UiUtil.showLongToast(activity, getString(R.string.msg_no_app_image));
				}				
			} finally {
				// The scanner is disconnected whether or not starting the viewer throws.
				scanner.disconnect();
			}
		}
	}

	public void beginWait() {
		// For example, InitTask's begin moves the count from 0 to 1 and shows the indicator. A
		// nested begin moves it to 2 with no change, the first end moves it back to 1, and the
		// last end moves it to 0 and hides the indicator.
		if (waitCounter.incrementAndGet() == 1) {
			showWaitIndicator(true);
		}
	}

	public void endWait() {
		if (waitCounter.decrementAndGet() == 0) {
			showWaitIndicator(false);
		}
	}

	public void showWaitIndicator(boolean show) {
		Log.i(TAG, "Show Wait " + show);
		if (show) {
			// Disable orientation change
			UiUtil.lockToCurrentOrientation(activity);
			if(progressBar != null) {
				progressBar.progressiveStart();
			}
		} else {
			if(progressBar != null) {
				progressBar.progressiveStop();
			}
			// Set orientation back to the default
			UiUtil.unlockOrientation(activity);
		}
	}
}
