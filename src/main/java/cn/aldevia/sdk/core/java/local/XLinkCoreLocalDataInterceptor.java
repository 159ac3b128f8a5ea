/*
 * Filters MQTT messages from local devices and passes data-point updates on to a Listener. For
 * topics ending in "/datapoint/sync", it extracts the session id from the topic and decrypts the
 * payload with it. When the leading short of the decrypted data is 11, it parses a SyncPacket and
 * hands its data points to the Listener. When cloud reporting is disabled, it keeps the MD5 of
 * each data-point block in a map whose entries expire after 15 seconds, so an identical block seen
 * again inside that window is dropped.
 */
package cn.aldevia.sdk.core.java.local;

import cn.aldevia.sdk.common.ByteUtil;
import cn.aldevia.sdk.common.StringUtil;
import cn.aldevia.sdk.common.XLog;
import cn.aldevia.sdk.core.XLinkCoreConfig;
import cn.aldevia.sdk.core.java.model.local.SyncPacket;
import cn.aldevia.sdk.core.java.model.parse.local.SyncPacketPacketParser;
import cn.aldevia.sdk.core.java.mqtt.LocalDataInterceptor;
import cn.aldevia.sdk.core.java.mqtt.XLinkCoreDataDispatcher;
import cn.aldevia.sdk.core.model.XLinkCoreDataPoint;

import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import net.jodah.expiringmap.ExpiringMap;

import org.jetbrains.annotations.NotNull;

public class XLinkCoreLocalDataInterceptor implements LocalDataInterceptor {
    private static final String TAG = "XLinkCoreLocalDataHandler";

    /**
     * Keys are MD5 strings of data-point blocks; the Boolean value is only a marker, and each
     * entry disappears 15 seconds after it is put.
     */
    private Map<String, Boolean> cache = ExpiringMap.builder().expiration(15, TimeUnit.SECONDS).build();

    private Listener listener;

    public XLinkCoreLocalDataInterceptor(Listener listener) {
        this.listener = listener;
    }

    /**
     * 拦截本地的数据
     */
    @Override
    public boolean handleDataFromLocalDevice(String topic, byte[] payload) {
        boolean result = false;
        // "/disconnect" and every other topic leave result false.
        if (topic.endsWith("/datapoint/sync")) {
            String sessionId = XLinkCoreDataDispatcher.getInstance().extractSession(topic);
            if (!StringUtil.isEmpty(sessionId)) {
                result = handleSyncPacket(sessionId, payload);
            } else {
                XLog.e(TAG, "invalid topic session id: " + topic);
            }
        } else if (topic.endsWith("/disconnect")) {
            result = false;
        }
        return result;
    }

    private boolean handleSyncPacket(@NotNull String sessionId, byte[] payload) {
        boolean result = false;
        byte[] data = XLinkCoreDataDispatcher.getInstance().decryptLocalData(sessionId, payload);
        // A null result from decryption, or a leading short other than 11, skips parsing and
        // returns false.
        if (data != null && ByteUtil.byteToShort(data) == 11) {
            try {
                SyncPacket packet = SyncPacketPacketParser.parse(data);
                result = false;
                if (packet.hasDataPointInfo()) {
                    byte[] dataPoints = packet.payload;
                    // The duplicate check and cache write run only with cloud reporting off, so
                    // with cloud on every repeated block reaches the listener.
                    if (!XLinkCoreConfig.getInstance().getEnableCloud()) {//没有启用云上报数据，需要自行判断重复
                        // A repeat within the 15-second window returns false, the same value as an
                        // unparsed message.
                        if (hasCacheForBytes(dataPoints)) {
                            return false;
                        }
                        cacheBytes(dataPoints);
                    }
                    List<XLinkCoreDataPoint> datapoints = XLinkCoreDataPoint.parseDataPoints(dataPoints, -1);

                    // The listener is called only with a non-empty list.
                    if (datapoints.size() != 0 && listener != null) {
                        listener.onHandleDataPointUpdate(sessionId, datapoints);
                    }
                }
                // True once parsing succeeds, even if the packet had no data-point info or the
                // list was empty.
                result = true;
            } catch (Exception e) {
                XLog.e(TAG, "handleLocalSyncFromDevice parse packet fail:" + ByteUtil.bytesToHex(data));
                result = false;
            }
        }
        return result;
    }

    /**
     * A null digest becomes an empty string, which cacheBytes never stores, so such data is never
     * reported as cached.
     */
    public boolean hasCacheForBytes(byte[] data) {
        String md5 = StringUtil.getStringEmptyDefault(ByteUtil.digestMD5(data));
        return cache.containsKey(md5);
    }

    private void cacheBytes(byte[] data) {
        String md5 = StringUtil.getStringEmptyDefault(ByteUtil.digestMD5(data));
        if (md5.length() != 0) {
            cache.put(md5, true);
        } else {
            XLog.d(TAG, "putBytesForCache data is null");
        }
    }

    public interface Listener {
        void onHandleDataPointUpdate(@NotNull String sessionId, List<XLinkCoreDataPoint> datapoints);
    }
}
