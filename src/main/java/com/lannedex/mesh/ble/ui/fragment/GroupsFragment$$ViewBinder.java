/*
 * Binds the groups list and the empty-state text view into GroupsFragment. Clicks on the empty
 * view go through a debouncing listener to onClickGroupEmpty, and unbind nulls both fields.
 */
package com.lannedex.mesh.ble.ui.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.lannedex.mesh.ble.R;

public class GroupsFragment$$ViewBinder<T extends GroupsFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.fragment_groups_recyclerView, "field 'xRecyclerView'");
    target.xRecyclerView = finder.castView(view, R.id.fragment_groups_recyclerView, "field 'xRecyclerView'");
    view = finder.findRequiredView(source, R.id.fragment_groups_empty, "field 'emptyView' and method 'onClickGroupEmpty'");
    target.emptyView = finder.castView(view, R.id.fragment_groups_empty, "field 'emptyView'");
    // The debouncing listener drops clicks that follow quickly after the first, so one tap opens
    // the scan screen once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClickGroupEmpty();
      }
    });
  }

  @Override public void unbind(T target) {
    target.xRecyclerView = null;
    target.emptyView = null;
  }
}
