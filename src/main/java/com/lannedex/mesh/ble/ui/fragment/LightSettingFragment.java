/*
 * Shows the settings page for one mesh light: a power-memory switch with a label that mirrors it,
 * plus a timing test section and a device-type button whose visibility depends on app flags.
 * initView reads the device from the arguments and closes the activity if it is missing. It then
 * styles the toolbar title with the device name, syncs the switch to the device before attaching
 * the listener, and registers with EventBus until onDestroy. Toggling the switch updates the
 * device object and sends commands through meshBle. The test buttons read or set the device time
 * or open other pages, and each EventTime event shows its tag in tvSj.
 */
package com.lannedex.mesh.ble.ui.fragment;

import android.graphics.RectF;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.lannedex.mesh.ble.R;
import com.lannedex.mesh.ble.bean.MeshDevice;
import com.lannedex.mesh.ble.bean.MeshTime;
import com.lannedex.mesh.ble.bean.event.EventTime;
import com.lannedex.mesh.ble.ui.SingleBackActivity;
import com.lannedex.mesh.ble.ui.SingleBackFragment;
import com.lannedex.mesh.ble.ui.SingleBackPage;
import com.lannedex.mesh.ble.ui.StatusBarUtil;

import java.util.Calendar;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LightSettingFragment extends SingleBackFragment implements CompoundButton.OnCheckedChangeListener {

    @Bind(R.id.fragment_light_setting_switch_memory)
    Switch sBarSwitch;

    /**
     * The device shown on this page, taken from the "tag_device" argument. The switch changes it
     * in place, and it is passed on to the pages opened from here.
     */
    private MeshDevice tagDevice;

    @Bind(R.id.fragment_light_setting_tv_memory)
    TextView tvMemory;

    private final static int WWW = 50;
    private boolean leftTouch = false;
    private boolean rightTouch = false;
    private RectF leftRect = null;
    private RectF rightRect = null;
    private long lastTouchTimeMillis = 0;

    @Bind(R.id.fragment_light_setting_des_lable)
    TextView tvDes;

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        // getArguments must be non-null here. When no device is present, the activity is finished
        // before any view is touched, so all later code can assume tagDevice is set.
        tagDevice = (MeshDevice) getArguments().getSerializable("tag_device");
        if (tagDevice == null) {
            getActivity().finish();
            return;
        }
        // Toolbar styling is skipped when tagActivity is null, but the rest of setup still runs.
        if (tagActivity != null) {
            Toolbar toolbar = tagActivity.toolbar;
            toolbar.setBackgroundColor(getResources().getColor(R.color.main_bg));
            toolbar.setNavigationIcon(R.drawable.selector_btn_arrow_left);
            String titleTemplate = getResources().getString(R.string.title_light_setting);
            // For a template such as "%s settings" and a device named Lamp, the title becomes
            // "Lamp settings".
            String title = String.format(Locale.getDefault(), titleTemplate, tagDevice.getName());
            tagActivity.tvTitle.setText(title);
            tagActivity.tvTitle.setSupportGradient(true);
        }
        StatusBarUtil.setColor(getActivity(), 0xFFFFFFFF, 0x69);
        // The state and label are set before the listener is attached, so this initial sync does
        // not call onCheckedChanged or send a memory command.
        sBarSwitch.setChecked(tagDevice.isMemroy());
        checkSwicht(tagDevice.isMemroy());
        sBarSwitch.setOnCheckedChangeListener(this);
        // Consume long presses on the description label
        tvDes.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        // These visibilities follow app-wide flags, and a hidden button cannot be clicked, so its
        // case in onClickTestBtn is then unreachable.
        layoutTest.setVisibility(mAppContext.enableTimingByHand() ? View.VISIBLE : View.GONE);
        btnModifyDeviceTypeEnter.setVisibility(mAppContext.enableModifyDeviceType() ? View.VISIBLE : View.GONE);
        // Registration happens only after the device check, because the early return above skips
        // it.
        EventBus.getDefault().register(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_light_setting;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The local device is updated first so that pages opened later from this fragment receive
        // the new memory state.
        tagDevice.setMemroy(isChecked);
        // Both commands are addressed by the device's short mesh address, and the power pull
        // follows the memory command.
        meshBle.switchPowerMemory(tagDevice.getShortAddr(), isChecked);
        checkSwicht(isChecked);
        meshBle.pullPower(tagDevice.getShortAddr());
    }

    /**
     * One handler serves four buttons; the three test buttons sit inside layoutTest, which is
     * hidden unless timing by hand is enabled.
     */
    @OnClick({R.id.fragment_light_setting_test_timing_btn_dq, R.id.fragment_light_setting_test_timing_btn_xs, R.id.fragment_light_setting_test_timing_btn_color, R.id.fragment_light_setting_btn_modify_device_type})
    void onClickTestBtn(View v) {
        switch (v.getId()) {
            case R.id.fragment_light_setting_test_timing_btn_dq:
                meshBle.getTime(tagDevice.getShortAddr());
                break;
            case R.id.fragment_light_setting_test_timing_btn_xs:
                // Sends the phone's current local time, wrapped in a MeshTime.
                meshBle.setTime(tagDevice.getShortAddr(), new MeshTime(Calendar.getInstance()));
                break;
            case R.id.fragment_light_setting_test_timing_btn_color:
                Bundle args = new Bundle();
                // The colour test page reads the device under ColorTestFragment.TAG_DEVICE, while
                // the device-type page uses the same "tag_device" key this fragment reads.
                args.putSerializable(ColorTestFragment.TAG_DEVICE, tagDevice);
                SingleBackActivity.showSimpleBack(getActivity(), SingleBackPage.COLOR_TEST, args);
                break;
            case R.id.fragment_light_setting_btn_modify_device_type:
                Bundle bundle = new Bundle();
                bundle.putSerializable("tag_device", tagDevice);
                SingleBackActivity.showSimpleBack(getActivity(), SingleBackPage.MODIFY_DEVICE_TYPE, bundle);
                break;
        }
    }

    @Bind(R.id.fragment_light_setting_test_timing_root)
    LinearLayout layoutTest;

    @Bind(R.id.fragment_light_setting_test_timing_tvw_sj)
    TextView tvSj;

    @Bind(R.id.fragment_light_setting_btn_modify_device_type)
    Button btnModifyDeviceTypeEnter;

    /**
     * Runs on the main thread, so tvSj can be set directly. It handles every EventTime posted
     * while the fragment is registered, with no check of which device sent it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMeshEvent(EventTime eventTime) {
        tvSj.setText(eventTime.tag.toString());
    }

    /**
     * Changes only the label text. The switch itself is set by initView or by the user.
     */
    private void checkSwicht(boolean isChecked) {
        tvMemory.setText(isChecked ? R.string.lable_light_memory_open : R.string.lable_light_memory_close);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in initView.
        EventBus.getDefault().unregister(this);
    }
}
