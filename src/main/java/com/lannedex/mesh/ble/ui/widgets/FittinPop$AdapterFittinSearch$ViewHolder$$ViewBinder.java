/*
 * Copies a sort-list row holder's two views into its fields by id on bind and sets both fields
 * back to null on unbind. The holder's constructor reaches this class through ButterKnife.bind.
 */
package com.lannedex.mesh.ble.ui.widgets;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.lannedex.mesh.ble.R;

public class FittinPop$AdapterFittinSearch$ViewHolder$$ViewBinder<T extends FittinPop.AdapterFittinSearch.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails, naming the quoted field, when the layout lacks the id. A missing
    // view therefore surfaces at bind time instead of as a later null.
    view = finder.findRequiredView(source, R.id.adapter_sort_name, "field 'sortName'");
    target.sortName = finder.castView(view, R.id.adapter_sort_name, "field 'sortName'");
    view = finder.findRequiredView(source, R.id.adapter_sort_check, "field 'sortCheck'");
    target.sortCheck = finder.castView(view, R.id.adapter_sort_check, "field 'sortCheck'");
  }

  @Override
  public void unbind(T target) {
    target.sortName = null;
    target.sortCheck = null;
  }
}
