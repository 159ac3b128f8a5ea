/*
 * Acts as one alarm whose time, week mask and enable can be copied from a single alarm, while it
 * holds a list of member alarms. Callers add member alarms, and lookup and removal match on each
 * member's tag device short address. overTime compares a given HH:mm time with the group's own
 * time.
 */
package com.lannedex.mesh.ble.bean.alarm;

import com.lannedex.mesh.ble.bean.MeshDevice;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MeshAlarmGroup extends MeshAlarm {

	/**
	 * Member alarms; getCount, getAlarmDeviceList, findDevice and removeAlarm all read this list.
	 */
	private List<MeshAlarm> megreAlarmList = new ArrayList<>();

	/**
	 * The MeshAlarm defaults run first (cmd 0x01, one-time type), and then week and enable are set
	 * again.
	 */
	public MeshAlarmGroup() {
		setWeek((byte) 0x00);
		setEnable((byte) Alarm_Enable.OPEN.ordinal());
	}

	/**
	 * Copies only hour, minute, enable and week; the source alarm is not added to the list.
	 */
	public MeshAlarmGroup(MeshAlarm alarm) {
		super(alarm.getHour(), alarm.getMinute(), alarm.getEnable(),
				alarm.getWeek());
	}

	public int getCount() {
		return megreAlarmList.size();
	}

	public List<MeshAlarm> getAlarmList() {
		return megreAlarmList;
	}

	/**
	 * Builds one entry per alarm in list order, including null for an alarm with no tag device.
	 */
	public List<MeshDevice> getAlarmDeviceList() {
		List<MeshDevice> result = new ArrayList<>();
		for (MeshAlarm ss : megreAlarmList) {
			MeshDevice tagDevice = ss.getTagDevice();
			result.add(tagDevice);
		}
		return result;
	}

	public void cleanAlarmList() {
		megreAlarmList.clear();
	}

	public MeshDevice findDevice(int keyId) {
		MeshDevice device;
		for (MeshAlarm s : getAlarmList()) {
			device = s.getTagDevice();
			if (device != null && device.getShortAddr() == keyId) {
				return device;
			}
		}
		return null;
	}

	public void addAlarm(MeshAlarm alarm) {
		if (alarm != null) {
			megreAlarmList.add(alarm);
		}
	}

	public boolean removeAlarm(int deviceShortAddr) {
		MeshDevice device;
		// Walks from the end and removes just the last matching alarm, returning true on the first
		// match.
		for (int i = getAlarmList().size() - 1; i >= 0; i--) {
			device = getAlarmList().get(i).getTagDevice();
			if (device != null && device.getShortAddr() == deviceShortAddr) {
				getAlarmList().remove(i);
				return true;
			}
		}
		return false;
	}

	public boolean overTime(String time) {
		try {
			Date nowdate = FORMAT_ALARM_TIME.parse(getTime());
			Date selectDate = FORMAT_ALARM_TIME.parse(time);
			// True only when the given time is strictly later than the group's, e.g. group 08:30
			// and "09:00" give true. Equal times or unparsable input give false.
			return selectDate.after(nowdate);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return false;
	}

}
