/*
 * Binds the fragment's views and click handler from its inflated layout. bind looks up each
 * required view by id, casts it to the field's type and stores it on the fragment, then wires the
 * settings row's click to onClickSet. unbind clears the same eight view fields. bind must run
 * after the layout exists, because every lookup is required.
 */
package com.lannedex.mesh.ble.ui.fragment.onekey;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.lannedex.mesh.ble.R;

public class OneKeyDetailFragment$$ViewBinder<T extends OneKeyDetailFragment> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // One scratch variable is reused for every lookup; each found view is assigned to its
        // field before the next lookup replaces it.
        View view;
        // findRequiredView throws when the id is absent from the layout, and the quoted
        // description names the field in that error.
        view = finder.findRequiredView(source, R.id.fragment_onekey_detail_tv_device_name, "field 'tvDeviceName'");
        target.tvDeviceName = finder.castView(view, R.id.fragment_onekey_detail_tv_device_name, "field 'tvDeviceName'");
        view = finder.findRequiredView(source, R.id.fragment_onekey_detail_tv_device_des, "field 'tveDeviceDes'");
        target.tveDeviceDes = finder.castView(view, R.id.fragment_onekey_detail_tv_device_des, "field 'tveDeviceDes'");
        view = finder.findRequiredView(source, R.id.fragment_onekey_detail_tv_shortclick_object, "field 'tvShortClickObject'");
        target.tvShortClickObject = finder.castView(view, R.id.fragment_onekey_detail_tv_shortclick_object, "field 'tvShortClickObject'");
        view = finder.findRequiredView(source, R.id.fragment_onekey_detail_tv_shortclick_action, "field 'tvShortClickAction'");
        target.tvShortClickAction = finder.castView(view, R.id.fragment_onekey_detail_tv_shortclick_action, "field 'tvShortClickAction'");
        view = finder.findRequiredView(source, R.id.fragment_onekey_detail_tv_longclick_object, "field 'tvLongClickObject'");
        target.tvLongClickObject = finder.castView(view, R.id.fragment_onekey_detail_tv_longclick_object, "field 'tvLongClickObject'");
        view = finder.findRequiredView(source, R.id.fragment_onekey_detail_tv_longclick_action, "field 'tvLongClickAction'");
        target.tvLongClickAction = finder.castView(view, R.id.fragment_onekey_detail_tv_longclick_action, "field 'tvLongClickAction'");
        view = finder.findRequiredView(source, R.id.fragment_onekey_detail_tv_online, "field 'tvOnline'");
        target.tvOnline = finder.castView(view, R.id.fragment_onekey_detail_tv_online, "field 'tvOnline'");
        view = finder.findRequiredView(source, R.id.fragment_onekey_detail_banner_content, "field 'tvBannerContent'");
        target.tvBannerContent = finder.castView(view, R.id.fragment_onekey_detail_banner_content, "field 'tvBannerContent'");
        // The settings row is only clicked and never stored in a field, so unbind has nothing to
        // clear for it.
        view = finder.findRequiredView(source, R.id.fragment_onekey_detail_layout_set, "method 'onClickSet'");
        // DebouncingOnClickListener drops clicks that arrive in quick succession, so a double tap
        // calls onClickSet once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickSet();
            }
        });
    }

    @Override
    public void unbind(T target) {
        // Nulls every field that bind set so the fragment holds no views after its layout is torn
        // down; the click listener stays on the view itself.
        target.tvDeviceName = null;
        target.tveDeviceDes = null;
        target.tvShortClickObject = null;
        target.tvShortClickAction = null;
        target.tvLongClickObject = null;
        target.tvLongClickAction = null;
        target.tvOnline = null;
        target.tvBannerContent = null;
    }
}
