/*
 * Download listener with empty default hooks; subclasses override only the events they need.
 */
package com.lannedex.mesh.ble.bean;

public class FileDownloadCallback {
    public void onStart() {}

    public void onProgress(int percent, long len) {}

    public void onFailure() {}

    public void onDone() {}
}
