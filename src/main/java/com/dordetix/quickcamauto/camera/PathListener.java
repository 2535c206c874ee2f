/*
 * Callback that receives a file path once that path is ready.
 */
package com.dordetix.quickcamauto.camera;

public interface PathListener {
    void onPathReady(String path);
}
