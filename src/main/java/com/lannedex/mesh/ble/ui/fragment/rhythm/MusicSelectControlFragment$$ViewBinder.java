/*
 * Binds the RecyclerView field of MusicSelectControlFragment to the list view by id, failing at
 * bind time if the layout lacks it, and clears the field on unbind.
 */
package com.lannedex.mesh.ble.ui.fragment.rhythm;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.lannedex.mesh.ble.R;

public class MusicSelectControlFragment$$ViewBinder<T extends MusicSelectControlFragment>
    implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.fragment_music_select_control_list, "field 'selectList'");
    target.selectList = finder.castView(view, R.id.fragment_music_select_control_list, "field 'selectList'");
  }

  @Override public void unbind(T target) {
    target.selectList = null;
  }
}
