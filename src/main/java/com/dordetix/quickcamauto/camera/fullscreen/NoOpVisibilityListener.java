/*
 * Empty listener used as the default, so controllers can notify without null checks.
 */
package com.dordetix.quickcamauto.camera.fullscreen;

final class NoOpVisibilityListener implements SystemUiController.VisibilityListener {
    @Override
    public void onVisibilityChanged(boolean visible) {
    }
}
