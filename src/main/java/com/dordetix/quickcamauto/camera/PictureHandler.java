/*
 * Receives the JPEG bytes from Camera.takePicture and writes them to a timestamped file. It then
 * tags the file with EXIF orientation, an optional GPS position, make and camera side, records it
 * in UserData and starts a ScanThread. updateRotation has to run before the shot: it sets the
 * camera's display orientation and stores the angle that onPictureTaken later turns into the EXIF
 * orientation tag. A full save ends in CameraController.onTakePictureDone(true), and a caught
 * Exception ends in onTakePictureDone(false).
 */
package com.dordetix.quickcamauto.camera;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.PictureCallback;
import android.location.Location;
import android.media.ExifInterface;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.view.Surface;
import android.view.WindowManager;

import com.bugsnag.android.Bugsnag;
import com.dordetix.quickcamauto.core.GPSUtil;
import com.dordetix.quickcamauto.core.R;
import com.dordetix.quickcamauto.core.TextToVoiceUtil;
import com.dordetix.quickcamauto.core.UiUtil;
import com.dordetix.quickcamauto.core.UserData;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PictureHandler implements PictureCallback {

	private static final String TAG = PictureHandler.class.getSimpleName();
	
	Context context;
	private File outputFile = null;
	private boolean saveToastEnabled;
	/**
	 * Angle from the last updateRotation call; 0 before it runs or when the rotation could not be
	 * computed.
	 */
	private int lastDisplayOrientation;

	@Override
	public void onPictureTaken(byte[] data, Camera camera) {

		Log.i(TAG, "onPictureTaken");

		boolean saveFailed = false;
		try {

			// Three places are tried in order: the path UserData returns, the app folder under the
			// public Pictures directory, then the app folder under the data directory. If the last
			// cannot be created, the IOException sends the shot down the failure path.
			String dir = UserData.getLastFileName();

			if(dir == null) {
				dir = Environment.getExternalStoragePublicDirectory(
						Environment.DIRECTORY_PICTURES)+"/"+getContext().getString(R.string.app_dir);
			}

			File mediaStorageDir = new File(dir);

			if (!mediaStorageDir.exists()) {
				if (!mediaStorageDir.mkdirs()) {
					Log.e(TAG, "failed1 to create directory: "+mediaStorageDir.getAbsolutePath());
					
					//let's try next location
					dir = Environment.getDataDirectory()+"/"+getContext().getString(R.string.app_dir);					
					mediaStorageDir = new File(dir);
					
					if (!mediaStorageDir.exists()) {
						if (!mediaStorageDir.mkdirs()) {
							Log.e(TAG, "failed2 to create directory: "+mediaStorageDir.getAbsolutePath());							
							throw new IOException("failed to create directory: "+mediaStorageDir.getAbsolutePath());
						}
					}
				}
			}

			// Create a media file name
			String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());			
			// The name is IMG_ plus a local yyyyMMdd_HHmmss timestamp and .jpg, placed in the
			// chosen directory.
			setOutputFile(new File(mediaStorageDir.getPath() + File.separator + "IMG_"+ timeStamp + ".jpg"));
			
			// The bytes are written unchanged, and the stream is closed even if write throws,
			// before ExifInterface reopens the file.
			FileOutputStream outputStream = new FileOutputStream(getOutputFile().getAbsolutePath());
			try {
				outputStream.write(data);
			} finally {
				outputStream.close();
			}

			//*****SET EXIF
			ExifInterface ei = new ExifInterface(getOutputFile().getAbsolutePath());
			
			// EXIF orientation values 6, 3 and 8 mean rotate 90, 180 and 270 degrees clockwise,
			// and an angle of 0 sets no tag. For the back camera the stored angle maps directly,
			// so 90 gives 6.
			if(CameraController.getInstance().isBackCamera(CameraController.getInstance().getOpenedCameraId())) {
				Log.d(TAG, "ORIENTATION1: "+lastDisplayOrientation);
				if(lastDisplayOrientation==90) {
					ei.setAttribute(ExifInterface.TAG_ORIENTATION, "6");
				}else if(lastDisplayOrientation==180) {
					ei.setAttribute(ExifInterface.TAG_ORIENTATION, "3");
				}else if(lastDisplayOrientation==270) {
					ei.setAttribute(ExifInterface.TAG_ORIENTATION, "8");
				}
			} else {
				Log.d(TAG, "ORIENTATION1: "+lastDisplayOrientation);
				// The front camera's angle is inverted first: 90 becomes 270 and maps to 8, 270
				// becomes 90 and maps to 6, and 0 and 180 stay as they are.
				int resultToUse = (360 - lastDisplayOrientation) % 360;				
				Log.d(TAG, "resultToUse: "+resultToUse);
				
				if(resultToUse==90) {
					ei.setAttribute(ExifInterface.TAG_ORIENTATION, "6");
				}else if(resultToUse==180) {
					ei.setAttribute(ExifInterface.TAG_ORIENTATION, "3");
				}else if(resultToUse==270) {
					ei.setAttribute(ExifInterface.TAG_ORIENTATION, "8");
				}				
			}
			
			Location location = null;
			// The location comes only from GPSUtil's last known fix, and only when geotagging is
			// on.
			if(CameraController.getInstance().isGeotagEnabled()){
				location = GPSUtil.getLastLocation();				
			}

			if(location!=null){					
				ei.setAttribute(ExifInterface.TAG_GPS_LATITUDE, 
						GPSUtil.formatGpsCoordinate(location.getLatitude()));				
				ei.setAttribute(ExifInterface.TAG_GPS_LONGITUDE,
						GPSUtil.formatGpsCoordinate(location.getLongitude()));

				// A coordinate of exactly 0 falls to S or W.
				if(location.getLatitude()>0) {
					ei.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, "N");
				}else {
					ei.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, "S");
				}

				if(location.getLongitude()>0) {
					ei.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, "E");
				}else {
					ei.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, "W");
				}

				// Altitude is written as a whole-metre rational with its sign moved to the
				// reference tag: -12.7 m becomes "12/1" with ref 1 (below sea level), and exactly
				// 0 m also gets ref 1.
				if(location.hasAltitude()) {
					if(location.getAltitude()>0) {
						ei.setAttribute(ExifInterface.TAG_GPS_ALTITUDE, (long)location.getAltitude()+"/1");
						ei.setAttribute(ExifInterface.TAG_GPS_ALTITUDE_REF, ""+0);
					}else {
						ei.setAttribute(ExifInterface.TAG_GPS_ALTITUDE, (long)(location.getAltitude()*-1)+"/1");
						ei.setAttribute(ExifInterface.TAG_GPS_ALTITUDE_REF, ""+1);
					}
				}

				// stopListening is called only when a location was written into the file.
				GPSUtil.stopListening();
			}

			// A Make written by the camera is kept and gets the app name and version appended;
			// without one the app name alone is used.
			String make = ei.getAttribute(ExifInterface.TAG_MAKE);

			if(make == null) {
				make = context.getString(R.string.app_dir);
			}else {
				make = make + 
						" (" + context.getString(R.string.app_dir) + 
						" v "+context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName + ")";
			}

			ei.setAttribute(ExifInterface.TAG_MAKE, make);
        	// The user comment follows the preferred camera, while the orientation above followed
        	// the opened one.
        	if(CameraController.getInstance().isPreferredCameraBack()) {        		
				ei.setAttribute(ExifInterface.TAG_USER_COMMENT, "PHONE_CAM_USED:back_camera");
			}else {
				ei.setAttribute(ExifInterface.TAG_USER_COMMENT, "PHONE_CAM_USED:front_camera");
			}
			
			ei.saveAttributes();
	
			Log.i(TAG, "File saved: "+getOutputFile().getAbsolutePath());
			if(isSaveToastEnabled()){
				UiUtil.showLongToast(getContext(), "File saved: "+getOutputFile().getAbsolutePath());
			}
			
			// This bookkeeping runs only after saveAttributes has succeeded.
			UserData.setLastPhoto(getOutputFile().getAbsolutePath());
			UserData.setLastPhotoDate(new Date());
			UserData.incrementCounters();
			
			new ScanThread(this).start();				
			
			CameraController.getInstance().showMessage(context.getString(R.string.tts_pic_saved));
			
		} catch (Exception e) {
			// Any Exception, including a failing getPackageInfo, is spoken and toasted to the
			// user, and the shot is then reported as not saved.
			Log.e(TAG, "Error accessing file: " + e.getMessage(), e);
			TextToVoiceUtil.speak(context.getString(R.string.tts_pic_err_save));
			UiUtil.showLongToast(getContext(), context.getString(R.string.tts_pic_err_save)+" "+e);
			saveFailed = true;
		}
        finally{
        	// a handled save error is reported as failed below
        	if(!saveFailed) {
        		CameraController.getInstance().onTakePictureDone(true);
        	}
        }
		if(saveFailed) {
			CameraController.getInstance().onTakePictureDone(false);
		}
	}
	
	/**
	 * Works out the angle from the sensor mount and the screen rotation. Front example: sensor 270
	 * and screen 90 give (90+270)%360 = 0, and inverting leaves 0. Back example: sensor 90 and
	 * screen 0 give 90. Before Gingerbread, when the calculation fails, or when camera is null, 0
	 * is stored instead; if applying the angle fails, the computed angle is still kept.
	 */
	@SuppressLint("NewApi") public void updateRotation(Activity activity,int cameraId, Camera camera){
		int rotation = -1;
		Log.d(TAG, "SDK_INT: "+Build.VERSION.SDK_INT);
		Log.d(TAG, "GINGERBREAD: "+Build.VERSION_CODES.GINGERBREAD);
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD){
			try {
				android.hardware.Camera.CameraInfo info = new android.hardware.Camera.CameraInfo();
				android.hardware.Camera.getCameraInfo(cameraId, info);

				WindowManager wm = (WindowManager) activity.getWindowManager();
				int degrees = 0;
				switch (wm.getDefaultDisplay().getRotation()) {
				case Surface.ROTATION_0: degrees = 0; break;
				case Surface.ROTATION_90: degrees = 90; break;
				case Surface.ROTATION_180: degrees = 180; break;
				case Surface.ROTATION_270: degrees = 270; break;
				}

				if (info.facing == CameraInfo.CAMERA_FACING_FRONT) {					
					rotation = (degrees + info.orientation) % 360;
					rotation = (360 - rotation) % 360; // compensate the mirror
				} else { // back-facing
					rotation = (info.orientation - degrees + 360) % 360;
				}
				
			} catch (Throwable e) {
				Log.e(TAG, "We had error CameraInfo: "+e, e);
				rotation = -1;
			}
		}

		
		
		Log.i(TAG, "Rotation: "+rotation);
		if(rotation==-1 || camera==null) {
			rotation=0;
		}else {
			try {
				Camera.Parameters parameters = camera.getParameters();
				parameters.setRotation(rotation);
				camera.setDisplayOrientation(rotation);
			}catch(Throwable e) {
				Log.e(TAG, "setDisplayOrientation failed", e);
				Bugsnag.setContext("PicCallback");
				Bugsnag.notify(e, "setDisplayOrientation");
			}
		}
		
		lastDisplayOrientation = rotation;
		Log.d(TAG, "lastDisplayOrientation: "+lastDisplayOrientation);
	}
	
	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public File getOutputFile() {
		return outputFile;
	}

	public void setOutputFile(File outputFile) {
		this.outputFile = outputFile;
	}

	public boolean isSaveToastEnabled() {
		return saveToastEnabled;
	}
}
