/*
 * Binds the colour picker, its preview view and the brightness seek bar into their fields. The
 * preview is kept as a plain View, so it needs no cast. unbind nulls all three.
 */
package com.lannedex.mesh.ble.ui.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.lannedex.mesh.ble.R;
import com.lannedex.mesh.ble.ui.widgets.ColorPickerView;
import com.lannedex.mesh.ble.ui.widgets.HopSeekBar;

public class EditAtmosphereFragment$$ViewBinder<T extends EditAtmosphereFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.fragment_eidt_atmosphere_color_cpview, "field 'mColorPickerView'");
    target.mColorPickerView = (ColorPickerView) finder.castView(view, R.id.fragment_eidt_atmosphere_color_cpview, "field 'mColorPickerView'");
    view = finder.findRequiredView(source, R.id.fragment_eidt_atmosphere_color_view_preview, "field 'mPreviewView'");
    target.mPreviewView = view;
    view = finder.findRequiredView(source, R.id.fragment_eidt_atmosphere_color_sbar_bright, "field 'mSeekBar'");
    target.mSeekBar = (HopSeekBar) finder.castView(view, R.id.fragment_eidt_atmosphere_color_sbar_bright, "field 'mSeekBar'");
  }

  @Override
  public void unbind(T target) {
    target.mColorPickerView = null;
    target.mPreviewView = null;
    target.mSeekBar = null;
  }
}
