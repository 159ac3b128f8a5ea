/*
 * Binds QrScanFragment's tvTip and sends clicks on the scan button to onClickScan through
 * ButterKnife. The listener is a DebouncingOnClickListener, so quick repeated taps do not start
 * several scans. unbind clears only tvTip, because the button has no field.
 */
package com.lannedex.mesh.ble.ui.fragment;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.lannedex.mesh.ble.R;

public class QrScanFragment$$ViewBinder<T extends QrScanFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.fragment_qr_scan_tip, "field 'tvTip'");
    target.tvTip = finder.castView(view, R.id.fragment_qr_scan_tip, "field 'tvTip'");
    // The description string names the method for the error raised when the view is missing.
    view = finder.findRequiredView(source, R.id.fragment_qr_scan_btn, "method 'onClickScan'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClickScan();
      }
    });
  }

  @Override public void unbind(T target) {
    target.tvTip = null;
  }
}
