/*
 * Connects QrCodeFragment's ivCode image and tvGrade text to their layout views through
 * ButterKnife when the fragment's view is built. unbind sets both fields back to null so the
 * fragment no longer holds the old views.
 */
package com.lannedex.mesh.ble.ui.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.lannedex.mesh.ble.R;

public class QrCodeFragment$$ViewBinder<T extends QrCodeFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView makes binding fail when the layout lacks this id.
    view = finder.findRequiredView(source, R.id.fragment_qr_code_img, "field 'ivCode'");
    target.ivCode = finder.castView(view, R.id.fragment_qr_code_img, "field 'ivCode'");
    view = finder.findRequiredView(source, R.id.fragment_qr_code_grade, "field 'tvGrade'");
    target.tvGrade = finder.castView(view, R.id.fragment_qr_code_grade, "field 'tvGrade'");
  }

  @Override public void unbind(T target) {
    target.ivCode = null;
    target.tvGrade = null;
  }
}
