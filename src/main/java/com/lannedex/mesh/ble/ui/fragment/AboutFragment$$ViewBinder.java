/*
 * Finds the version TextView in the fragment's view and assigns it to tvVersion, then clears the
 * field on unbind so the old view is not held.
 */
package com.lannedex.mesh.ble.ui.fragment;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.lannedex.mesh.ble.R;

/**
 * Binds the version text.
 */
public class AboutFragment$$ViewBinder<T extends AboutFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    // findRequiredView throws when the layout lacks the id, naming the field in the message;
    // castView checks the view's type.
    target.tvVersion = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.fragment_about_tv_version, "field 'tvVersion'"), R.id.fragment_about_tv_version, "field 'tvVersion'");
  }

  @Override public void unbind(T target) {
    target.tvVersion = null;
  }
}
