/*
 * Acts as a generic picker: the caller supplies a title and a string array, the page lists them,
 * and a tap finishes the host activity with the row index. The index is the position in the array,
 * because the list is shown unchanged and unfiltered.
 */
package com.lannedex.mesh.ble.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Bind;

import com.lannedex.mesh.ble.R;
import com.lannedex.mesh.ble.adapter.AdapterSingleText;
import com.lannedex.mesh.ble.adapter.MeshBaseHolder;
import com.lannedex.mesh.ble.ui.SingleBackFragmentEx;

import java.util.Arrays;

/**
 * Picks one of a list of strings (arguments "bundle_title", "bundle_datas"; result "back_index").
 */
public class SingleBackListFragment extends SingleBackFragmentEx implements MeshBaseHolder.OnItemClick {

    @Bind(R.id.fragment_single_back_list)
    RecyclerView mList;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_single_back_list;
    }

    @Override
    public String getTitle() {
        // If the page was opened without arguments, getArguments() is null and this call fails.
        return getArguments().getString("bundle_title");
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        AdapterSingleText adapter = new AdapterSingleText(getContext(), this);
        String[] datas = getArguments().getStringArray("bundle_datas");
        // A missing array leaves an empty list rather than failing, so the page still opens with
        // nothing to pick.
        if (datas != null) {
            adapter.reload(Arrays.asList(datas));
        }
        mList.setLayoutManager(new LinearLayoutManager(getContext()));
        mList.setAdapter(adapter);
    }

    /**
     * The tapped row's index goes back to the caller.
     */
    @Override
    public void onItemClick(@NonNull View view, int position) {
        Intent data = new Intent();
        // The caller maps the index back to its own array; with datas {"A","B","C"}, a tap on "B"
        // returns 1.
        data.putExtra("back_index", position);
        mBaseActivity.setResult(Activity.RESULT_OK, data);
        mBaseActivity.finish();
    }
}
