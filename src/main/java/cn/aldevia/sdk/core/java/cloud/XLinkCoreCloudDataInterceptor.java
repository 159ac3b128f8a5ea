/*
 * Routes MQTT messages from the cloud to a Listener, choosing a handler by topic: data point sync,
 * event notify, device online/offline state and system event. Each handler reads the leading
 * two-byte packet type, parses the packet and calls the matching listener method.
 * handleDataFromCloudDevice is the single entry point and returns whether a handler consumed the
 * message. Data point bytes are MD5-hashed into a shared expiring cache, so while cloud mode is
 * off in XLinkCoreConfig a sync whose digest is already cached is dropped. Device state packets
 * are turned into synthetic event notifications that carry a small JSON body.
 */
package cn.aldevia.sdk.core.java.cloud;

import cn.aldevia.sdk.common.ByteUtil;
import cn.aldevia.sdk.common.StringUtil;
import cn.aldevia.sdk.common.XLog;
import cn.aldevia.sdk.core.XLinkCoreConfig;
import cn.aldevia.sdk.core.java.model.cloud.DeviceStatePacket;
import cn.aldevia.sdk.core.java.model.cloud.EventNotifyPacket;
import cn.aldevia.sdk.core.java.model.cloud.SyncPacket;
import cn.aldevia.sdk.core.java.model.cloud.SysEventPacket;
import cn.aldevia.sdk.core.java.model.parse.cloud.DeviceStatePacketPacketParser;
import cn.aldevia.sdk.core.java.model.parse.cloud.EventNotifyPacketPacketParser;
import cn.aldevia.sdk.core.java.model.parse.cloud.SyncPacketPacketParser;
import cn.aldevia.sdk.core.java.model.parse.cloud.SysEventPacketPacketParser;
import cn.aldevia.sdk.core.java.mqtt.CloudDataInterceptor;
import cn.aldevia.sdk.core.java.mqtt.XLinkCoreDataDispatcher;
import cn.aldevia.sdk.core.model.XLinkCoreDataPoint;
import cn.aldevia.sdk.core.model.XLinkCoreEventNotify;
import cn.aldevia.sdk.core.model.XLinkCoreSysEvent;

import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import net.jodah.expiringmap.ExpiringMap;

import org.json.JSONObject;

public class XLinkCoreCloudDataInterceptor implements CloudDataInterceptor {
    public interface Listener {
        /**
         * 处理数据点
         * @param deviceId 设备id
         * @param dataPointList 数据点列表
         */
        void onHandleDataPointUpdate(int deviceId, List<XLinkCoreDataPoint> dataPointList);

        /**
         * 处理事件
         * @param eventNotify 事件信息
         */
        void onHandleEventNotify(XLinkCoreEventNotify eventNotify);

        /**
         * 处理系统事件
         * @param sysEvent 系统事件信息
         */
        void onHandleSysEvent(XLinkCoreSysEvent sysEvent);

    }

    private static final String TAG = "XLinkCoreCloudDataInterceptor";
    /**
     * Every handler checks this for null before calling it. The device state handler then returns
     * false without parsing, while the other handlers still parse and return their usual value.
     */
    private Listener listener;
    /**
     * Keys are MD5 digests of data point bytes turned into strings. Only membership is checked, so
     * the stored Boolean is always true.
     */
    private Map<String, Boolean> cache;

    public XLinkCoreCloudDataInterceptor(Listener listener) {
        // Each entry expires 15 seconds after it is written, which limits how long duplicate
        // suppression lasts and keeps the map from holding every digest ever seen.
        this.cache = ExpiringMap.builder().expiration(15, TimeUnit.SECONDS).build();
        this.listener = listener;
    }

    @Override
    public boolean handleDataFromCloudDevice(int sessionId, String topic, byte[] payload) {
        boolean isHandled = false;
        // Branches are tried in order and the first topic match wins. A topic matching no branch
        // leaves isHandled false, so the message is reported as unhandled.
        if (topic.endsWith("/datapoint/sync") || topic.startsWith("$6/")) {
            // extractId returns -1 when the topic carries no usable id. The message is then logged
            // and left unhandled.
            int deviceId = XLinkCoreDataDispatcher.getInstance().extractId(topic);
            if (deviceId != -1) {
                isHandled = handleSyncFromCloudDevice(sessionId, deviceId, payload);
            } else {
                XLog.e(TAG, "invalid topic device id: " + topic);
            }
        } else if (topic.endsWith("/notify/event") || topic.startsWith("$d/")) {
            int appId = XLinkCoreDataDispatcher.getInstance().extractId(topic);
            if (appId != -1) {
                isHandled = handleEventNotifyFromCloudDevice(sessionId, appId, payload);
            } else {
                XLog.e(TAG, "invalid topic app id: " + topic);
            }
        } else if (topic.startsWith("$y/")) {
            // Unlike the two branches above, a topic whose id cannot be extracted is dropped here
            // without logging.
            int deviceId = XLinkCoreDataDispatcher.getInstance().extractId(topic);
            if (deviceId != -1) {
                isHandled = handleDeviceStateFromCloudDevice(sessionId, deviceId, payload);
            }
        } else if (topic.endsWith("/sys/event") || topic.startsWith("$e")) {
            isHandled = handleSysEventFromCloudDevice(sessionId, payload);
        }
        return isHandled;
    }

    /**
     * Builds its key the same way as putBytesForCache, so a hit means these exact bytes were
     * stored less than 15 seconds ago.
     */
    private  boolean isCachedData(byte[] bytes) {
        byte[] md5Ret = ByteUtil.digestMD5(bytes);
        String key = StringUtil.getStringEmptyDefault(md5Ret);
        return cache.containsKey(key);
    }

    private boolean handleDeviceStateFromCloudDevice(int sessionId, int deviceId, byte[] payload) {
        // JSONObject.put 可能抛出受检异常，原样抛出
        try {
            // Only packet type 34 is handled, and nothing is parsed when no listener is set.
            int packetType = ByteUtil.byteToShort(payload);
            if(packetType==34 && listener!=null){
                DeviceStatePacket packet = DeviceStatePacketPacketParser.parse(payload);
                // State 1 is reported as "online" and state 2 as "offline". Any other state
                // returns false.
                if(packet.stateType==1 || packet.stateType==2){
                    // For device 42 going offline, the body has device_id 42 and type "offline".
                    JSONObject data = new JSONObject();
                    data.put("device_id", deviceId);
                    data.put("type", packet.stateType==1?"online":"offline");
                    byte[] payloadData = StringUtil.getBytes(data.toString());
                    XLinkCoreEventNotify eventNotify = new XLinkCoreEventNotify();
                    eventNotify.fromId = deviceId;
                    eventNotify.fromType = 10;
                    try{
                        // Starts from an all-clear flag byte and sets bit 1 through ByteUtil. If
                        // ByteUtil rejects the index, notifyFlags keeps its default value.
                        eventNotify.notifyFlags = ByteUtil.setBit((byte)0, 1, true);
                    }catch(IndexOutOfBoundsException e){
                        //ignore
                    }

                    eventNotify.messageType = 5;
                    // The JSON is prefixed with its length in two bytes. A 30-byte JSON string
                    // gives a 32-byte payload: bytes 0–1 hold 30 and bytes 2–31 hold the JSON.
                    eventNotify.payload = new byte[payloadData.length + 2];
                    ByteUtil.shortToByte(eventNotify.payload, 0, (short) payloadData.length);
                    System.arraycopy(payloadData, 0, eventNotify.payload, 2, payloadData.length);

                    listener.onHandleEventNotify(eventNotify);
                    return true;
                }
            }

            return false;
        } catch (Throwable e) {
            // Rethrows whatever was caught, including checked JSON exceptions, as the same object
            // with no wrapping.
            throw sneakyThrow(e);
        }
    }

    private boolean handleSyncFromCloudDevice(int sessionId, int deviceId, byte[] payload) {
        // The type is read before the try block, so only failures inside it are logged and turned
        // into false.
        int packetType = ByteUtil.byteToShort(payload);
        // 不是我们关心的数据包类型就直接返回
        if (packetType != 6) {
            return false;
        }

        try {
            SyncPacket packet = SyncPacketPacketParser.parse(payload);
            if (packet.hasDataPointInfo()) {
                byte[] infoList = packet.payload;
                //判断是否需要更新缓存
                if (!XLinkCoreConfig.getInstance().getEnableCloud()
                        && isCachedData(payload)) {
                    // Duplicates are suppressed only while cloud mode is off; with it on, every
                    // sync is forwarded. This check hashes the whole payload.
                    XLog.d(TAG, "cloud listener has cache for datapoints and do nothing");
                    return false;
                }
                // The digest is stored before parsing, so an entry exists even when the data point
                // list comes back empty or parsing fails.
                putBytesForCache(infoList);
                List<XLinkCoreDataPoint> dataPointList = XLinkCoreDataPoint.parseDataPoints(infoList, 1);
                if (dataPointList.size() == 0) {
                    // An empty list still counts as handled, although the listener hears nothing.
                    return true;
                }

                if (listener != null) {
                    listener.onHandleDataPointUpdate(deviceId, dataPointList);
                }
            }
            // A sync packet with no data point info is also reported as handled.
            return true;
        } catch (Exception e) {
            XLog.e(TAG, "handleCloudSyncFromCloudDevice parse packet fail:" + ByteUtil.bytesToHex(payload));
            return false;
        }
    }

    private boolean handleEventNotifyFromCloudDevice(int sessionId, int appId, byte[] payload) {
        int packetType = ByteUtil.byteToShort(payload);
        // 不是我们关心的数据包类型就直接返回
        if (packetType != 13) {
            return false;
        }

        try {
            EventNotifyPacket packet = EventNotifyPacketPacketParser.parse(payload);
            byte[] eventPayload = packet.payload;

            // Only a non-empty payload is forwarded. An empty one is still parsed, logged and
            // reported as handled.
            if (eventPayload != null && eventPayload.length != 0) {
                XLinkCoreEventNotify eventNotify = new XLinkCoreEventNotify();
                eventNotify.messageType = packet.msgType;
                eventNotify.payload = packet.payload;
                eventNotify.fromId = packet.fromId;
                eventNotify.fromType = packet.fromType;
                eventNotify.notifyFlags = packet.notifyFlags;

                if (listener != null) {
                    listener.onHandleEventNotify(eventNotify);
                }
            }

            XLog.d(TAG, "handleCloudEventFromCloudDevice: " + packet.toString());
            return true;
        } catch (Exception e) {
            XLog.e(TAG, "handleCloudEventFromCloudDevice parse packet fail:" + ByteUtil.bytesToHex(payload));
            return false;
        }
    }

    private boolean handleSysEventFromCloudDevice(int sessionId, byte[] payload) {
        int packetType = ByteUtil.byteToShort(payload);
        // 不是我们关心的数据包类型就直接返回
        if (packetType != 14) {
            return false;
        }

        try {
            SysEventPacket packet = SysEventPacketPacketParser.parse(payload);

            // The event type and payload are copied as parsed; a missing listener still leaves the
            // packet counted as handled.
            if (listener != null) {
                XLinkCoreSysEvent sysEvent = new XLinkCoreSysEvent();
                sysEvent.eventType = packet.eventType;
                sysEvent.eventPayload = packet.eventPayload;
                listener.onHandleSysEvent(sysEvent);
            }

            XLog.d(TAG, "handleSysEventFromCloudDevice: " + packet.toString());
            return true;
        } catch (Exception e) {
            XLog.e(TAG, "handleSysEventFromCloudDevice parse packet fail:" + ByteUtil.bytesToHex(payload));
            return false;
        }
    }

    private void putBytesForCache(byte[] bytea) {
        byte[] md5Ret = ByteUtil.digestMD5(bytea);
        if (md5Ret != null) {
            String key = StringUtil.getStringEmptyDefault(md5Ret);
            cache.put(key, true);
        } else {
            XLog.d(TAG, "putBytesForCache data is null");
        }
    }

    /**
     * The unchecked cast to T is erased, so the original Throwable is thrown unchanged while the
     * caller infers an unchecked T. The RuntimeException return type only lets callers write
     * "throw sneakyThrow(e)" so the compiler sees that branch end.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
