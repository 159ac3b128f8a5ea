/*
 * Carries one entry that is either a lower-level device or a category, marked by type, with its
 * MAC bytes and PID string; fromCategoryDeviceInfo builds it from a gateway CategoryDeviceInfo.
 */
package cn.aldevia.sdk.core.model;

import cn.aldevia.sdk.common.StringUtil;
import cn.aldevia.sdk.core.java.model.gateway.CategoryDeviceInfo;

public class XLinkCategoryDeviceInfo {
    /**
     * 0表示是下级设备[包括直连和子设备]， 1表示是类别。
     */
    public byte type;

    /**
     * 设备Mac, 和pid一块唯一表示一个设备， 或者表示一个类别
     */
    public byte mac[];

    /**
     * 设备PID,
     */
    public String pid;

    public XLinkCategoryDeviceInfo(byte type, byte mac[], String pid) {
        this.type = type;
        this.mac = mac;
        this.pid = pid;
    }

    /**
     * Shares the source's mac array rather than copying it; the pid passes through
     * StringUtil.getStringEmptyDefault.
     */
    public static XLinkCategoryDeviceInfo fromCategoryDeviceInfo(CategoryDeviceInfo categoryDeviceInfo) {
        return new XLinkCategoryDeviceInfo(categoryDeviceInfo.type, categoryDeviceInfo.deviceIdFrame.mac,
                StringUtil.getStringEmptyDefault(categoryDeviceInfo.deviceIdFrame.pid));
    }
}
