/*
 * Binds the recycler view with id fragment_select_device_recyclerView into the edit fragment's
 * recyclerView field. Binding fails if the layout lacks that view, and unbind clears the field
 * again.
 */
package com.lannedex.mesh.ble.ui.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.lannedex.mesh.ble.R;

public class GroupEditFragment$$ViewBinder<T extends GroupEditFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.fragment_select_device_recyclerView, "field 'recyclerView'");
    target.recyclerView = finder.castView(view, R.id.fragment_select_device_recyclerView, "field 'recyclerView'");
  }

  @Override public void unbind(T target) {
    target.recyclerView = null;
  }
}
