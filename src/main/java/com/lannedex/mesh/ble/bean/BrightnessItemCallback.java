/*
 * Reports a brightness drag on a list row: its start, each new level and its stop, each with the
 * row position.
 */
package com.lannedex.mesh.ble.bean;

import com.lannedex.mesh.ble.ui.widgets.BrightnessWidget;

public interface BrightnessItemCallback {
    void onBrightnessStart(BrightnessWidget v, int position);

    void onBrightnessStop(BrightnessWidget v, int position);

    void onBrightnessChange(BrightnessWidget v, int position, int level);
}
