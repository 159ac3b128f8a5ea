/*
 * Lets the user change which online mesh devices belong to one group, and rename that group. The
 * group comes in as a serializable argument. initView fills a checkable device list from the
 * online devices, passes the group's current members to the adapter, and styles the toolbar. On
 * the complete menu item, the checked addresses are compared with the group's members to build a
 * queue of remove and add steps. GroupTask sends those steps one by one off the main thread while
 * a loading dialog shows. Dismissing that dialog, or pressing back, hands the possibly renamed
 * group back to the calling activity and finishes it.
 */
package com.lannedex.mesh.ble.ui.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.SparseIntArray;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import butterknife.Bind;

import com.lannedex.mesh.ble.R;
import com.lannedex.mesh.ble.adapter.AdapterSelectDevice;
import com.lannedex.mesh.ble.adapter.MeshBaseHolder;
import com.lannedex.mesh.ble.bean.MeshGroup;
import com.lannedex.mesh.ble.ui.SingleBackFragment;
import com.lannedex.mesh.ble.ui.StatusBarUtil;
import com.lannedex.mesh.ble.ui.widgets.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

public class GroupEditFragment extends SingleBackFragment {

	public static final String SELECTED_DEVICE = "Selected_Device";
	/**
	 * Key of the group in both the fragment arguments and the result intent; onBackPressed writes
	 * the same literal, so the two must stay equal.
	 */
	public static final String TAG_GROUP = "tag_group";

	@Bind(R.id.fragment_select_device_recyclerView)
	RecyclerView recyclerView;

	private LoadingDialog mLoadingDialog;
	private AdapterSelectDevice mAdaper;
	/**
	 * The group being edited; read from the arguments in initView and handed back to the caller in
	 * onBackPressed.
	 */
	private MeshGroup tagGroup;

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

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.menu_complete) {
			// The keys of addrs are the checked device addresses; only the keys are used below.
			SparseIntArray addrs = mAdaper.getCheckAddrs();
			List<Integer> groupAddrs = tagGroup.getDeviceArray();

			// With nothing checked, every member is removed in one call and each former member is
			// then asked for its groups again; this runs on the main thread without the loading
			// dialog.
			if (addrs.size() == 0) {
				meshBle.deleteGroup(tagGroup, tagGroup.getDeviceArrays());
				for (int addr : tagGroup.getDeviceArrays()) {
					meshBle.addEventForGroup(addr);
				}
			} else {
				List<GroupPro> cmds = new ArrayList<>();
				for (int i = 0; i < groupAddrs.size(); i++) {
					int addr = groupAddrs.get(i);
					// SparseIntArray.get returns the MIN_VALUE default only for an absent key, so
					// a member whose address is no longer checked is queued for removal.
					if (addrs.get(addr, Integer.MIN_VALUE) == Integer.MIN_VALUE) {
						//删除的
						cmds.add(new GroupPro(addr, false));
					}
				}
				// Example: members {3, 5} and checked {5, 7} give the queue [remove 3, add 7];
				// removals always come before additions.
				for (int i = 0; i < addrs.size(); i++) {
					int key = addrs.keyAt(i);
					if (!groupAddrs.contains(key)) {
						//添加的
						cmds.add(new GroupPro(key));
					}
				}
				GroupPro[] pros = cmds.toArray(new GroupPro[cmds.size()]);
				// The steps run in the array's order on a background thread, between onPreExecute
				// and onPostExecute.
				new GroupTask().execute(pros);
			}
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		// The caller reads the group back under TAG_GROUP, which has the same value as this
		// literal.
		Intent i = new Intent();
		i.putExtra("tag_group", tagGroup);
		mBaseActivity.setResult(Activity.RESULT_OK, i);
		mBaseActivity.finish();
	}

	@Override
	public void initView(Bundle savedInstanceState) {
		super.initView(savedInstanceState);
		// Without a group argument the activity closes at once and none of the setup below runs,
		// so the dialog and adapter stay null.
		tagGroup = (MeshGroup) getArguments().getSerializable(TAG_GROUP);
		if (tagGroup == null) {
			mBaseActivity.finish();
			return;
		}
		mLoadingDialog = new LoadingDialog(getContext());
		// Any dismissal of the loading dialog leaves the screen the same way back does, returning
		// the group.
		mLoadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				onBackPressed();
			}
		});
		mAdaper = new AdapterSelectDevice(getContext(), new SelectItemClick(), tagGroup.getDeviceArrays());
		mAdaper.reload(meshBle.getDevicesByOnline());
		recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
		recyclerView.setAdapter(mAdaper);
		// The toolbar styling is skipped when tagActivity is null.
		if (tagActivity != null) {
			Toolbar toolbar = tagActivity.toolbar;
			toolbar.setBackgroundColor(getResources().getColor(R.color.main_bg));
			toolbar.setNavigationIcon(R.drawable.selector_nav_clear);
			tagActivity.tvTitle.setText(tagGroup.getGroupName());
			tagActivity.tvTitle.setSupportGradient(true);
		}
		StatusBarUtil.setColor(getActivity(), Color.WHITE, 0x69);
		// Confirming the rename dialog updates both the in-memory group and the database; any
		// other button leaves them as they were.
		modifyTitle(tagGroup.getGroupName(), R.drawable.btn_edit_press, true, 12, new SingleBackFragment.ModifyListener() {
			@Override
			public void onModify(String message, int id) {
				if (id == DialogInterface.BUTTON_POSITIVE) {
					tagGroup.setGroupName(message);
					appDb.updateGroupName(tagGroup);
				}
			}
		});
	}

	@Override
	public int getLayoutId() {
		return R.layout.fragment_select_device;
	}

	/**
	 * One queued membership change: a device short address and whether it joins (true) or leaves
	 * the group; the one-argument constructor means join.
	 */
	class GroupPro {
		public boolean isAdd;
		public int shortAddr;

		public GroupPro(int shortAddr) {
			this(shortAddr, true);
		}

		public GroupPro(int shortAddr, boolean add) {
			this.shortAddr = shortAddr;
			isAdd = add;
		}
	}

	/**
	 * Runs the queued changes in order, each followed by a request for that device's groups; the
	 * loading dialog is started before and stopped after.
	 */
	private class GroupTask extends AsyncTask<GroupPro, Void, Boolean> {

		/**
		 * Index of the next step; it advances only after a step finishes without interruption, so
		 * an interrupted step is started again from the same index.
		 */
		private int startIndex;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mLoadingDialog.start();
		}

		@Override
		protected void onPostExecute(Boolean aBoolean) {
			super.onPostExecute(aBoolean);
			mLoadingDialog.stop();
		}

		@Override
		protected Boolean doInBackground(GroupPro... params) {
			while (startIndex < params.length) {
				try {
					GroupPro param = params[startIndex];
					if (param.isAdd) {
						//添加
						meshBle.addGroup(tagGroup, new int[]{param.shortAddr});
						// Both wait 250 ms before pulling the light's groups back; an add waits
						// 50 ms after.
						Thread.sleep(250);
						meshBle.addEventForGroup(param.shortAddr);
						Thread.sleep(50);
					} else {
						//删除
						meshBle.deleteGroup(tagGroup, param.shortAddr);
						Thread.sleep(250);
						meshBle.addEventForGroup(param.shortAddr);
					}
					startIndex++;
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			return true;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			onBackPressed();
		}
	}

	/**
	 * Item clicks from the adapter reach this empty callback, so the fragment takes no action of
	 * its own on them.
	 */
	class SelectItemClick implements MeshBaseHolder.OnItemClick {

		@Override
		public void onItemClick(@NonNull View view, int position) {
		}
	}

}
