/*
 * Binds AlarmListFragment's RecyclerView by id, so bind fails if the view is missing, and nulls
 * the field on unbind so the fragment lets go of the view.
 */
package com.lannedex.mesh.ble.ui.fragment.alarm;

import android.view.View;

import butterknife.ButterKnife;

import com.lannedex.mesh.ble.R;

public class AlarmListFragment$$ViewBinder<T extends AlarmListFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.fragment_alarm_list_recyclerView, "field 'recyclerView'");
    target.recyclerView = finder.castView(view, R.id.fragment_alarm_list_recyclerView, "field 'recyclerView'");
  }

  @Override public void unbind(T target) {
    target.recyclerView = null;
  }
}
