/*
 * Lists fixed delay choices as a selection page and hands the tapped MeshDelay back to the caller
 * as an activity result. The step header and next button of the base step list are hidden, so a
 * tap on a row is the only way to finish. Each row's title comes from MeshDelay.format.
 */
package com.lannedex.mesh.ble.ui.fragment.device.sensor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;

import com.lannedex.mesh.ble.bean.MeshDelay;
import com.lannedex.mesh.ble.ui.fragment.step.BaseStepListFragment;

public class SensorSelectDelayFragment extends BaseStepListFragment<MeshDelay> {

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);

        // Hiding the next button means a selection is made by tapping a row, not by advancing
        // through steps.
        stepHeader.setVisibility(View.GONE);
        stepNext.setVisibility(View.GONE);

        // Six entries are added in this order, each with a first argument of 0 and second
        // arguments 0, 10, 20, 60, 600 and 1800; list position follows this order.
        mAdapter.append2Bottom(new MeshDelay(0, 0));
        mAdapter.append2Bottom(new MeshDelay(0, 10));
        mAdapter.append2Bottom(new MeshDelay(0, 20));
        mAdapter.append2Bottom(new MeshDelay(0, 60));
        mAdapter.append2Bottom(new MeshDelay(0, 600));
        mAdapter.append2Bottom(new MeshDelay(0, 1800));
    }

    @Override
    public String getMainTitleEx(int pos) {
        // The title for position pos is the adapter item at that position, formatted with the
        // activity as context.
        return mAdapter.getItem(pos).format(getActivity());
    }

    @Override
    public void onItemClick(@NonNull View view, int position) {
        super.onItemClick(view, position);
        MeshDelay meshDelay = mAdapter.getItem(position);
        Intent intent = new Intent();
        // The key "bundle_mesh_delay" is the one the calling sensor screen reads.
        intent.putExtra("bundle_mesh_delay", meshDelay);
        // The result is set before finish so that the calling fragment receives RESULT_OK together
        // with the chosen delay.
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }
}
