/*
 * When resumed, selects the saved scene whose id equals the one-key's short-click scene, but only
 * when the one-key's mesh type is 3. Otherwise the target id is 0, which the parent class has
 * filtered out, so the first scene is selected.
 */
package com.lannedex.mesh.ble.ui.fragment.onekey;

import com.lannedex.mesh.ble.bean.MeshOneKey;
import com.lannedex.mesh.ble.ui.OneKeySettingsActivity;

public class OneKeySelectShortSceneFragment extends OneKeySelectSceneFragment{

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
                    id = meshOneKey.getShortClickSceneId();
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
