package cn.aldevia.sdk.core.model;

/**
 * Getter-only view of a device's subscription, activation, firmware and MCU details, on top of the
 * core reader. Dates come back as strings and versions as ints.
 */
public interface XLinkDeviceReader extends XLinkCoreDeviceReader {
    /**
     * 获取设备 sn
     *
     * @return sn
     */
    String getSN();

    /**
     * 获取设备激活码
     *
     * @return 设备激活码
     */
    String getActiveCode();

    /**
     * 获取设备订阅时间
     *
     * @return 订阅时间
     */
    String getSubscribedDate();

    /**
     * 获取设备授权码
     *
     * @return 授权码
     */
    String getAuthorizeCode();

    /**
     * 获取设备激活状态
     *
     * @return 激活状态
     */
    boolean isIsActive();

    /**
     * 获取设备激活时间
     *
     * @return 激活时间
     */
    String getActiveDate();

    /**
     * 获取设备最后登录时间
     *
     * @return 最后登录时间
     */
    String getLastLogin();

    /**
     * 获取固件版本号
     *
     * @return 版本号
     */
    int getFirmwareVersion();

    /**
     * 获取固件模组版本
     *
     * @return 模组版本
     */
    String getFirmwareMod();

    /**
     * 获取设备 mcu 版本号
     *
     * @return 版本号
     */
    int getMcuVersion();

    /**
     * 获取设备 mcu 模组版本
     *
     * @return 模组版本
     */
    String getMcuMod();

    /**
     * 设备权限。 参考 {@link #getRole()}
     *
     * @return 设备权限
     */
    String getAuthority();

    /**
     * 获取订阅设备来源
     *
     * @return 设备来源
     */
    int getSubscriptionSource();

    /**
     * 获取设备角色
     *
     * @return 设备角色
     */
    int getRole();

    /**
     * 获取设备id
     *
     * @return 设备id
     */
    int getDeviceId();

    String getDeviceName();

}
