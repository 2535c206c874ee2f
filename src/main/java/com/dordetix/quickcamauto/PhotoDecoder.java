/*
 * Decodes images from a file path or an app resource at reduced size to limit memory. Both
 * decoders first do a bounds-only pass to read the dimensions, let calculateSampleSize choose a
 * subsample factor, and then decode again at that factor. The file decoder then reads the EXIF
 * orientation and rotates the bitmap to match. Photos whose EXIF user comment carries a
 * front-camera marker get the reverse rotation and a horizontal mirror. An OutOfMemoryError during
 * decoding yields null, while one during rotation keeps the unrotated bitmap.
 */
package com.dordetix.quickcamauto;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.util.Log;

public class PhotoDecoder {

    private static final String TAG = PhotoDecoder.class.getSimpleName();

    /**
     * Returns null for a null path, when decoding fails or runs out of memory; otherwise the
     * possibly rotated bitmap.
     */
    public static Bitmap decodePhotoFile(Context context, String photoFileName, int wantedW, int wantedH) {

        Bitmap bitmap = null;
        if (photoFileName == null) {
            return null;
        }

        // Get the dimensions
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The bounds-only pass fills outWidth and outHeight without allocating any pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(photoFileName, options);
        int photoW = options.outWidth;
        int photoH = options.outHeight;
        Log.d(TAG, "photoW:" + photoW);
        Log.d(TAG, "photoH:" + photoH);

        // Determine how much to scale down the image
        int scaleFactor = calculateSampleSize(options, wantedW, wantedH);
        Log.d(TAG, "scaleFactor: " + scaleFactor);

        // Decode the image file into a Bitmap sized to fill the view
        options.inJustDecodeBounds = false;
        // A factor N keeps roughly every Nth pixel in each direction, e.g. 2 halves the width and
        // height and quarters the memory.
        options.inSampleSize = scaleFactor;
        options.inPurgeable = true;

        try {
            bitmap = BitmapFactory.decodeFile(photoFileName, options);
        } catch (OutOfMemoryError ome) {
            Log.e(TAG, "OutOfMemoryError: " + ome);
            // Hints a collection so the memory claimed by the failed decode can be reclaimed
            // before returning null.
            System.gc();
            return null;
        }

        try {
            //do transformations if neccessary
            ExifInterface exifInterface = new ExifInterface(photoFileName);
            // A missing tag defaults to normal, so photos without EXIF data skip the rotation
            // step.
            int exifOrientation = exifInterface.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);

            Log.d(TAG, "orientation got " + exifOrientation);
            if (exifOrientation != ExifInterface.ORIENTATION_NORMAL) {
                Matrix matrix = new Matrix();

                String camUsed = exifInterface.getAttribute(ExifInterface.TAG_USER_COMMENT);
                Log.i(TAG, "camUsed: " + camUsed);

                // A photo counts as front-camera only when the user-comment tag contains this
                // marker text.
                boolean front_camera = (camUsed != null && camUsed.indexOf("PHONE_CAM_USED:front_camera") != -1);

                if (!front_camera) {
                    if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
                        matrix.postRotate(90);
                    } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
                        matrix.postRotate(180);
                    } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
                        matrix.postRotate(270);
                    }
                } else {
                    // For the front camera, 90 and 270 are swapped, e.g. ROTATE_90 becomes a 270
                    // degree turn, because preScale below mirrors the pixels before the rotation
                    // applies.
                    if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
                        matrix.postRotate(270);
                    } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
                        matrix.postRotate(180);
                    } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
                        matrix.postRotate(90);
                    }
                }
                //if front camera... flip it
                if (front_camera) {
                    matrix.preScale(-1, 1);
                }

                if (matrix != null) {
                    Log.d(TAG, "changing orientation");

                    Bitmap tmpBmp = null;
                    // The original and rotated bitmaps exist at once during createBitmap, so
                    // collection is hinted first to make room.
                    System.gc();
                    try {
                        // Filtering smooths the rotated pixels; for 90 and 270 degree turns the
                        // result's width and height swap.
                        tmpBmp = Bitmap.createBitmap(bitmap, 0, 0,
                                bitmap.getWidth(),
                                bitmap.getHeight(),
                                matrix,
                                true);
                        bitmap = tmpBmp;

                    } catch (OutOfMemoryError oome) {
                        // keep the unrotated bitmap
                        Log.e(TAG, "OutOfMemoryError: " + oome);
                    } finally {
                        System.gc();
                    }
                }
            }
        } catch (Exception e) {
            // Any exception here, such as an IOException reading EXIF or a null decoded bitmap, is
            // logged and the bitmap is returned as it stands.
            Log.e(TAG, "Eror: " + e, e);
        }
        return bitmap;
    }//end of decodePhotoFile

    /**
     * Returns 1 when both dimensions fit; otherwise divides the shorter side by its requested size
     * and rounds, e.g. 4000x3000 against 1000x1000 gives round(3000/1000) = 3. A very wide image
     * can round to 0, e.g. 5000x1200 against 1000x3000 gives round(0.4) = 0.
     */
    public static int calculateSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            if (width > height) {
                inSampleSize = Math.round((float) height / (float) reqHeight);
            } else {
                inSampleSize = Math.round((float) width / (float) reqWidth);
            }
        }
        return inSampleSize;
    }


    /**
     * The same two-pass decode as decodePhotoFile, but for a resource id with no EXIF step;
     * returns null on OutOfMemoryError or when the resource cannot be decoded.
     */
    public static Bitmap decodeResourceScaled(Context context, int resId, int photoViewW, int photoViewH) {
        Bitmap bitmap;
        // Get the dimensions
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(context.getResources(), resId, options);
        int photoW = options.outWidth;
        int photoH = options.outHeight;
        Log.d(TAG, "photoW:" + photoW);
        Log.d(TAG, "photoH:" + photoH);

        int targetW = photoViewW;
        int targetH = photoViewH;

        Log.d(TAG, "targetW:" + targetW);
        Log.d(TAG, "targetH:" + targetH);


        // Determine how much to scale down the image
        int scaleFactor = calculateSampleSize(options, targetW, targetH);

        Log.d(TAG, "scaleFactor: " + scaleFactor);

        // Decode the image file into a Bitmap sized to fill the view
        options.inJustDecodeBounds = false;
        options.inSampleSize = scaleFactor;
        options.inPurgeable = true;

        try {
            bitmap = BitmapFactory.decodeResource(context.getResources(), resId, options);
        } catch (OutOfMemoryError oome) {
            // Memory is released and the null result returned instead of the error propagating to
            // the caller.
            bitmap = null;
            System.gc();
            Log.e(TAG, "OutOfMemoryError: " + oome);
        }

        return bitmap;
    }//end of decodeResourceScaled

}
