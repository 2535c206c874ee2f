/*
 * Has the media scanner index one file: the constructor creates and connects a
 * MediaScannerConnection, onMediaScannerConnected requests a scan of the stored path, and
 * onScanCompleted disconnects and logs the resulting URI.
 */
package com.dordetix.quickcamauto.core;

import android.media.MediaScannerConnection;
import android.net.Uri;
import android.util.Log;

class MediaScanClient implements MediaScannerConnection.MediaScannerConnectionClient {

	final CamUtil camUtil;
	final String filePath;
	private MediaScannerConnection connection;

	MediaScanClient(CamUtil camUtil, String filePath) throws Error {
		this.camUtil = camUtil;
		this.filePath = filePath;
		connection = null;
		// Failures are only logged; connection may then stay null, which both callbacks check.
		try {
			connection = new MediaScannerConnection(camUtil.context, this);			
			connection.connect();
		} catch (Exception ex) {
			Log.e("quickcamauto.CamUtil", "MediaScannerConnection failed " + ex, ex);
		}
	}

	@Override
	public void onMediaScannerConnected() {
		if (connection != null) {
			connection.scanFile(filePath, null);
		}
	}

	@Override
	public void onScanCompleted(String path, Uri uri) {
		if (connection != null) {
			connection.disconnect();
			Log.d("quickcamauto.CamUtil", "File Added at: " + uri);
		}
	}
}
