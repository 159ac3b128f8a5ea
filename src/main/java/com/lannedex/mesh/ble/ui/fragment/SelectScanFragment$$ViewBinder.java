/*
 * Binds SelectScanFragment's two choices. The current view is stored in tvCurrent and wired to
 * onClickCurrent; the new view is wired only to onClickNew. Clicks pass through
 * DebouncingOnClickListener, so quick repeated taps do not open the scan twice. Both views are
 * required, and unbind clears only tvCurrent, the one field.
 */
package com.lannedex.mesh.ble.ui.fragment;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.lannedex.mesh.ble.R;

public class SelectScanFragment$$ViewBinder<T extends SelectScanFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The description names both the field and the method for the error raised when the view is
    // missing.
    view = finder.findRequiredView(source, R.id.fragment_select_scan_current, "field 'tvCurrent' and method 'onClickCurrent'");
    target.tvCurrent = finder.castView(view, R.id.fragment_select_scan_current, "field 'tvCurrent'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClickCurrent();
      }
    });
    view = finder.findRequiredView(source, R.id.fragment_select_scan_new, "method 'onClickNew'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClickNew();
      }
    });
  }

  @Override public void unbind(T target) {
    target.tvCurrent = null;
  }
}
