/*
 * Callback through which a fragment passes a clicked view up to the activity hosting it.
 */
package com.lannedex.mesh.ble.ui.base;

import android.view.View;

/**
 * What a wizard fragment calls (as mViewListener) when one of its views is clicked; its host
 * activity implements it.
 */
public interface OnFragmentClickListener {
    void OnFragmentClick(View v);
}
