/*
 * Fills a delay row holder's three view fields from the row view by id. If a view is missing, the
 * lookup fails and names the field in its message. Unbind clears the same three references.
 */
package com.lannedex.mesh.ble.adapter;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.lannedex.mesh.ble.R;

public class AdapterDelay$ViewHolder$$ViewBinder<T extends AdapterDelay.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each view is looked up and then cast to the target field's declared type in two steps. This
    // keeps the required-view check separate from the type check.
    view = finder.findRequiredView(source, R.id.adapter_delay_name, "field 'sortName'");
    target.sortName = finder.castView(view, R.id.adapter_delay_name, "field 'sortName'");
    view = finder.findRequiredView(source, R.id.adapter_delay_check, "field 'sortCheck'");
    target.sortCheck = finder.castView(view, R.id.adapter_delay_check, "field 'sortCheck'");
    view = finder.findRequiredView(source, R.id.adapter_delay_root, "field 'root'");
    target.root = finder.castView(view, R.id.adapter_delay_root, "field 'root'");
  }

  @Override
  public void unbind(T target) {
    // Clearing these fields lets the holder drop its references to views that are no longer bound.
    target.sortName = null;
    target.sortCheck = null;
    target.root = null;
  }
}
