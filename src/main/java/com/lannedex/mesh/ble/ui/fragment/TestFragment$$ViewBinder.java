/*
 * Looks up TestFragment's command list by id in one nested expression that casts it to
 * RecyclerView, and clears the field on unbind so the fragment drops the view.
 */
package com.lannedex.mesh.ble.ui.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.lannedex.mesh.ble.R;

/**
 * Binds the command list.
 */
public class TestFragment$$ViewBinder<T extends TestFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    target.recyclerView = (RecyclerView) finder.castView((View) finder.findRequiredView(source, R.id.fragment_test_recyclerView, "field 'recyclerView'"), R.id.fragment_test_recyclerView, "field 'recyclerView'");
  }

  @Override public void unbind(T target) {
    target.recyclerView = null;
  }
}
