/*
 * Supplies the scene-specific parts of a shared list adapter. Each row's title is the scene's
 * name, or, when that is empty, a localized label with the scene id appended. Every row uses the
 * same scene icon.
 */
package com.lannedex.mesh.ble.adapter;

import android.content.Context;
import android.text.TextUtils;

import com.lannedex.mesh.ble.R;
import com.lannedex.mesh.ble.bean.MeshScene;

import java.util.Locale;

public class AdapterCommonScene extends AdapterCommon<MeshScene> {

  public AdapterCommonScene(Context ctx, MeshBaseHolder.OnItemClick itemClick,
                            MeshBaseHolder.OnItemLongClick itemLongClick) {
    super(ctx, itemClick, itemLongClick);
  }

  public AdapterCommonScene(Context ctx, MeshBaseHolder.OnItemClick itemClick,
                            MeshBaseHolder.OnItemLongClick itemLongClick,int viewId) {
    super(ctx, itemClick, itemLongClick,viewId);
  }



  @Override
  protected String getMainTitle(int position) {
    MeshScene item = getItem(position);
    String name = item.getSceneName();
    // A scene with no name gets the label text followed directly by its id, with no separator. For
    // id 7 that is the label text immediately followed by 7.
    if (TextUtils.isEmpty(name)) name = String.format(Locale.getDefault(),"%s%d",
        context.getResources().getString(R.string.tab_scene), item.getSceneId());
    return name;
  }

  @Override
  protected int getIconResId(int position) {
    return R.drawable.icon_scene;
  }
}
