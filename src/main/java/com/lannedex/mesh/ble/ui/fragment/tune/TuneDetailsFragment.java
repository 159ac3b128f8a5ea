/*
 * Builds the tune editor page with its show already attached as an argument; all editing behaviour
 * is inherited from TuneDetails1Fragment.
 */
package com.lannedex.mesh.ble.ui.fragment.tune;

import android.os.Bundle;

import com.lannedex.mesh.ble.bean.tune.MeshTune;

/**
 * TuneActivity's light show editor for the tune in argument "bundle_tune_detail": the editor of
 * the TUNE_DETAILS page, hosted in TuneActivity's container.
 */
public class TuneDetailsFragment extends TuneDetails1Fragment {

    /**
     * Stores the tune under BUNDLE_TUNE_DETAIL, the same key TuneListFragment uses when it opens
     * the TUNE_DETAILS page.
     */
    public static TuneDetailsFragment getInstance(MeshTune meshTune) {
        TuneDetailsFragment fragment = new TuneDetailsFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(BUNDLE_TUNE_DETAIL, meshTune);
        fragment.setArguments(bundle);
        return fragment;
    }
}
