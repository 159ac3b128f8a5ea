/*
 * Shows one one-key button device: its name, its online state, and what its short and long presses
 * control, kept in step with the mesh through EventBus events. initView loads the stored button
 * configuration from the local database, or a blank one, and renders it. When the device is
 * online, it also asks the mesh for the current configuration and name. Later events update the
 * stored configuration, the online text and the title, whose enabled state gates renaming and
 * opening the settings screen. UIHandler carries delayed work, such as reading the name back after
 * a rename or sending heartbeats, back to the fragment.
 */
package com.lannedex.mesh.ble.ui.fragment.onekey;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.lannedex.mesh.ble.R;
import com.lannedex.mesh.ble.bean.BaseHandler;
import com.lannedex.mesh.ble.bean.Dynamic;
import com.lannedex.mesh.ble.bean.MeshDevice;
import com.lannedex.mesh.ble.bean.MeshGroup;
import com.lannedex.mesh.ble.bean.MeshOneKey;
import com.lannedex.mesh.ble.bean.MeshScene;
import com.lannedex.mesh.ble.bean.event.EventCommon;
import com.lannedex.mesh.ble.bean.event.EventDevice;
import com.lannedex.mesh.ble.bean.event.EventOnekey;
import com.lannedex.mesh.ble.ui.OneKeySettingsActivity;
import com.lannedex.mesh.ble.ui.SingleBackFragment;
import com.lannedex.mesh.ble.ui.SingleBackFragmentEx;
import com.lannedex.mesh.ble.utils.DialogHelp;
import com.lidroid.xutils.util.LogUtils;

import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class OneKeyDetailFragment extends SingleBackFragmentEx {

    /**
     * States of atmoicCheck: idle before a heartbeat, checking while replies are awaited, and
     * ended once checkHeart gives up.
     */
    private static final int CHECK_IDLE = 0;
    private static final int CHECK_ING = 1;
    private static final int CHECK_END = 2;

    @Bind(R.id.fragment_onekey_detail_tv_device_name)
    TextView tvDeviceName;
    @Bind(R.id.fragment_onekey_detail_tv_device_des)
    TextView tveDeviceDes;
    @Bind(R.id.fragment_onekey_detail_tv_shortclick_object)
    TextView tvShortClickObject;
    @Bind(R.id.fragment_onekey_detail_tv_shortclick_action)
    TextView tvShortClickAction;
    @Bind(R.id.fragment_onekey_detail_tv_longclick_object)
    TextView tvLongClickObject;
    @Bind(R.id.fragment_onekey_detail_tv_longclick_action)
    TextView tvLongClickAction;
    @Bind(R.id.fragment_onekey_detail_tv_online)
    TextView tvOnline;
    @Bind(R.id.fragment_onekey_detail_banner_content)
    TextView tvBannerContent;

    /**
     * Button configuration being shown; it is not null after initView, because a blank one is
     * created when nothing is stored.
     */
    private MeshOneKey meshOneKey;

    /**
     * Message codes handled by UIHandler; MSG_SEND_HEART passes its arg1 to sendHeartBeat.
     */
    public static final int MSG_SEND_HEART = 18;
    public static final int MSG_HEART_CHECK = 19;
    public static final int MSG_READ_NAME = 20;
    /**
     * Milliseconds subtracted from each heartbeat check delay.
     */
    private static final int REDUCTION = 500;

    private AtomicInteger atmoicCheck = null;
    /**
     * Number of checkHeart calls since the last sendHeartBeat, compared with CHECK_COUNT_MAX.
     */
    private int checkCount = 0;
    private MeshDevice meshDevice;
    private AlertDialog inactiveDialog = null;
    private UIHandler uiHandler;
    /**
     * gotoSetting is set while the settings screen started by onClickSet is open and cleared when
     * its result returns.
     */
    private boolean sendHeart = false, gotoSetting = false;


    /**
     * Request code used to recognise the settings screen's result in onActivityResult.
     */
    private static final int REQ_ONEKEY_SET = 50;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_one_key_detail;
    }


    @Override
    public String getTitle() {
        // Falls back to the base title before initView has read the device argument.
        if (meshDevice == null)
            return super.getTitle();
        else
            return meshDevice.getName();
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        // The device arrives serialized under the "MeshDevice" argument key; without it the
        // hosting activity is closed and nothing below runs.
        this.meshDevice = (MeshDevice) getArguments().getSerializable("MeshDevice");
        if (meshDevice == null) {
            getActivity().finish();
            return;
        }
        tvBannerContent.setMovementMethod(ScrollingMovementMethod.getInstance());
        // The handler is created before refreshTitle registers its rename listener, which posts to
        // it.
        this.uiHandler = new UIHandler(this);
        this.atmoicCheck = new AtomicInteger(CHECK_IDLE);
        this.inactiveDialog = DialogHelp.getAffirmDialog(getContext(), R.string.onekey_message_inactive, null).create();

        EventBus.getDefault().register(this);

        tvDeviceName.setText(this.meshDevice.getName());
        tveDeviceDes.setText(R.string.onekey_configured);
        // Stored configurations are keyed by the device's MACs; a blank one gets the same MACs so
        // a later save matches this device.
        meshOneKey = appDb.findMeshOneKey(meshDevice.getMacs());
        if (meshOneKey == null) {
            this.meshOneKey = new MeshOneKey();
            this.meshOneKey.setMacs(meshDevice.getMacs());
        }
        refreshUI();

        // Configuration and name requests go out only for an online device; the title is then
        // disabled until an event reports the device reachable.
        if (meshDevice.onLine()) {
            meshBle.addEventForOneKey(meshDevice.getShortAddr());
            readName();
        }
        tagActivity.tvTitle.setEnabled(false);
        refreshTitle();
    }

    private void refreshTitle() {
        // The edit icon mirrors whether renaming is currently allowed.
        int resId = tagActivity.tvTitle.isEnabled() ? R.drawable.btn_edit_press : R.drawable.btn_edit_unenabled;
        modifyTitle(meshDevice.getName(), resId, true, 9, new SingleBackFragment.ModifyListener() {
            @Override
            public void onModify(String text, int which) {
                // The title text is first put back to the current name, so it shows the new name
                // only once the device reports it.
                if (which == -1) {
                    if (tagActivity.tvTitle.isEnabled()) {
                        tagActivity.tvTitle.setText(meshDevice.getName());
                        meshBle.updateName(meshDevice.getShortAddr(), text);
                        // MSG_READ_NAME fires 400 ms after the rename to read the name back; the
                        // reply arrives as an EventDevice and updates both the name view and the
                        // title.
                        Message msg = Message.obtain();
                        msg.what = MSG_READ_NAME;
                        uiHandler.sendMessageDelayed(msg, 400);
                    } else
                        tagActivity.tvTitle.setText(meshDevice.getName());
                }
            }
        });
    }


    @Override
    public void onDestroy() {
        // Unregistering stops events from reaching a destroyed fragment, and the null handler
        // makes sendHeartBeat return early.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        this.uiHandler = null;
        this.inactiveDialog = null;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMeshOneKey(EventOnekey event) {
        if (!meshBle.isNormal() && event == null)
            return;
        // A received configuration becomes the device's current one: it gets this device's MACs
        // and is saved to the database. It also counts as proof the device is online (status 1),
        // which enables renaming and the settings row.
        meshOneKey = event.tag;
        meshOneKey.setMacs(meshDevice.getMacs());
        appDb.saveOrUpdateMeshOneKey(meshOneKey);
        meshDevice.setStatus(1);
        tagActivity.tvTitle.setEnabled(meshDevice.onLine());
        tvOnline.setText(meshDevice.onLine() ? R.string.onekey_configure : R.string.onekey_inactive);
        refreshUI();
        refreshTitle();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventCommon(EventCommon event) {
        // Only DISCONNECT is handled: the device is marked offline (status 0), which disables
        // renaming and settings.
        switch (event.event) {
            case DISCONNECT:
                meshDevice.setStatus(0);
                tagActivity.tvTitle.setEnabled(meshDevice.onLine());
                refreshTitle();
                tvOnline.setText(meshDevice.onLine() ? R.string.onekey_configure : R.string.onekey_inactive);
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMeshEvent(EventDevice event) {
        if (!meshBle.isNormal() && !event.tag.isOneKeyDevice())
            return;
        // Events for other mesh addresses are ignored.
        if (event.tag.getShortAddr() != meshDevice.getShortAddr())
            return;

        // Online state before this update, used below to detect an offline-to-online change.
        boolean status = meshDevice.onLine();
        // An empty name in the event keeps the known name instead of blanking it.
        if (!TextUtils.isEmpty(event.tag.getName())) {
            meshDevice.setName(event.tag.getName());

        }
        meshDevice.setStatus(event.tag.getStatus());
        tagActivity.tvTitle.setEnabled(meshDevice.onLine());
        tvDeviceName.setText(this.meshDevice.getName());
        tagActivity.tvTitle.setText(this.meshDevice.getName());
        refreshTitle();
        tvOnline.setText(meshDevice.onLine() ? R.string.onekey_configure : R.string.onekey_inactive);

        // When the device has just come online, its configuration is requested again.
        if (!status && event.tag.onLine()){
            meshBle.addEventForOneKey(meshDevice.getShortAddr());
        }
    }

    @OnClick(R.id.fragment_onekey_detail_layout_set)
    public void onClickSet() {
        // A disabled title means the device is offline or not yet confirmed, so the settings
        // screen is not opened.
        if (!tagActivity.tvTitle.isEnabled())
            return;
        gotoSetting = true;
        Intent intent = new Intent(mBaseActivity, OneKeySettingsActivity.class);
        intent.putExtra("bundle_tag_device", meshDevice);
        // The settings screen gets the device under "bundle_tag_device", and its result comes back
        // with REQ_ONEKEY_SET.
        startActivityForResult(intent, REQ_ONEKEY_SET);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQ_ONEKEY_SET:
                gotoSetting = false;
                // After a confirmed change the configuration is requested again; the reply redraws
                // this screen through onMeshOneKey.
                if (resultCode == Activity.RESULT_OK)
                    meshBle.addEventForOneKey(meshDevice.getShortAddr());
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }


    /**
     * Counts one check per call. Once the count reaches CHECK_COUNT_MAX (3) while still checking,
     * it drops every pending handler message and marks the check ended. Otherwise it schedules
     * MSG_HEART_CHECK after internal seconds less REDUCTION; for example, internal 3 gives 3 *
     * 1000 - 500 = 2500 ms.
     */
    private void checkHeart(int internal) {
        checkCount++;
        if (checkCount >= CHECK_COUNT_MAX) {
            if (atmoicCheck.get() == CHECK_ING) {
                uiHandler.removeMessages(0);
                // removeCallbacksAndMessages(null) clears every pending message and callback, not
                // only those with code 0.
                uiHandler.removeCallbacksAndMessages(null);
                atmoicCheck.set(CHECK_END);
                LogUtils.e("断开链接");
            }
        } else {
            Message message = uiHandler.obtainMessage();
            message.what = MSG_HEART_CHECK;
            message.arg1 = internal;
            uiHandler.sendMessageDelayed(message, internal * 1000 - REDUCTION);
        }
    }


    /**
     * Restarts the heartbeat cycle: the count returns to zero, pending handler work is cancelled,
     * the state moves to checking, and the mesh is asked to send a heartbeat to the device's short
     * address.
     */
    private void sendHeartBeat(int internal) {
        if (meshDevice == null || uiHandler == null)
            return;
        checkCount = 0;
        atmoicCheck.set(CHECK_IDLE);
        uiHandler.removeMessages(0);
        uiHandler.removeCallbacksAndMessages(null);
        atmoicCheck.set(CHECK_ING);
        meshBle.addEventForHeart(meshDevice.getShortAddr());
        LogUtils.i(String.format(Locale.getDefault(), "shortAddr[%d] 发送心跳包(%d)", meshDevice.getShortAddr(), System.currentTimeMillis()));
    }

    /**
     * Runs delayed messages for the fragment returned by getTarget; messages with other codes do
     * nothing.
     */
    static class UIHandler extends BaseHandler<OneKeyDetailFragment> {

        UIHandler(OneKeyDetailFragment target) {
            super(target);
        }

        @Override
        protected OneKeyDetailFragment getTarget() {
            return super.getTarget();
        }

        @Override
        public void handleMessage(Message msg) {
            // getTarget can return null, and then the message is dropped.
            if (getTarget() == null)
                return;
            switch (msg.what) {
                case MSG_SEND_HEART:
                    getTarget().sendHeartBeat(msg.arg1);
                    break;
                case MSG_READ_NAME:
                    getTarget().readName();
                    break;
            }
        }

    }

    /**
     * Fills the four action views: what a short press targets and does, then the same for a long
     * press.
     */
    private void show(String shortTarget, String shortAction, String longTarget, String longAction) {
        tvShortClickObject.setText(shortTarget);
        tvShortClickAction.setText(shortAction);
        tvLongClickObject.setText(longTarget);
        tvLongClickAction.setText(longAction);
    }


    private static final int CHECK_COUNT_MAX = 3;

    /**
     * Builds the action texts from the configuration type and shows them with the given targets; a
     * null target leaves the views as they are.
     */
    private void refreshDes(String shortTarget, String longTarget) {
        if (shortTarget == null || longTarget == null)
            return;
        int labelId;
        String shortAction, longAction;
        String delay = getString(R.string.onekey_delay_close);
        // Types 1, 2, 3 and any unlisted value share the on/off short press, with the delay text
        // appended in parentheses when getDelayTime() > 0, giving "A(B)" for on/off text A and
        // delay text B; only the long-press text differs.
        switch (meshOneKey.getType()) {
            case 3:
                shortAction = getString(R.string.onekey_open_and_close);
                if (meshOneKey.getDelayTime() > 0)
                    shortAction = String.format(Locale.getDefault(), "%s(%s)", shortAction, delay);
                longAction = getString(R.string.onekey_colors_change);
                break;
            case 2:
                shortAction = getString(R.string.onekey_open_and_close);
                if (meshOneKey.getDelayTime() > 0)
                    shortAction = String.format(Locale.getDefault(), "%s(%s)", shortAction, delay);
                longAction = getString(R.string.onekey_warm_and_clod);
                break;
            case 1:
                shortAction = getString(R.string.onekey_open_and_close);
                if (meshOneKey.getDelayTime() > 0)
                    shortAction = String.format(Locale.getDefault(), "%s(%s)", shortAction, delay);
                longAction = getString(R.string.onekey_function_switch_level);
                break;
            // Type 4 looks up the dynamic mode by mode id in Dynamic.getDefaults(). The short text
            // joins the mode name with the jump label when fade time is 0, and with the shade
            // label otherwise.
            case 4:
                Dynamic dynamic = null;
                for (Dynamic d : Dynamic.getDefaults()) {
                    if (d.getModeId() == meshOneKey.getModeId()) {
                        dynamic = d;
                        break;
                    }
                }
                if (dynamic != null) {
                    labelId = meshOneKey.getFadeTime() == 0 ? R.string.lable_dynamic_mode_jump : R.string.lable_dynamic_mode_shade;
                    shortAction = String.format(Locale.getDefault(), "%s%s", getString(dynamic.getNameId()), getString(labelId));
                } else {
                    // No default mode has the stored mode id.
                    shortAction = getString(R.string.onekey_dynamic_undefined);
                }
                longAction = getString(R.string.onekey_fast_and_slow);
                break;
            default:
                shortAction = getString(R.string.onekey_open_and_close);
                if (meshOneKey.getDelayTime() > 0)
                    shortAction = String.format(Locale.getDefault(), "%s(%s)", shortAction, delay);
                longAction = getString(R.string.onekey_function_switch_level);
                break;

        }
        show(shortTarget, shortAction, longTarget, longAction);
    }

    /**
     * Requests the device name only while the title is enabled, that is, while the device is known
     * to be reachable.
     */
    private void readName() {
        if (tagActivity.tvTitle.isEnabled())
            meshBle.addEventForDeviceName(meshDevice.getShortAddr());
    }

    /**
     * Resolves what the button controls from getMeshType() and passes its display name to
     * refreshDes or show; a target that no longer exists shows as an empty string. The local
     * meshDevice here is the controlled device, not the button device in the field.
     */
    private void refreshUI() {
        int reciverType = meshOneKey.getMeshType();
        String line1 = "", line2 = "";
        MeshDevice meshDevice;
        MeshGroup meshGroup;
        MeshScene meshScene;
        switch (reciverType) {
            // Type 0 controls one device, looked up by the stored short address.
            case 0:
                meshDevice = meshBle.getMeshDevice(meshOneKey.getShortAddr());
                if (meshDevice != null)
                    line1 = meshDevice.getName();
                refreshDes(line1, line1);
                break;
            // Type 2 controls a group; an unnamed group shows the group label followed by its id,
            // so id 5 gives the label then 5.
            case 2:
                meshGroup = meshBle.getGroup(meshOneKey.getShortAddr());
                if (meshGroup != null) {
                    line1 = meshGroup.getGroupName();
                    if (TextUtils.isEmpty(line1))
                        line1 = String.format(Locale.getDefault(), "%s%d", getString(R.string.tab_group), meshGroup.getGroupId());
                }
                refreshDes(line1, line1);
                break;
            // Type 3 triggers scenes, looked up by the short- and long-click scene ids. A missing
            // scene shows the undefined-scene text, and an unnamed one shows the scene label plus
            // its id.
            case 3:
                line1 = getString(R.string.onekey_scene_open);
                meshScene = meshBle.getScene(meshOneKey.getShortClickSceneId());
                if (meshScene != null) {
                    line2 = meshScene.getSceneName();
                    if (TextUtils.isEmpty(line2))
                        line2 = String.format(Locale.getDefault(), "%s%d", getString(R.string.tab_scene), meshOneKey.getShortClickSceneId());
                } else
                    line2 = getString(R.string.onekey_scene_undefined);

                String line3 = getString(R.string.onekey_scene_open);
                String line4;
                meshScene = meshBle.getScene(meshOneKey.getLongClickSceneId());
                if (meshScene != null) {
                    line4 = meshScene.getSceneName();
                    if (TextUtils.isEmpty(line4))
                        line4 = String.format(Locale.getDefault(), "%s%d", getString(R.string.tab_scene), meshOneKey.getLongClickSceneId());
                } else
                    line4 = getString(R.string.onekey_scene_undefined);
                // show takes target then action for each press, so the scene names are shown as
                // targets and the scene-open text as actions.
                show(line2, line1, line4, line3);
                break;
            // Type 4 leaves the action views unchanged.
            case 4:
                break;
            // Any other type targets all lights.
            default:
                line1 = getString(R.string.lights_all);
                refreshDes(line1, line1);
                break;
        }

    }
}
