/*
 * Lets the user choose which lights music rhythm controls, and returns a MeshAgent to the calling
 * activity under "music_select_angle". The list has three fixed rows: all lights, single lights
 * and groups. The first row finishes at once with a catch-all agent. The other rows open a
 * light-selection page for result, and that page's agent is passed back unchanged under the same
 * key.
 */
package com.lannedex.mesh.ble.ui.fragment.rhythm;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Bind;

import com.lannedex.mesh.ble.R;
import com.lannedex.mesh.ble.adapter.AdapterSelectControl;
import com.lannedex.mesh.ble.adapter.MeshBaseHolder;
import com.lannedex.mesh.ble.bean.MeshAgent;
import com.lannedex.mesh.ble.ui.SingleBackActivity;
import com.lannedex.mesh.ble.ui.SingleBackFragmentEx;
import com.lannedex.mesh.ble.ui.SingleBackPage;

public class MusicSelectControlFragment extends SingleBackFragmentEx
    implements MeshBaseHolder.OnItemClick {

  @Bind(R.id.fragment_music_select_control_list) RecyclerView selectList;

  private AdapterSelectControl mAdapter;

  @Override public String getTitle() {
    return getString(R.string.title_control_lights);
  }

  @Override public int getLayoutId() {
    return R.layout.fragment_music_select_control;
  }

  @Override public void initView(Bundle savedInstanceState) {
    super.initView(savedInstanceState);
    // Rows are appended in this order, and onItemClick relies on it: position 0 must stay the
    // all-lights row.
    mAdapter = new AdapterSelectControl(getContext(), this);
    mAdapter.append2Bottom(
        new MeshAgent(getString(R.string.lights_all), R.drawable.icon_light_all, Integer.MAX_VALUE));
    mAdapter.append2Bottom(
        new MeshAgent(getString(R.string.tab_light), R.drawable.icon_light_single, 0));
    mAdapter.append2Bottom(
        new MeshAgent(getString(R.string.tab_group), R.drawable.icon_light_all, 2));
    selectList.setLayoutManager(new LinearLayoutManager(getContext()));
    selectList.setAdapter(mAdapter);
  }

  @Override public void onItemClick(@NonNull View view, int position) {
    // The all-lights row builds a fresh agent instead of reusing the list item. It adds a main
    // type of Integer.MAX_VALUE and a short address of -1.
    if (position == 0) {
      MeshAgent agent =
          new MeshAgent(getResources().getString(R.string.lights_all), R.drawable.icon_light_all,
              Integer.MAX_VALUE);
      agent.setMainType(Integer.MAX_VALUE);
      agent.setShortAddr(-1);
      Intent data = new Intent();
      data.putExtra("music_select_angle", agent);
      mBaseActivity.setResult(Activity.RESULT_OK, data);
      mBaseActivity.finish();
    } else {
      Bundle args = new Bundle();
      // The clicked row's tag type goes to the next page under "select_type".
      args.putInt("select_type", ((MeshAgent) mAdapter.getItem(position)).getTagType());

      // The page's enum value doubles as the request code, and onActivityResult matches the result
      // by that same value.
      SingleBackActivity.showSimpleBackForResult(this,
          SingleBackPage.MUSIC_SELECT_LIGHTS.getValue(), SingleBackPage.MUSIC_SELECT_LIGHTS, args);
    }
  }

  @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // A cancelled or empty result leaves this page open so the user can pick another row.
    if (requestCode == SingleBackPage.MUSIC_SELECT_LIGHTS.getValue()
        && resultCode == Activity.RESULT_OK
        && data != null) {
      MeshAgent agent = (MeshAgent) data.getSerializableExtra("music_select_angle");
      Intent intent = new Intent();
      intent.putExtra("music_select_angle", agent);
      mBaseActivity.setResult(Activity.RESULT_OK, intent);
      mBaseActivity.finish();
    }
  }
}
