/*
 * Extends MeshGroup with a device list and an all-selected flag. The copying constructor takes the
 * sender username, id, name and device array from an existing group, but it starts with an empty
 * list and the flag false.
 */
package com.lannedex.mesh.ble.bean;

import java.util.ArrayList;
import java.util.List;

public class MeshSelectGroup extends MeshGroup {

	private List<MeshDevice> deviceList;
	private boolean allSelect;

	public MeshSelectGroup() {
		allSelect = false;
		deviceList = new ArrayList<>();
	}

	public void addDevice(MeshDevice device) {
		// setDeviceList can store null, so the list is recreated here before the add.
		if (deviceList == null) {
			deviceList = new ArrayList<>();
		}
		deviceList.add(device);
	}

	public MeshSelectGroup(MeshGroup group) {
		allSelect = false;
		deviceList = new ArrayList<>();
		setFromUsername(group.getFromUsername());
		setGroupId(group.getGroupId());
		setGroupName(group.getGroupName());
		setDeviceArray(group.getDeviceArray());
	}

	public List<MeshDevice> getDeviceList() {
		return deviceList;
	}

	public boolean isAllSelect() {
		return allSelect;
	}

	public void setAllSelect(boolean allSelect) {
		this.allSelect = allSelect;
	}

	public void setDeviceList(List<MeshDevice> deviceList) {
		this.deviceList = deviceList;
	}

}
