/*
 * Routes raw data to registered interceptors and offers topic and payload helpers. Local device
 * data goes through the LocalDataInterceptor chain and cloud data through the CloudDataInterceptor
 * chain, and each chain stops at the first interceptor that returns true. extractId and
 * extractSession pull a numeric id or a session segment out of a topic string. decryptLocalData
 * looks up the session key through the session's device tag and decrypts the payload with it.
 */
package cn.aldevia.sdk.core.java.mqtt;

import cn.aldevia.sdk.common.ByteUtil;
import cn.aldevia.sdk.common.CommonUtil;
import cn.aldevia.sdk.common.StringUtil;
import cn.aldevia.sdk.common.XLog;
import cn.aldevia.sdk.core.java.encrypt.DataCipher;
import cn.aldevia.sdk.core.java.inner.DeviceHelper;
import cn.aldevia.sdk.core.java.inner.XLinkCoreDeviceManager;

import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.Nullable;

/**
 * 数据分发器
 */
public class XLinkCoreDataDispatcher {

    private static final String TAG = "XLinkCoreDataDispatcher";

    /**
     * For "device/abc123/sync" group 1 is "abc123"; the group is optional, so "device//x" matches
     * with a null group.
     */
    private static Pattern sessionPattern = Pattern.compile("device/(\\w+)?/");
    private final Set<CloudDataInterceptor> cloudInterceptors = new CopyOnWriteArraySet<>();
    private final Set<LocalDataInterceptor> localInterceptors = new CopyOnWriteArraySet<>();
    /**
     * Finds the first run of digits right after a slash that has at least one character before it,
     * so "a/b/77" yields 77 and "dev/123/x" yields 123.
     */
    private final Pattern idPattern = Pattern.compile(".+?/(\\d+).*?");

    private XLinkCoreDataDispatcher() {
    }

    public static XLinkCoreDataDispatcher getInstance() {
        return XLinkCoreDataDispatcher.Holder.INSTANCE;
    }

    public void registerLocalDataInterceptor(LocalDataInterceptor interceptor) {
        if (interceptor != null && !localInterceptors.contains(interceptor)) {
            localInterceptors.add(interceptor);
        }
    }

    public void unregisterLocalDataInterceptor(LocalDataInterceptor interceptor) {
        if (interceptor != null && localInterceptors.contains(interceptor)) {
            localInterceptors.remove(interceptor);
        }
    }

    public void registerCloudDataInterceptor(CloudDataInterceptor interceptor) {
        if (interceptor != null && !cloudInterceptors.contains(interceptor)) {
            cloudInterceptors.add(interceptor);
        }
    }

    public void unregisterCloudDataInterceptor(CloudDataInterceptor interceptor) {
        if (interceptor != null && cloudInterceptors.contains(interceptor)) {
            cloudInterceptors.remove(interceptor);
        }
    }

    public void unregisterAllInterceptors() {
        cloudInterceptors.clear();
        localInterceptors.clear();
    }

    public void handleDataFromLocalDevice(String sessionId, byte[] payload) {
        // Interceptors are tried in registration order, since the copy-on-write set keeps
        // insertion order, and the first one to return true stops the chain.
        if (localInterceptors.size() > 0) {
            Iterator<LocalDataInterceptor> iterator = localInterceptors.iterator();
            while (iterator.hasNext()) {
                if (iterator.next().handleDataFromLocalDevice(sessionId, payload)) {
                    break;
                }
            }
        }
    }

    public void handleDataFromCloudDevice(int deviceId, String sessionId, byte[] data) {
        // Same first-claim rule as for local data.
        if (cloudInterceptors.size() > 0) {
            Iterator<CloudDataInterceptor> iterator = cloudInterceptors.iterator();
            while (iterator.hasNext()) {
                if (iterator.next().handleDataFromCloudDevice(deviceId, sessionId, data)) {
                    break;
                }
            }
        }
    }

    public int extractId(String topic) {
        Matcher idMatcher = idPattern.matcher(topic);
        // Stays -1 when nothing matches or the digits overflow int, for example a ten-digit id
        // above 2147483647.
        int id = -1;
        if (idMatcher.find()) {
            try {
                id = Integer.parseInt(idMatcher.group(1));
            } catch (NumberFormatException e) {
                id = -1;
            }
        }
        return id;
    }

    public String extractSession(String topic) {
        // Empty when the topic has no "device/" followed by a slash-ended segment; null when that
        // segment is empty.
        String session = "";
        Matcher sessionMatcher = sessionPattern.matcher(topic);
        if (sessionMatcher.find()) {
            session = sessionMatcher.group(1);
        }
        return session;
    }

    @Nullable
    public byte[] decryptLocalData(String sessionId, byte[] payload) {
        String deviceTag = XLinkCoreDeviceManager.getInstance().getDeviceTagBySessionId(sessionId);
        if (StringUtil.isEmpty(deviceTag)) {
            XLog.d(TAG, "handleLocalPassthroughFromGateway: unknown sessionId:" + sessionId);
        } else {
            byte[] sessionKey = DeviceHelper.getSessionKey(deviceTag);
            if (CommonUtil.isEmpty(sessionKey)) {
                XLog.d(TAG, "session key is null");
            } else {
                try {
                    byte[] decryKey = DataCipher.decryptAESCBC(payload, ByteUtil.digestMD5(sessionKey));
                    return decryKey;
                } catch (Exception e) {
                    XLog.e(TAG, "handleLocalSyncFromDevice: decrypy fail", e);
                }
            }
        }
        return null;
    }

    private static final class Holder {
        private static final XLinkCoreDataDispatcher INSTANCE = new XLinkCoreDataDispatcher();
    }
}
