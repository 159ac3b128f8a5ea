/*
 * Offers the kinds of target a one-key can control: all lights (tag Integer.MAX_VALUE), a single
 * light (tag 0, added only while online devices exist), a group (tag 2) and a scene (tag 3). On
 * resume, refresh selects the entry whose tag equals the one-key's mesh type, or the first entry
 * if none matches. Next is enabled while an entry is selected, and pressing it hands the selected
 * item to the listener through the view's tag under R.id.onekey_select_object.
 */
package com.lannedex.mesh.ble.ui.fragment.onekey;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;

import com.lannedex.mesh.ble.R;
import com.lannedex.mesh.ble.adapter.SingleItem;
import com.lannedex.mesh.ble.bean.MeshOneKey;
import com.lannedex.mesh.ble.ui.OneKeySettingsActivity;
import com.lannedex.mesh.ble.ui.fragment.BaseSelectFragment;

public class OneKeySelectObjectFragment extends BaseSelectFragment<SingleItem> {

    private static final String BUNDLE_OBJECT_ONEKEY = "bundle_object_onekey";

    /**
     * Filled from the fragment arguments in initInstances. refresh declares its own local variable
     * that takes the activity's one-key instead, so refresh does not read this field.
     */
    private MeshOneKey meshOneKey = null;

    @Override
    public String getMainTitleEx(int position) {
        SingleItem item = mAdapter.getItem(position);
        return item != null ? item.mainTitle : null;
    }

    @Override
    protected int getCommonType() {
        return 2;
    }

    @Override
    protected int getIconResIdEx(int position) {
        SingleItem item = mAdapter.getItem(position);
        return item != null ? item.iconId : 0;
    }

    @Override
    public void onItemClick(@NonNull View v, int position) {
        super.onItemClick(v, position);
        btnNext.setEnabled(mAdapter.getSelectId() != -1);
    }

    @Override
    public void onClickNext(View view) {
        super.onClickNext(view);

        if (mViewListener != null) {
            view.setTag(R.id.onekey_select_object, mAdapter.getSelectItem());
            mViewListener.OnFragmentClick(view);
        }
    }

    @Override
    protected void initInstances(View rootView) {
        super.initInstances(rootView);
        tvLable.setText(R.string.onekey_lable_select_object);
        mAdapter.append2Bottom(new SingleItem(R.drawable.icon_light_all, getString(R.string.lights_all), Integer.MAX_VALUE));
        // Because the single-light entry is optional, the indices of the group and scene entries
        // shift. Group and scene sit at 2 and 3 when it is present, and at 1 and 2 when it is
        // absent.
        if(meshBle.getDevicesByOnline().size() > 0) {
            mAdapter.append2Bottom(new SingleItem(R.drawable.icon_light_single, getString(R.string.tab_light), 0));
        }
        mAdapter.append2Bottom(new SingleItem(R.drawable.icon_light_all, getString(R.string.tab_group), 2));
        mAdapter.append2Bottom(new SingleItem(R.drawable.icon_scene, getString(R.string.tab_scene), 3));

        Bundle arguments = getArguments();
        meshOneKey = (MeshOneKey) arguments.getSerializable(BUNDLE_OBJECT_ONEKEY);
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    @Override
    protected void onFirstLaunched() {
        super.onFirstLaunched();
    }

    private void refresh() {
        int position = 0;
        if (getActivity() instanceof OneKeySettingsActivity) {
            MeshOneKey meshOneKey = ((OneKeySettingsActivity)getActivity()).getMeshOneKey();
            if (meshOneKey != null) {
                position = 0;
                for (int i = 0; i < mAdapter.getItemCount(); i++) {
                    // Example: mesh type 3 with no online devices matches the scene entry at index
                    // 2.
                    if (meshOneKey.getMeshType() == (Integer) mAdapter.getItem(i).tag) {
                        position = i;
                        break;
                    }
                }
            }
        }
        mAdapter.setSelectId(position);
    }

    @Override
    protected void onSaveState(Bundle outState) {
        super.onSaveState(outState);
    }

    @Override
    protected void onRestoreState(Bundle savedInstanceState) {
        super.onRestoreState(savedInstanceState);
    }

}
