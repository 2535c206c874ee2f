/*
 * MediaRecorder error callback that logs the what and extra codes under the CamUtil log tag; it
 * takes no recovery action.
 */
package com.dordetix.quickcamauto.core;

import android.media.MediaRecorder;
import android.util.Log;

class RecorderErrorListener implements MediaRecorder.OnErrorListener {
    final CamUtil camUtil;
    RecorderErrorListener(CamUtil c){
        camUtil=c;
    }

    @Override
    public void onError(MediaRecorder mr, int what, int extra) {
        Log.e("quickcamauto.CamUtil", "MediaRecorder::onError listener:" + what + " - " + extra);
    }
}
