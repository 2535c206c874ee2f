/*
 * Runs on a background thread: it saves UserData with the picture handler's context, then passes
 * the handler's output file path to CameraController's scanFile.
 */
package com.dordetix.quickcamauto.camera;

import com.dordetix.quickcamauto.core.UserData;

class ScanThread extends Thread {

    final PictureHandler photo;

    ScanThread(PictureHandler ph){
        photo = ph;
    }

    @Override
    public void run() {
        
        UserData.saveToDisk(photo.context);
        CameraController.getInstance().scanFile(photo.getOutputFile().getAbsolutePath());

    }
}
