/*
 * Binds AdapterSort.ViewHolder's two fields to the views with the sort name and sort check ids
 * inside the given source view, for use by ButterKnife.bind. findRequiredView uses the field
 * description string when reporting a missing view. unbind sets both fields to null so the holder
 * no longer refers to those views.
 */
package com.lannedex.mesh.ble.adapter;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.lannedex.mesh.ble.R;

public class AdapterSort$ViewHolder$$ViewBinder<T extends AdapterSort.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.adapter_sort_name, "field 'sortName'");
    target.sortName = finder.castView(view, R.id.adapter_sort_name, "field 'sortName'");
    view = finder.findRequiredView(source, R.id.adapter_sort_check, "field 'sortCheck'");
    target.sortCheck = finder.castView(view, R.id.adapter_sort_check, "field 'sortCheck'");
  }

  @Override public void unbind(T target) {
    target.sortName = null;
    target.sortCheck = null;
  }
}
