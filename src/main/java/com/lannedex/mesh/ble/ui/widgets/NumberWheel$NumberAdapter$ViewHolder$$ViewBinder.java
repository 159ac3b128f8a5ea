/*
 * Binds the label of a number-wheel row. bind finds the required TextView by id, casts it and
 * stores it in the holder's name field, and unbind clears that field.
 */
package com.lannedex.mesh.ble.ui.widgets;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.lannedex.mesh.ble.R;

public class NumberWheel$NumberAdapter$ViewHolder$$ViewBinder<T extends NumberWheel.NumberAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.adapter_alarm_hour_text, "field 'name'");
    target.name = finder.castView(view, R.id.adapter_alarm_hour_text, "field 'name'");
  }

  @Override
  public void unbind(T target) {
    target.name = null;
  }
}
