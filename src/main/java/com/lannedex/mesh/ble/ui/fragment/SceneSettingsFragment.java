/*
 * Edits which lights a scene holds. initView looks the scene up in meshBle by id, then builds one
 * section per group plus an all section over the same online light objects. The tick lives on
 * MeshDevice through setSceneSelect, so ticking a light anywhere shows in every section. Complete
 * removes unticked members at once and asks each ticked light for its state. onEventCommon then
 * counts the answers and errors down through saving, saves and pulls each answered light, and
 * stops the loading dialog, whose dismiss listener closes the page. EventBus registration starts
 * in initView and ends in onDestroy.
 */
package com.lannedex.mesh.ble.ui.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import butterknife.Bind;

import com.lannedex.mesh.ble.R;
import com.lannedex.mesh.ble.adapter.AdapterSceneSettings;
import com.lannedex.mesh.ble.adapter.MeshBaseHolder;
import com.lannedex.mesh.ble.bean.MeshDevice;
import com.lannedex.mesh.ble.bean.MeshGroup;
import com.lannedex.mesh.ble.bean.MeshScene;
import com.lannedex.mesh.ble.bean.MeshSelectGroup;
import com.lannedex.mesh.ble.bean.event.EventCommon;
import com.lannedex.mesh.ble.ui.SingleBackFragment;
import com.lannedex.mesh.ble.ui.SingleBackFragmentEx;
import com.lannedex.mesh.ble.ui.widgets.LoadingDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

/**
 * Which lights a scene holds (argument "tag_scene", a MeshScene): the mesh's groups, then all
 * online lights, each a section of lights to tick; the scene's lights start ticked. Complete removes
 * the unticked members, reads each ticked light's state and saves it into the scene, and pulls each
 * changed light's scenes back. The title renames the scene.
 */
public class SceneSettingsFragment extends SingleBackFragmentEx implements MeshBaseHolder.OnItemClick {

    @Bind(R.id.fragment_scene_settings_recyclerView)
    RecyclerView recyclerView;

    private AdapterSceneSettings mAdapter;
    private LoadingDialog mLoadingDialog;
    private MeshScene scene;
    /**
     * The lights online when the page opened. Complete walks only these, so an offline member is
     * neither removed nor saved again.
     */
    private final List<MeshDevice> lights = new ArrayList<>();
    /**
     * Lights whose state is being read before it goes into the scene.
     */
    private final List<Integer> saving = new ArrayList<>();

    @Override
    public int getLayoutId() {
        return R.layout.fragment_scene_settings;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for the Complete item that onOptionsItemSelected handles.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.complete, menu);
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        // The argument is a copy: the mesh's own scene is the one its lights' answers update.
        MeshScene tagScene = (MeshScene) getArguments().getSerializable("tag_scene");
        // A missing argument and an id no longer in the mesh both leave scene null, and the page
        // closes before any view setup.
        scene = tagScene == null ? null : meshBle.getScene(tagScene.getSceneId());
        if (scene == null) {
            mBaseActivity.finish();
            return;
        }
        // The same MeshDevice objects go into the group sections and into all, so their ticks are
        // shared.
        lights.addAll(meshBle.getDevicesByOnline());
        List<MeshSelectGroup> sections = new ArrayList<>();
        for (MeshGroup group : meshBle.getGroupList()) {
            MeshSelectGroup section = new MeshSelectGroup(group);
            for (MeshDevice light : lights) {
                // Membership is tested by short address. A group with no online lights still gets
                // a section, which stays empty.
                if (group.getDeviceArray().contains(light.getShortAddr())) {
                    section.addDevice(light);
                }
            }
            sections.add(section);
        }
        MeshSelectGroup all = new MeshSelectGroup();
        all.setGroupName(getString(R.string.lights_all));
        for (MeshDevice light : lights) {
            // Ticks start from the scene's member addresses. This loop covers every online light
            // once.
            light.setSceneSelect(scene.getDeviceArray().contains(light.getShortAddr()));
            all.addDevice(light);
        }
        // The all section comes last, after every group.
        sections.add(all);
        mAdapter = new AdapterSceneSettings(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(mAdapter);
        mAdapter.reload(sections);
        // Works out each section's header state before the first display.
        refreshSelection();
        mLoadingDialog = new LoadingDialog(getContext());
        mLoadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mBaseActivity.finish();
            }
        });
        // A rename is saved to appDb right away on the positive button, separately from Complete.
        modifyTitle(scene.getSceneName(), R.drawable.btn_edit_press, true, 12, new SingleBackFragment.ModifyListener() {
            @Override
            public void onModify(String text, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    scene.setSceneName(text);
                    appDb.updateSceneName(scene);
                }
            }
        });
        // Registered only after the early finish above, so the page listens only once it has a
        // scene.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * A section reads as all ticked when it has lights and every one is ticked.
     */
    private void refreshSelection() {
        for (MeshSelectGroup section : mAdapter.getGroupList()) {
            // An empty section never reads as all ticked. With two lights and one unticked, all
            // ends false.
            boolean all = !section.getDeviceList().isEmpty();
            for (MeshDevice light : section.getDeviceList()) {
                all &= light.isSceneSelect();
            }
            section.setAllSelect(all);
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(@NonNull View view, int position) {
        switch (view.getId()) {
            case R.id.adapter_scene_setting_head_btn_select: {
                MeshSelectGroup section = mAdapter.getMeshGroup(position);
                // When the whole section is ticked, this unticks every light in it; otherwise it
                // ticks them all, so 2 of 3 ticked becomes all 3 ticked.
                boolean select = !section.isAllSelect();
                for (MeshDevice light : section.getDeviceList()) {
                    light.setSceneSelect(select);
                }
                refreshSelection();
                break;
            }
            case R.id.adapter_scene_setting_desc_btn_select: {
                // The row's section comes from the view's tag and is passed with position to
                // getMeshDeviece.
                MeshDevice light = mAdapter.getMeshDeviece((Integer) view.getTag(), position);
                light.setSceneSelect(!light.isSceneSelect());
                // Every section is refreshed, because the same light can sit in several of them.
                refreshSelection();
                break;
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != R.id.menu_complete) {
            return super.onOptionsItemSelected(item);
        }
        // Unticked former members are removed and pulled now. Ticked lights, members or not, wait
        // in saving for a state read. For example, with a scene holding 1 and 2 and lights 2 and 3
        // ticked, 1 is removed and 2 and 3 go into saving.
        int sceneId = scene.getSceneId();
        saving.clear();
        for (MeshDevice light : lights) {
            int addr = light.getShortAddr();
            if (light.isSceneSelect()) {
                saving.add(addr);
            } else if (scene.getDeviceArray().contains(addr)) {
                meshBle.delDeviceFromScene(sceneId, addr);
                meshBle.pullScene(addr);
            }
        }
        // With no light ticked there is nothing to wait for, so the page closes now.
        if (saving.isEmpty()) {
            mBaseActivity.finish();
            return true;
        }
        // The dialog is shown before the requests go out, so every answer arrives while it is up.
        mLoadingDialog.start();
        for (int addr : saving) {
            meshBle.pullDeviceInfoForScene(addr);
        }
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventCommon(EventCommon event) {
        switch (event.event) {
            case PULL_DEVICE_INFO_FOR_SCENE_SUC:
                // setScene and pullScene run only when the address was still in saving.
                if (saving.remove(event.tag)) {
                    meshBle.setScene(scene.getSceneId(), event.tag);
                    meshBle.pullScene(event.tag);
                }
                break;
            case PULL_DEVICE_INFO_FOR_SCENE_ERROR:
                // A failed read drops the light from the wait without saving it into the scene.
                saving.remove(event.tag);
                break;
            default:
                // Other events return before the empty check, so they never stop the dialog.
                return;
        }
        // The last answer or error stops the dialog, and its dismiss listener closes the page.
        if (saving.isEmpty()) {
            mLoadingDialog.stop();
        }
    }
}
