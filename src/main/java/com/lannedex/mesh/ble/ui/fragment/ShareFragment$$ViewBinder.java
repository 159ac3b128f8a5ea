/*
 * Wires ShareFragment's two grade buttons and its tip text to the layout and sends each button's
 * clicks to the matching handler on the fragment; unbind drops all three references.
 */
package com.lannedex.mesh.ble.ui.fragment;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.lannedex.mesh.ble.R;

public class ShareFragment$$ViewBinder<T extends ShareFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.fragment_share_high, "field 'btnHigh' and method 'onClickHigh'");
    target.btnHigh = view;
    // DebouncingOnClickListener filters rapid repeat clicks before it calls doClick, so a burst of
    // taps opens the page once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClickHigh();
      }
    });
    view = finder.findRequiredView(source, R.id.fragment_share_low, "field 'btnLow' and method 'onClickLow'");
    target.btnLow = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClickLow();
      }
    });
    // tvTip is the only view here that is cast to a concrete type; the buttons stay plain View.
    view = finder.findRequiredView(source, R.id.fragment_share_tip, "field 'tvTip'");
    target.tvTip = finder.castView(view, R.id.fragment_share_tip, "field 'tvTip'");
  }

  @Override public void unbind(T target) {
    target.btnHigh = null;
    target.btnLow = null;
    target.tvTip = null;
  }
}
