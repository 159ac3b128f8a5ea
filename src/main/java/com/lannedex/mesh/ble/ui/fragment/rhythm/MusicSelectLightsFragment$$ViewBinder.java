/*
 * Binds the fragment's list view. bind finds the required view in the given source and casts it
 * into mList. unbind sets that field back to null.
 */
package com.lannedex.mesh.ble.ui.fragment.rhythm;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.lannedex.mesh.ble.R;

public class MusicSelectLightsFragment$$ViewBinder<T extends MusicSelectLightsFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The description string names the field in the error raised when the view is absent.
    view = finder.findRequiredView(source, R.id.fragment_music_select_lights_list, "field 'mList'");
    target.mList = (RecyclerView) finder.castView(view, R.id.fragment_music_select_lights_list, "field 'mList'");
  }

  @Override
  public void unbind(T target) {
    target.mList = null;
  }
}
