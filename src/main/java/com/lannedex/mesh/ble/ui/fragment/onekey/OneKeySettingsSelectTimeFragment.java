/*
 * Offers six fixed delay choices, from off up to sixty minutes, in a vertical list. Each row's
 * text comes from the string resource stored in its MeshDelay. Tapping a row puts that MeshDelay
 * on the RecyclerView's tag under R.id.onekey_select_delay and passes the RecyclerView to the
 * listener, which reads the choice back from that tag.
 */
package com.lannedex.mesh.ble.ui.fragment.onekey;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Bind;

import com.lannedex.mesh.ble.R;
import com.lannedex.mesh.ble.adapter.AdapterCommon;
import com.lannedex.mesh.ble.adapter.MeshBaseHolder;
import com.lannedex.mesh.ble.bean.MeshDelay;
import com.lannedex.mesh.ble.ui.SingleBackFragmentEx;

public class OneKeySettingsSelectTimeFragment extends SingleBackFragmentEx implements MeshBaseHolder.OnItemClick {

    public static final String EXTRA_SELECT_TIME_ITEM = "extra_select_time_item";

    @Bind(R.id.fragment_one_key_settings_selecttime_recyclerView)
    RecyclerView recyclerView;

    private AdapterCommon<MeshDelay> mAdapter = null;
    private String title;

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter is created as an anonymous subclass so that each row's title can be resolved
        // through the fragment's resources from the item's resource id.
        mAdapter = new AdapterCommon<MeshDelay>(getContext(), this, null) {

            @Override
            protected String getMainTitle(int position) {
                MeshDelay item = getItem(position);
                return OneKeySettingsSelectTimeFragment.this.getResources().getString(item.getResId());
            }
        };
        recyclerView.setAdapter(mAdapter);
        // Delay values in seconds
        mAdapter.append2Bottom(new MeshDelay(R.string.lable_delay_close, 0));
        mAdapter.append2Bottom(new MeshDelay(R.string.lable_delay_30s, 30));
        mAdapter.append2Bottom(new MeshDelay(R.string.lable_delay_1m, 60));
        mAdapter.append2Bottom(new MeshDelay(R.string.lable_delay_5m, 300));
        mAdapter.append2Bottom(new MeshDelay(R.string.lable_delay_30m, 1800));
        mAdapter.append2Bottom(new MeshDelay(R.string.lable_delay_60m, 3600));
    }

    @Override
    public String getTitle() {
        return super.getTitle();
    }

    @Override
    public void onItemClick(@NonNull View v, int position) {
        MeshDelay delay = mAdapter.getItem(position);
        if (mViewListener != null) {
            // The tag is set before the listener call so the receiver can read the chosen delay
            // from the view it is given. The tap is ignored when no listener is attached.
            recyclerView.setTag(R.id.onekey_select_delay, delay);
            mViewListener.OnFragmentClick(recyclerView);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_one_key_settings_select_time;
    }


}
