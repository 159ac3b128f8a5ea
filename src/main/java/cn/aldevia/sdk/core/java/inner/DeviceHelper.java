/*
 * Static helpers that read session state for a device tag and convert device data between packet,
 * cloud and local models. Session queries go through XLinkCoreDeviceManager and return a sentinel
 * (false, -1, null or an empty array) when no session exists, so key callers never receive null.
 * Device tags have the form "[mac:pid]". generateDeviceTag builds them and
 * separateMacAndPidFromDeviceTag splits them back, returning two empty strings for anything it
 * cannot parse.
 */
package cn.aldevia.sdk.core.java.inner;

import cn.aldevia.restful.api.app.DeviceApi;
import cn.aldevia.sdk.common.ByteUtil;
import cn.aldevia.sdk.common.StringUtil;
import cn.aldevia.sdk.common.XLog;
import cn.aldevia.sdk.core.java.model.local.DeviceInfoResponsePacket;
import cn.aldevia.sdk.core.model.XLinkCoreDevice;
import cn.aldevia.sdk.v5.manager.StringHolder;
import cn.aldevia.sdk.v5.manager.XLinkDeviceManager;
import cn.aldevia.sdk.v5.model.XDevice;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Name: DeviceHelper
 * Description: 一些私有的设备相关功能的辅助方法
 */

public class DeviceHelper {

    /**
     * Shared result for malformed tags; every caller receives this same array, so writing into it
     * would change later results.
     */
    private static final String[] EMPTY_TAG_PARTS = new String[]{"", ""};

    /**
     * 配对会话是否有效
     * @param deviceTag 设备标识，不能为空，格式为 [mac:pid]
     *
     * @see DeviceHelper#separateMacAndPidFromDeviceTag(String)
     * @return true 有效
     */
    public static boolean isPairingSessionValid(String deviceTag) {

        PairingReadable pairingSession = XLinkCoreDeviceManager.getInstance().getReadablePairingSession(deviceTag);

        // A missing pairing session for the tag counts as invalid.
        return pairingSession != null && pairingSession.isPairingSessionValid();

    }

    /**
     * 握手会话是否有效
     * @param deviceTag 设备标识，不能为空，格式为 [mac:pid]
     *
     * @see DeviceHelper#separateMacAndPidFromDeviceTag(String)
     * @return true 有效
     */
    public static boolean isHandshakeSessionValid(String deviceTag) {

        PairingReadable pairingSession = XLinkCoreDeviceManager.getInstance().getReadablePairingSession(deviceTag);

        return pairingSession != null && pairingSession.isHandshakeSessionValid();

    }

    /**
     * 获取配对会话 ID
     * @param deviceTag 设备标识，不能为空，格式为 [mac:pid]
     *
     * @see DeviceHelper#separateMacAndPidFromDeviceTag(String)
     * @return 配对会话ID, 无效时返回-1
     */
    public static short getPairingSessionId(String deviceTag) {

        PairingReadable pairingSession = XLinkCoreDeviceManager.getInstance().getReadablePairingSession(deviceTag);

        // -1 marks a missing session; because the id is a short, a stored id of -1 looks the same.
        return pairingSession != null ? pairingSession.getPairingId() : (short) -1;

    }

    /**
     * 获取配对会话密钥
     * @param deviceTag 设备标识，不能为空，格式为 [mac:pid]
     *
     * @see DeviceHelper#separateMacAndPidFromDeviceTag(String)
     * @return 配对会话密钥，无效时返回空
     */
    public static byte[] getPairingSessionKey(String deviceTag) {

        PairingReadable pairingSession = XLinkCoreDeviceManager.getInstance().getReadablePairingSession(deviceTag);

        // Returns the signature without checking isPairingSessionValid, unlike the handshake
        // getters; only a missing session yields the empty array.
        return pairingSession != null ? pairingSession.getPairingSignature() : ByteUtil.EMPTY_BYTES;

    }

    /**
     * 获取握手会话 ID
     * @param deviceTag 设备标识，不能为空，格式为 [mac:pid]
     *
     * @see DeviceHelper#separateMacAndPidFromDeviceTag(String)
     * @return 握手会话ID，无效时返回null
     */
    @Nullable
    public static String getHandshakeSessionId(String deviceTag) {

        PairingReadable pairingSession = XLinkCoreDeviceManager.getInstance().getReadablePairingSession(deviceTag);

        // Validity is checked first because getHandshakeSession may return null.
        if (pairingSession != null && pairingSession.isHandshakeSessionValid()) {

            return pairingSession.getHandshakeSession().getSessionId();

        }

        return null;

    }

    /**
     * 获取握手会话密钥
     * @param deviceTag 设备标识，不能为空，格式为 [mac:pid]
     *
     * @see DeviceHelper#separateMacAndPidFromDeviceTag(String)
     * @return 握手会话密钥，无效时返回空数组
     */
    public static byte[] getHandshakeSessionKey(String deviceTag) {

        PairingReadable pairingSession = XLinkCoreDeviceManager.getInstance().getReadablePairingSession(deviceTag);

        if (pairingSession != null && pairingSession.isHandshakeSessionValid()) {

            return pairingSession.getHandshakeSession().getSessionSecretKey();

        }

        return ByteUtil.EMPTY_BYTES;

    }

    /**
     * 是否拥有有效的会话
     *
     * @see #getSessionId(String)
     * @see #getSessionKey(String)
     * @param deviceTag 设备标识，不能为空，格式为 [mac:pid]
     *
     * @see DeviceHelper#separateMacAndPidFromDeviceTag(String)
     * @return true 有效
     */
    public static boolean isSessionValid(String deviceTag) {

        SessionReadable session = XLinkCoreDeviceManager.getInstance().getReadableSession(deviceTag);

        return session != null && session.isSessionValid();

    }

    /**
     * 获取会话 ID
     * @param deviceTag 设备标识，不能为空，格式为 [mac:pid]
     *
     * @see DeviceHelper#separateMacAndPidFromDeviceTag(String)
     * @return 会话ID ，无效返回null
     */
    @Nullable
    public static String getSessionId(String deviceTag) {

        SessionReadable session = XLinkCoreDeviceManager.getInstance().getReadableSession(deviceTag);

        // Checks only isSessionIdValid, so an id can be returned while isSessionValid is false.
        if (session != null && session.isSessionIdValid()) {

            return session.getSessionId();

        }

        return null;

    }

    /**
     * 获取会话密钥
     * @param deviceTag 设备标识，不能为空，格式为 [mac:pid]
     *
     * @see DeviceHelper#separateMacAndPidFromDeviceTag(String)
     * @return 会话密钥, 无会话时返回空数组
     */
    public static byte[] getSessionKey(String deviceTag) {

        SessionReadable session = XLinkCoreDeviceManager.getInstance().getReadableSession(deviceTag);

        // No validity check here: any stored key is returned, and a missing session gives an empty
        // array.
        return session != null ? session.getSessionSecretKey() : ByteUtil.EMPTY_BYTES;

    }

    /**
     * 从设备信息包中获取设备数据模型
     * @param deviceInfo  @NotNull，值不能为空
     * @return XLinkCoreDevice
     */
    @NotNull
    public static XLinkCoreDevice parseDeviceInfo(@NotNull DeviceInfoResponsePacket deviceInfo) {

        XLinkCoreDevice device = new XLinkCoreDevice();

        // Any nonzero bound byte means the device is bound.
        device.setBound(deviceInfo.bound != 0);
        device.setMac(deviceInfo.mac);
        device.setProductId(StringUtil.getStringEmptyDefault(deviceInfo.pid));

        device.setProtocolVersion(deviceInfo.protocolVersion);
        // The max P parameter length is converted with ByteUtil.byteToShort; the encryption and
        // key exchange methods take only the first byte of their packet values, which therefore
        // must not be empty.
        device.setMaxKeyExchangeParamLength(ByteUtil.byteToShort(deviceInfo.keyExchangeMaxPParamLength.packetValue));
        device.setSuppertedEncryptType(deviceInfo.encryptionMethod.packetValue[0]);
        device.setDHType(deviceInfo.keyExchangeMethod.packetValue[0]);

        return device;

    }

    /**
     * 合并已订阅设备
     *
     * @param oldDevice 已经存在的设备
     * @param device    订阅设备
     */
    public static void mergeSubscribedDevice(XDevice oldDevice, DeviceApi.SubscribeDevicesResponse.Device device) {

        // If either argument is null, the existing device is left untouched.
        if (oldDevice == null || device == null) {
            return;
        }

        oldDevice.setDeviceId(device.id);
        oldDevice.setMacAddress(device.mac);
        oldDevice.setIsActive(device.isActive);
        oldDevice.setDeviceName(device.name);
        oldDevice.setLastLogin(device.lastLogin);
        oldDevice.setActiveDate(device.activeDate);
        oldDevice.setActiveCode(device.activeCode);
        oldDevice.setAuthorizeCode(device.authorizeCode);
        oldDevice.setMcuMod(device.mcuMod);
        oldDevice.setMcuVersion(device.mcuVersion);
        oldDevice.setFirmwareMod(device.firmwareMod);
        oldDevice.setDeviceName(device.name);
        oldDevice.setFirmwareVersion(device.firmwareVersion);
        oldDevice.setProductId(device.productId);
        // Missing enum fields map to defaults: role to 0, source to 0 and authority to null.
        oldDevice.setRole(device.role == null ? 0 : device.role.getValue());
        oldDevice.setAuthority(device.authority == null ? null : device.authority.getValue());
        oldDevice.setSN(device.sn);
        oldDevice.setSubscriptionSource(device.source != null ? device.source.getValue() : 0);
        oldDevice.setSubscribedDate(device.subscribeDate);

    }

    /**
     * 解析一个网络已订阅设备
     *
     * @param device 已订阅设备
     */
    @Nullable
    public static XDevice parseSubscribeDevice(DeviceApi.SubscribeDevicesResponse.Device device) {

        if (device == null) {
            return null;
        }

        // An empty mac or productId yields an empty tag for the lookup below.
        String deviceTag = DeviceHelper.generateDeviceTag(device.mac, device.productId);

        XDevice XDevice = XLinkDeviceManager.getInstance().getDevice(deviceTag);

        // Reusing the cached XDevice means the merge updates the instance other code already
        // holds; a new one is made only when none is cached.
        if (XDevice == null) {
            XDevice = new XDevice();
        }

        // 合并数据
        DeviceHelper.mergeSubscribedDevice(XDevice, device);

        // The pending share ticket changes only when the ticket map has entries. A ticket stored
        // for this device id is then set on the device, and if none is stored any earlier ticket
        // is cleared. With an empty map the previous value stays.
        if (XLinkDeviceManager.getInstance().getTicketMap().size() != 0) {

            // The map is keyed by device id, and its value is cast to StringHolder, whose value
            // holds hex text decoded into bytes.
            StringHolder ticket = (StringHolder) XLinkDeviceManager.getInstance().getTicketMap().get(XDevice.getDeviceId());
            if (ticket != null) {
                XDevice.setPendingShareTicket(ByteUtil.hexToBytes(ticket.value));
            } else {
                XDevice.setPendingShareTicket(null);
            }

        }

        return XDevice;

    }

    public static void printPairingSession(@NotNull String TAG, String deviceTag) {

        XLog.d(TAG, "device " + deviceTag + ",pairing session:" + XLinkCoreDeviceManager.getInstance().getReadablePairingSession(deviceTag));

    }

    /**
     * 拆分Mac和Pid
     *
     * @param deviceTag 设备标识，不能为空，格式为 [mac:pid]
     * @return mac 放在 String[0] , pid 放在 String[1]
     */
    @NotNull
    public static String[] separateMacAndPidFromDeviceTag(String deviceTag) {

        // Tags of three characters or fewer cannot hold both brackets, a colon and both parts.
        if (StringUtil.isEmpty(deviceTag) ||
                deviceTag.length() <= 3) {

            return EMPTY_TAG_PARTS;

        }

        if (deviceTag.charAt(0) != '[' || deviceTag.charAt(deviceTag.length() - 1) != ']') {
            return EMPTY_TAG_PARTS;
        }

        String macStr = "";
        String pidStr = "";

        char[] arr = deviceTag.toCharArray();

        // 找到 mac pid 分割点
        for (int i = 1; i < arr.length - 1; i++) {

            // The split uses the first colon that leaves at least one mac character and at least
            // two pid characters. "[ab:cd:ef]" gives mac "ab" and pid "cd:ef". "[a:b]" finds no
            // such colon and returns two empty strings in a new array.
            if (arr[i] == ':' && i != 1 && i + 2 < arr.length - 1) {

                // The mac takes indexes 1 to i-1, and the pid runs from i+1 to just before the
                // closing bracket, which is length minus 2 minus i characters.
                macStr = new String(arr, 1, i - 1);
                pidStr = new String(arr, i + 1, arr.length - 2 - i);

                break;

            }

        }


        return new String[]{macStr, pidStr};

    }

    /**
     * 拼接 mac 和 pid
     *
     * @param mac mac地址不能为空
     * @param pid pid不能为空
     * @return 返回一个标识，格式为 [mac:pid]，任一为空时返回空字符串
     */
    @NotNull
    public static String generateDeviceTag(String mac, String pid) {

        // If either part is empty the result is "", which separateMacAndPidFromDeviceTag turns
        // back into two empty strings.
        if (StringUtil.isEmpty(mac) ||
                StringUtil.isEmpty(pid)) {
            return "";
        }

        return "[" + mac + ":" + pid + "]";

    }

}
