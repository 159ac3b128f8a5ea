/*
 * Binds the level and fade seek bars into their fields and sends clicks on both the start and the
 * stop button to the single test method, which tells them apart by view id. unbind nulls only the
 * two seek bar fields, since the buttons have no fields.
 */
package com.lannedex.mesh.ble.ui.fragment;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.lannedex.mesh.ble.R;
import com.lannedex.mesh.ble.ui.widgets.HopSeekBar;

public class ColorTestFragment$$ViewBinder<T extends ColorTestFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.fragment_color_test_seekbar_level, "field 'seekBarLevel'");
    target.seekBarLevel = (HopSeekBar) finder.castView(view, R.id.fragment_color_test_seekbar_level, "field 'seekBarLevel'");
    view = finder.findRequiredView(source, R.id.fragment_color_test_seekbar_fadetime, "field 'seekBarFade'");
    target.seekBarFade = (HopSeekBar) finder.castView(view, R.id.fragment_color_test_seekbar_fadetime, "field 'seekBarFade'");
    // Each button gets its own debouncing listener, but both call the same target method.
    view = finder.findRequiredView(source, R.id.fragment_color_test_btn_start, "method 'test'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.test(v);
      }
    });
    view = finder.findRequiredView(source, R.id.fragment_color_test_btn_stop, "method 'test'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.test(v);
      }
    });
  }

  @Override
  public void unbind(T target) {
    target.seekBarLevel = null;
    target.seekBarFade = null;
  }
}
