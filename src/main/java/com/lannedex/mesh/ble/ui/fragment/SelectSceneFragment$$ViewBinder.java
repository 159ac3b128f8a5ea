/*
 * bind stores the view it finds in the fragment's recyclerView field and unbind clears it, so the
 * field is set only between the two calls.
 */
package com.lannedex.mesh.ble.ui.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.lannedex.mesh.ble.R;

/**
 * Binds the page's list; the view is required, so binding fails if the id is absent.
 */
public class SelectSceneFragment$$ViewBinder<T extends SelectSceneFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // castView gives the found view the field's type, so a view of another class fails here
    // instead of later in the fragment.
    view = finder.findRequiredView(source, R.id.fragment_select_scene_recyclerView, "field 'recyclerView'");
    target.recyclerView = finder.castView(view, R.id.fragment_select_scene_recyclerView, "field 'recyclerView'");
  }

  @Override public void unbind(T target) {
    target.recyclerView = null;
  }
}
