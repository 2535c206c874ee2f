/*
 * Controls full screen through window flags. SystemUiController.create uses it below Honeycomb,
 * and ModernUiController extends it. setUp can extend the layout over the whole screen. hide and
 * show switch FLAG_FULLSCREEN when bit 2 of flags is set, then notify the listener and record the
 * new state in visible, which isShown reports.
 */
package com.dordetix.quickcamauto.camera.fullscreen;

import android.app.Activity;
import android.view.View;
import android.view.WindowManager;

public class LegacyUiController extends SystemUiController {
    private boolean visible = true;

    protected LegacyUiController(Activity activity, View content, int flags) {
        super(activity, content, flags);
    }

    @Override public void setUp() {
        // Bit 1 of flags skips the layout-in-screen and no-limits setup: flags 2 still applies it,
        // while flags 1 or 3 skips it.
        if ((this.flags & 1) == 0) {
            activity.getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                            | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                    WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                            | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
    }

    @Override public boolean isShown() {
        return visible;
    }

    @Override public void hide() {
        if ((this.flags & 2) != 0) {
            activity.getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        // The listener is notified before visible changes, so isShown called from inside the
        // callback still returns the old state.
        listener.onVisibilityChanged(false);
        visible = false;
    }

    @Override public void show() {
        if ((this.flags & 2) != 0) {
            activity.getWindow().setFlags(
                    0,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        listener.onVisibilityChanged(true);
        visible = true;
    }
}
