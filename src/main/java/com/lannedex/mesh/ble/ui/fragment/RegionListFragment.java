/*
 * Shows the mesh shares stored in appDb and marks the one meshBle is using. Each row action works
 * on the share at the tapped position. Select calls the static search, which QrScanFragment also
 * uses. The name opens an input dialog that writes the new name to appDb and to the share in use.
 * Delete asks first, removes the share from appDb and the list, and switches to the newest
 * remaining share if the deleted one was in use. The user name is the key that links stored
 * shares, the adapter's mark and meshBle.
 */
package com.lannedex.mesh.ble.ui.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import butterknife.Bind;

import com.lannedex.mesh.ble.AppDb;
import com.lannedex.mesh.ble.AppMesh;
import com.lannedex.mesh.ble.R;
import com.lannedex.mesh.ble.adapter.AdapterShare;
import com.lannedex.mesh.ble.adapter.MeshBaseHolder;
import com.lannedex.mesh.ble.bean.MeshShare;
import com.lannedex.mesh.ble.bean.event.EventAbs;
import com.lannedex.mesh.ble.bean.event.EventCommon;
import com.lannedex.mesh.ble.ui.SingleBackFragmentEx;
import com.lannedex.mesh.ble.utils.DialogHelp;

import org.greenrobot.eventbus.EventBus;

/**
 * The stored meshes (regions), the current one marked: its select button switches to a region
 * (which becomes the newest share), its name renames it, a long press offers to delete it.
 */
public class RegionListFragment extends SingleBackFragmentEx implements MeshBaseHolder.OnItemClick {

    @Bind(R.id.fragment_region_list_recyclerView)
    RecyclerView xRecyclerView;

    private AdapterShare mAdapter;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_region_list;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        mAdapter = new AdapterShare(getContext(), this);
        xRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        xRecyclerView.setAdapter(mAdapter);
        // The mark is set after reload. With no mesh in use, no row is marked.
        mAdapter.reload(appDb.getMeshShares());
        MeshShare current = meshBle.getMeshShare();
        mAdapter.setCurMeshName(current == null ? null : current.getUserName());
    }

    @Override
    public void onItemClick(@NonNull View view, final int position) {
        // Both share and position are captured for the dialogs, so they act on the row as it was
        // at tap time.
        final MeshShare share = mAdapter.getItem(position);
        switch (view.getId()) {
            case R.id.adapter_share_btn_select:
                // search switches the mesh first, then the mark moves to the chosen row.
                search(meshBle, appDb, share);
                mAdapter.setCurMeshName(share.getUserName());
                break;
            case R.id.adapter_share_name:
                final EditText editText = new EditText(getContext());
                editText.setSingleLine();
                editText.setText(share.getName());
                DialogHelp.getInputDialog(getContext(), R.string.monify_name, editText, true, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Trimmed, so a blank entry, like a cancel, leaves the name unchanged.
                        String name = editText.getText().toString().trim();
                        if (which == DialogInterface.BUTTON_POSITIVE && !TextUtils.isEmpty(name)) {
                            share.setName(name);
                            appDb.updateMeshShareName(share);
                            MeshShare current = meshBle.getMeshShare();
                            // Matched by user name, because the share in use comes from meshBle
                            // and the row's share from appDb.
                            if (current != null && current.getUserName().equals(share.getUserName())) {
                                current.setName(name);  // the share in use, which the QR code encodes
                            }
                            mAdapter.notifyItemChanged(position);
                        }
                    }
                }).show();
                break;
            case R.id.adapter_share_btn_del:
                DialogHelp.getMessageDialog(getContext(), R.string.message_del_device, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            delete(position, share);
                        }
                    }
                }).show();
                break;
        }
    }

    private void delete(int position, MeshShare share) {
        appDb.deleteMeshShare(share);
        mAdapter.resumeLongPosition();
        mAdapter.removeItem(position);
        MeshShare current = meshBle.getMeshShare();
        // Only deleting the share in use starts a switch; deleting any other share just removes
        // its row.
        if (current != null && current.getUserName().equals(share.getUserName())) {
            // the mesh in use is gone: go on with the newest one left
            MeshShare newest = appDb.getNewMeshShare();
            search(meshBle, appDb, newest);
            mAdapter.setCurMeshName(newest == null ? null : newest.getUserName());
        }
    }

    /**
     * Leaves the mesh in use, clears the screens and searches share (when not null), which becomes
     * the newest share.
     */
    static void search(AppMesh meshBle, AppDb appDb, MeshShare share) {
        // These three steps run on every call, even with a null share: stop the search, drop
        // meshBle's cache, and post a CLEAR event to subscribers.
        meshBle.stopSearch();
        meshBle.clearCache();
        EventBus.getDefault().post(new EventCommon(EventAbs.EVENT.CLEAR));
        if (share != null) {
            // The time is stored in appDb before startSearch runs.
            share.setTimestamp(System.currentTimeMillis());
            appDb.updateMeshShareTime(share);
            meshBle.startSearch(share);
        }
    }
}
