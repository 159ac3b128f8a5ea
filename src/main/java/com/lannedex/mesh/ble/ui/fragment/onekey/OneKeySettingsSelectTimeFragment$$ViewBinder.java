/*
 * Binds the recyclerView field to the view with the matching id through the ButterKnife finder,
 * which reports the field name if the view is missing. Unbinding clears the field again.
 */
package com.lannedex.mesh.ble.ui.fragment.onekey;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.lannedex.mesh.ble.R;

public class OneKeySettingsSelectTimeFragment$$ViewBinder<T extends OneKeySettingsSelectTimeFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.fragment_one_key_settings_selecttime_recyclerView, "field 'recyclerView'");
    target.recyclerView = (RecyclerView) finder.castView(view, R.id.fragment_one_key_settings_selecttime_recyclerView, "field 'recyclerView'");
  }

  @Override public void unbind(T target) {
    target.recyclerView = null;
  }
}
