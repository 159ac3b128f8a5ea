/*
 * Shows the mesh groups as a list with switch, delete, settings and brightness controls per row,
 * or an empty-state view that opens scanning. The list is cleared or refilled from meshBle on
 * EventBus connect events and redrawn on group refresh events. Switch taps and slider moves change
 * the in-memory MeshGroup and send the matching switch or level command by group id. Edit and
 * detail screens are opened for a result, and onActivityResult copies the returned name or state
 * back into the adapter's item.
 */
package com.lannedex.mesh.ble.ui.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lannedex.mesh.ble.R;
import com.lannedex.mesh.ble.adapter.AdapterGroups;
import com.lannedex.mesh.ble.adapter.MeshBaseHolder;
import com.lannedex.mesh.ble.bean.BrightnessItemCallback;
import com.lannedex.mesh.ble.bean.MeshAgent;
import com.lannedex.mesh.ble.bean.MeshGroup;
import com.lannedex.mesh.ble.bean.event.EventAbs;
import com.lannedex.mesh.ble.bean.event.EventCommon;
import com.lannedex.mesh.ble.bean.event.EventGroup;
import com.lannedex.mesh.ble.ui.SingleBackActivity;
import com.lannedex.mesh.ble.ui.SingleBackPage;
import com.lannedex.mesh.ble.ui.base.XFragment;
import com.lannedex.mesh.ble.ui.widgets.BrightnessWidget;
import com.lannedex.mesh.ble.utils.DialogHelp;
import com.lannedex.utils.LeLogUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 群组界面
 */
public class GroupsFragment extends XFragment {

	// 跳转到编辑界面
	public static final int REQUESTCODE_GROUP_EDIT = 8;
	/**
	 * Request code of the detail screen; its result carries a MeshAgent under tag_device.
	 */
	private static final int REQUEST_CODE_GROUPS_DETAILS = 13;

	@Bind(R.id.fragment_groups_recyclerView)
	RecyclerView xRecyclerView;
	@Bind(R.id.fragment_groups_empty)
	TextView emptyView;

	/**
	 * Holds the displayed groups; item callback positions and MeshAgent list indices refer to
	 * positions in it.
	 */
	private AdapterGroups mAdaper;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_groups, container, false);
		ButterKnife.bind(this, view);
		mAdaper = new AdapterGroups(getContext(), new GroupItemClick(), new GroupItemLongClick(), new GroupBrightnessItemCallback());
		xRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

		xRecyclerView.setOnTouchListener(new RecycleTouch());
		xRecyclerView.setItemAnimator(null);
		xRecyclerView.setAnimation(null);
		// The empty view shows until the load below finds groups.
		emptyView.setVisibility(View.VISIBLE);
		xRecyclerView.setVisibility(View.GONE);
		xRecyclerView.setAdapter(mAdaper);

		// Fills the list right away from the current mesh state instead of waiting for the first
		// connect event.
		onEventCommon(new EventCommon(EventAbs.EVENT.CONNECT_START));
		// EventBus throws if the same subscriber registers twice, so a second onCreateView skips
		// registering; unregistering happens only in onDestroy.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
		return view;
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventCommon(EventCommon event) {
		// Events other than these three are ignored.
		switch (event.event) {
			case CLEAR:
				mAdaper.clear();
				xRecyclerView.setVisibility(View.GONE);
				emptyView.setVisibility(View.VISIBLE);
				break;
			case CONNECT_START:
			case CONNECT:
				// Without a mesh object the list keeps whatever it showed before.
				if (meshBle != null) {
					mAdaper.reload(meshBle.getGroupList());
					if (mAdaper.getItemCount() > 0) {
						emptyView.setVisibility(View.GONE);
						xRecyclerView.setVisibility(View.VISIBLE);
					} else {
						emptyView.setVisibility(View.VISIBLE);
						xRecyclerView.setVisibility(View.GONE);
					}
					mAdaper.setHightGrade(meshBle.isHighGrade());
					// Rebuilds the menu so onPrepareOptionsMenu recomputes the add item from the
					// new mesh state.
					getActivity().invalidateOptionsMenu();
				}
				break;
		}
	}

	@OnClick(R.id.fragment_groups_empty)
	public void onClickGroupEmpty() {
		SingleBackActivity.showSimpleBack(getActivity(), SingleBackPage.SCAN, SelectScanFragment.scanArgs(appDb, meshBle != null ? meshBle.getMeshShare() : null));
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMeshDeviceGroup(EventGroup event) {
		// Events that arrive before onCreateView has built and attached the adapter are dropped.
		if (mAdaper == null || xRecyclerView.getAdapter() == null) {
			return;
		}
		switch (event.event) {
			case REFRESH:
				LeLogUtils.i("group refresh...");
				mAdaper.notifyDataSetChanged();
				break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.main, menu);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		menu.findItem(R.id.menu_more).setVisible(false);
		// The add item shows only with no mesh connection, no mesh share or with high-grade access.
		if (meshBle == null || meshBle.getMeshShare() == null || meshBle.isHighGrade()) {
			menu.findItem(R.id.menu_add).setVisible(true);
		} else {
			menu.findItem(R.id.menu_add).setVisible(false);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			default:
				super.onActivityResult(requestCode, resultCode, data);
				break;
			case REQUEST_CODE_GROUPS_DETAILS:
				// The returned MeshAgent names its row through its list index, which is the
				// position given when the detail screen was opened.
				if (data != null) {
					MeshAgent agent = (MeshAgent) data.getSerializableExtra("tag_device");
					if (agent != null) {
						MeshGroup group = mAdaper.getItem(agent.getListIndex());
						if (group != null) {
							group.setState(agent.getState());
							group.setModeId(agent.getModeId());
							group.setFaddTime(agent.getFaddTime());
							group.setSwitchTime(agent.getSwitchTime());
							group.setDelayId(agent.getDelayId());
							group.setDelayStartMillisecond(agent.getDelayStartMillisecond());
							group.setLevel(agent.getLevel());
							// The name is written to the database only when the group already had
							// a non-empty name and that name changed.
							if (!TextUtils.isEmpty(group.getGroupName()) && !group.getGroupName().equals(agent.getName())) {
								group.setGroupName(agent.getName());
								appDb.updateGroupName(group);
							}
							mAdaper.notifyItemChanged(agent.getListIndex());
						}
					}
				}
				break;
			case REQUESTCODE_GROUP_EDIT:
				// 回调用于刷新群组
				if (data != null) {
					// GroupEditFragment returns the group under this key; rows are matched by
					// group id, and only a changed name is copied and redrawn.
					MeshGroup groups = (MeshGroup) data.getSerializableExtra(GroupEditFragment.TAG_GROUP);
					if (groups != null) {
						for (int i = 0; i < mAdaper.getItemCount(); i++) {
							if (mAdaper.getItem(i).getGroupId() == groups.getGroupId()) {
								if (!mAdaper.getItem(i).getGroupName().equals(groups.getGroupName())) {
									mAdaper.getItem(i).setGroupName(groups.getGroupName());
									mAdaper.notifyItemChanged(i);
								}
							}
						}
					}
				}

				break;
		}
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.menu_add) {
			SingleBackActivity.showSimpleBack(getActivity(), SingleBackPage.SCAN_SELECT);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Opens the edit screen for a result with the group as its argument; the reply lands in the
	 * REQUESTCODE_GROUP_EDIT case.
	 */
	private void gotoEidtGroup(MeshGroup item) {
		Bundle data = new Bundle();
		data.putSerializable(GroupEditFragment.TAG_GROUP, item);
		SingleBackActivity.showSimpleBackForResult(this, REQUESTCODE_GROUP_EDIT, SingleBackPage.GROUP_EDIT, data);
	}

	/**
	 * Every touch-down on the list calls resumeLongItem; returning false lets the list still
	 * scroll and deliver clicks.
	 */
	private class RecycleTouch implements View.OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					mAdaper.resumeLongItem();
					break;
			}
			return false;
		}
	}

	private class GroupItemClick implements MeshBaseHolder.OnItemClick {

		@Override
		public void onItemClick(@NonNull View view, final int position) {
			final MeshGroup tempGroup = (MeshGroup) mAdaper.getItem(position);

			// The id of the clicked child view selects the action.
			switch (view.getId()) {
				case R.id.adapter_group_ibt_switch: {
					// The state is flipped locally (open becomes 0, closed becomes 1) and the row
					// redrawn before the command is sent.
					tempGroup.setState(!tempGroup.isOpen() ? 1 : 0);
					mAdaper.notifyItemChanged(position);
					meshBle.callSwitch(tempGroup.getGroupId(), tempGroup.isOpen());
				}
				break;
				case R.id.adapter_group_ibt_del: {
					DialogHelp.getMessageDialog(getContext(), R.string.message_del_device, new DialogInterface.OnClickListener
							() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (which == DialogInterface.BUTTON_POSITIVE) {
								// Deletion runs only after the user confirms, and the row is then
								// redrawn in place rather than removed from the adapter.
								meshBle.deleteGroup(tempGroup);
								mAdaper.notifyItemChanged(position);
							}
						}
					}).show();
				}
				break;
				case R.id.adapter_group_ibt_settings:
					gotoEidtGroup(tempGroup);
					mAdaper.resumeLongItem();
					break;
				case R.id.vh_device_group_root:
					//查找到最小的包含设备
					int smallMainType = 6;
					boolean hasDevice = false;
					for (Integer addr : tempGroup.getDeviceArray()) {
						if (addr != 255 && meshBle.getMeshDevice(addr) != null) {
							hasDevice = true;
							smallMainType = Math.min(smallMainType, meshBle.getMeshDevice(addr).getMainType());
						}
					}
					// A group holding only address 255, members no longer found or no members opens no detail
					// screen.
					if (!hasDevice) {
						return;
					}
					// The agent carries the row position so that onActivityResult can find this
					// group again.
					MeshAgent group = new MeshAgent(position, smallMainType, tempGroup);
					group.setShortAddr(group.getShortAddr());
					Bundle data = new Bundle();
					data.putSerializable("tag_device", group);
					SingleBackActivity.showSimpleBackForResult(GroupsFragment.this, REQUEST_CODE_GROUPS_DETAILS,
							SingleBackPage.LIGHT_DETAIL, data);
					break;
			}
		}
	}

	/**
	 * A group with members consumes the long press with no further action here, while an empty
	 * group goes straight to the edit screen.
	 */
	private class GroupItemLongClick implements MeshBaseHolder.OnItemLongClick {
		@Override
		public boolean onItemLongClick(@NonNull View view, int position) {
			MeshGroup group = (MeshGroup) mAdaper.getItem(position);
			if (group.getDeviceArray() != null && !group.getDeviceArray().isEmpty()) {
				return true;
			}
			mAdaper.resumeLongItem();
			gotoEidtGroup(group);
			return true;
		}
	}

	/**
	 * All three callbacks store the level on the group and send switch-on with that level to the
	 * group id. Start and stop read the widget's progress, change uses the progress passed in, and
	 * a position with no item is ignored.
	 */
	private class GroupBrightnessItemCallback implements BrightnessItemCallback {
		@Override
		public void onBrightnessStart(BrightnessWidget widget, int position) {
			MeshGroup group = mAdaper.getItem(position);
			if (group == null) {
				return;
			}
			group.setLevel(widget.getProgress());
			meshBle.callSwitchAndLevel(group.getGroupId(), true, group.getLevel());
		}

		@Override
		public void onBrightnessChange(BrightnessWidget widget, int position, int progress) {
			MeshGroup group = mAdaper.getItem(position);
			if (group == null) {
				return;
			}
			group.setLevel(progress);
			meshBle.callSwitchAndLevel(group.getGroupId(), true, group.getLevel());
		}

		@Override
		public void onBrightnessStop(BrightnessWidget widget, int position) {
			MeshGroup group = mAdaper.getItem(position);
			if (group == null) {
				return;
			}
			group.setLevel(widget.getProgress());
			meshBle.callSwitchAndLevel(group.getGroupId(), true, group.getLevel());
		}
	}
}
