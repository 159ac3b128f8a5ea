/*
 * Binds RegionListFragment's xRecyclerView to its layout view and clears the field on unbind. The
 * view is required, so binding fails if the id is missing.
 */
package com.lannedex.mesh.ble.ui.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.lannedex.mesh.ble.R;

public class RegionListFragment$$ViewBinder<T extends RegionListFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.fragment_region_list_recyclerView, "field 'xRecyclerView'");
    target.xRecyclerView = finder.castView(view, R.id.fragment_region_list_recyclerView, "field 'xRecyclerView'");
  }

  @Override public void unbind(T target) {
    target.xRecyclerView = null;
  }
}
