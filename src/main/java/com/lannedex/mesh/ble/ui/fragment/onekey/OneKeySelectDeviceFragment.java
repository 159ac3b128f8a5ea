/*
 * A list step in the one-key settings flow where the user picks a target device from those
 * returned by getDevicesByOnline. The selected row index is kept in curPosition and mirrored into
 * the adapter. Next is enabled only while a row is selected, and clicking it hands the chosen
 * device to the listener as a view tag.
 */
package com.lannedex.mesh.ble.ui.fragment.onekey;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;

import com.lannedex.mesh.ble.R;
import com.lannedex.mesh.ble.bean.MeshDevice;
import com.lannedex.mesh.ble.bean.MeshOneKey;
import com.lannedex.mesh.ble.ui.OneKeySettingsActivity;
import com.lannedex.mesh.ble.ui.fragment.BaseSelectFragment;

import java.util.List;

public class OneKeySelectDeviceFragment extends BaseSelectFragment<MeshDevice> {

    private static final String BUNDLE_SELECT_DEVICE_ADDR = "bundle_select_device_addr";

    /**
     * The short address to preselect travels in the fragment arguments and is matched against the
     * loaded list in initInstances.
     */
    public static OneKeySelectDeviceFragment getInstance(int shortAddr) {
        OneKeySelectDeviceFragment fragment = new OneKeySelectDeviceFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(BUNDLE_SELECT_DEVICE_ADDR, shortAddr);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getCommonType() {
        return 2;
    }

    @Override
    public String getMainTitleEx(int index) {
        // The title and icon lookups return null and 0 when the adapter has no item at the index.
        MeshDevice device = mAdapter.getItem(index);
        if (device != null)
            return device.getName();
        else
            return null;
    }

    @Override
    protected int getIconResIdEx(int index) {
        MeshDevice device = mAdapter.getItem(index);
        if (device != null)
            return device.getIcon();
        else
            return 0;
    }

    @Override
    public void onItemClick(@NonNull View view, int position) {
        super.onItemClick(view, position);
        // getSelectId() is -1 when nothing is selected, which keeps Next disabled.
        btnNext.setEnabled(mAdapter.getSelectId() != -1);
        curPosition = mAdapter.getSelectId();
    }

    @Override
    protected void initInstances(View rootView) {
        super.initInstances(rootView);
        tvLable.setText(R.string.onekey_lable_select_targer);
        List<MeshDevice> devices = meshBle.getDevicesByOnline();
        mAdapter.reload(devices);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // getInt returns 0 when the key is missing; if no device has the address, curPosition
            // keeps its earlier value.
            int idSelect = bundle.getInt(BUNDLE_SELECT_DEVICE_ADDR);
            for (int index = 0; index < mAdapter.getItemCount(); index++) {
                if (mAdapter.getItem(index).getShortAddr() == idSelect) {
                    curPosition = index;
                    break;
                }
            }
        }
    }

    @Override
    public void onClickNext(View view) {
        super.onClickNext(view);
        if (mViewListener != null) {
            // The chosen device rides on the clicked view under R.id.onekey_select_device so the
            // listener can read it.
            view.setTag(R.id.onekey_select_device, mAdapter.getSelectItem());
            mViewListener.OnFragmentClick(view);
        }
    }

    @Override
    protected void onFirstLaunched() {
        super.onFirstLaunched();
        // The position found in initInstances or restored from state is applied to the adapter
        // only at this point.
        mAdapter.setSelectId(curPosition);
        btnNext.setEnabled(mAdapter.getSelectId() != -1);
    }

    /**
     * Selects the row whose short address matches the configuration held by
     * OneKeySettingsActivity. It falls back to row 0 when nothing matches, there is no
     * configuration, or the host is another activity.
     */
    private void refresh() {

        int curSelect = 0;
        if (getActivity() instanceof OneKeySettingsActivity) {
            MeshOneKey oneKey = ((OneKeySettingsActivity) getActivity()).getMeshOneKey();
            if (oneKey != null) {
                int shortAddr = oneKey.getShortAddr();
                MeshDevice device;
                for (int index = 0; index < mAdapter.getItemCount(); index++) {
                    device = mAdapter.getItem(index);
                    if (shortAddr == Integer.valueOf(device.getShortAddr())) {
                        curSelect = index;
                        break;
                    }
                }
            }
        }
        mAdapter.setSelectId(curSelect);
    }

    @Override
    protected void onSaveState(Bundle outState) {
        super.onSaveState(outState);
        // The selected row is saved under "select" and reapplied to the adapter on restore.
        outState.putInt("select", curPosition);
    }

    @Override
    protected void onRestoreState(Bundle savedInstanceState) {
        super.onRestoreState(savedInstanceState);
        curPosition = savedInstanceState.getInt("select");
        mAdapter.setSelectId(curPosition);
    }
}
