package com.lannedex.mesh.ble.ui.fragment.onekey;

import android.os.Bundle;

import com.lannedex.mesh.ble.R;
import com.lannedex.mesh.ble.bean.MeshAgent;
import com.lannedex.mesh.ble.ui.SingleBackFragmentEx;

/**
 * One-key wizard step picking the light mode a short press starts, for the lights in the agent
 * (argument "tag_device").
 */
public class OneKeySelectDynamicFragment extends SingleBackFragmentEx {

    public static OneKeySelectDynamicFragment getInstance(MeshAgent agent) {
        OneKeySelectDynamicFragment fragment = new OneKeySelectDynamicFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("tag_device", agent);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_one_key_select_dynamic;
    }
}
