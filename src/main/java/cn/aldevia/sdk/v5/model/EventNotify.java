/*
 * Holds one event notification as public fields: the sender kind and id, flags, a message type and
 * a raw payload. Int constants give the known sender kinds, message kinds and payload kinds. Being
 * Serializable, an instance can be written out whole, and toString prints the payload byte by
 * byte.
 */
package cn.aldevia.sdk.v5.model;

import java.io.Serializable;
import java.util.Arrays;

public class EventNotify implements Serializable {
    /*
	 * from_type
	 * */
    public static final int FROM_TYPE_FROM_SERVER = 1;      //来自服务器
    public static final int FROM_TYPE_FROM_DEVICE = 2;      //来自某个设备
    public static final int FROM_TYPE_FROM_APP = 3;         //来自某个用户

    /*
     * 事件通知类型
     * */
    public static final int MSG_TYPE_DATA_POINT_CHANGED = 1;
    public static final int MSG_TYPE_DATA_POINT_ALERT = 2;
    public static final int MSG_TYPE_DEVICE_SHARE = 3;
    public static final int MSG_TYPE_PUSH_MSG = 4;
    public static final int MSG_TYPE_DEVICE_PROP_CHANGE = 5;
    public static final int MSG_TYPE_SUBSCRIPTION_CHANGE = 6;
    public static final int MSG_TYPE_ONLINE_STATE_CHANGE = 7;
    public static final int MSG_TYPE_ONLINE_STATE_ALERT = 8;
    public static final int MSG_TYPE_HOME_MESSAGE_NOTIFY = 9;


    public static final int MSG_TYPE_HOME_INVITE = 10;  //家庭组邀请信息
    public static final int MSG_TYPE_HOME_DEVICE_PERMISSION_CHANGED = 11; //家庭组用户对设备的权限被修改消息
    public static final int MSG_TYPE_HOME_MEMBER_CHANGED = 12; //家庭组成员信息改变消息
    public static final int MSG_TYPE_HOME_DEVICE_CHANGED = 13; //家庭组设备增加或删除消息


    /*
     * payload数据类型
     * */
    public static final int DATA_TYPE_BINARY = 0;
    public static final int DATA_TYPE_STRING = 1;


    /**
     * Compared against the FROM_TYPE_* values; stored as a byte, so only -128 to 127 fit.
     */
    public byte fromType;
    public int fromId;
    public byte notifyFlags;
    /**
     * Compared against the MSG_TYPE_* values, held as a short.
     */
    public short messageType;
    /**
     * No field here records which DATA_TYPE_* applies to these bytes.
     */
    public byte[] payload;

    @Override
    public String toString() {
        // Arrays.toString lists payload bytes as signed numbers and prints null when no payload is
        // set.
        return "EventNotify{" +
                "fromType=" + fromType +
                ", fromId=" + fromId +
                ", notifyFlags=" + notifyFlags +
                ", messageType=" + messageType +
                ", payload=" + Arrays.toString(payload) +
                '}';
    }
}
