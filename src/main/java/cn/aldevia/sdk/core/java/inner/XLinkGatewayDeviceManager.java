/*
 * Process-wide cache of gateway facts per device tag: the device type, held in the AbsManager base
 * map; the gateway tag each sub-device belongs to; and each sub-device's hardware state byte.
 * Writers lock the relevant map itself, and removeDeviceAllCache drops all three entries for a
 * tag. Missing types and states read as 0, and getSubDeviceTagsFromGateway reverses the sub-device
 * map to list a gateway's sub-devices.
 */
package cn.aldevia.sdk.core.java.inner;

import cn.aldevia.sdk.common.StringUtil;
import cn.aldevia.sdk.common.XLog;
import cn.aldevia.sdk.common.data.AbsManager;
import cn.aldevia.sdk.core.model.XLinkCoreDevice;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class XLinkGatewayDeviceManager extends AbsManager<String, Integer> {
    private static final String TAG = "XLinkGatewayDeviceManager";

    /**
     * Holder idiom: the instance is created on first call, and JVM class initialisation makes that
     * creation happen once.
     */
    public static XLinkGatewayDeviceManager getInstance() {
        return XLinkGatewayDeviceManager.Holder.INSTANCE;
    }

    private static final class Holder {
        private static final XLinkGatewayDeviceManager INSTANCE = new XLinkGatewayDeviceManager();
    }

    /**
     * Maps sub-device tag to gateway tag; this map also serves as its own lock.
     */
    private final Map<String, String> mSubDeviceMapGateway = new HashMap<>(32);
    /**
     * Maps sub-device tag to hardware state byte; it is locked the same way as
     * mSubDeviceMapGateway.
     */
    private final Map<String, Byte> mSubDeviceMapHardwareState = new HashMap<>(32);

    private XLinkGatewayDeviceManager() {
    }

    public void removeDeviceAllCache(@NotNull String deviceTag) {
        XLog.d(TAG, "remove device cache :" + deviceTag);
        removeDeviceType(deviceTag);
        removeDeviceRelationship(deviceTag);
        removeDeviceHardwareState(deviceTag);
    }

    public void putDeviceType(String deviceTag, int deviceType) {
        put(deviceTag, deviceType);
    }

    public void removeDeviceType(String deviceTag) {
        removeByKey(deviceTag);
    }

    public int getDeviceType(String deviceTag) {
        Integer type = get(deviceTag);
        // Absent tags give 0, so an unknown tag matches neither 1 nor 2 in the session
        // interceptors.
        return type != null ? type : 0;
    }

    public void putSubDeviceHardwareState(@NotNull String deviceTag, byte state) {
        synchronized (mSubDeviceMapHardwareState) {
            mSubDeviceMapHardwareState.put(deviceTag, state);
        }
    }

    public void removeDeviceHardwareState(@NotNull String deviceTag) {
        synchronized (mSubDeviceMapHardwareState) {
            mSubDeviceMapHardwareState.remove(deviceTag);
        }
    }


    public byte getSubDeviceHardwareState(@NotNull String deviceTag) {
        Byte state = mSubDeviceMapHardwareState.get(deviceTag);
        return state != null ? state : 0;
    }

    public void putSubDeviceTagMapGateway(@NotNull String subDeviceTag, @NotNull String gatewayTag) {
        synchronized (mSubDeviceMapGateway) {
            mSubDeviceMapGateway.put(subDeviceTag, gatewayTag);
        }
    }

    /**
     * All tags are put under one lock; a tag already mapped is moved to this gateway.
     */
    public void putSubDeviceTagsMapGateway(@NotNull Collection<String> subDeviceTags, @NotNull String gatewayTag) {
        synchronized (mSubDeviceMapGateway) {
            for (String subDeviceTag : subDeviceTags) {
                mSubDeviceMapGateway.put(subDeviceTag, gatewayTag);
            }
        }
    }

    public void putSubDevicesMapGateway(@NotNull Collection<XLinkCoreDevice> subDevices, @NotNull String gatewayTag) {
        synchronized (mSubDeviceMapGateway) {
            // Null entries are skipped; the others are keyed by getDeviceTag.
            for (XLinkCoreDevice device : subDevices) {
                if (device != null) {
                    mSubDeviceMapGateway.put(device.getDeviceTag(), gatewayTag);
                }
            }
        }
    }

    public void removeDeviceRelationship(@NotNull String deviceTag) {
        synchronized (mSubDeviceMapGateway) {
            mSubDeviceMapGateway.remove(deviceTag);
        }
    }

    @Nullable
    public String getGatewayDevTag(String subDevTag) {
        // A null tag returns null without a map lookup.
        return subDevTag != null ? mSubDeviceMapGateway.get(subDevTag) : null;
    }

    /**
     * Adds matching sub-device tags to the caller's collection without clearing it first, so
     * results accumulate across calls; an empty gateway tag adds nothing.
     */
    public void getSubDeviceTagsFromGateway(String gatewayTag, @NotNull Collection<String> storageCollection) {
        if (!StringUtil.isEmpty(gatewayTag)) {
            // The lock is held through iteration so that concurrent puts or removes cannot change
            // the map mid-loop.
            synchronized (mSubDeviceMapGateway) {
                Set<Map.Entry<String, String>> entrySet = mSubDeviceMapGateway.entrySet();
                for (Map.Entry<String, String> entry : entrySet) {
                    if (gatewayTag.equals(entry.getValue())) {
                        storageCollection.add(entry.getKey());
                    }
                }
            }
        }
    }
}
