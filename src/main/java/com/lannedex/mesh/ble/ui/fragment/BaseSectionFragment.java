/*
 * Splits a page into three sections that subclasses fill through three hooks. initView asks for
 * the header, then the container, then the footer, and passes each hook its own parent group so it
 * can inflate against it. Whatever view a hook returns is added to that group.
 */
package com.lannedex.mesh.ble.ui.fragment;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.lannedex.mesh.ble.R;
import com.lannedex.mesh.ble.ui.SingleBackFragmentEx;

/**
 * A page of three parts stacked top to bottom: a header, a container taking the rest of the
 * height, and a footer; a part whose view is null stays empty.
 */
public abstract class BaseSectionFragment extends SingleBackFragmentEx {

    @Override
    public int getLayoutId() {
        return R.layout.fragment_base_section;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        ViewGroup header = (ViewGroup) rootView.findViewById(R.id.fragment_base_section_header);
        // The returned view is added here, so a hook should inflate with attachToRoot false;
        // adding a view that already has a parent throws IllegalStateException.
        addSection(header, getHeaderView(header));
        ViewGroup container = (ViewGroup) rootView.findViewById(R.id.fragment_base_section_container);
        addSection(container, getContainerView(container));
        ViewGroup footer = (ViewGroup) rootView.findViewById(R.id.fragment_base_section_footer);
        addSection(footer, getFooterView(footer));
    }

    /**
     * A null view is skipped, so that section stays empty.
     */
    private static void addSection(ViewGroup parent, View view) {
        if (view != null) {
            parent.addView(view);
        }
    }

    public abstract View getHeaderView(ViewGroup parent);

    public abstract View getContainerView(ViewGroup parent);

    public abstract View getFooterView(ViewGroup parent);
}
