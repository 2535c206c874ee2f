/*
 * Adds one saved photo to the media store. The constructor connects, onMediaScannerConnected scans
 * the path, and onScanCompleted disconnects and tells the wear notifier that a new file exists.
 */
package com.dordetix.quickcamauto.camera;

import android.media.MediaScannerConnection;
import android.media.MediaScannerConnection.MediaScannerConnectionClient;
import android.net.Uri;
import android.util.Log;

import com.dordetix.quickcamauto.wear.WearNotifier;

class MediaScanner implements MediaScannerConnectionClient {

	final CameraController controller;
	final String path;
	
	private MediaScannerConnection connection;

	/**
	 * If creating the connection throws, connection stays null and both callbacks do nothing.
	 */
	MediaScanner(CameraController controller, String path) throws Error {
		this.controller = controller;
		this.path = path;
		this.connection = null;
		try {			
			this.connection = new MediaScannerConnection(controller.context, this);
			this.connection.connect();
		} catch (Exception e) {
			Log.e(CameraController.TAG, "MediaScannerConnection failed "+e, e);
		}

	}

	@Override
	public void onMediaScannerConnected() {		
		if(connection!=null)connection.scanFile(path, null);		
	}

	@Override
	public void onScanCompleted(String path, Uri uri) {

		if(connection!=null){
			connection.disconnect();
			Log.d(CameraController.TAG, "File Added at: "+uri);
			
			// notify the wear about the new file
            WearNotifier wearNotifier = WearNotifier.getInstance(controller.context);            
            wearNotifier.notifyWear();	            
		}
	}
}
