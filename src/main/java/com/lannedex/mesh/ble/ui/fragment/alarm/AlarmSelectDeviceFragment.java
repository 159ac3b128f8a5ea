/*
 * Lets the user pick which devices an alarm applies to and hands the picks back to the calling
 * activity. The starting selection arrives in the arguments. The list shows the devices that the
 * mesh layer reports as online and alarm-capable, and a row is drawn as checked when a device with
 * the same short address is in selectDevices. Taps toggle entries, "select all" copies the whole
 * list, and the complete menu item returns the list as the activity result and finishes.
 */
package com.lannedex.mesh.ble.ui.fragment.alarm;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import butterknife.Bind;
import butterknife.OnClick;

import com.lannedex.mesh.ble.R;
import com.lannedex.mesh.ble.adapter.AdapterCommon;
import com.lannedex.mesh.ble.adapter.MeshBaseHolder;
import com.lannedex.mesh.ble.bean.MeshDevice;
import com.lannedex.mesh.ble.ui.SingleBackFragmentEx;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AlarmSelectDeviceFragment extends SingleBackFragmentEx
		implements MeshBaseHolder.OnItemClick, MeshBaseHolder.OnItemLongClick {

	@Bind(R.id.fragment_alarm_select_device_recyclerView) RecyclerView recyclerView;

	private AdapterCommon<MeshDevice> mAdapter;

	public static final String BUNDLE_ALARM_SELECT_DEVICE = "BUNDLE_ALARM_SELECT_DEVICE";
	public static final String BUNDLE_ALARM_SELECT_DEVICE_RET = "BUNDLE_ALARM_SELECT_DEVICE_RET";
	/**
	 * Holds the current picks, matched to rows by short address rather than by object identity;
	 * initView replaces it with the list passed in the arguments.
	 */
	private List<MeshDevice> selectDevices = new ArrayList<>();

	@OnClick(R.id.fragment_alarm_select_device_tv_select_all) public void onClickAll(){
		selectDevices.clear();
		// A fresh ArrayList copy, so toggling rows later changes the picks without touching the
		// adapter's own data list.
		selectDevices = new ArrayList<>(mAdapter.getDataList());
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.complete, menu);
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if(id == R.id.menu_complete){
			Intent intent = new Intent();
			// The caller reads the picks under BUNDLE_ALARM_SELECT_DEVICE_RET; the list travels as
			// a Serializable extra.
			intent.putExtra(BUNDLE_ALARM_SELECT_DEVICE_RET, (Serializable) selectDevices);
			mBaseActivity.setResult(Activity.RESULT_OK, intent);
			mBaseActivity.finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override public void initView(Bundle savedInstanceState) {
		super.initView(savedInstanceState);
		if(tagActivity != null){
			Toolbar toolbar = tagActivity.toolbar;
			toolbar.setBackgroundColor(getResources().getColor(R.color.main_bg));
			toolbar.setNavigationIcon(R.drawable.selector_nav_clear);
		}
		selectDevices = (List<MeshDevice>) getArguments().getSerializable(BUNDLE_ALARM_SELECT_DEVICE);
		mAdapter = new AdapterCommon<MeshDevice>(getContext(), this, this, 3) {
			@Override protected String getMainTitle(int position) {
				return mAdapter.getItem(position).getName();
			}

			@Override protected int getIconResId(int position) {
				return mAdapter.getItem(position).getIcon();
			}

			// A row is checked when any pick has the same short address as the row's device, so a
			// device object passed in by the caller still matches the freshly loaded row.
			@Override protected boolean onChecked(int position) {
				MeshDevice device = mAdapter.getItem(position);
				for(MeshDevice item : selectDevices){
					if(item.getShortAddr() == device.getShortAddr()){
						return true;
					}
				}
				return false;
			}
		};
		recyclerView.setAdapter(mAdapter);
		recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
		// Rows come from the mesh layer's online, alarm-capable devices. Picks for devices missing
		// from this list stay in selectDevices and are still returned.
		mAdapter.reload(meshBle.getDevicesByOnlineAndSupportAlarm());
	}

	@Override public boolean onItemLongClick(@NonNull View view, int position) {
		return false;
	}

	@Override public void onItemClick(@NonNull View view, int position) {
		MeshDevice device = mAdapter.getItem(position);
		boolean deleted = false;
		// Walking backwards lets remove(i) run without skipping the next entry, and it removes
		// every duplicate with that short address. Example: with picks at addresses 5, 7 and 7,
		// tapping device 7 leaves only 5; tapping device 9 finds no match and appends it.
		for(int i = selectDevices.size() - 1; i >= 0; i--) {
			if (selectDevices.get(i).getShortAddr() == device.getShortAddr()) {
				selectDevices.remove(i);
				deleted = true;
			}
		}
		if(!deleted){
			selectDevices.add(device);
		}
		mAdapter.notifyItemChanged(position);
	}

	@Override public int getLayoutId() {
		return R.layout.fragment_alarm_select_device;
	}
}
