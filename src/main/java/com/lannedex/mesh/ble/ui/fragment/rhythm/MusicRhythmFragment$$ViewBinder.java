/*
 * Connects MusicRhythmFragment's views and clicks, failing if any view is missing. tvLights and
 * cbMicrophone are both fields and click targets. The settings, previous and next buttons only get
 * clicks. The FFT, waveform, player and music list only become fields. Each click goes through its
 * own DebouncingOnClickListener to the matching method, which takes no arguments.
 */
package com.lannedex.mesh.ble.ui.fragment.rhythm;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.lannedex.mesh.ble.R;

public class MusicRhythmFragment$$ViewBinder<T extends MusicRhythmFragment>
    implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.fragment_music_rhythm_tv_lights,
        "field 'tvLights' and method 'onClickLights'");
    target.tvLights = finder.castView(view, R.id.fragment_music_rhythm_tv_lights, "field 'tvLights'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClickLights();
      }
    });
    view = finder.findRequiredView(source, R.id.fragment_music_rhythm_cb_microphone,
        "field 'cbMicrophone' and method 'onClickMicrophone'");
    target.cbMicrophone = finder.castView(view, R.id.fragment_music_rhythm_cb_microphone,
        "field 'cbMicrophone'");
    // A CheckBox toggles before its click listener runs, so onClickMicrophone reads the new state.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClickMicrophone();
      }
    });
    view = finder.findRequiredView(source, R.id.fragment_music_rhythm_btn_settings, "method 'onClickSettings'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClickSettings();
      }
    });
    view = finder.findRequiredView(source, R.id.fragment_music_rhythm_btn_previous, "method 'onClickPrevious'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClickPrevious();
      }
    });
    view = finder.findRequiredView(source, R.id.fragment_music_rhythm_btn_next, "method 'onClickNext'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClickNext();
      }
    });
    view = finder.findRequiredView(source, R.id.fragment_music_rhythm_fft, "field 'fftView'");
    target.fftView = finder.castView(view, R.id.fragment_music_rhythm_fft, "field 'fftView'");
    view = finder.findRequiredView(source, R.id.fragment_music_rhythm_waveform, "field 'waveformView'");
    target.waveformView = finder.castView(view, R.id.fragment_music_rhythm_waveform, "field 'waveformView'");
    view = finder.findRequiredView(source, R.id.fragment_music_rhythm_player, "field 'playView'");
    target.playView = finder.castView(view, R.id.fragment_music_rhythm_player, "field 'playView'");
    view = finder.findRequiredView(source, R.id.fragment_music_rhythm_list, "field 'musicList'");
    target.musicList = finder.castView(view, R.id.fragment_music_rhythm_list, "field 'musicList'");
  }

  /**
   * Only the six fields are cleared; the listeners are left on the views.
   */
  @Override public void unbind(T target) {
    target.tvLights = null;
    target.cbMicrophone = null;
    target.fftView = null;
    target.waveformView = null;
    target.playView = null;
    target.musicList = null;
  }
}
