/*
 * Delivers gateway data to the application and updates sub-device state in the SDK.
 * handlePassthrough starts a response task to the gateway and then hands the payload to the
 * configured passthrough listener. handleGatewayEvent notifies the configured gateway event
 * listener and then routes each event by its numeric type. Sub-device hardware state events are
 * parsed, their state is stored under a generated device tag, and a state-change notification
 * follows when that sub-device is known. Both public methods cast the SDK config to
 * XLinkGatewayConfig, so any other config type throws ClassCastException.
 */
package cn.aldevia.sdk.v5.manager;

import cn.aldevia.sdk.common.XLog;
import cn.aldevia.sdk.core.java.inner.DeviceHelper;
import cn.aldevia.sdk.core.java.inner.XLinkGatewayDeviceManager;
import cn.aldevia.sdk.core.java.model.parse.model.XLinkSubDeviceHardwareStateChangeEventPacketParser;
import cn.aldevia.sdk.core.model.XLinkGatewayEvent;
import cn.aldevia.sdk.core.model.XLinkPassThrough;
import cn.aldevia.sdk.core.model.XLinkSubDeviceHardwareStateChangeEvent;
import cn.aldevia.sdk.v5.module.gateway.XLinkGatewayPassthroughResponseTask;
import cn.aldevia.sdk.v5.module.main.XLinkGatewayConfig;
import cn.aldevia.sdk.v5.module.main.XLinkSDK;

import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class XLinkGatewayDataDispatcher {
    private static final String TAG = "XLinkGatewayDataDispatcher";

    private XLinkGatewayDataDispatcher() {

    }

    public static XLinkGatewayDataDispatcher getInstance() {
        return Holder.INSTANCE;
    }

    private static class Holder {
        private static final XLinkGatewayDataDispatcher INSTANCE;

        static {
            INSTANCE = new XLinkGatewayDataDispatcher();
        }
    }

    /**
     * Only types 3 and 6 are routed; events of any other type are skipped without logging.
     */
    private void notifyGatewayEvent(@NotNull String gatewayTag, Collection<XLinkGatewayEvent> gatewayEvents) {
        for (XLinkGatewayEvent gatewayEvent : gatewayEvents) {
            int eventType = gatewayEvent.type;
            switch (eventType) {
                case 3:
                    handleGatewaySubDeviceConnectionStateChangedEvent(gatewayTag, gatewayEvent);
                    break;
                case 6:
                    handleGatewaySubDeviceHardwareStateChangedEvent(gatewayTag, gatewayEvent);
                    break;
            }
        }
    }

    /**
     * The application listener fires only when the gateway device and a listener are both found,
     * while per-event handling runs for any non-null tag, whether or not a listener is set.
     */
    public void handleGatewayEvent(@Nullable String gatewayTag, List<XLinkGatewayEvent> gatewayEvents, int from) {
        XLinkInnerDevice innerDevice = XLinkDeviceManager.getInstance().getInnerDevice(gatewayTag);
        XLinkGatewayConfig config = (XLinkGatewayConfig) XLinkSDK.getConfig();
        if (innerDevice != null && config != null && config.getGatewayEventListener() != null) {
            config.getGatewayEventListener().onGatewayEventNotify(innerDevice, gatewayEvents, from);
        }
        if (gatewayTag != null) {
            notifyGatewayEvent(gatewayTag, gatewayEvents);
        }
    }

    /**
     * passThroughs must not be null, and an empty list does nothing. When no device or no listener
     * is found, no automatic response is sent either.
     */
    public void handlePassthrough(@Nullable String gatewayDeviceTag, List<XLinkPassThrough> passThroughs, int from) {
        if (passThroughs.size() != 0) {
            XLinkInnerDevice innerDevice = XLinkDeviceManager.getInstance().getInnerDevice(gatewayDeviceTag);
            XLinkGatewayConfig config = (XLinkGatewayConfig) XLinkSDK.getConfig();
            if (innerDevice == null || config == null || config.getPassThroughListener() == null) {
                return;
            }
            // auto respond
            XLinkGatewayPassthroughResponseTask responseTask = XLinkGatewayPassthroughResponseTask.newBuilder()
                    .setSendByLocal()
                    .setXDevice(innerDevice)
                    .build();
            // The response task is started before the listener is called, so the gateway is
            // answered even if the listener throws.
            XLinkSDK.startTask(responseTask);
            config.getPassThroughListener().onPassthroughListener(innerDevice, passThroughs, from);
        }
    }

    private void handleGatewaySubDeviceConnectionStateChangedEvent(@NotNull String gatewayTag, XLinkGatewayEvent gatewayEvent) {

    }

    /**
     * Any exception, including a parse failure, is printed and swallowed, so one bad event does
     * not stop the loop in notifyGatewayEvent.
     */
    private void handleGatewaySubDeviceHardwareStateChangedEvent(@NotNull String gatewayTag, XLinkGatewayEvent gatewayEvent) {
        try {
            XLinkSubDeviceHardwareStateChangeEvent hardwareStateChangeEvent = XLinkSubDeviceHardwareStateChangeEventPacketParser.parse(gatewayEvent.value);
            XLog.d(TAG, "handle subdevice hardware state changed event with payload:" + hardwareStateChangeEvent);
            String deviceTag = DeviceHelper.generateDeviceTag(hardwareStateChangeEvent.getMacAddress(), hardwareStateChangeEvent.getPid());
            int state = hardwareStateChangeEvent.deviceState;
            // The state is narrowed to a byte, so values outside -128..127 wrap; 256 becomes 0,
            // for example. It is stored even for sub-devices not yet known, while the notification
            // is sent only for known ones.
            XLinkGatewayDeviceManager.getInstance().putSubDeviceHardwareState(deviceTag, (byte) state);
            if (XLinkDeviceManager.getInstance().getInnerDevice(deviceTag) != null) {
                // 设备存在，立马发出通知，刷新UI上的状态
                XLinkDeviceManager.getInstance().notifyDeviceStateChangedBySendMsg(deviceTag);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
