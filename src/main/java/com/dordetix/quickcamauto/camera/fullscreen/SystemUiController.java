/*
 * create picks ModernUiController on Honeycomb and later, and LegacyUiController otherwise.
 * Callers then call setUp and use hide, show or toggle, and may register a VisibilityListener to
 * hear about changes.
 */
package com.dordetix.quickcamauto.camera.fullscreen;

import android.app.Activity;
import android.os.Build;
import android.view.View;

/**
 * Manage and control how the system ui is shown on various devices for full
 * screen mode.
 */
public abstract class SystemUiController {

    public interface VisibilityListener {
        void onVisibilityChanged(boolean visible);
    }

    /**
     * A single static no-op instance shared by every controller as its initial listener and as the
     * null replacement.
     */
    private static VisibilityListener defaultListener = new NoOpVisibilityListener();
    protected VisibilityListener listener = defaultListener;

    protected Activity activity;
    protected View view;
    /**
     * Bit set read by the subclasses: bit 1 skips the legacy layout setup, bit 2 enables
     * fullscreen, and bit 2 or bit 4 enables navigation hiding.
     */
    protected int flags;

    protected SystemUiController(Activity activity, View view, int flags) {
        this.activity = activity;
        this.view = view;
        this.flags = flags;
    }

    /** Call after basic UI setup is done. */
    public abstract void setUp();

    public abstract boolean isShown();
    public abstract void hide();
    public abstract void show();

    /**
     * Relies on isShown, which in ModernUiController reflects only the last system callback, not
     * the last hide or show call.
     */
    public void toggle() {
        if (isShown()) {
            hide();
        } else {
            show();
        }
    }

    public void setListener(VisibilityListener listener) {
        // Passing null restores the no-op listener, so the listener field is never null.
        this.listener = listener == null ? defaultListener : listener;
    }

    public static SystemUiController create(Activity activity, View content, int flags) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ? new ModernUiController(activity, content, flags) :
                new LegacyUiController(activity, content, flags);
    }
}
