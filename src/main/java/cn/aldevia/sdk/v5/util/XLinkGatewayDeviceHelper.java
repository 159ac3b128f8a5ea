/*
 * Static helpers that wrap the XLinkGatewayDeviceManager singleton and turn gateway response
 * packets into SDK models. Lookups of device type, gateway tag, sub-device tags and hardware state
 * delegate directly to that manager. Parsing writes to the same manager as a side effect:
 * parseDeviceInfo records each device's hardware state, and its type when extended info is
 * present, and parseSubDevicePacket registers the parsed list under the gateway tag.
 * applyTriggerDataPointsInfo fills trigger data points with templates from XLinkDataPointManager,
 * keyed by product id and data point index.
 */
package cn.aldevia.sdk.v5.util;

import cn.aldevia.sdk.common.ByteUtil;
import cn.aldevia.sdk.common.StringUtil;
import cn.aldevia.sdk.common.XLog;
import cn.aldevia.sdk.core.java.inner.XLinkGatewayDeviceManager;
import cn.aldevia.sdk.core.java.model.gateway.DeviceGatewayInfoResponsePacket;
import cn.aldevia.sdk.core.java.model.gateway.ExtendedGatewayInfo;
import cn.aldevia.sdk.core.java.model.gateway.SubDeviceTicketInfo;
import cn.aldevia.sdk.core.model.XLinkCoreDataPoint;
import cn.aldevia.sdk.core.model.XLinkCoreDevice;
import cn.aldevia.sdk.core.model.XLinkCoreSubDeviceTicketResult;
import cn.aldevia.sdk.core.model.XLinkLinkageCondition;
import cn.aldevia.sdk.core.model.XLinkTrigger;
import cn.aldevia.sdk.core.model.XLinkTriggerAction;
import cn.aldevia.sdk.core.model.XLinkTriggerCondition;
import cn.aldevia.sdk.core.model.XLinkTriggerDataPointAction;
import cn.aldevia.sdk.v5.manager.XLinkDataPointManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class XLinkGatewayDeviceHelper {
    private static final String TAG = "XLinkGatewayDeviceHelper";

    public static int getDeviceTypeByDevTag(String devTag) {
        return XLinkGatewayDeviceManager.getInstance().getDeviceType(devTag);
    }

    @Nullable
    public static String getGatewayDevTagBySubDevTag(String subDevTag) {
        return XLinkGatewayDeviceManager.getInstance().getGatewayDevTag(subDevTag);
    }

    /**
     * Results are added to the caller's collection rather than returned, so the caller chooses the
     * collection type and whether to clear it first.
     */
    public static void getSubDeviceTagsFromGatewayTags(String gatewayTag, @NotNull Collection<String> storageCollection) {
        XLinkGatewayDeviceManager.getInstance().getSubDeviceTagsFromGateway(gatewayTag, storageCollection);
    }

    public static byte getSubDeviceHardwareState(String devTag) {
        return XLinkGatewayDeviceManager.getInstance().getSubDeviceHardwareState(devTag);
    }

    @NotNull
    public static List<XLinkCoreDevice> parseSubDevicePacket(@NotNull String gatewayDevTag, List<DeviceGatewayInfoResponsePacket> infos) {
        // A null or empty input returns an immutable empty list and registers nothing with the
        // manager. Otherwise each packet is parsed, with its per-device side effects, and the
        // whole list is registered under gatewayDevTag.
        if (infos != null && infos.size() > 0) {
            List<XLinkCoreDevice> deviceList = new ArrayList<>();
            for (DeviceGatewayInfoResponsePacket packet : infos) {
                XLinkCoreDevice device = parseDeviceInfo(packet);
                deviceList.add(device);
            }
            XLinkGatewayDeviceManager.getInstance().putSubDevicesMapGateway(deviceList, gatewayDevTag);
            return deviceList;
        }
        return Collections.emptyList();
    }

    @NotNull
    public static List<XLinkCoreSubDeviceTicketResult> parseSubDeviceTicketPacket(@NotNull List<SubDeviceTicketInfo> infos) {
        // Entries that are null, or that have no deviceInfo, are skipped silently, so the output
        // can be shorter than the input; order is kept. A null pid is replaced by StringUtil's
        // empty default.
        List<XLinkCoreSubDeviceTicketResult> resultList = new ArrayList<>();
        for (SubDeviceTicketInfo info : infos) {
            if (info != null && info.deviceInfo != null) {
                XLinkCoreSubDeviceTicketResult result = new XLinkCoreSubDeviceTicketResult(
                        info.deviceInfo.mac, StringUtil.getStringEmptyDefault(info.deviceInfo.pid), info.ticket);
                resultList.add(result);
            }
        }
        return resultList;
    }

    @NotNull
    public static XLinkCoreDevice parseDeviceInfo(@NotNull DeviceGatewayInfoResponsePacket packet) {
        XLinkCoreDevice device = new XLinkCoreDevice();
        // The bound field packs two values: the low nibble is the bound flag, and the bits from 4
        // up are the hardware state. For example, 0x21 gives bound true and state 0x02, while 0x20
        // gives bound false and the same state. Only a zero low nibble counts as unbound.
        int bound = packet.bound & 0x0F;
        byte hardwareStatus = (byte) (packet.bound >>> 4 & 0xFF);
        device.setBound(bound!=0);

        device.setMac(packet.mac);
        device.setProductId(StringUtil.getStringEmptyDefault(packet.pid));
        device.setProtocolVersion(packet.protocolVersion);
        // Only the first byte of the encryption and key-exchange fields is used; the key-exchange
        // parameter length is read as a short.
        device.setMaxKeyExchangeParamLength(ByteUtil.byteToShort(packet.keyExchangeMaxPParamLength.packetValue));
        device.setSuppertedEncryptType((byte)packet.encryptionMethod.packetValue[0]);
        device.setDHType((byte)packet.keyExchangeMethod.packetValue[0]);

        // Recorded for every packet, even one without extended info, so getSubDeviceHardwareState
        // can answer for any device parsed here.
        XLinkGatewayDeviceManager.getInstance().putSubDeviceHardwareState(device.getDeviceTag(), hardwareStatus);

        if (packet.extendedInfo != null) {
            ExtendedGatewayInfo gatewayInfo = packet.extendedInfo;

            device.setDeviceId(gatewayInfo.deviceId);
            // Any type other than 1 or 2 is reduced to 0. The type is stored in the manager only
            // on this path, so a packet without extended info leaves the device at type 0 with no
            // manager entry.
            switch (gatewayInfo.deviceType) {
                case 1: // gateway
                    device.setDeviceType(1);
                    break;
                case 2: // sub device
                    device.setDeviceType(2);
                    break;
                default:
                    device.setDeviceType(0);
                    break;
            }
            XLinkGatewayDeviceManager.getInstance().putDeviceType(device.getDeviceTag(), device.getDeviceType());
        } else {
            device.setDeviceType(0);
        }
        return device;
    }

    /**
     * A null or empty list does nothing. Data points in data-point actions use the action's
     * product id, and linkage-condition values use the condition's product id; either side of a
     * condition may be null and is then skipped. Null action or condition lists are also skipped,
     * and every other action or condition type is ignored.
     */
    public static void applyTriggerDataPointsInfo(List<XLinkTrigger> triggers) {
        // 数据点增加info信息
        if (triggers != null && triggers.size() > 0 ) {
            for (XLinkTrigger trigger : triggers) {
                XLog.d(TAG, "mergeDataPointInfo: " + triggers.size() + " trigger=" + trigger.getId());
                if (trigger.getActions() != null) {
                    for (XLinkTriggerAction action : trigger.getActions()) {
                        if (action instanceof XLinkTriggerDataPointAction && ((XLinkTriggerDataPointAction) action).getDataPoints() != null) {
                            for (XLinkCoreDataPoint dataPoint : ((XLinkTriggerDataPointAction) action).getDataPoints()) {
                                dataPoint.applyInfo(
                                        XLinkDataPointManager.getInstance().getTemplate(
                                                ((XLinkTriggerDataPointAction) action).getDevicePid(),
                                                dataPoint.getIndex()));

                                XLog.d(TAG, "merge XLinkTriggerDataPointAction: " +
                                        "trigger=" + trigger.getId() +"datapoint index=" + dataPoint.getIndex());
                            }
                        }
                    }
                }
                if (trigger.getConditions() != null) {
                    for (XLinkTriggerCondition condition : trigger.getConditions()) {
                        if (condition instanceof XLinkLinkageCondition) {
                            XLinkCoreDataPoint leftValue = ((XLinkLinkageCondition) condition).getLeftValue();
                            XLinkCoreDataPoint rightValue = ((XLinkLinkageCondition) condition).getRightValue();
                            if (leftValue != null) {
                                leftValue.applyInfo(
                                        XLinkDataPointManager.getInstance().getTemplate(
                                                ((XLinkLinkageCondition) condition).getDevicePid(),
                                                leftValue.getIndex()));
                                XLog.d(TAG, "merge XLinkLinkageCondition left value: " +
                                        "condition=" + condition.getConditionType() +"datapoint index=" + leftValue.getIndex());
                            }
                            if (rightValue != null) {
                                rightValue.applyInfo(
                                        XLinkDataPointManager.getInstance().getTemplate(
                                                ((XLinkLinkageCondition) condition).getDevicePid(),
                                                rightValue.getIndex()));
                                XLog.d(TAG, "merge XLinkLinkageCondition right value: " +
                                        "condition=" + condition.getConditionType() +"datapoint index=" + rightValue.getIndex());
                            }
                        }
                    }
                }
            }
        }
    }
}
