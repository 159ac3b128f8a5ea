/*
 * Connects PeripheralDetailFragment to its layout: bind finds the list view by id in the source
 * and stores it in the fragment's recyclerView field, and unbind sets that field back to null.
 */
package com.lannedex.mesh.ble.ui.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.lannedex.mesh.ble.R;

public class PeripheralDetailFragment$$ViewBinder<T extends PeripheralDetailFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.fragment_peripheral_detail_list, "field 'recyclerView'");
    target.recyclerView = finder.castView(view, R.id.fragment_peripheral_detail_list, "field 'recyclerView'");
  }

  @Override
  public void unbind(T target) {
    target.recyclerView = null;
  }
}
