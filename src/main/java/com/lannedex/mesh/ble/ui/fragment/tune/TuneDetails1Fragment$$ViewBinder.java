/*
 * Connects TuneDetails1Fragment's annotated fields to the views in the given source. bind looks up
 * each required id, casts the view and stores it on the target, then attaches a debounced click
 * handler to the music button; unbind sets every bound field back to null so the fragment keeps no
 * views.
 */
package com.lannedex.mesh.ble.ui.fragment.tune;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.lannedex.mesh.ble.R;

public class TuneDetails1Fragment$$ViewBinder<T extends com.lannedex.mesh.ble.ui.fragment.tune.TuneDetails1Fragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted description when the id is absent, so every id here
    // must exist in the inflated layout.
    view = finder.findRequiredView(source, R.id.fragment_tune_details_layout_root, "field 'layoutRoot'");
    target.layoutRoot = finder.castView(view, R.id.fragment_tune_details_layout_root, "field 'layoutRoot'");
    view = finder.findRequiredView(source, R.id.tuneView, "field 'tuneView'");
    target.tuneView = finder.castView(view, R.id.tuneView, "field 'tuneView'");
    view = finder.findRequiredView(source, R.id.tunePlayView, "field 'tunePlayView'");
    target.tunePlayView = finder.castView(view, R.id.tunePlayView, "field 'tunePlayView'");
    view = finder.findRequiredView(source, R.id.listElement, "field 'listElement'");
    target.listElement = finder.castView(view, R.id.listElement, "field 'listElement'");
    view = finder.findRequiredView(source, R.id.line_center, "field 'lineCenter'");
    // lineCenter is declared as a plain View, so it is stored without a cast.
    target.lineCenter = view;
    view = finder.findRequiredView(source, R.id.effectPop, "field 'quickView'");
    target.quickView = finder.castView(view, R.id.effectPop, "field 'quickView'");
    view = finder.findRequiredView(source, R.id.tuneSelectMusic, "field 'tvSelectMusic' and method 'tuneSelectMusic'");
    target.tvSelectMusic = finder.castView(view, R.id.tuneSelectMusic, "field 'tvSelectMusic'");
    // The debouncing listener ignores rapid repeat clicks before it forwards the click to
    // tuneSelectMusic.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.tuneSelectMusic();
      }
    });
  }

  @Override
  public void unbind(T target) {
    target.layoutRoot = null;
    target.tuneView = null;
    target.tunePlayView = null;
    target.listElement = null;
    target.lineCenter = null;
    target.quickView = null;
    target.tvSelectMusic = null;
  }
}
