/*
 * Connects TuneSelectElementFragment to its layout by finding the list by id and casting it into
 * mList; unbinding clears that field. It binds no clicks.
 */
package com.lannedex.mesh.ble.ui.fragment.tune;

import android.view.View;

import butterknife.ButterKnife;

import com.lannedex.mesh.ble.R;

public class TuneSelectElementFragment$$ViewBinder<T extends TuneSelectElementFragment>
    implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.fragment_tune_select_element_list, "field 'mList'");
    target.mList = finder.castView(view, R.id.fragment_tune_select_element_list, "field 'mList'");
  }

  @Override public void unbind(T target) {
    target.mList = null;
  }
}
