/*
 * Extends local session handling for gateways, based on the type stored in
 * XLinkGatewayDeviceManager. Type 2 tags get keyless sessions that take their session id and key
 * directly from updateSession. On delete, type 1 tags also drop the session of every sub-device
 * mapped to them, and all other tags fall through to the core behaviour.
 */
package cn.aldevia.sdk.core.java.inner;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class XLinkGatewayLocalSessionInterceptor extends XLinkCoreLocalSessionInterceptor {
    /**
     * Scratch list reused by deleteSession; it is guarded by its own lock and emptied after each
     * use.
     */
    private final List<String> subDeviceTags = new ArrayList<>();

    @Override
    public boolean updateSession(String deviceTag, String sessionId, byte[] sessionDevPubKey) {
        if (XLinkGatewayDeviceManager.getInstance().getDeviceType(deviceTag) == 2) {
            LocalSession session = LocalSessionManager.getInstance().get(deviceTag);
            if (session != null) {
                session.setSessionId(sessionId);
                // The bytes go directly to setSessionKey, with no DH derivation, and no session is
                // created here if none is stored.
                session.setSessionKey(sessionDevPubKey);
                XLinkCoreDeviceManager.getInstance().putSessionMapDevice(sessionId, deviceTag);
                return true;
            }
            return false;
        }
        return super.updateSession(deviceTag, sessionId, sessionDevPubKey);
    }

    @Nullable
    @Override
    public SessionReadable generateSession(String deviceTag) {
        if (XLinkGatewayDeviceManager.getInstance().getDeviceType(deviceTag) == 2) {
            //子设备没有密钥，直接返回内存对象
            LocalSession session = LocalSessionManager.getInstance().get(deviceTag);
            if (session == null) {
                session = new LocalSession(null, null);
                LocalSessionManager.getInstance().put(deviceTag, session);
            }
            return session;
        }
        return super.generateSession(deviceTag);
    }

    @Override
    public boolean deleteSession(String deviceTag) {
        if (XLinkGatewayDeviceManager.getInstance().getDeviceType(deviceTag) == 1) {
            synchronized (subDeviceTags) {
                //网关的话，所有的子设备也删除掉
                XLinkGatewayDeviceManager.getInstance().getSubDeviceTagsFromGateway(deviceTag, subDeviceTags);
                for (String subDeviceTag : subDeviceTags) {
                    // Calling super avoids re-entering this override for each sub-device.
                    super.deleteSession(subDeviceTag);
                }
                // Required because getSubDeviceTagsFromGateway appends to the list instead of
                // replacing its contents.
                subDeviceTags.clear();
            }
        }
        return super.deleteSession(deviceTag);
    }
}
