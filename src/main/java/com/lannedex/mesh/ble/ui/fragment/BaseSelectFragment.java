/*
 * Abstract base for screens that show a labelled list with a next button and a spare container.
 * initView builds an AdapterCommon whose title, icon and subtitle lookups forward to the
 * overridable Ex hooks. It attaches the adapter to the list with a vertical layout, then calls
 * initInstances so subclasses can fill the adapter or the container. Subclasses must supply only
 * the main title; the other hooks default to no icon and no subtitle.
 */
package com.lannedex.mesh.ble.ui.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lannedex.mesh.ble.R;
import com.lannedex.mesh.ble.adapter.AdapterCommon;
import com.lannedex.mesh.ble.adapter.MeshBaseHolder;
import com.lannedex.mesh.ble.ui.SingleBackFragmentEx;

/**
 * 基础自由选择基类
 */
public abstract class BaseSelectFragment<T> extends SingleBackFragmentEx
        implements MeshBaseHolder.OnItemClick, MeshBaseHolder.OnItemLongClick {

    protected AdapterCommon<T> mAdapter;
    protected int curPosition = 0;
    //控件
    @Bind(R.id.fragment_base_select_lable)
    protected TextView tvLable;
    @Bind(R.id.fragment_base_select_recyclerView)
    protected RecyclerView recyclerView;
    @Bind(R.id.fragment_base_select_other_layout)
    protected FrameLayout otherLayout;
    @Bind(R.id.fragment_base_select_btn_next)
    protected Button btnNext;

    /**
     * 子视图初始化
     *
     * @param rootView 根布局
     */
    protected void initInstances(View rootView) {

    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        // The adapter gets this fragment as both its click and long-click listener, so item taps
        // land in onItemClick and onItemLongClick below.
        mAdapter = new AdapterCommon<T>(getContext(), this, this, getCommonType()) {
            @Override
            protected String getMainTitle(int position) {
                return BaseSelectFragment.this.getMainTitleEx(position);
            }

            @Override
            protected int getIconResId(int position) {
                return BaseSelectFragment.this.getIconResIdEx(position);
            }

            @Override
            protected String getSecondTitle(int position) {
                return BaseSelectFragment.this.getSecondTitleEx(position);
            }
        };
        recyclerView.setAdapter(mAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Runs last, after mAdapter exists and is attached, so overrides can already use mAdapter
        // and recyclerView.
        initInstances(rootView);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_base_select;
    }

    protected int getCommonType() {
        // Unless a subclass overrides these hooks, the adapter gets type 0, icon 0 and a null
        // subtitle.
        return 0;
    }

    protected int getIconResIdEx(int position) {
        return 0;
    }

    protected String getSecondTitleEx(int position) {
        return null;
    }

    public abstract String getMainTitleEx(int position);

    @OnClick(R.id.fragment_base_select_btn_next)
    public void onClickNext(View v) {
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the bound views and leaves the four view fields null, so no view access may
        // follow this call.
        ButterKnife.unbind(this);
    }

    //recyclerView item 回调
    @Override
    public void onItemClick(@NonNull View itemView, int position) {
    }

    @Override
    public boolean onItemLongClick(@NonNull View itemView, int position) {
        return false;
    }
}
