/*
 * Wires the close and open text views of the tune function layout to the target fragment's
 * onClickEnable. Each goes through a debouncing listener that drops rapid repeat taps, and
 * findRequiredView fails with the given description if a view is absent.
 */
package com.lannedex.mesh.ble.ui.fragment.tune;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.lannedex.mesh.ble.R;

public class TuneSelectFunctionFragment$$ViewBinder<T extends TuneSelectFunctionFragment> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.fragment_tune_select_function_tv_close, "method 'onClickEnable'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onClickEnable(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.fragment_tune_select_function_tv_open, "method 'onClickEnable'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onClickEnable(p0);
            }
        });
    }

    /**
     * Nothing needs releasing, because bind stores no views in fields of the target.
     */
    @Override public void unbind(T target) {
    }
}
