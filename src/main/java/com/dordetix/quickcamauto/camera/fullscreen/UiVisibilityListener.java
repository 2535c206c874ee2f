package com.dordetix.quickcamauto.camera.fullscreen;

import android.os.Build;
import android.view.View;
import android.view.WindowManager;

/**
 * Turns the system's visibility reports into controller state and listener calls.
 */
class UiVisibilityListener implements View.OnSystemUiVisibilityChangeListener {
    final ModernUiController controller;

    UiVisibilityListener(ModernUiController controller) {
        this.controller = controller;
    }

    @Override
    public void onSystemUiVisibilityChange(int visibility) {
        // Only the bits in hideMask count, so any other bit set alone is treated as visible.
        if ((controller.hideMask & visibility) != 0) {
            /*
             * One or more of the hide flags is set, this means system was told
			 * to hide.
			 */
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                controller.activity.getActionBar().hide();
                controller.activity.getWindow().setFlags(
                        WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
            // The listener is called before systemUiVisible changes, so isShown in the callback
            // returns the old state.
            controller.listener.onVisibilityChanged(false);
            controller.systemUiVisible = false;
        } else {
			/*
			 * System UI is visible again: reapply the visible flags.
			 */
            controller.view.setSystemUiVisibility(controller.showFlags);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                controller.activity.getActionBar().show();
                controller.activity.getWindow().setFlags(0,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
            controller.listener.onVisibilityChanged(true);
            controller.systemUiVisible = true;
        }
    }
}
