/*
 * Controls full screen on Honeycomb and later through the View's system UI visibility flags. The
 * constructor builds showFlags and hideFlags from the bits of flags. hide and show only push those
 * flags onto the view. The UiVisibilityListener registered in setUp reacts to the resulting system
 * change: it updates systemUiVisible and notifies the listener.
 */
package com.dordetix.quickcamauto.camera.fullscreen;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.view.View;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class ModernUiController extends LegacyUiController {
    /**
     * Written only by UiVisibilityListener, so it lags behind hide and show until the system
     * reports the change.
     */
    boolean systemUiVisible = true;

    private View.OnSystemUiVisibilityChangeListener visibilityChangeListener =
            new UiVisibilityListener(this);

    int showFlags = View.SYSTEM_UI_FLAG_VISIBLE;

    private int hideFlags = View.SYSTEM_UI_FLAG_LOW_PROFILE;

    /**
     * The bits UiVisibilityListener tests to decide that the system UI was hidden: LOW_PROFILE
     * alone, plus HIDE_NAVIGATION when navigation hiding is enabled.
     */
    int hideMask = View.SYSTEM_UI_FLAG_LOW_PROFILE;

    protected ModernUiController(Activity activity, View content, int flags) {
        super(activity, content, flags);
        // adjust visibility flags if necessary
        if ((flags & 2) != 0) {
            showFlags |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            hideFlags |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN;
        }
        // Mask 6 matches bit 2 or bit 4. So flags 2 adds both the fullscreen flags above and
        // navigation hiding, while flags 4 adds navigation hiding only.
        if ((flags & 6) != 0) {
            showFlags |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
            hideFlags |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            hideMask |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        }
    }

    @Override public void setUp() {
        // Without this registration systemUiVisible never changes and isShown stays true.
        view.setOnSystemUiVisibilityChangeListener(visibilityChangeListener);
    }

    /**
     * The state does not change here: isShown stays the same until the system visibility callback
     * arrives.
     */
    @Override public void hide() {
        view.setSystemUiVisibility(
                hideFlags);
    }

    @Override public void show() {
        view.setSystemUiVisibility(showFlags);
    }

    @Override
    public boolean isShown() {
        return systemUiVisible;
    }
}
