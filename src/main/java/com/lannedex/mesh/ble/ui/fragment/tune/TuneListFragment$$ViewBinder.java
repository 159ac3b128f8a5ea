/*
 * Connects TuneListFragment to its layout: it finds the list by id and casts it into mList, and
 * wires the new button to onClickNew through a debouncing click listener. Unbinding clears only
 * mList.
 */
package com.lannedex.mesh.ble.ui.fragment.tune;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.lannedex.mesh.ble.R;

public class TuneListFragment$$ViewBinder<T extends TuneListFragment>
    implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails at bind time if the layout lacks this id, so a renamed view shows up
    // at once.
    view = finder.findRequiredView(source, R.id.fragment_tune_list, "field 'mList'");
    target.mList = finder.castView(view, R.id.fragment_tune_list, "field 'mList'");
    view = finder.findRequiredView(source, R.id.fragment_tune_list_btn_new, "method 'onClickNew'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClickNew();
      }
    });
  }

  @Override public void unbind(T target) {
    target.mList = null;
  }
}
