/*
 * Binds LightSettingFragment's view fields and its click handler to an inflated layout. bind looks
 * up each required view by resource id through the Finder and casts it into the matching field on
 * the target. It also attaches click listeners on four ids, and all four call the same
 * onClickTestBtn. unbind sets the six view fields back to null. Any fragment code that reads these
 * fields needs bind to have run first, or it finds null.
 */
package com.lannedex.mesh.ble.ui.fragment;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.lannedex.mesh.ble.R;

public class LightSettingFragment$$ViewBinder<T extends LightSettingFragment> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView fails if source lacks this id, and the quoted text names the field in
        // the failure message.
        view = finder.findRequiredView(source, R.id.fragment_light_setting_switch_memory, "field 'sBarSwitch'");
        // castView casts the found view to the field's declared type, here the Switch the fragment
        // declares.
        target.sBarSwitch = finder.castView(view, R.id.fragment_light_setting_switch_memory, "field 'sBarSwitch'");
        view = finder.findRequiredView(source, R.id.fragment_light_setting_tv_memory, "field 'tvMemory'");
        target.tvMemory = finder.castView(view, R.id.fragment_light_setting_tv_memory, "field 'tvMemory'");
        view = finder.findRequiredView(source, R.id.fragment_light_setting_des_lable, "field 'tvDes'");
        target.tvDes = finder.castView(view, R.id.fragment_light_setting_des_lable, "field 'tvDes'");
        view = finder.findRequiredView(source, R.id.fragment_light_setting_test_timing_root, "field 'layoutTest'");
        target.layoutTest = finder.castView(view, R.id.fragment_light_setting_test_timing_root, "field 'layoutTest'");
        view = finder.findRequiredView(source, R.id.fragment_light_setting_test_timing_tvw_sj, "field 'tvSj'");
        target.tvSj = finder.castView(view, R.id.fragment_light_setting_test_timing_tvw_sj, "field 'tvSj'");
        // This id serves both a field and the click method, so a single lookup feeds the field and
        // the listener.
        view = finder.findRequiredView(source, R.id.fragment_light_setting_btn_modify_device_type, "field 'btnModifyDeviceTypeEnter' and method 'onClickTestBtn'");
        target.btnModifyDeviceTypeEnter = finder.castView(view, R.id.fragment_light_setting_btn_modify_device_type, "field 'btnModifyDeviceTypeEnter'");
        // A debouncing listener suppresses rapid repeat clicks, so a double tap runs
        // onClickTestBtn once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClickTestBtn(clickedView);
            }
        });
        // The three timing buttons are looked up only to receive listeners, and the fragment keeps
        // no field for them.
        view = finder.findRequiredView(source, R.id.fragment_light_setting_test_timing_btn_dq, "method 'onClickTestBtn'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClickTestBtn(clickedView);
            }
        });
        view = finder.findRequiredView(source, R.id.fragment_light_setting_test_timing_btn_xs, "method 'onClickTestBtn'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClickTestBtn(clickedView);
            }
        });
        view = finder.findRequiredView(source, R.id.fragment_light_setting_test_timing_btn_color, "method 'onClickTestBtn'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClickTestBtn(clickedView);
            }
        });
    }

    @Override
    public void unbind(T target) {
        // Only the six fields are cleared, which drops the fragment's references to the views
        // while the fragment object itself lives on.
        target.sBarSwitch = null;
        target.tvMemory = null;
        target.tvDes = null;
        target.layoutTest = null;
        target.tvSj = null;
        target.btnModifyDeviceTypeEnter = null;
    }
}
