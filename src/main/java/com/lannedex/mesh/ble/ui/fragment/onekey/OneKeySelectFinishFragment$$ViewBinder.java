/*
 * Binds tvShort and tvLong, and sends clicks on the finish button and on both press rows to
 * onClickFinish, failing if any of these views is missing. All three views share one
 * DebouncingOnClickListener, so the target tells them apart by view id, and a quick second tap on
 * any of them is dropped.
 */
package com.lannedex.mesh.ble.ui.fragment.onekey;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.lannedex.mesh.ble.R;

public class OneKeySelectFinishFragment$$ViewBinder<T extends OneKeySelectFinishFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.fragment_one_key_select_finish_tv_short, "field 'tvShort'");
    target.tvShort = finder.castView(view, R.id.fragment_one_key_select_finish_tv_short, "field 'tvShort'");
    view = finder.findRequiredView(source, R.id.fragment_one_key_select_finish_tv_long, "field 'tvLong'");
    target.tvLong = finder.castView(view, R.id.fragment_one_key_select_finish_tv_long, "field 'tvLong'");
    DebouncingOnClickListener click = new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClickFinish(p0);
      }
    };
    view = finder.findRequiredView(source, R.id.fragment_one_key_select_finish_btn_finish, "method 'onClickFinish'");
    view.setOnClickListener(click);
    view = finder.findRequiredView(source, R.id.fragment_one_key_select_shortclick_root, "method 'onClickFinish'");
    view.setOnClickListener(click);
    view = finder.findRequiredView(source, R.id.fragment_one_key_select_longclick_root, "method 'onClickFinish'");
    view.setOnClickListener(click);
  }

  /**
   * Only the fields are cleared; the click listeners stay on the views.
   */
  @Override public void unbind(T target) {
    target.tvShort = null;
    target.tvLong = null;
  }
}
