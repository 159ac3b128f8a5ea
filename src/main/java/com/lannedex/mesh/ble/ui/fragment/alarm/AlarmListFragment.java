/*
 * Lists meshBle's alarm groups and keeps them current. It subscribes to EventAlarm, asks the mesh
 * to pull all alarms, and rebuilds the list from getAlarmGroupList when an event arrives, when a
 * detail page reports RESULT_OK, or when a row action changes alarms. A row click is dispatched by
 * the id of the tapped view: the delete button, the enable switch, or anywhere else to open the
 * detail. The subscription lasts from initView to onDestroy.
 */
package com.lannedex.mesh.ble.ui.fragment.alarm;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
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
import com.lannedex.mesh.ble.adapter.AdapterAlarm;
import com.lannedex.mesh.ble.adapter.MeshBaseHolder;
import com.lannedex.mesh.ble.bean.alarm.MeshAlarm;
import com.lannedex.mesh.ble.bean.alarm.MeshAlarmGroup;
import com.lannedex.mesh.ble.bean.event.EventAlarm;
import com.lannedex.mesh.ble.ui.SingleBackActivity;
import com.lannedex.mesh.ble.ui.SingleBackFragmentEx;
import com.lannedex.mesh.ble.ui.SingleBackPage;
import com.lannedex.mesh.ble.utils.DialogHelp;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;

/**
 * The alarms of the mesh, one row for the alarms the lights share (same time, days and enable),
 * pulled from the lights on opening and after an edit. A row opens ALARM_DETAIL with its group,
 * its switch turns the alarms on or off, a long press offers delete; "add" opens an empty detail.
 */
public class AlarmListFragment extends SingleBackFragmentEx
        implements MeshBaseHolder.OnItemClick, MeshBaseHolder.OnItemLongClick {

    /**
     * onActivityResult checks this request code to know the detail page has finished.
     */
    private static final int REQ_ALARM_DETAIL = 81;

    @Bind(R.id.fragment_alarm_list_recyclerView)
    RecyclerView recyclerView;

    private AdapterAlarm mAdapter;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_alarm_list;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.add, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_add) {
            // An empty bundle gives the detail page no group, so it creates a new one.
            gotoDetail(new Bundle());
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        mAdapter = new AdapterAlarm(getContext(), this, this);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(mAdapter);
        EventBus.getDefault().register(this);
        // Registration comes before the pull, so any EventAlarm the pull leads to is received.
        meshBle.pullAllAlarm();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void gotoDetail(Bundle bundle) {
        SingleBackActivity.showSimpleBackForResult(this, REQ_ALARM_DETAIL, SingleBackPage.ALARM_DETAIL, bundle);
    }

    private void reload() {
        // When reload reports false, notifyDataSetChanged forces the rows to redraw.
        if (!mAdapter.reload(meshBle.getAlarmGroupList())) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventAlarm(EventAlarm event) {
        reload();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQ_ALARM_DETAIL && resultCode == Activity.RESULT_OK) {
            // The pull asks the lights for fresh alarms, while the reload right after shows the
            // groups already held; any EventAlarm that follows refreshes the list again.
            meshBle.pullAllAlarm();
            reload();
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onItemClick(@NonNull View view, int position) {
        // group is captured before the dialog, so the confirm acts on the tapped row even if the
        // list changes meanwhile.
        final MeshAlarmGroup group = mAdapter.getItem(position);
        switch (view.getId()) {
            case R.id.adapter_alarm_ibt_del:
                DialogHelp.getMessageDialog(getContext(), R.string.message_del_device, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the positive button deletes; any other choice does nothing.
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            // Each light's alarm is deleted on the mesh, then the group is dropped
                            // from meshBle's list so the reload no longer shows it.
                            for (MeshAlarm alarm : group.getAlarmList()) {
                                meshBle.delAlarm(alarm, false);
                            }
                            meshBle.removeAlarmGroup(group);
                            reload();
                        }
                    }
                }).show();
                break;
            case R.id.adapter_alarm_ivw_enable:
                // Sent again under their ids with the other enable; addAlarm takes them out of
                // the group list, hence the copy.
                for (MeshAlarm alarm : new ArrayList<>(group.getAlarmList())) {
                    // Each alarm gets the opposite of the group's current enable, so a group shown
                    // as on turns every alarm off.
                    alarm.changeEnable(!group.isEnable());
                    meshBle.addAlarm(alarm);
                }
                // Pulling afterwards reads the alarms back, so the group reflects what the lights
                // hold.
                meshBle.pullAllAlarm();
                reload();
                break;
            default:
                // The whole group goes to the detail page, which edits it and saves on RESULT_OK.
                Bundle bundle = new Bundle();
                bundle.putSerializable(AlarmDetailFragment.BUNDLE_ALARM_GROUP, group);
                gotoDetail(bundle);
                break;
        }
    }

    @Override
    public boolean onItemLongClick(@NonNull View view, int position) {
        // The adapter shows the row's delete button; consuming the press keeps the click away.
        return true;
    }
}
