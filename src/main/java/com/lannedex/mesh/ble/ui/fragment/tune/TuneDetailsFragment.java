package com.lannedex.mesh.ble.ui.fragment.tune;

import android.os.Bundle;

import com.lannedex.mesh.ble.R;
import com.lannedex.mesh.ble.bean.tune.MeshTune;
import com.lannedex.mesh.ble.ui.SingleBackFragmentEx;

/**
 * TuneActivity's light show editor for the tune in argument "bundle_tune_detail".
 */
public class TuneDetailsFragment extends SingleBackFragmentEx {

    public static TuneDetailsFragment getInstance(MeshTune meshTune) {
        TuneDetailsFragment fragment = new TuneDetailsFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("bundle_tune_detail", meshTune);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_tune_details;
    }
}
