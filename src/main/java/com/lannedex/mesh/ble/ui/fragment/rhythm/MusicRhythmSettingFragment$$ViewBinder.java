/*
 * Connects the four view fields of MusicRhythmSettingFragment to views found by id, and wires the
 * two mode TextViews to their click handlers. bind must run before the fragment touches these
 * fields. findRequiredView makes a missing id fail at bind time, with the quoted field and method
 * names in the message. unbind clears the fields so the fragment holds no views after its layout
 * is gone.
 */
package com.lannedex.mesh.ble.ui.fragment.rhythm;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.lannedex.mesh.ble.R;
import com.lannedex.mesh.ble.ui.widgets.HopSeekBar;
import com.lannedex.mesh.ble.ui.widgets.RangeSeekBar;

public class MusicRhythmSettingFragment$$ViewBinder<T extends MusicRhythmSettingFragment>
    implements ButterKnife.ViewBinder<T> {

  /**
   * Each required view is found first, then cast to the field's type, so a view of the wrong class
   * fails here rather than later.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.fragment_music_setting_tv_select_color_mode,
        "field 'tvColorMode' and method 'onClickColorMode'");
    target.tvColorMode = finder.castView(view, R.id.fragment_music_setting_tv_select_color_mode,
        "field 'tvColorMode'");
    // The debouncing listener filters rapid repeat clicks, so a double tap does not open two mode
    // pickers.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClickColorMode();
      }
    });
    view = finder.findRequiredView(source, R.id.fragment_music_setting_tv_select_change_mode,
        "field 'tvChangeMode' and method 'onClickChangeMode'");
    target.tvChangeMode = finder.castView(view, R.id.fragment_music_setting_tv_select_change_mode,
        "field 'tvChangeMode'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClickChangeMode();
      }
    });
    view = finder.findRequiredView(source, R.id.fragment_music_rhythm_seekbar_brightness,
        "field 'hsbBrightness'");
    target.hsbBrightness = finder.castView(view, R.id.fragment_music_rhythm_seekbar_brightness,
        "field 'hsbBrightness'");
    view = finder.findRequiredView(source, R.id.fragment_music_rhythm_rangeseekbar_range,
        "field 'rangeSeekBar'");
    target.rangeSeekBar = finder.castView(view, R.id.fragment_music_rhythm_rangeseekbar_range,
        "field 'rangeSeekBar'");
  }

  /**
   * Only the fields are nulled; listeners set in bind stay on the views themselves.
   */
  @Override public void unbind(T target) {
    target.tvColorMode = null;
    target.tvChangeMode = null;
    target.hsbBrightness = null;
    target.rangeSeekBar = null;
  }
}
