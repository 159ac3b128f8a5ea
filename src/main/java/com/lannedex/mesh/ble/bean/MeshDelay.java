/*
 * Pairs a resource id with a delay given in seconds and formats that delay as localized minutes
 * and seconds.
 */
package com.lannedex.mesh.ble.bean;

import android.content.Context;

import com.lannedex.mesh.ble.R;

import java.io.Serializable;
import java.util.Locale;

public class MeshDelay implements Serializable {

    public static final String BUNDLE_MESH_DELAY = "bundle_mesh_delay";

    private int resId;
    private int value;

    public MeshDelay(int resId, int value) {
        this.resId = resId;
        this.value = value;
    }

    public int getResId() {
        return resId;
    }

    public void setResId(int resId) {
        this.resId = resId;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    /**
     * Splits value into whole minutes and leftover seconds: 125 gives "2"+minute+"5"+second, 120
     * gives only the minutes part, and 45 only the seconds part. Zero seconds are shown only when
     * value is 0, so the result is never empty for non-negative input.
     */
    public String format(Context context) {
        StringBuilder sb = new StringBuilder();
        int minutes = value / 60;
        int seconds = value % 60;
        if (minutes > 0) {
            sb.append(String.format(Locale.getDefault(), "%d%s", minutes,
                    context.getResources().getString(R.string.minute)));
        }
        if (value == 0 || seconds > 0) {
            sb.append(String.format(Locale.getDefault(), "%d%s", seconds,
                    context.getResources().getString(R.string.second)));
        }
        return sb.toString();
    }
}
