/*
 * Drives one capture on the shared CameraController. onCreate reads the countdown and hide_preview
 * extras, attaches this activity as the controller's activity and listener, and opens and
 * configures the preferred camera; if the camera can't be opened, it finishes with
 * RESULT_CANCELED. The first window focus starts the preview on the surface view or on an
 * off-screen texture and begins the countdown. The countdown ticks once a second on the handler,
 * and then shoot focuses, if enabled, and takes the picture. onDestroy clears the handler and
 * releases the camera only if this activity is still the attached one.
 */
package com.dordetix.quickcamauto.camera;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.dordetix.quickcamauto.camera.fullscreen.SystemUiController;
import com.dordetix.quickcamauto.core.R;
import com.dordetix.quickcamauto.core.TextToVoiceUtil;
import com.dordetix.quickcamauto.core.UiUtil;

/**
 * Capture screen: opens the preferred camera, counts down if asked to, takes one picture through
 * CameraController and finishes with its result.
 */
public class CameraActivity extends Activity implements PathListener {

	final static String TAG = CameraActivity.class.getSimpleName();

	/**
	 * Static, so a value set through setKeepScreenOn applies to every later onCreate.
	 */
	private static boolean keepScreenOn = true;

	private final Handler handler = new Handler();
	private CameraController controller;
	private SurfaceView surfaceView;
	private TextView countdownView;
	private int secondsLeft;
	private boolean hidePreview;
	private boolean started = false;

	public static void setKeepScreenOn(boolean keepScreenOn) {
		CameraActivity.keepScreenOn = keepScreenOn;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (keepScreenOn) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		setContentView(R.layout.activity_camera);
		surfaceView = (SurfaceView) findViewById(R.id.camera_surface);
		countdownView = (TextView) findViewById(R.id.camera_countdown);

		SystemUiController systemUi = SystemUiController.create(this, surfaceView, 6);
		systemUi.setUp();
		systemUi.hide();

		// The extra must be present and numeric, because parseInt throws otherwise; a value of 0
		// or less goes straight to shoot.
		secondsLeft = Integer.parseInt(getIntent().getStringExtra("count_down_timer_sec"));
		hidePreview = "true".equals(getIntent().getStringExtra("hide_preview"));
		if (hidePreview) {
			surfaceView.setVisibility(View.INVISIBLE);
		}

		controller = CameraController.getInstance();
		controller.attachActivity(this);
		controller.setListener(this);

		int cameraId = controller.getPreferredCameraId();
		if (!controller.openCamera(cameraId)) {
			UiUtil.showLongToast(this, getString(R.string.cam_open_error));
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		controller.getPictureCallback().updateRotation(this, cameraId, controller.getCamera());
		controller.applyCameraParameters();
	}

	/**
	 * The preview surface exists once the window has focus, so the capture starts then, once.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus && !started && controller.getCamera() != null) {
			started = true;
			try {
				if (hidePreview) {
					// A hidden preview still needs a target for startPreview, so a new
					// SurfaceTexture that nothing displays takes the frames.
					controller.getCamera().setPreviewTexture(new SurfaceTexture(0));
				} else {
					controller.getCamera().setPreviewDisplay(surfaceView.getHolder());
				}
				controller.getCamera().startPreview();
			} catch (Exception e) {
				Log.e(TAG, "preview failed: " + e, e);
			}
			countDown();
		}
	}

	/**
	 * With secondsLeft 3 the view shows 3, 2 and 1 one second apart, then clears, and shoot runs
	 * after the controller's retry delay.
	 */
	final void countDown() {
		if (secondsLeft > 0) {
			countdownView.setText("" + secondsLeft);
			secondsLeft--;
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					countDown();
				}
			}, 1000);
		} else {
			countdownView.setText("");
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					shoot();
				}
			}, controller.getRetryDelay());
		}
	}

	final void shoot() {
		Camera camera = controller.getCamera();
		if (camera == null) {
			return;
		}
		// The picture is taken in the focus callback whatever success reports, so a failed focus
		// still shoots.
		if (controller.isAutoFocusEnabled()) {
			camera.autoFocus(new Camera.AutoFocusCallback() {
				@Override
				public void onAutoFocus(boolean success, Camera camera) {
					controller.takePicture();
				}
			});
		} else {
			controller.takePicture();
		}
	}

	@Override
	public void onPathReady(String message) {
		UiUtil.showShortToast(this, message);
		TextToVoiceUtil.speak(message);
	}

	@Override
	protected void onDestroy() {
		// Pending countdown and shoot runnables are dropped, so none of them fires after
		// destruction.
		handler.removeCallbacksAndMessages(null);
		// The check keeps a destroyed instance from releasing the camera and listener of an
		// instance attached after it.
		if (controller.getActivity() == this) {
			controller.releaseCamera();
			controller.setListener(null);
		}
		super.onDestroy();
	}
}
