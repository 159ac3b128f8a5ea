/*
 * Each view is found by id and cast to its widget type before it is stored on the fragment, so a
 * missing id or a wrong widget makes bind fail rather than leave a null field.
 */
package com.lannedex.mesh.ble.ui.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.lannedex.mesh.ble.R;

/**
 * Binds the status, the progress bar and the button, whose clicks go to onClickAction.
 */
public class UpdateFragment$$ViewBinder<T extends UpdateFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    target.tvStatus = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.fragment_update_tv_status, "field 'tvStatus'"), R.id.fragment_update_tv_status, "field 'tvStatus'");
    target.progressBar = (ProgressBar) finder.castView((View) finder.findRequiredView(source, R.id.fragment_update_progress, "field 'progressBar'"), R.id.fragment_update_progress, "field 'progressBar'");
    // The button is looked up once, and that same view is both stored and given the listener, so
    // the field and the click handler refer to one widget.
    view = finder.findRequiredView(source, R.id.fragment_update_btn, "field 'btnAction' and method 'onClickAction'");
    target.btnAction = (Button) finder.castView(view, R.id.fragment_update_btn, "field 'btnAction'");
    // DebouncingOnClickListener drops taps that come before the previous one is handled, so
    // doClick runs once per burst of taps.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClickAction();
      }
    });
  }

  @Override public void unbind(T target) {
    target.tvStatus = null;
    target.progressBar = null;
    target.btnAction = null;
  }
}
