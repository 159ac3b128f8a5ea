/*
 * Byte codes 0 to 5 for a gateway sub-device's state. Each constant's comment gives its meaning,
 * and each B label is one higher than the value it names.
 */
package cn.aldevia.sdk.core.constant;

public class GatewaySubDeviceState {

    //B1：没有明确建议添加设备时的状态
    public static final byte DEVICE_STATE_NO_RECOMMEND_STATE = 0;

    //B2：在线
    public static final byte DEVICE_STATE_ONLINE = 1;

    //B3：未知状态
    public static final byte DEVICE_STATE_UNKNOWN = 2;

    //B4：待机状态
    public static final byte DEVICE_STATE_STANDBY = 3;

    //B5：处于离线状态
    public static final byte DEVICE_STATE_OFFLINE = 4;

    //B6：设备处于被踢出状态
    public static final byte DEVICE_STATE_KICK_OFF = 5;
}
