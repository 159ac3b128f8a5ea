/*
 * Shows one list of the mesh's devices followed by its groups, each row with its icon and name. A
 * tap returns the picked item, together with the row id the caller passed in, as an OK activity
 * result, and then closes the page. The caller is then expected to place that light or group into
 * the row it named.
 */
package com.lannedex.mesh.ble.ui.fragment.tune;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Bind;

import com.lannedex.mesh.ble.R;
import com.lannedex.mesh.ble.adapter.AdapterCommon;
import com.lannedex.mesh.ble.adapter.MeshBaseHolder;
import com.lannedex.mesh.ble.bean.BaseDevice;
import com.lannedex.mesh.ble.ui.SingleBackFragmentEx;

import java.util.ArrayList;

/**
 * Picks a light or group for a light show row (argument and result "bundle_replace_element_id"; result "bundle_select_element_type").
 */
public class TuneSelectElementFragment extends SingleBackFragmentEx implements MeshBaseHolder.OnItemClick {

    @Bind(R.id.fragment_tune_select_element_list)
    RecyclerView mList;

    private AdapterCommon<BaseDevice> mAdapter;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_tune_select_element;
    }

    /**
     * The lights first, then the groups.
     */
    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        // The anonymous adapter only says how to draw a row: the item's icon and its name for this
        // context.
        mAdapter = new AdapterCommon<BaseDevice>(getContext(), this, null) {
            @Override
            protected int getIconResId(int position) {
                return getItem(position).getIcon();
            }

            @Override
            protected String getMainTitle(int position) {
                return getItem(position).getName(getContext());
            }
        };
        // Both lists are copied into ArrayList<BaseDevice> so they can be appended under the
        // adapter's element type. Devices come first, so positions 0 to n-1 are devices and the
        // rest are groups.
        mAdapter.append2Bottom(new ArrayList<BaseDevice>(meshBle.getDevices()));
        mAdapter.append2Bottom(new ArrayList<BaseDevice>(meshBle.getGroupList()));
        mList.setLayoutManager(new LinearLayoutManager(getContext()));
        mList.setAdapter(mAdapter);
    }

    /**
     * Hands the row the caller asked to replace (-1: a new one) back with the picked light or group.
     */
    @Override
    public void onItemClick(@NonNull View view, int position) {
        Intent data = new Intent();
        // The caller's row id is echoed back unchanged; it falls back to -1 when the argument is
        // missing.
        data.putExtra("bundle_replace_element_id", getArguments().getInt("bundle_replace_element_id", -1));
        data.putExtra("bundle_select_element_type", mAdapter.getItem(position));
        // The result is set on the hosting activity, and that activity finishes, so the caller
        // gets the pick through its activity result.
        mBaseActivity.setResult(Activity.RESULT_OK, data);
        mBaseActivity.finish();
    }
}
