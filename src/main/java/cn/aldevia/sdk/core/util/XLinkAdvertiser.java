/*
 * Keeps a set of (mac, pid) device entries and broadcasts a scan for each of them every 10
 * seconds. startBroadcast creates a single shared Timer, and stopBroadcast cancels it and empties
 * the set. The add and remove methods change the set under its own lock, and the timer thread
 * takes that same lock for each full pass. The enum constant serves as the singleton and as the
 * lock for the timer field.
 */
package cn.aldevia.sdk.core.util;

import cn.aldevia.sdk.common.CommonUtil;
import cn.aldevia.sdk.common.StringUtil;
import cn.aldevia.sdk.common.XLog;
import cn.aldevia.sdk.core.java.models.xlink.DeviceHolder;
import cn.aldevia.sdk.core.java.xlinkpro.XLinkUdpServerManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public enum XLinkAdvertiser {

    INSTANCE;

    /**
     * 1000 * 10 = 10,000 ms between broadcast passes.
     */
    static final int BROADCAST_INTERVAL = 1000 * 10;

    static final String TAG = "XLinkAdvertiser";

    Timer mBrocastTimer;

    /**
     * A HashSet collapses entries by DeviceHolder's equals and hashCode, so whether a repeated
     * (mac, pid) adds a second entry rests on that class.
     */
    final Set<DeviceHolder> mDeviceSet = new HashSet<>(); // 需要广播的设备

    public static XLinkAdvertiser getInstance() {
        return INSTANCE;
    }

    public void startBroadcast() {
        XLog.d(TAG, "start xlink advertiser broadcast");

        // The timer is created only when absent, so a repeated start does not stack a second
        // schedule.
        synchronized (INSTANCE) {
            if (mBrocastTimer == null) {
                mBrocastTimer = new Timer();
                BroadcastTask broadcastTask = new BroadcastTask();
                mBrocastTimer.scheduleAtFixedRate(broadcastTask, 0, BROADCAST_INTERVAL);
            }
        }
    }

    public void stopBroadcast() {
        XLog.d(TAG, "stop xlink advertiser broadcast");

        synchronized (INSTANCE) {
            // Stopping also drops every registered device, so after a later start nothing is
            // broadcast until devices are added again.
            clearBroadcastDevice();
            if (mBrocastTimer != null) {
                mBrocastTimer.cancel();
                mBrocastTimer = null;
            }
        }
    }

    public void addBroadcastDevices(Collection<String> pidList) {
        if (CommonUtil.isEmpty(pidList)) {
            return;
        }

        // Blank pids are skipped, and each entry is stored with a null mac.
        for (String pid : pidList) {
            if (!StringUtil.isEmpty(pid)) {
                DeviceHolder deviceHolder = new DeviceHolder().setMac(null).setPid(pid);
                synchronized (mDeviceSet) {
                    mDeviceSet.add(deviceHolder);
                }
            }
        }
    }

    public void addBroadcastDevice(String mac, String pid) {
        if (StringUtil.isEmpty(pid)) {
            return;
        }
        DeviceHolder deviceHolder = new DeviceHolder().setMac(mac).setPid(pid);
        synchronized (mDeviceSet) {
            mDeviceSet.add(deviceHolder);
        }
    }

    public void removeBroadcastDevices(Collection<String> pidList) {
        if (CommonUtil.isEmpty(pidList)) {
            return;
        }
        synchronized (mDeviceSet) {
            // Removal builds probe holders with a null mac, and removeAll matches them through
            // DeviceHolder equality.
            Collection<DeviceHolder> removeDevs = new ArrayList<>(pidList.size());
            for (String pid : pidList) {
                removeDevs.add(new DeviceHolder().setMac(null).setPid(pid));
            }
            if (removeDevs.size() > 0) {
                mDeviceSet.removeAll(removeDevs);
            }
        }
    }

    public void removeBroadcastDevice(String mac, String pid) {
        if (StringUtil.isEmpty(pid)) {
            return;
        }
        synchronized (mDeviceSet) {
            Iterator<DeviceHolder> iterator = mDeviceSet.iterator();
            while (iterator.hasNext()) {
                // isEqual compares the given mac and pid, and the loop removes only the first
                // matching entry.
                if (iterator.next().isEqual(mac, pid)) {
                    iterator.remove();
                    break;
                }
            }
        }
    }

    public void clearBroadcastDevice() {
        // The size is read outside the lock and serves only the log line.
        XLog.d(TAG, "clear all devices count:" + mDeviceSet.size());

        synchronized (mDeviceSet) {
            mDeviceSet.clear();
        }
    }

    private static class BroadcastTask extends TimerTask {

        @Override
        public void run() {
            XLog.d(TAG, "xlink advertiser broadcast");

            // Holding the set lock for the whole pass keeps add and remove from changing the set
            // during iteration. Those calls block until every broadcastScan in the pass has
            // returned.
            synchronized (XLinkAdvertiser.getInstance().mDeviceSet) {
                for (DeviceHolder dh : XLinkAdvertiser.getInstance().mDeviceSet) {
                    XLinkUdpServerManager.getInstance().broadcastScan(dh.getMac(), dh.getPid());
                }
            }
        }
    }

}
