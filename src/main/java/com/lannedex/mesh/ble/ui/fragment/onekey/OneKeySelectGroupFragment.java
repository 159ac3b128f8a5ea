/*
 * Lists the mesh network's groups so the user can pick one as a one-key target. Unnamed groups get
 * a generic label followed by their 1-based position. Next is enabled only while a group is
 * selected. Pressing Next tags the clicked view with the selected group under
 * R.id.onekey_select_group and forwards the view to the listener. refresh selects the group whose
 * id equals the one-key's short address, falling back to the first group.
 */
package com.lannedex.mesh.ble.ui.fragment.onekey;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;

import com.lannedex.mesh.ble.R;
import com.lannedex.mesh.ble.bean.MeshGroup;
import com.lannedex.mesh.ble.bean.MeshOneKey;
import com.lannedex.mesh.ble.ui.OneKeySettingsActivity;
import com.lannedex.mesh.ble.ui.fragment.BaseSelectFragment;

import java.util.List;
import java.util.Locale;

public class OneKeySelectGroupFragment extends BaseSelectFragment<MeshGroup> {
    private static final String BUNDLE_SELECT_DEVICE_GROUP_ID = "bundle_select_device_group_id";

    /**
     * Mirrors the adapter's selection index after each click, so it is -1 when nothing is
     * selected.
     */
    private int curPosition = 0;


    public static OneKeySelectGroupFragment getInstance(int groupId) {
        OneKeySelectGroupFragment f = new OneKeySelectGroupFragment();
        Bundle args = new Bundle();
        args.putInt(BUNDLE_SELECT_DEVICE_GROUP_ID, groupId);
        f.setArguments(args);
        return f;
    }

    @Override
    public String getMainTitleEx(int position) {
        String name = null;
        MeshGroup item = mAdapter.getItem(position);
        if (item != null) {
            name = item.getGroupName();
            if (TextUtils.isEmpty(name)) {
                // Example: an unnamed group at position 2 gets the label text followed by "3".
                name = String.format(Locale.getDefault(), "%s%d", getResources().getString(R.string.lable_group), (position + 1));
            }
        }
        return name;
    }

    @Override
    protected void initInstances(View rootView) {
        super.initInstances(rootView);
        tvLable.setText(R.string.onekey_lable_select_object);
        // Clearing before the reload leaves the adapter holding only the groups that meshBle
        // currently reports.
        mAdapter.clear();
        List<MeshGroup> list = meshBle.getGroupList();
        mAdapter.reload(list);
    }

    @Override
    protected void onFirstLaunched() {
        super.onFirstLaunched();
    }

    @Override
    protected void onSaveState(Bundle outState) {
        super.onSaveState(outState);
    }

    @Override
    protected void onRestoreState(Bundle savedInstanceState) {
        super.onRestoreState(savedInstanceState);
    }

    @Override
    public void onItemClick(@NonNull View v, int position) {
        super.onItemClick(v, position);
        // A selection id of -1 means no item is selected, so Next stays disabled.
        btnNext.setEnabled(mAdapter.getSelectId() != -1);
        curPosition = mAdapter.getSelectId();
    }

    @Override
    public void onClickNext(View view) {
        super.onClickNext(view);

        if (mViewListener != null) {
            // The receiver gets the chosen group from the view's tag under this key, so the tag
            // has to be set before the listener is called.
            view.setTag(R.id.onekey_select_group, mAdapter.getSelectItem());
            mViewListener.OnFragmentClick(view);
        }
    }

    /**
     * Matching compares the one-key's short address with each group id. With no host activity, no
     * one-key or no match, the first group (index 0) is selected.
     */
    private void refresh() {
        int position = 0;
        if (getActivity() instanceof OneKeySettingsActivity) {
            MeshOneKey meshOneKey = ((OneKeySettingsActivity) getActivity()).getMeshOneKey();
            if (meshOneKey != null) {
                position = 0;
                for (int i = 0; i < mAdapter.getItemCount(); i++) {
                    if (meshOneKey.getShortAddr() == mAdapter.getItem(i).getGroupId()) {
                        position = i;
                        break;
                    }
                }
            }
        }
        mAdapter.setSelectId(position);
    }

    @Override
    protected int getCommonType() {
        return 2;
    }

    @Override
    protected int getIconResIdEx(int position) {
        return R.drawable.icon_light_all;
    }
}
