/*
 * Binds six views of the light detail page to the fragment's fields. The four buttons share one
 * debouncing listener, so every button tap ends in onClickDetail, which tells them apart by view
 * id. The two lists get only their fields. unbind clears all six fields.
 */
package com.lannedex.mesh.ble.ui.fragment;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.lannedex.mesh.ble.R;

/**
 * Binds the views of LightDetailFragment and wires its buttons to onClickDetail.
 */
public class LightDetailFragment$$ViewBinder<T extends LightDetailFragment> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // One listener serves all four buttons; DebouncingOnClickListener ignores a tap that comes
        // too soon after the last one, so a quick double tap reaches onClickDetail only once.
        DebouncingOnClickListener click = new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClickDetail(clickedView);
            }
        };
        // findRequiredView throws if the layout lacks the id, and castView checks the view against
        // the field's type.
        view = finder.findRequiredView(source, R.id.fragment_light_detail_ibt_switch, "field 'ibtSwitch' and method 'onClickDetail'");
        target.ibtSwitch = finder.castView(view, R.id.fragment_light_detail_ibt_switch, "field 'ibtSwitch'");
        view.setOnClickListener(click);
        view = finder.findRequiredView(source, R.id.fragment_light_detail_btn_delay, "field 'btnDelay' and method 'onClickDetail'");
        target.btnDelay = finder.castView(view, R.id.fragment_light_detail_btn_delay, "field 'btnDelay'");
        view.setOnClickListener(click);
        view = finder.findRequiredView(source, R.id.fragment_light_detail_btn_mode, "field 'btnMode' and method 'onClickDetail'");
        target.btnMode = finder.castView(view, R.id.fragment_light_detail_btn_mode, "field 'btnMode'");
        view.setOnClickListener(click);
        view = finder.findRequiredView(source, R.id.fragment_light_detail_ibt_settings, "field 'ibtSettings' and method 'onClickDetail'");
        target.ibtSettings = finder.castView(view, R.id.fragment_light_detail_ibt_settings, "field 'ibtSettings'");
        view.setOnClickListener(click);
        // The lists get no click listener here, because their rows are handled by their adapters.
        view = finder.findRequiredView(source, R.id.fragment_light_detail_rv_dynamic, "field 'rvDynamic'");
        target.rvDynamic = finder.castView(view, R.id.fragment_light_detail_rv_dynamic, "field 'rvDynamic'");
        view = finder.findRequiredView(source, R.id.fragment_light_detail_rv_atmosphere, "field 'rvAtmosphere'");
        target.rvAtmosphere = finder.castView(view, R.id.fragment_light_detail_rv_atmosphere, "field 'rvAtmosphere'");
    }

    @Override
    public void unbind(T target) {
        target.ibtSwitch = null;
        target.btnDelay = null;
        target.btnMode = null;
        target.ibtSettings = null;
        target.rvDynamic = null;
        target.rvAtmosphere = null;
    }
}
