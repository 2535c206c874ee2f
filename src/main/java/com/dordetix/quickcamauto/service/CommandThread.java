/*
 * Runs one command string on its own thread and carries out the matching action: starting the
 * proximity sensor service, launching the camera, or switching the camera. Each action that runs
 * also sends a "wear_action" button-press event through the owning service's tracker. A string can
 * equal only one of the literals, so at most one branch runs, and an unknown action does nothing.
 */
package com.dordetix.quickcamauto.service;

import android.content.Intent;

import com.google.android.gms.analytics.HitBuilders;
import com.dordetix.quickcamauto.wear.WearNotifier;
import com.dordetix.quickcamauto.camera.CameraController;
import com.dordetix.quickcamauto.core.CamUtil;

class CommandThread extends Thread {
    final QCAPhoneListenerService service;
    final String action;

    CommandThread(QCAPhoneListenerService service, String action) {
        this.service = service;
        this.action = action;
    }

    @Override
    public void run() {
        if("START_QCA".equals(action)) {
            // The service is started and the event is recorded only when it is not already
            // running, so repeated START_QCA commands send no duplicate hits.
            if (!ProximitySensorService.isRunning()) {
                Intent serviceIntent = new Intent(service.getApplicationContext(),
                        ProximitySensorService.class);
                service.getApplicationContext().startService(serviceIntent);
                service.tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("wear_action")
                        .setAction("button_press")
                        .setLabel("start_qca")
                        .setValue(1L)
                        .build());
            }
        }
        if("TAKE_PIC".equals(action)){
            // Images are flagged as pending on the notifier before the camera is launched.
            WearNotifier.getInstance(service.getApplicationContext())
                    .setImagesPending(true);
            CameraController.launchCamera(service.getApplicationContext(), null, service.getApplication());
            service.tracker.send(new HitBuilders.EventBuilder()
                    .setCategory("wear_action")
                    .setAction("button_press")
                    .setLabel("capture_now_button")
                    .setValue(1L)
                    .build());
        }
        if("SWITCH_CAM".equals(action)) {
            CamUtil.getInstance().switchCamera();
            service.tracker.send(new HitBuilders.EventBuilder()
                    .setCategory("wear_action")
                    .setAction("button_press")
                    .setLabel("switch_camera")
                    .setValue(1L)
                    .build());
        }
    }
}
