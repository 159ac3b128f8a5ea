/*
 * Connects IllustrateFragment to its layout: bind finds the required recycler view by id, casts it
 * and stores it in xRecyclerView, and unbind sets that field back to null when the fragment no
 * longer needs it.
 */
package com.lannedex.mesh.ble.ui.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.lannedex.mesh.ble.R;

public class IllustrateFragment$$ViewBinder<T extends com.lannedex.mesh.ble.ui.fragment.IllustrateFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.fragment_illustrate_recyclerView, "field 'xRecyclerView'");
    target.xRecyclerView = finder.castView(view, R.id.fragment_illustrate_recyclerView, "field 'xRecyclerView'");
  }

  @Override
  public void unbind(T target) {
    target.xRecyclerView = null;
  }
}
