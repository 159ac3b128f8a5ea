/*
 * Connects IllustrateDetailsFragment to its layout: bind finds the required image view by id,
 * casts it and stores it in imgView, and unbind sets that field back to null so the fragment stops
 * holding the view.
 */
package com.lannedex.mesh.ble.ui.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.lannedex.mesh.ble.R;

public class IllustrateDetailsFragment$$ViewBinder<T extends com.lannedex.mesh.ble.ui.fragment.IllustrateDetailsFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.fragment_illustrate_details_ivw, "field 'imgView'");
    target.imgView = finder.castView(view, R.id.fragment_illustrate_details_ivw, "field 'imgView'");
  }

  @Override
  public void unbind(T target) {
    target.imgView = null;
  }
}
