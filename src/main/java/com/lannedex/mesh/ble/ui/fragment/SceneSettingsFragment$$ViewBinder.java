/*
 * Connects SceneSettingsFragment's recyclerView field to the view
 * fragment_scene_settings_recyclerView when the fragment's view is built. unbind sets the field
 * back to null so it no longer holds the old view.
 */
package com.lannedex.mesh.ble.ui.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.lannedex.mesh.ble.R;

/**
 * Binds the page's list; the view is required, so binding fails if the id is absent.
 */
public class SceneSettingsFragment$$ViewBinder<T extends SceneSettingsFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.fragment_scene_settings_recyclerView, "field 'recyclerView'");
    // castView casts the found view to the field's RecyclerView type.
    target.recyclerView = finder.castView(view, R.id.fragment_scene_settings_recyclerView, "field 'recyclerView'");
  }

  @Override public void unbind(T target) {
    target.recyclerView = null;
  }
}
