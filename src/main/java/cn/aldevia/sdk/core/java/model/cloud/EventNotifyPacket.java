/*
 * Holds a notification event's source kind, source id, message type, flag byte and payload, and
 * answers source and data-type questions from those fields.
 */
package cn.aldevia.sdk.core.java.model.cloud;

import cn.aldevia.sdk.common.ByteUtil;
import cn.aldevia.sdk.core.java.model.TLVHeaderPacket;

// 通知类事件
public class EventNotifyPacket extends TLVHeaderPacket {

	public static final int FROM_TYPE_FROM_SERVER = 0x1;

	public static final int FROM_TYPE_FROM_DEVICE = 0x2;

	public static final int FROM_TYPE_FROM_APP = 0x3;

	public static final int DATA_TYPE_BINARY = 0x0;

	public static final int DATA_TYPE_STRING = 0x1;

	public byte fromType;

	public int fromId;

	public short msgType;

	public byte notifyFlags;

	public byte[] payload;

	public int getSource() {
		return fromType;
	}

	/**
	 * Masking with 0xff before the unsigned shift leaves only bit 7, so 0x80 gives 1 and true
	 * while 0x7F gives 0.
	 */
	public boolean isString() {

		//D7	消息的数据类型   0：二进制类型，1：字符串类型
		return ((notifyFlags & 0xff) >>> 7) == DATA_TYPE_STRING;
	}

	/**
	 * fromType widens to int, so FROM_TYPE_FROM_APP matches a stored 3.
	 */
	public boolean matchSource(int source) {

		return this.fromType == source;
	}

	@Override
	public String toString() {
		return "EventNotifyPacket{" + "fromType=" + fromType + ", fromId=" + fromId +
				", msgType=" + msgType + ", notifyFlags=" + notifyFlags + ", payload=" +
				ByteUtil.bytesToHex(payload) + '}';
	}
}
