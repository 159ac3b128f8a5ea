/*
 * Binds the four views of the scan screen to ScanFragment's fields. bind looks up each id in the
 * source through the Finder, which requires the view to exist, and then casts it to the field's
 * type; the quoted text names the field in any error. unbind nulls the same four fields, so bind
 * must run after the layout is inflated and before the fields are read.
 */
package com.lannedex.mesh.ble.ui.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import butterknife.ButterKnife;

import com.lannedex.mesh.ble.R;

public class ScanFragment$$ViewBinder<T extends ScanFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.fragment_search_recyclerView, "field 'xRecyclerView'");
    target.xRecyclerView = finder.castView(view, R.id.fragment_search_recyclerView, "field 'xRecyclerView'");
    view = finder.findRequiredView(source, R.id.fragment_search_tbtn_search, "field 'btnSearch'");
    target.btnSearch = finder.castView(view, R.id.fragment_search_tbtn_search, "field 'btnSearch'");
    view = finder.findRequiredView(source, R.id.fragment_search_ivw_rotate, "field 'ivwRotate'");
    target.ivwRotate = finder.castView(view, R.id.fragment_search_ivw_rotate, "field 'ivwRotate'");
    view = finder.findRequiredView(source, R.id.fragment_search_tv_search_hint, "field 'tvHint'");
    target.tvHint = finder.castView(view, R.id.fragment_search_tv_search_hint, "field 'tvHint'");
  }

  /**
   * Clears each field bound above so the fragment no longer holds the views.
   */
  @Override
  public void unbind(T target) {
    target.xRecyclerView = null;
    target.btnSearch = null;
    target.ivwRotate = null;
    target.tvHint = null;
  }
}
