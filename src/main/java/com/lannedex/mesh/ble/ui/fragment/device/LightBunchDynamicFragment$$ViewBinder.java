/*
 * Sets LightBunchDynamicFragment's recyclerView from the view fragment_light_bunch_dynamic_rv when
 * the layout is bound. findRequiredView fails if that view is missing. unbind clears the field, so
 * the fragment holds no view afterwards.
 */
package com.lannedex.mesh.ble.ui.fragment.device;

import android.view.View;

import butterknife.ButterKnife;

import com.lannedex.mesh.ble.R;

/**
 * Binds the mode list of LightBunchDynamicFragment.
 */
public class LightBunchDynamicFragment$$ViewBinder<T extends LightBunchDynamicFragment> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view = finder.findRequiredView(source, R.id.fragment_light_bunch_dynamic_rv, "field 'recyclerView'");
        target.recyclerView = finder.castView(view, R.id.fragment_light_bunch_dynamic_rv, "field 'recyclerView'");
    }

    @Override
    public void unbind(T target) {
        target.recyclerView = null;
    }
}
