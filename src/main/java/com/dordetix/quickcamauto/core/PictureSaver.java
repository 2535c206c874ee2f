/*
 * Camera picture callback that writes each captured JPEG to disk and adds EXIF data.
 * applyDisplayOrientation has to run before the capture. It computes the rotation between the
 * sensor and the screen, applies it to the preview and stores it in lastDisplayOrientation, which
 * onPictureTaken later turns into an EXIF Orientation value. onPictureTaken picks a directory and
 * writes the file. It then adds orientation, optional GPS, Make and a UserComment naming the
 * camera used, and updates UserData and CamUtil. The finally block releases the camera whether
 * saving succeeds, fails or returns early.
 */
package com.dordetix.quickcamauto.core;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.location.Location;
import android.media.ExifInterface;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.view.Surface;

import com.bugsnag.android.Bugsnag;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PictureSaver implements Camera.PictureCallback {
    
    /**
     * Must be set through setContext before onPictureTaken, which uses it for strings, toasts and
     * package info.
     */
    private Context context = null;
    private File file = null;
    private boolean notifyEnabled;    
     
    /**
     * Rotation in degrees (0, 90, 180 or 270) from the last applyDisplayOrientation call. It stays
     * 0 when the rotation could not be computed.
     */
    private int lastDisplayOrientation;
	
    @SuppressLint("NewApi") public void applyDisplayOrientation(Activity activity, int cameraId, android.hardware.Camera camera) {
                
        // -1 means the rotation is unknown. It stays -1 below Gingerbread or after an exception,
        // and then the camera is left untouched.
        int info = -1;
        android.hardware.Camera.CameraInfo cameraInfo = null;
        Log.d("quickcamauto.MyPictureCallback", "SDK_INT: " + Build.VERSION.SDK_INT);
        Log.d("quickcamauto.MyPictureCallback", "GINGERBREAD: " + Build.VERSION_CODES.GINGERBREAD);
        
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                cameraInfo = new android.hardware.Camera.CameraInfo();
                android.hardware.Camera.getCameraInfo(cameraId, cameraInfo);

                int degrees = 0;
                switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
                    case Surface.ROTATION_0: degrees = 0; break;
                    case Surface.ROTATION_90: degrees = 90; break;
                    case Surface.ROTATION_180: degrees = 180; break;
                    case Surface.ROTATION_270: degrees = 270; break;
                }

                if (cameraInfo.facing == android.hardware.Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    // Front camera example: sensor 270 with display rotation 0 gives 270, and the
                    // mirror step turns it into (360 - 270) % 360 = 90.
                    info = (cameraInfo.orientation + degrees) % 360;
                    info = (360 - info) % 360;  // compensate the mirror
                } else {  // back-facing
                    // Back camera example: sensor 90 with display rotation 270 gives (90 - 270 +
                    // 360) % 360 = 180. Adding 360 keeps the value from going negative.
                    info = (cameraInfo.orientation - degrees + 360) % 360;
                }   
            }
        }
        catch(Throwable t) {
            Log.e("quickcamauto.MyPictureCallback", "We had error CameraInfo: " + t, t);
            info = -1;
        }
        Log.i("quickcamauto.MyPictureCallback", "Rotation: " + info);
                
        int displayOrientation = 0;
       
        if (info != -1) {
            camera.getParameters().setRotation(info);
            displayOrientation = info;
            try {
                // A failure here is only logged and reported to Bugsnag; lastDisplayOrientation
                // still records the computed value.
                camera.setDisplayOrientation(displayOrientation);
            } catch (Throwable t) {
                Log.e("quickcamauto.MyPictureCallback", "setDisplayOrientation failed", t);
                Bugsnag.setContext("MyPictureCallback");
                Bugsnag.notify(t);
            }
        }
        
        this.lastDisplayOrientation = displayOrientation;            
	Log.d("quickcamauto.MyPictureCallback", "lastDisplayOrientation: " + lastDisplayOrientation);
    }

    @Override
    public void onPictureTaken(byte[] data, Camera camera) {
        FileOutputStream fos = null;
		
        try {
            // Uses the directory stored in UserData and falls back to the app folder under the
            // public Pictures directory when none is stored.
            String dir = UserData.getLastFileName();
            if (dir == null) {
                dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/" + getContext().getString(R.string.app_dir);
            }
            File dirFile = new File(dir);
            if (!dirFile.exists()) {
                // When mkdirs fails, the data directory is tried next. If that fails too, the
                // method returns without saving, and the camera is still released by the outer
                // finally.
                if (!dirFile.mkdirs()) {
                    Log.e("quickcamauto.MyPictureCallback", "failed1 to create directory: " + dirFile.getAbsolutePath());

                    //try alternate dir
                    String dir2 = Environment.getDataDirectory() + "/" + getContext().getString(R.string.app_dir);
                    dirFile = new File(dir2);
                    if (!dirFile.exists()) {
                        if (!dirFile.mkdirs()) {
                            Log.e("quickcamauto.MyPictureCallback", "failed2 to create directory: " + dirFile.getAbsolutePath());
                            return;
                        }
                    }
                }
            }

            // The name is a local timestamp down to the second, for example
            // IMG_yyyyMMdd_HHmmss.jpg.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
            String date = sdf.format(new Date());

            setFile(new File(dirFile.getPath() + File.separator + "IMG_"+ date + ".jpg"));
            fos = new FileOutputStream(getFile().getAbsolutePath());
            // The inner finally closes the stream even when the write fails; the exception then
            // reaches the outer catch.
            try {
                fos.write(data);
            } finally {
                fos.close();
            }
                    
            // Reads the JPEG just written. Nothing set on it reaches the file until
            // saveAttributes.
            android.media.ExifInterface emfOutput = new android.media.ExifInterface(getFile().getAbsolutePath());

            // Back camera: the stored rotation maps directly, 90 to "6", 180 to "3" and 270 to
            // "8". A rotation of 0 leaves the Orientation tag as the camera wrote it.
            if (CamUtil.getInstance().isBackCamera()) {
                Log.d("quickcamauto.MyPictureCallback", "ORIENTATION1: " +this.lastDisplayOrientation);
                if (this.lastDisplayOrientation == 90) {
                    emfOutput.setAttribute("Orientation", "6");
                } else if (this.lastDisplayOrientation == 180) {
                    emfOutput.setAttribute("Orientation", "3");
                } else if (this.lastDisplayOrientation == 270) {
                    emfOutput.setAttribute("Orientation", "8");
                }
            } else {
                Log.d("quickcamauto.MyPictureCallback", "ORIENTATION1: " +this.lastDisplayOrientation);
                // The front camera is mirrored first. Stored 90 becomes (360 - 90) % 360 = 270, so
                // the tag is "8"; stored 0 stays 0 and sets nothing.
                int resultToUse = (360 - this.lastDisplayOrientation) % 360;
                Log.d("quickcamauto.MyPictureCallback", "resultToUse: " +resultToUse);
                if (resultToUse == 90) {
                    emfOutput.setAttribute("Orientation", "6");
                } else if (resultToUse == 180) {
                    emfOutput.setAttribute("Orientation", "3");
                } else if (resultToUse == 270) {
                    emfOutput.setAttribute("Orientation", "8");
                }
            }

            if (CamUtil.getInstance().isGeotagEnabled()) {
                Location loc = GPSUtil.getLastLocation();
                if (loc != null) {
                    emfOutput.setAttribute(android.media.ExifInterface.TAG_GPS_LATITUDE, GPSUtil.formatGpsCoordinate(loc.getLatitude()));
                    emfOutput.setAttribute(android.media.ExifInterface.TAG_GPS_LONGITUDE, GPSUtil.formatGpsCoordinate(loc.getLongitude()));

                    // The comparisons are strict, so a latitude of exactly 0 is tagged "S" and a
                    // longitude of exactly 0 is tagged "W".
                    if (loc.getLatitude() > 0) {
                        emfOutput.setAttribute(android.media.ExifInterface.TAG_GPS_LATITUDE_REF, "N");
                    } else {
                        emfOutput.setAttribute(android.media.ExifInterface.TAG_GPS_LATITUDE_REF, "S");
                    }

                    if (loc.getLongitude() > 0) {
                        emfOutput.setAttribute(android.media.ExifInterface.TAG_GPS_LONGITUDE_REF, "E");
                    } else {
                        emfOutput.setAttribute(android.media.ExifInterface.TAG_GPS_LONGITUDE_REF, "W");
                    }

                    if (loc.hasAltitude()) {
                        // The altitude is truncated to whole metres and stored unsigned. For
                        // example, -12.7 becomes 12 with ref "1", meaning below sea level, and
                        // exactly 0 also takes the "1" branch.
                        if (loc.getAltitude() > 0) {
                            emfOutput.setAttribute(android.media.ExifInterface.TAG_GPS_ALTITUDE, ((long) loc.getAltitude()) + "");
                            emfOutput.setAttribute(android.media.ExifInterface.TAG_GPS_ALTITUDE_REF, "0");
                        } else {
                            emfOutput.setAttribute(android.media.ExifInterface.TAG_GPS_ALTITUDE, ((long) loc.getAltitude()) * -1 + "");
                            emfOutput.setAttribute(android.media.ExifInterface.TAG_GPS_ALTITUDE_REF, "1");
                        }
                    }

                    // GPS updates stop only when a location was found and CamUtil is not busy.
                    if (!CamUtil.isBusy()) {
                        GPSUtil.stopListening();
                    }
                }
            }
                               
            // Without a camera Make, the app directory name is used. Otherwise the app name and
            // version are appended, as in "Make (app v version)".
            String makeExifVal = emfOutput.getAttribute("Make");
            String newMake = null;
            if (makeExifVal == null) {
                newMake = context.getString(R.string.app_dir);
            } else {
                // getPackageInfo can throw NameNotFoundException. The outer catch then reports a
                // save error, although the JPEG has already been written.
                newMake = makeExifVal +" (" + context.getString(R.string.app_dir) + " v " + context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName+")";                                
            }
            emfOutput.setAttribute("Make", newMake);
			
            if(CamUtil.getInstance().isBackCamera()) {
                emfOutput.setAttribute("UserComment", "PHONE_CAM_USED:back_camera");
            } else {
                emfOutput.setAttribute("UserComment", "PHONE_CAM_USED:front_camera");
            }  
            
            emfOutput.saveAttributes();
            Log.i("quickcamauto.MyPictureCallback", "File saved: " + getFile().getAbsolutePath());
            if (isNotifyEnabled()) {
                UiUtil.showLongToast(getContext(), "File saved: " + getFile().getAbsolutePath());
            }

            // The last photo path, its date and the counters are recorded and saved to disk before
            // CamUtil is told about the capture.
            UserData.setLastPhoto(getFile().getAbsolutePath());
            UserData.setLastPhotoDate(new Date());
                                                            
            UserData.incrementCounters();
                
            UserData.saveToDisk(context);
            
            CamUtil.getInstance().onMediaCaptured(getFile().getAbsolutePath());

            TextToVoiceUtil.speak(context.getString(R.string.tts_pic_saved));
        } catch (Exception e) {
            Log.e("quickcamauto.MyPictureCallback", "Error accessing file: " + e.getMessage(), e);
            TextToVoiceUtil.speak(context.getString(R.string.tts_pic_err_save));
            UiUtil.showLongToast(getContext(), context.getString(R.string.tts_pic_err_save) + " " + e);
        } finally{
            // Runs after success, failure and the early return alike.
            CamUtil.getInstance().releaseCamera();
        }  
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public boolean isNotifyEnabled() {
        return notifyEnabled;
    }

    public void setNotifyEnabled(boolean notifyEnabled) {
        this.notifyEnabled = notifyEnabled;
    }
}
