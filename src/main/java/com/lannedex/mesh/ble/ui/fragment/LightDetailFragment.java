/*
 * Builds the control page for one MeshAgent. initView reads the agent, adds the colour child
 * fragment once, shows or hides each control by light type and the edit flag, and fills the mode
 * and atmosphere lists. Each control first writes its choice into tagAgent (state, data type,
 * colour, level, mode or delay) and then, unless editing, sends the matching AppMesh command.
 * Delay-off always sends, but its button is shown only outside editing. On back the agent becomes
 * the activity result, so the caller reads back everything chosen here.
 */
package com.lannedex.mesh.ble.ui.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import butterknife.Bind;
import butterknife.OnClick;

import com.lannedex.mesh.ble.AppMesh;
import com.lannedex.mesh.ble.R;
import com.lannedex.mesh.ble.adapter.AdapterAtmosphere;
import com.lannedex.mesh.ble.adapter.AdapterDelay;
import com.lannedex.mesh.ble.adapter.AdapterDynamic;
import com.lannedex.mesh.ble.adapter.MeshBaseHolder;
import com.lannedex.mesh.ble.bean.Atmosphere;
import com.lannedex.mesh.ble.bean.Dynamic;
import com.lannedex.mesh.ble.bean.MeshAgent;
import com.lannedex.mesh.ble.bean.MeshDeviceType;
import com.lannedex.mesh.ble.ui.SingleBackActivity;
import com.lannedex.mesh.ble.ui.SingleBackFragmentEx;
import com.lannedex.mesh.ble.ui.SingleBackPage;
import com.lannedex.mesh.ble.ui.fragment.device.LightBeltDynamicFragment;
import com.lannedex.mesh.ble.ui.widgets.DelayPop;
import com.lannedex.mesh.ble.ui.widgets.PopMenu;

import java.util.List;

/**
 * Controls a light, a group or all lights (argument "tag_device", a MeshAgent; the same key carries the
 * result: the agent with the state chosen here, given back on leaving). The colours come from
 * LightColorsFragment (LightBeltDynamicFragment for a light belt); then the switch, delay-off, the
 * modes (a bunch light's on LIGHT_BUNCH_DETAIL), the light's settings and the atmospheres. The title
 * renames a light or a group. From.EDIT picks a state for an alarm or a light show: the page's own
 * choices are then kept in the agent only, not sent.
 */
public class LightDetailFragment extends SingleBackFragmentEx {

    /**
     * Request code for the atmosphere editor; onActivityResult matches it.
     */
    private static final int REQ_EDIT_ATMOSPHERE = 92;
    /**
     * Seconds of each AdapterDelay row.
     */
    private static final int[] DELAYS = {0, 30, 60, 300, 1800, 3600};

    @Bind(R.id.fragment_light_detail_ibt_switch)
    ImageButton ibtSwitch;
    @Bind(R.id.fragment_light_detail_btn_delay)
    Button btnDelay;
    @Bind(R.id.fragment_light_detail_btn_mode)
    Button btnMode;
    @Bind(R.id.fragment_light_detail_ibt_settings)
    ImageButton ibtSettings;
    @Bind(R.id.fragment_light_detail_rv_dynamic)
    RecyclerView rvDynamic;
    @Bind(R.id.fragment_light_detail_rv_atmosphere)
    RecyclerView rvAtmosphere;

    /**
     * The agent this page controls. Every control changes it in place, and onBackPressed returns
     * it.
     */
    private MeshAgent tagAgent;
    /**
     * True for From.EDIT: choices are recorded in tagAgent and no command is sent, and the delay,
     * mode and settings buttons are hidden.
     */
    private boolean edit;
    private AdapterDynamic mAdapterDynamic;
    private AdapterAtmosphere mAdapterAtmosphere;
    private DelayPop mDelayPop;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_light_detail;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        // Without an agent nothing on the page can work, so the host activity is closed and
        // initView stops here.
        tagAgent = (MeshAgent) getArguments().getSerializable("tag_device");
        if (tagAgent == null) {
            mBaseActivity.finish();
            return;
        }
        edit = tagAgent.getFrom() == MeshAgent.From.EDIT;
        int mainType = tagAgent.getMainType();
        // The colour fragment is added only when the container is empty, so a recreated view
        // reuses the restored child instead of stacking a second one.
        if (getChildFragmentManager().findFragmentById(R.id.fragment_light_detail_content) == null) {
            Fragment colors = mainType == MeshDeviceType.LIGHT_BELT ? LightBeltDynamicFragment.getInstance(tagAgent)
                    : LightColorsFragment.getInstance(tagAgent);
            getChildFragmentManager().beginTransaction().add(R.id.fragment_light_detail_content, colors).commit();
        }
        // Colour controls apply to "all lights" and to every type numbered LIGHT_RGB or above, so
        // this test depends on the numeric order of the MeshDeviceType constants.
        boolean colour = tagAgent.getTagType() == MeshAgent.TAG_TYPE_ALL || mainType >= MeshDeviceType.LIGHT_RGB;
        // State 1 is on, and any other value shows the switch as off.
        ibtSwitch.setSelected(tagAgent.getState() == 1);
        btnDelay.setVisibility(edit ? View.GONE : View.VISIBLE);
        btnMode.setVisibility(!edit && mainType == MeshDeviceType.LIGHT_BUNCH ? View.VISIBLE : View.GONE);
        ibtSettings.setVisibility(!edit && tagAgent.getTagType() == MeshAgent.TAG_TYPE_DEVICE ? View.VISIBLE : View.GONE);

        // When the adapter's old position is -1, callDynamic gets null and stops the mode;
        // otherwise it gets the tapped mode. The command is sent only when not editing.
        mAdapterDynamic = new AdapterDynamic(getContext(), new MeshBaseHolder.OnItemClick() {
            @Override
            public void onItemClick(@NonNull View view, int position) {
                // a second tap on the running mode stops it
                callDynamic(meshBle, tagAgent, mAdapterDynamic.getOldPositon() == -1 ? null : mAdapterDynamic.getItem(position), !edit);
            }
        });
        // Marks the agent's current mode in the list, if it is one of the defaults.
        showDynamics(rvDynamic, mAdapterDynamic, Dynamic.getDefaults(), tagAgent.getModeId());
        // Modes show only for colour lights that are neither bunch lights nor belts; bunch lights
        // reach theirs through btnMode, and belts have LightBeltDynamicFragment.
        rvDynamic.setVisibility(colour && mainType != MeshDeviceType.LIGHT_BUNCH && mainType != MeshDeviceType.LIGHT_BELT ? View.VISIBLE : View.GONE);

        mAdapterAtmosphere = new AdapterAtmosphere(getContext(), new MeshBaseHolder.OnItemClick() {
            @Override
            public void onItemClick(@NonNull View view, int position) {
                onClickAtmosphere(view, mAdapterAtmosphere.getItem(position));
            }
        });
        rvAtmosphere.setLayoutManager(new LinearLayoutManager(getContext()));
        rvAtmosphere.setAdapter(mAdapterAtmosphere);
        // Atmospheres come from the local database, not from the lights.
        mAdapterAtmosphere.reload(appDb.findAtmospheres());
        rvAtmosphere.setVisibility(colour ? View.VISIBLE : View.GONE);

        // Only a single light or a group can be renamed, and never while editing.
        boolean renamable = !edit && (tagAgent.getTagType() == MeshAgent.TAG_TYPE_DEVICE || tagAgent.getTagType() == MeshAgent.TAG_TYPE_GROUP);
        String name = tagAgent.getTagType() == MeshAgent.TAG_TYPE_ALL ? getString(R.string.lights_all)
                : TextUtils.isEmpty(tagAgent.getName()) ? getString(R.string.light_name) : tagAgent.getName();
        modifyTitle(name, renamable ? R.drawable.btn_edit_press : 0, renamable,
                tagAgent.getTagType() == MeshAgent.TAG_TYPE_GROUP ? 12 : 9, new ModifyListener() {
                    @Override
                    public void onModify(String text, int which) {
                        // A cancelled dialog or an empty name leaves the agent unchanged.
                        if (which != DialogInterface.BUTTON_POSITIVE || TextUtils.isEmpty(text)) return;
                        // a group's new name is stored by the groups tab from the result
                        tagAgent.setName(text);
                        // Only a single light is renamed on the mesh, and its name is then asked
                        // for again; a group is renamed only in the agent.
                        if (tagAgent.getTagType() == MeshAgent.TAG_TYPE_DEVICE) {
                            meshBle.updateName(tagAgent.getShortAddr(), text);
                            meshBle.pullDeviceName(tagAgent.getShortAddr());
                        }
                    }
                });
    }

    /**
     * Lists modes, four a row, with the agent's running mode chosen.
     */
    public static void showDynamics(RecyclerView recyclerView, AdapterDynamic adapter, List<Dynamic> modes, int modeId) {
        // The layout manager and adapter are set again on every call, replacing any earlier ones.
        recyclerView.setLayoutManager(new GridLayoutManager(recyclerView.getContext(), 4));
        recyclerView.setAdapter(adapter);
        adapter.reload(modes);
        // Every entry is checked, so with duplicate mode ids the last match wins; with no match
        // the adapter's old position is left as it was.
        for (int i = 0; i < modes.size(); i++) {
            if (modes.get(i).getModeId() == modeId) {
                adapter.setOldPositon(i);
            }
        }
    }

    /**
     * Runs the mode (null: stops the running one) on the agent's light(s), with the agent's switch
     * and fade times, when send; the agent keeps it either way.
     */
    public static void callDynamic(AppMesh meshBle, MeshAgent agent, Dynamic dynamic, boolean send) {
        // A modeId of -1 records that no mode runs, and stopMode goes out only when send is true.
        if (dynamic == null) {
            agent.setModeId(-1);
            if (send) meshBle.stopMode(agent.getShortAddr());
            return;
        }
        // Data type 5 goes with a mode, just as the switch sets 1 and an atmosphere sets 3.
        agent.setDataType(5);
        agent.setModeId(dynamic.getModeId());
        // The switch and fade times are read from the agent, so whatever the caller stored there
        // goes out with the mode.
        if (send) meshBle.callMode(agent.getShortAddr(), dynamic.getModeId(), agent.getSwitchTime(), agent.getFaddTime());
    }

    private void onClickAtmosphere(View view, Atmosphere atmosphere) {
        // The arrow opens the editor with the atmosphere and this agent and applies nothing; a tap
        // anywhere else on the row applies the atmosphere.
        if (view.getId() == R.id.adapter_atmosphere_btn_arrow) {
            Bundle bundle = new Bundle();
            bundle.putParcelable(EditAtmosphereFragment.TAGER_ATMOSPHERE, atmosphere);
            bundle.putSerializable("tag_device", tagAgent);
            SingleBackActivity.showSimpleBackForResult(this, REQ_EDIT_ATMOSPHERE, SingleBackPage.EDIT_ATMOSPHERE, bundle);
            return;
        }
        // Applying an atmosphere always records the light as on and selects the switch button,
        // even if it was off before.
        tagAgent.setState(1);
        tagAgent.setDataType(3);
        tagAgent.setColor(atmosphere.getColor());
        tagAgent.setLevel(atmosphere.getLevel());
        ibtSwitch.setSelected(true);
        if (!edit) {
            meshBle.callColorAndLevelAndSwitch(tagAgent.getShortAddr(), tagAgent.getMainType(), atmosphere.getColor(), atmosphere.getLevel(), true);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result that carries data is saved: the edited atmosphere is written to the
        // database and the list is reloaded from there. Any other result goes to the default
        // handling.
        if (requestCode == REQ_EDIT_ATMOSPHERE && resultCode == Activity.RESULT_OK && data != null) {
            appDb.updateAtmosphere((Atmosphere) data.getParcelableExtra(EditAtmosphereFragment.TAGER_ATMOSPHERE));
            mAdapterAtmosphere.reload(appDb.findAtmospheres());
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @OnClick({R.id.fragment_light_detail_ibt_switch, R.id.fragment_light_detail_btn_delay, R.id.fragment_light_detail_btn_mode,
            R.id.fragment_light_detail_ibt_settings})
    void onClickDetail(View v) {
        Bundle bundle = new Bundle();
        switch (v.getId()) {
            case R.id.fragment_light_detail_ibt_switch: {
                // The button's selected flag drives the toggle. For example, a selected (on)
                // button becomes unselected, the agent gets state 0 and data type 1, and
                // callSwitch is sent with false.
                boolean on = !ibtSwitch.isSelected();
                ibtSwitch.setSelected(on);
                tagAgent.setState(on ? 1 : 0);
                tagAgent.setDataType(1);
                if (!edit) meshBle.callSwitch(tagAgent.getShortAddr(), tagAgent.getMainType(), on);
                break;
            }
            case R.id.fragment_light_detail_btn_delay:
                showDelay(v);
                break;
            case R.id.fragment_light_detail_btn_mode:
                // The bunch modes page gets this agent itself, with its pending choices.
                bundle.putSerializable("tag_device", tagAgent);
                SingleBackActivity.showSimpleBack(getActivity(), SingleBackPage.LIGHT_BUNCH_DETAIL, bundle);
                break;
            case R.id.fragment_light_detail_ibt_settings:
                // The settings page gets the mesh's own MeshDevice for this address, not the
                // agent.
                bundle.putSerializable("tag_device", meshBle.getMeshDevice(tagAgent.getShortAddr()));
                SingleBackActivity.showSimpleBack(getActivity(), SingleBackPage.LIGHT_SETTING, bundle);
                break;
        }
    }

    /**
     * The delay-off choices, with the time left of the running one; choosing one switches the
     * light(s) off after it, "off" cancels it.
     */
    private void showDelay(View anchor) {
        // The pop and its listener are made once and then reused; each time it opens, only the
        // checked row and the timer are refreshed.
        if (mDelayPop == null) {
            mDelayPop = new DelayPop(getActivity());
            mDelayPop.setOnItemSelectedListener(new PopMenu.OnItemSelectedListener() {
                @Override
                public void onItemSelected(View view, Object data, int position) {
                    // The chosen row's position becomes delayId, which indexes DELAYS, so the
                    // pop's rows must stay in the same order as DELAYS.
                    tagAgent.setDelayId(position);
                    // The start time is kept so the time left can be shown on reopening; row 0
                    // clears it to 0.
                    tagAgent.setDelayStartMillisecond(position == 0 ? 0 : System.currentTimeMillis());
                    // Row 0 cancels the delay. Any other row switches off after DELAYS[position]
                    // seconds; for example, row 4 sends 1800.
                    if (position == 0) {
                        meshBle.closeDelay(tagAgent.getShortAddr(), tagAgent.getMainType(), 0);
                    } else {
                        meshBle.callSwitchAndDelay(tagAgent.getShortAddr(), tagAgent.getMainType(), DELAYS[position]);
                    }
                }

                @Override
                public void onDismiss() {
                }
            });
        }
        ((AdapterDelay) mDelayPop.getAdapter()).setCheckId(tagAgent.getDelayId());
        // Time left = start + seconds × 1000 − now. For example, delayId 2 (60 s) started 20 s ago
        // leaves 40000 ms. The 1000L keeps the arithmetic in long, and delayId 0 always resets the
        // timer.
        long left = tagAgent.getDelayStartMillisecond() + DELAYS[tagAgent.getDelayId()] * 1000L - System.currentTimeMillis();
        if (tagAgent.getDelayId() > 0 && left > 0) {
            mDelayPop.start(left);
        } else {
            mDelayPop.reset();
        }
        mDelayPop.showAsDropDown(anchor);
    }

    @Override
    public void onBackPressed() {
        // The agent, holding every choice made on this page, is set as the result under the same
        // key before closing, even when nothing changed.
        Intent intent = new Intent();
        intent.putExtra("tag_device", tagAgent);
        mBaseActivity.setResult(Activity.RESULT_OK, intent);
        super.onBackPressed();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dismissing the pop along with the view keeps its window from outliving the view it is
        // anchored to.
        if (mDelayPop != null) {
            mDelayPop.dismiss();
        }
    }
}
