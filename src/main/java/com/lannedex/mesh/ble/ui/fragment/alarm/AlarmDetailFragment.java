/*
 * Edits one alarm group, which is a shared time and weekday set plus a list of per-light MeshAlarm
 * entries. All edits go to alarmGroup and its alarm list in memory, and nothing reaches the mesh
 * until save. save first deletes the stored alarms of removed lights, then sends every listed
 * alarm stamped with the wheel's time and the group's days and enable. Two child pages report back
 * through onActivityResult: the light picker rebuilds the list, keeping the entries of lights
 * still chosen, and the function picker replaces the entry at editPosition.
 */
package com.lannedex.mesh.ble.ui.fragment.alarm;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.lannedex.mesh.ble.R;
import com.lannedex.mesh.ble.adapter.AdapterAlarmDetail;
import com.lannedex.mesh.ble.adapter.MeshBaseHolder;
import com.lannedex.mesh.ble.bean.MeshDevice;
import com.lannedex.mesh.ble.bean.alarm.MeshAlarm;
import com.lannedex.mesh.ble.bean.alarm.MeshAlarmGroup;
import com.lannedex.mesh.ble.ui.SingleBackActivity;
import com.lannedex.mesh.ble.ui.SingleBackFragmentEx;
import com.lannedex.mesh.ble.ui.SingleBackPage;
import com.lannedex.mesh.ble.ui.widgets.NumberWheel;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * One alarm of the list (argument BUNDLE_ALARM_GROUP, none for a new one): its time on the wheel,
 * its days, and a row a light with what it does then. The lights come from AlARM_SELECT_DEVICE, a
 * row's action from ALARM_SELECT_FUNCTION; "complete" sends each light its alarm (addAlarm),
 * deletes those of lights taken off, and returns RESULT_OK.
 */
public class AlarmDetailFragment extends SingleBackFragmentEx implements MeshBaseHolder.OnItemClick {

    public static final String BUNDLE_ALARM_GROUP = "bundle_alarm_group";

    /**
     * onActivityResult uses these request codes to tell the two child pages' results apart.
     */
    private static final int REQ_SELECT_DEVICE = 1;
    private static final int REQ_SELECT_FUNCTION = 2;

    /** Day names in MeshAlarm.WEEK order. */
    private static final int[] WEEK_NAMES = {R.string.lable_week_sunday, R.string.lable_week_monday,
            R.string.lable_week_tuesday, R.string.lable_week_wednesday, R.string.lable_week_thursday,
            R.string.lable_week_friday, R.string.lable_week_saturday};

    @Bind(R.id.fragment_alarm_detail_wheel)
    NumberWheel numberWheel;
    @Bind(R.id.fragment_alarm_detail_layout_week)
    LinearLayout layoutWeek;
    @Bind(R.id.fragment_alarm_detail_recyclerView)
    RecyclerView recyclerView;

    private AdapterAlarmDetail mAdapter;
    private MeshAlarmGroup alarmGroup;
    /** Stored alarms of the lights taken off the list, deleted on save. */
    private final List<MeshAlarm> removedAlarms = new ArrayList<>();
    /**
     * The row sent to the function picker, kept so that its result replaces the same entry.
     */
    private int editPosition;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_alarm_detail;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.complete, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_complete) {
            save();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        alarmGroup = (MeshAlarmGroup) getArguments().getSerializable(BUNDLE_ALARM_GROUP);
        // A new alarm starts at the current hour and minute; its days and lights are whatever a
        // fresh MeshAlarmGroup holds.
        if (alarmGroup == null) {
            alarmGroup = new MeshAlarmGroup();
            Calendar now = Calendar.getInstance();
            // HOUR_OF_DAY is 0 to 23, so the byte cast never overflows.
            alarmGroup.setHour((byte) now.get(Calendar.HOUR_OF_DAY));
            alarmGroup.setMinute(now.get(Calendar.MINUTE));
        }
        // Hours run 0 to 23 and minutes 0 to 59, the same ranges Calendar gives above.
        numberWheel.resetLeftRegion(0, 23);
        numberWheel.resetRightRegion(0, 59);
        numberWheel.setLeftCircle(true);
        numberWheel.setRightCircle(true);
        numberWheel.setLeftNumber(alarmGroup.getHour());
        numberWheel.setRightNumber(alarmGroup.getMinute());
        for (final MeshAlarm.WEEK day : MeshAlarm.WEEK.values()) {
            TextView tvDay = new TextView(getContext());
            // ordinal() indexes WEEK_NAMES directly, so a reordered WEEK mislabels the days and an
            // eighth value throws.
            tvDay.setText(WEEK_NAMES[day.ordinal()]);
            tvDay.setGravity(Gravity.CENTER);
            tvDay.setPadding(0, 24, 0, 24);
            tvDay.setTextColor(getResources().getColorStateList(R.color.tab_text));
            tvDay.setSelected(alarmGroup.checkWeek(day));
            tvDay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The toggle changes alarmGroup at once, and the selected state is then read
                    // back from it, so the label never disagrees with the group.
                    alarmGroup.changeWeek(day);
                    v.setSelected(alarmGroup.checkWeek(day));
                }
            });
            // Width 0 with weight 1 gives each day an equal share of the row.
            layoutWeek.addView(tvDay, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        mAdapter = new AdapterAlarmDetail(getContext(), this, null);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(mAdapter);
        // The adapter shows alarmGroup's own list, so later edits to that list appear after a
        // reload or notify.
        mAdapter.reload(alarmGroup.getAlarmList());
    }

    @OnClick(R.id.fragment_alarm_detail_tv_devices)
    public void onClickDevices() {
        Bundle bundle = new Bundle();
        // The current lights go to the picker in a fresh ArrayList, which is Serializable.
        bundle.putSerializable(AlarmSelectDeviceFragment.BUNDLE_ALARM_SELECT_DEVICE, new ArrayList<>(alarmGroup.getAlarmDeviceList()));
        SingleBackActivity.showSimpleBackForResult(this, REQ_SELECT_DEVICE, SingleBackPage.AlARM_SELECT_DEVICE, bundle);
    }

    @Override
    public void onItemClick(@NonNull View view, int position) {
        editPosition = position;
        Bundle bundle = new Bundle();
        bundle.putSerializable(AlarmSelectFunctionFragment.BUNDLE_ALARM, mAdapter.getItem(position));
        SingleBackActivity.showSimpleBackForResult(this, REQ_SELECT_FUNCTION, SingleBackPage.ALARM_SELECT_FUNCTION, bundle);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled picker or missing data leaves the group untouched.
        if (resultCode != Activity.RESULT_OK || data == null) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        List<MeshAlarm> alarms = alarmGroup.getAlarmList();
        switch (requestCode) {
            case REQ_SELECT_DEVICE:
                List<MeshDevice> devices = (List<MeshDevice>) data.getSerializableExtra(AlarmSelectDeviceFragment.BUNDLE_ALARM_SELECT_DEVICE_RET);
                // added starts with every chosen light's short address and each existing alarm
                // removes its own, so what remains are the lights without an alarm yet.
                Set<Integer> added = new HashSet<>();
                for (MeshDevice device : devices) {
                    added.add(device.getShortAddr());
                }
                for (MeshAlarm alarm : new ArrayList<>(alarms)) {
                    // Example: chosen lights 1 and 3 and existing alarms for 1 and 2 keep alarm 1,
                    // drop alarm 2, and make a new alarm for 3.
                    if (!added.remove(alarm.getTagDevice().getShortAddr())) {
                        alarms.remove(alarm);
                        // An alarm id of 0 is treated as never stored on the light, so there is
                        // nothing to delete for it.
                        if (alarm.getAlarmId() != 0) {
                            removedAlarms.add(alarm);
                        }
                    }
                }
                // Walking devices rather than added keeps the new rows in the picker's order.
                for (MeshDevice device : devices) {
                    if (added.contains(device.getShortAddr())) {
                        MeshAlarm alarm = new MeshAlarm();
                        alarm.setTagDevice(device);
                        alarms.add(alarm);
                    }
                }
                break;
            case REQ_SELECT_FUNCTION:
                // Replaces the entry in place at the remembered row; the group's list and the
                // adapter rows share positions.
                alarms.set(editPosition, (MeshAlarm) data.getSerializableExtra(AlarmSelectFunctionFragment.BUNDLE_ALARM));
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                return;
        }
        // When reload reports false, the list is refreshed with notifyDataSetChanged instead.
        if (!mAdapter.reload(alarms)) {
            mAdapter.notifyDataSetChanged();
        }
    }

    private void save() {
        // The stored alarms of lights taken off are deleted before the remaining ones are sent.
        for (MeshAlarm alarm : removedAlarms) {
            meshBle.delAlarm(alarm, false);
        }
        // addAlarm takes the light's alarms out of the mesh's alarm groups, hence the copy.
        for (MeshAlarm alarm : new ArrayList<>(alarmGroup.getAlarmList())) {
            // Every light gets the same time, days and enable from this page, and the wheel is
            // read only here, so turning it has no effect until save.
            alarm.setHour((byte) numberWheel.getLeftNumber());
            alarm.setMinute(numberWheel.getRightNumber());
            alarm.setWeek(alarmGroup.getWeek());
            alarm.setEnable(alarmGroup.getEnable());
            meshBle.addAlarm(alarm);
        }
        // RESULT_OK makes the list page pull the alarms again.
        mBaseActivity.setResult(Activity.RESULT_OK);
        mBaseActivity.finish();
    }
}
