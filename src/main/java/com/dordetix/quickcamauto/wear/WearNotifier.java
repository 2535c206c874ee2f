/*
 * Process-wide singleton built on the application context around one Wearable client. notifyWear
 * starts a thread that runs send. send connects if needed and puts a data item with a title, the
 * camera side, a downscaled JPEG of the last photo and the pro flag. If setImagesPending set the
 * flag, send then messages every connected node once. send and setImagesPending share the object
 * lock, so a flag set during a send waits for that send to finish.
 */
package com.dordetix.quickcamauto.wear;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.Asset;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.Wearable;
import com.dordetix.quickcamauto.PhotoDecoder;
import com.dordetix.quickcamauto.core.CamUtil;
import com.dordetix.quickcamauto.core.R;
import com.dordetix.quickcamauto.core.UserData;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;

/**
 * Feeds the watch: the data item /ongoingnotification tells it about the last photo and the
 * camera in use, and /showimage tells it that a picture it asked for is saved.
 */
public class WearNotifier {

	private static final String TAG = WearNotifier.class.getSimpleName();
	private static WearNotifier instance = null;

	private final Context context;
	private final GoogleApiClient client;
	private boolean imagesPending = false;

	private WearNotifier(Context context) {
		this.context = context;
		client = new GoogleApiClient.Builder(context).addApi(Wearable.API).build();
	}

	public static synchronized WearNotifier getInstance(Context context) {
		if (instance == null) {
			// Only the application context is kept, so the singleton holds no activity alive.
			instance = new WearNotifier(context.getApplicationContext());
		}
		return instance;
	}

	public synchronized void setImagesPending(boolean imagesPending) {
		this.imagesPending = imagesPending;
	}

	/** Sends off the caller's thread: the client refuses a blocking connect on the UI thread. */
	public void notifyWear() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				send();
			}
		}).start();
	}

	private synchronized void send() {
		if (!client.isConnected()) {
			// The client stays connected between sends, so only the first send, or one after a
			// drop, waits for a connection.
			client.blockingConnect();
		}
		PutDataMapRequest request = PutDataMapRequest.create("/ongoingnotification");
		DataMap dataMap = request.getDataMap();
		String title = context.getString(R.string.app_name);
		// With no last photo date, the title stays the plain app name.
		if (UserData.getLastPhotoDate() != null) {
			title = context.getString(R.string.wear_last_photo, new SimpleDateFormat(
					context.getString(R.string.last_pic_date_format)).format(UserData.getLastPhotoDate()));
		}
		dataMap.putString("title", title);
		dataMap.putBoolean("back_camera", CamUtil.getInstance().isBackCamera());
		// The photo is decoded to fit within 320 by 320 and sent as JPEG at quality 80 to keep the
		// asset small; when no photo can be decoded, the image key is left out.
		Bitmap photo = PhotoDecoder.decodePhotoFile(context, UserData.getLastPhoto(), 320, 320);
		if (photo != null) {
			ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
			photo.compress(Bitmap.CompressFormat.JPEG, 80, jpeg);
			dataMap.putAsset("image", Asset.createFromBytes(jpeg.toByteArray()));
		}
		dataMap.putBoolean("pro_flag", "pro".equals(UserData.getAppType()));
		Wearable.DataApi.putDataItem(client, request.asPutDataRequest());
		Log.d(TAG, "notified: " + title);

		if (imagesPending) {
			// The flag is cleared before sending, so each setImagesPending(true) yields one
			// /showimage message per connected node.
			imagesPending = false;
			for (Node node : Wearable.NodeApi.getConnectedNodes(client).await().getNodes()) {
				Wearable.MessageApi.sendMessage(client, node.getId(), "/showimage", new byte[0]);
			}
		}
	}
}
