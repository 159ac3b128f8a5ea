/*
 * When resumed, selects the saved scene whose id equals the one-key's long-click scene, but only
 * when the one-key's mesh type is 3. Otherwise the target id stays 0. The parent class drops
 * scenes with id 0, so a target of 0 matches nothing and the first scene is selected.
 */
package com.lannedex.mesh.ble.ui.fragment.onekey;

import com.lannedex.mesh.ble.bean.MeshOneKey;
import com.lannedex.mesh.ble.ui.OneKeySettingsActivity;

public class OneKeySelectLongSceneFragment extends OneKeySelectSceneFragment{

    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    private void refresh() {
        int position = 0;
        if (getActivity() instanceof OneKeySettingsActivity) {
            MeshOneKey meshOneKey = ((OneKeySettingsActivity) getActivity()).getMeshOneKey();
            if (meshOneKey != null) {
                int id = 0;
                if (meshOneKey.getMeshType() == 3) {
                    id = meshOneKey.getLongClickSceneId();
                }
                for (int i = 0; i < mAdapter.getItemCount(); i++) {
                    if (mAdapter.getItem(i).getSceneId() == id) {
                        position = i;
                        break;
                    }
                }
            }
        }
        mAdapter.setSelectId(position);
    }
}
