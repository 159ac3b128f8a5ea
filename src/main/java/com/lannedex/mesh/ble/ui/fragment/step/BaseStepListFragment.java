/*
 * Step screen whose content is a full-size vertical RecyclerView. initView builds an
 * AdapterCommonEx that passes this fragment as both the click and long-click listener. That
 * adapter asks the subclass for each row's main title, icon and second title through the Ex hooks.
 * getContainerView must have created recyclerView before initView runs, because initView attaches
 * the adapter to it.
 */
package com.lannedex.mesh.ble.ui.fragment.step;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.lannedex.mesh.ble.adapter.AdapterCommonEx;
import com.lannedex.mesh.ble.adapter.MeshBaseHolder;

public abstract class BaseStepListFragment<T> extends BaseStepFragment implements MeshBaseHolder.OnItemClick,MeshBaseHolder.OnItemLongClick{
    protected RecyclerView recyclerView;
    protected int curPosition=0;
    protected AdapterCommonEx<T> mAdapter;

    @Override
    public View getContainerView(ViewGroup parent) {
        recyclerView=new RecyclerView(getContext());
        // Turns off the overscroll edge effect at the list ends.
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);

        recyclerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        return recyclerView;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        // The anonymous subclass forwards each per-row lookup to the matching hook below, so
        // subclasses only override those hooks.
        mAdapter= new AdapterCommonEx<T>(getContext(),this,this,getCommonType()) {
            @Override
            protected String getMainTitle(int position) {
                return getMainTitleEx(position);
            }

            @Override
            protected int getIconResId(int position) {
                return getIconResIdEx(position);
            }

            @Override
            protected String getSecondTitle(int position) {
                return getSecondTitleEx(position);
            }
        };
        recyclerView.setAdapter(mAdapter);
    }

    /**
     * Default click and long-click handlers do nothing; subclasses override them to react to rows.
     */
    @Override
    public void onItemClick(@NonNull View view, int position) {
    }

    /**
     * Type value passed to the adapter constructor. Subclasses override it to pick another type.
     */
    protected int getCommonType(){
        return 0;
    }

    @Override
    public boolean onItemLongClick(@NonNull View view, int position) {
        return false;
    }

    public abstract String getMainTitleEx(int position);
    /**
     * Optional hooks for the icon id and second title. By default they return 0 and null.
     */
    protected int getIconResIdEx(int position){return 0;}
    protected String getSecondTitleEx(int position){return null;}
}
