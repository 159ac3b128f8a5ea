/*
 * Generic XAdapter subclass whose getRealView hook returns null for every position rather than
 * inflating a row.
 */
package com.lannedex.mesh.ble.adapter;

import android.view.View;
import android.view.ViewGroup;

import com.syrerix.XAdapter;

public class AdapteSelect<T> extends XAdapter<T> {
    @Override
    protected View getRealView(int position, View convertView, ViewGroup parent) {
        return null;
    }
}
