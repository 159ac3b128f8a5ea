/*
 * Connects LightColorsFragment to its layout: bind finds and casts the CCT view, colour-lump view,
 * colour picker, brightness bar and the two arrow buttons, storing each in its field. Both buttons
 * are wired to onViewClicked, which tells them apart by view id. unbind nulls all six fields; the
 * fragment calls it from onDestroyView.
 */
package com.lannedex.mesh.ble.ui.fragment;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.lannedex.mesh.ble.R;

public class LightColorsFragment$$ViewBinder<T extends com.lannedex.mesh.ble.ui.fragment.LightColorsFragment> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.fragment_light_color_cctview, "field 'cctview'");
        target.cctview = finder.castView(view, R.id.fragment_light_color_cctview, "field 'cctview'");
        view = finder.findRequiredView(source, R.id.fragment_light_color_clview, "field 'clView'");
        target.clView = finder.castView(view, R.id.fragment_light_color_clview, "field 'clView'");
        view = finder.findRequiredView(source, R.id.fragment_light_color_cpview, "field 'cpView'");
        target.cpView = finder.castView(view, R.id.fragment_light_color_cpview, "field 'cpView'");
        view = finder.findRequiredView(source, R.id.fragment_light_color_sbar_brightness, "field 'sbarBright'");
        target.sbarBright = finder.castView(view, R.id.fragment_light_color_sbar_brightness, "field 'sbarBright'");
        view = finder.findRequiredView(source, R.id.fragment_light_color_ibt_left, "field 'ibtLeft' and method 'onViewClicked'");
        target.ibtLeft = finder.castView(view, R.id.fragment_light_color_ibt_left, "field 'ibtLeft'");
        // ButterKnife's debouncing listener drops a second click that arrives before the first has
        // been dispatched, so a rapid double tap moves the control index only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });
        view = finder.findRequiredView(source, R.id.fragment_light_color_ibt_right, "field 'ibtRight' and method 'onViewClicked'");
        target.ibtRight = finder.castView(view, R.id.fragment_light_color_ibt_right, "field 'ibtRight'");
        // Same handler as the left button; onViewClicked picks the direction from the clicked
        // view's id.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });
    }

    /**
     * Clearing every bound field stops the fragment from holding views after its view hierarchy is
     * destroyed.
     */
    @Override
    public void unbind(T target) {
        target.cctview = null;
        target.clView = null;
        target.cpView = null;
        target.sbarBright = null;
        target.ibtLeft = null;
        target.ibtRight = null;
    }
}
