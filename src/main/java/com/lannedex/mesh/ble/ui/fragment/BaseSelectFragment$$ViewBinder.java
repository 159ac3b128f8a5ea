/*
 * Wires the base selection fragment's views into its fields. bind looks up the label, list, extra
 * container and next button by id in the given source, casts each to its field type and assigns
 * it, then routes next-button clicks to onClickNext. unbind nulls the same four fields so the
 * fragment keeps no views after teardown.
 */
package com.lannedex.mesh.ble.ui.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.lannedex.mesh.ble.R;

public class BaseSelectFragment$$ViewBinder<T extends BaseSelectFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted description when the id is absent, so a layout
    // without any of these ids cannot bind.
    view = finder.findRequiredView(source, R.id.fragment_base_select_lable, "field 'tvLable'");
    target.tvLable = (TextView) finder.castView(view, R.id.fragment_base_select_lable, "field 'tvLable'");
    view = finder.findRequiredView(source, R.id.fragment_base_select_recyclerView, "field 'recyclerView'");
    target.recyclerView = (RecyclerView) finder.castView(view, R.id.fragment_base_select_recyclerView, "field 'recyclerView'");
    view = finder.findRequiredView(source, R.id.fragment_base_select_other_layout, "field 'otherLayout'");
    target.otherLayout = (FrameLayout) finder.castView(view, R.id.fragment_base_select_other_layout, "field 'otherLayout'");
    view = finder.findRequiredView(source, R.id.fragment_base_select_btn_next, "field 'btnNext' and method 'onClickNext'");
    target.btnNext = (Button) finder.castView(view, R.id.fragment_base_select_btn_next, "field 'btnNext'");
    // The debouncing listener drops further clicks until the current one has been dispatched, so
    // one tap reaches onClickNext once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickNext(v);
      }
    });
  }

  @Override
  public void unbind(T target) {
    target.tvLable = null;
    target.recyclerView = null;
    target.otherLayout = null;
    target.btnNext = null;
  }
}
