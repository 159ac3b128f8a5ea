/*
 * Runs a step-by-step wizard that configures the one-key button behaviour of a single mesh device
 * passed in the intent, then writes the result to the device. Each step is a fragment shown
 * through switchFragment and pushed on the back stack. Every click inside a fragment reaches
 * OnFragmentClick, which records the choice in the shared MeshOneKey and picks the next fragment,
 * while onBackPressed pops steps and restores currentFragment. While the screen is started a
 * heartbeat loop runs with the device: each reply schedules the next send through UIHandler, and a
 * disconnect or offline refresh stops the loop and closes the screen after a dialog.
 */
package com.lannedex.mesh.ble.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.lannedex.mesh.ble.R;
import com.lannedex.mesh.ble.adapter.SingleItem;
import com.lannedex.mesh.ble.bean.BaseHandler;
import com.lannedex.mesh.ble.bean.MeshAgent;
import com.lannedex.mesh.ble.bean.MeshDelay;
import com.lannedex.mesh.ble.bean.MeshDevice;
import com.lannedex.mesh.ble.bean.MeshGroup;
import com.lannedex.mesh.ble.bean.MeshOneKey;
import com.lannedex.mesh.ble.bean.MeshScene;
import com.lannedex.mesh.ble.bean.event.EventAbs;
import com.lannedex.mesh.ble.bean.event.EventCommon;
import com.lannedex.mesh.ble.bean.event.EventDevice;
import com.lannedex.mesh.ble.bean.event.EventHeart;
import com.lannedex.mesh.ble.ui.base.XFragmentActivity;
import com.lannedex.mesh.ble.ui.fragment.onekey.OneKeySelectDeviceFragment;
import com.lannedex.mesh.ble.ui.fragment.onekey.OneKeySelectDynamicFragment;
import com.lannedex.mesh.ble.ui.fragment.onekey.OneKeySelectFinishFragment;
import com.lannedex.mesh.ble.ui.fragment.onekey.OneKeySelectFunctionFragment;
import com.lannedex.mesh.ble.ui.fragment.onekey.OneKeySelectGroupFragment;
import com.lannedex.mesh.ble.ui.fragment.onekey.OneKeySelectLongSceneFragment;
import com.lannedex.mesh.ble.ui.fragment.onekey.OneKeySelectObjectFragment;
import com.lannedex.mesh.ble.ui.fragment.onekey.OneKeySelectShortSceneFragment;
import com.lannedex.mesh.ble.ui.fragment.onekey.OneKeySettingsSelectTimeFragment;
import com.lannedex.mesh.ble.utils.DialogHelp;
import com.lidroid.xutils.util.LogUtils;

import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class OneKeySettingsActivity extends XFragmentActivity {

    /**
     * Intent extra key holding the serialized MeshDevice; init finishes the activity when it is
     * absent.
     */
    public static final String BUNDLE_TAG_DEVICE = "bundle_tag_device";

    /**
     * Scale applied to the heartbeat reply's delays count when computing the handler delay in
     * onEventHeart.
     */
    private static final int REDUCTION = 1000;

    /**
     * Handler message code for a scheduled heartbeat send.
     */
    private static final int MSG_SEND_HEART = 5;

    /**
     * Fragment currently shown; switchFragment sets it and onBackPressed restores it from the top
     * back stack entry's name.
     */
    private Fragment currentFragment = null;

    private FragmentManager fragmentManager = null;

    /**
     * Settings edited across all steps; loaded from the database by the device's macs or created
     * fresh, and sent to the device only from the finish step.
     */
    private MeshOneKey meshOneKey = null;

    private MeshDevice meshDevice = null;

    private UIHandler uiHandler = null;

    /**
     * Set in onPause and cleared in onStart; sendHeartBeat skips sending while it is set, which
     * ends the heartbeat loop until the next start.
     */
    private boolean isPausing = false;

    /**
     * Set when a matching heartbeat reply arrives and cleared when the device is shown offline.
     */
    private boolean active = false;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_one_key_settings;
    }

    @Override
    protected boolean hasToolbar() {
        return true;
    }

    @Override
    protected boolean hasBackButton() {
        return true;
    }

    @Override
    protected int getToolbarTitle() {
        return R.string.app_name;
    }

    @Override
    protected boolean hasTitle() {
        return true;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);

        uiHandler = new UIHandler(this);
        // Without a device the screen cannot work, so it finishes before building any UI or
        // registering for events.
        meshDevice = (MeshDevice) this.getIntent().getSerializableExtra(BUNDLE_TAG_DEVICE);
        if (meshDevice == null) {
            finish();
            return;
        }
        // Existing settings for this device are reused so the wizard edits them; otherwise a new
        // record is keyed by the same macs.
        meshOneKey = appDb.findMeshOneKey(meshDevice.getMacs());
        if (meshOneKey == null) {
            meshOneKey = new MeshOneKey();
            meshOneKey.setMacs(meshDevice.getMacs());
        }

        toolbar.setBackgroundColor(getResources().getColor(R.color.main_bg));
        toolbar.setNavigationIcon(R.drawable.selector_btn_arrow_left);
        tvTitle.setSupportGradient(true);

        StatusBarUtil.setColor(this, Color.WHITE, 105);

        String title = getString(R.string.title_light_setting);
        // The title resource is a format string that takes the device name.
        title = String.format(Locale.getDefault(), title, meshDevice.getName());
        tvTitle.setText(title);

        fragmentManager = getSupportFragmentManager();
        // The object selection step becomes the first back stack entry, so a back press on it
        // closes the activity.
        switchFragment(new OneKeySelectObjectFragment(), OneKeySelectObjectFragment.class.getName());

        // Registered last so the event handlers, which dereference meshDevice without a null check
        // in onMeshEvent, only run once it is set.
        EventBus.getDefault().register(this);
    }

    public MeshDevice getMeshDevice() {
        return meshDevice;
    }

    public MeshOneKey getMeshOneKey() {
        return meshOneKey;
    }

    /**
     * Does nothing when asked to show the fragment that is already current. A fragment not yet
     * added replaces the container content, with the current one hidden first, and the transaction
     * is pushed on the back stack under tag so popping it brings back the previous step; an
     * already added fragment is only shown after the current one is hidden.
     * commitAllowingStateLoss lets the switch go through even after the activity state was saved,
     * at the cost of the change not surviving a state restore.
     */
    private void switchFragment(Fragment fragment, String tag) {
        if (currentFragment != fragment) {
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            if (!fragment.isAdded()) {
                if (currentFragment == null) {
                    fragmentTransaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
                    fragmentTransaction.replace(R.id.activity_onekey_settings_layout_container, fragment, tag);
                    fragmentTransaction.addToBackStack(tag);

                } else {
                    fragmentTransaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
                    fragmentTransaction
                            .hide(currentFragment)
                            .replace(R.id.activity_onekey_settings_layout_container, fragment, tag);

                    fragmentTransaction.addToBackStack(tag);
                }
            } else {
                fragmentTransaction.hide(currentFragment);
            }
            fragmentTransaction.show(fragment);
            currentFragment = fragment;
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    /**
     * With one back stack entry left the edited settings are dropped and the screen closes without
     * writing anything. Otherwise the top step is popped immediately, so the new top entry is
     * readable at once, and currentFragment is looked up by that entry's name, which equals the
     * tag given to addToBackStack. Scene, dynamic and delay selections call this to return to the
     * step that opened them.
     */
    @Override
    public void onBackPressed() {
        if (currentFragment != null) {
            if (fragmentManager.getBackStackEntryCount() == 1) {
                meshOneKey = null;
                finish();
            } else {
                fragmentManager.popBackStackImmediate();
                FragmentManager.BackStackEntry entry = fragmentManager.getBackStackEntryAt(fragmentManager.getBackStackEntryCount() - 1);
                currentFragment = fragmentManager.findFragmentByTag(entry.getName());
            }
        } else {
            finish();
        }
    }

    public void gotoSelectDevice() {
        switchFragment(new OneKeySelectDeviceFragment(), OneKeySelectDeviceFragment.class.getName());
    }

    private void gotoFinish() {
        switchFragment(new OneKeySelectFinishFragment(), OneKeySelectFinishFragment.class.getName());
    }

    private void gotoSelectGroup() {
        switchFragment(new OneKeySelectGroupFragment(), OneKeySelectDeviceFragment.class.getName());
    }

    /**
     * Stores the smallest main type across the chosen targets as the minimum device type before
     * opening the function step. For mesh type Integer.MAX_VALUE every online device counts, for 0
     * the single device at shortAddr, for 2 each member of the group at shortAddr; any other type
     * keeps the starting value. Example: a group whose members have main types 3 and 5 stores 3,
     * and an unknown device address under type 0 leaves 6.
     */
    private void gotoSelectFunction() {
        if (meshOneKey != null) {
            // Smallest main type among the targeted devices, starting from 6
            int mainType = 6;
            switch (meshOneKey.getMeshType()) {
                case Integer.MAX_VALUE:
                    List<MeshDevice> deviceList = appMesh.getDevicesByOnline();
                    for (int i = 0; i < deviceList.size(); i++) {
                        mainType = Math.min(mainType, deviceList.get(i).getMainType());
                    }
                    break;
                case 0:
                    MeshDevice device = appMesh.getMeshDevice(meshOneKey.getShortAddr());
                    if (device != null) mainType = device.getMainType();
                    break;
                case 2:
                    List<Integer> deviceAddrs = appMesh.getGroup(meshOneKey.getShortAddr()).getDeviceArray();
                    for (int devAddr : deviceAddrs) {
                        // Group member address 0xff is skipped and not looked up, as is an
                        // address that no longer resolves to a device.
                        if (devAddr == 0xff || appMesh.getMeshDevice(devAddr) == null) continue;
                        mainType = Math.min(mainType, appMesh.getMeshDevice(devAddr).getMainType());
                    }
                    break;
                default:
                    break;
            }
            meshOneKey.setMinDeviceType(mainType);
            switchFragment(new OneKeySelectFunctionFragment(), OneKeySelectFunctionFragment.class.getName());
        }
    }

    /**
     * Single click sink for all wizard fragments: the view id says which control was hit and the
     * view tags carry the chosen item. The next button is interpreted by the type of
     * currentFragment, so that field must match the visible step.
     */
    @Override
    public void OnFragmentClick(View v) {
        switch (v.getId()) {
            case R.id.fragment_base_select_btn_next:
                if (currentFragment instanceof OneKeySelectObjectFragment) {
                    SingleItem item = (SingleItem) v.getTag(R.id.onekey_select_object);
                    // The selected item's tag becomes the mesh type, which decides the next step:
                    // 3 sets type 5 and address -1 and jumps to the finish step, 2 asks for a
                    // group, 0 asks for a device, and 1 or any other value sets address -1 and
                    // goes to the function step.
                    meshOneKey.setMeshType((int) item.tag);
                    switch (meshOneKey.getMeshType()) {
                        case 3:
                            meshOneKey.setType(5);
                            meshOneKey.setShortAddr(-1);
                            gotoFinish();
                            break;
                        case 2:
                            gotoSelectGroup();
                            break;
                        case 0:
                            gotoSelectDevice();
                            break;
                        case 1:
                        default:
                            meshOneKey.setShortAddr(-1);
                            gotoSelectFunction();
                            break;
                    }

                } else if (currentFragment instanceof OneKeySelectGroupFragment) {
                    MeshGroup group = (MeshGroup) v.getTag(R.id.onekey_select_group);
                    if (group != null) {
                        meshOneKey.setShortAddr(group.getGroupId());
                        gotoSelectFunction();
                    }
                } else if (currentFragment instanceof OneKeySelectDeviceFragment) {
                    MeshDevice device = (MeshDevice) v.getTag(R.id.onekey_select_device);
                    if (device != null) {
                        meshOneKey.setShortAddr(device.getShortAddr());
                        gotoSelectFunction();
                    }
                } else if (currentFragment instanceof OneKeySelectFunctionFragment) {
                    gotoFinish();
                } else if (currentFragment instanceof OneKeySelectShortSceneFragment) {
                    MeshScene scene = (MeshScene) v.getTag(R.id.onekey_select_scene);
                    // The chosen scene id is written and the back press returns to the step that
                    // opened the scene list; the long click case below does the same for the long
                    // click scene.
                    meshOneKey.setShortClickSceneId(scene.getSceneId());
                    onBackPressed();
                } else if (currentFragment instanceof OneKeySelectLongSceneFragment) {
                    MeshScene scene = (MeshScene) v.getTag(R.id.onekey_select_scene);
                    meshOneKey.setLongClickSceneId(scene.getSceneId());
                    onBackPressed();
                }
                break;
            case R.id.fragment_one_key_select_finish_btn_finish:
                // Only this button sends the settings to the device, addressed by its short
                // address, and reports RESULT_OK to the caller.
                mAppContext.meshBle.updateOneKey(meshDevice.getShortAddr(), meshOneKey);
                setResult(RESULT_OK, new Intent());
                finish();
                break;
            case R.id.fragment_select_function_attach_root:
                // Opens the delay step; its pick comes back through the selecttime recyclerView
                // case below.
                switchFragment(new OneKeySettingsSelectTimeFragment(), OneKeySettingsSelectTimeFragment.class.getName());
                break;
            case R.id.fragment_onekey_select_dynamic_root:
                // A dynamic mode pick copies mode id, fade time and switch time into the settings,
                // then returns one step.
                MeshAgent agent = (MeshAgent) v.getTag(R.id.onekey_select_dynamic);
                if (agent != null) {
                    meshOneKey.setModeId(agent.getModeId());
                    meshOneKey.setFadeTime(agent.getFaddTime());
                    meshOneKey.setSwitchTime(agent.getSwitchTime());
                    onBackPressed();
                }
                break;
            case R.id.fragment_one_key_select_shortclick_root:
                // Mesh type 3 opens the short click scene list; otherwise type 4 opens the dynamic
                // step seeded with the current mode, timings, minimum device type and address.
                if (meshOneKey.getMeshType() == 3) {
                    switchFragment(new OneKeySelectShortSceneFragment(), OneKeySelectShortSceneFragment.class.getName());
                } else if (meshOneKey.getType() == 4) {
                    Bundle bundle = new Bundle();
                    MeshAgent meshAgent = new MeshAgent();
                    meshAgent.setModeId(meshOneKey.getModeId());
                    meshAgent.setFaddTime(meshOneKey.getFadeTime());
                    meshAgent.setSwitchTime(meshOneKey.getSwitchTime());
                    meshAgent.setMainType(meshOneKey.getMinDeviceType());
                    meshAgent.setShortAddr(meshOneKey.getShortAddr());
                    bundle.putSerializable("tag_device", meshAgent);
                    switchFragment(OneKeySelectDynamicFragment.getInstance(meshAgent), OneKeySelectDynamicFragment.class.getName());
                }
                break;
            case R.id.fragment_one_key_select_longclick_root:
                if (meshOneKey.getMeshType() == 3) {
                    switchFragment(new OneKeySelectLongSceneFragment(), OneKeySelectLongSceneFragment.class.getName());
                }
                break;
            case R.id.fragment_one_key_settings_selecttime_recyclerView:
                MeshDelay delay = (MeshDelay) v.getTag(R.id.onekey_select_delay);
                if (delay != null) {
                    // The delay value is stored scaled by ten: a value of 5 becomes 50.
                    meshOneKey.setDelayTime(delay.getValue() * 10);
                    onBackPressed();
                }
                break;

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration in init; showOffLine checks uiHandler for null before clearing
        // messages.
        EventBus.getDefault().unregister(this);
        uiHandler = null;
    }

    @Override
    protected void onStart() {
        super.onStart();
        isPausing = false;
        // A start begins the heartbeat loop only for a device marked online; replies handled in
        // onEventHeart keep it going.
        if (meshDevice != null && meshDevice.onLine()) {
            sendHeartBeat(0);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        isPausing = true;
    }

    /**
     * One link in the heartbeat loop: sends a heartbeat to the device's short address unless the
     * activity is paused or has no device.
     */
    private void sendHeartBeat(int delays) {
        if (meshDevice == null) return;
        if (isPausing) return;
        appMesh.sendHeart(meshDevice.getShortAddr());
        LogUtils.i(String.format(Locale.getDefault(), "shortAddr[%d] 发送心跳包", meshDevice.getShortAddr()));
    }

    /**************************************
     * Module: Event
     **************************************/
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMeshEvent(EventDevice event) {
        // Reacts only when the mesh is normal or the event's device is a one-key device, and then
        // only to a REFRESH for this screen's device reporting it offline.
        if (!appMesh.isNormal() && !event.tag.isOneKeyDevice()) return;
        if (event.tag.getShortAddr() != meshDevice.getShortAddr()) return;
        if (event.tag.onLine()) return;
        if (event.event != EventAbs.EVENT.REFRESH) return;
        showOffLine();
    }

    private void showOffLine() {
        // Marks the device offline and clears queued heartbeat sends so the loop stops, then shows
        // a dialog whose confirm closes the screen.
        active = false;
        meshDevice.setStatus(0);
        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
        }
        DialogHelp.getAffirmDialog(this, R.string.onekey_message_inactive, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                OneKeySettingsActivity.this.finish();
            }
        }).show();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventCommon(EventCommon event) {
        switch (event.event) {
            // A mesh disconnect is handled the same way as this device going offline.
            case DISCONNECT:
                showOffLine();
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventHeart(EventHeart event) {
        if (event == null) return;
        if (meshDevice == null) return;
        // Replies for other devices are ignored; the event tag is compared with this device's
        // short address.
        if (event.tag != meshDevice.getShortAddr()) return;
        active = true;
        LogUtils.i(String.format(Locale.getDefault(), "shortAddr[%d] 收到心跳包(%d)", meshDevice.getShortAddr(), event.delays));
        // The next send waits one second less than delays seconds, in milliseconds: delays 3 gives
        // 3*1000-1000 = 2000 ms, and delays 1 sends again at once.
        long during = event.delays * REDUCTION - REDUCTION;
        Message message = uiHandler.obtainMessage();
        message.what = MSG_SEND_HEART;
        // The count travels in arg1 to the handler, which passes it back to sendHeartBeat.
        message.arg1 = event.delays;
        uiHandler.sendMessageDelayed(message, during);
    }

    /**************************************
     * Module: UI Handler
     **************************************/
    static class UIHandler extends BaseHandler<OneKeySettingsActivity> {

        UIHandler(OneKeySettingsActivity activity) {
            super(activity);
        }

        @Override
        protected OneKeySettingsActivity getTarget() {
            return super.getTarget();
        }

        @Override
        public void handleMessage(Message msg) {
            // A null target ends handling, so a scheduled send for a gone activity is dropped.
            if (getTarget() == null) return;
            if (msg.what == MSG_SEND_HEART) {
                getTarget().sendHeartBeat(msg.arg1);
            }
        }
    }
}
