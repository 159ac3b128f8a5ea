/*
 * Builds a set request from a message id, a flag byte, an optional name and a payload; the builder
 * toggles single flag bits, and the constructor derives packetLen from the flag, nameLen and
 * payload.
 */
package cn.aldevia.sdk.core.java.model.cloud;

import cn.aldevia.sdk.common.ByteUtil;
import cn.aldevia.sdk.core.java.model.TLVHeaderPacket;

public class SetRequestPacket extends TLVHeaderPacket {

	public short msgId;

	public byte flag;

	public short nameLen;

	public byte[] name;

	public byte[] payload;

	public SetRequestPacket() {
	}

	private SetRequestPacket(Builder builder) {
		super(builder);
		msgId = builder.msgId;
		flag = builder.flag;
		nameLen = builder.nameLen;
		name = builder.name;
		payload = builder.payload;
		// 1 flag byte, 2 msgId bytes, the name plus a 2-byte name length only when flag bit 7 is set,
		// then the payload. nameLen 4 with a 10-byte payload gives 2+1+2+4+10 = 19.
		packetLen = (short) (((flag & 0x80) != 0 ? 2 : 0) + 1 + 2 + nameLen + (payload != null ? payload.length : 0));
	}

	public static Builder newBuilder() {
		return new Builder();
	}

	public static final class Builder extends TLVHeaderPacket.Builder<SetRequestPacket, Builder> {

		public short msgId;

		private byte flag;

		private short nameLen;

		private byte[] name;

		private byte[] payload;

		private Builder() {
		}

		public Builder setMsgId(short msgId) {
			this.msgId = msgId;
			return this;
		}

		/**
		 * Bit 7 also decides whether the constructor counts 2 extra bytes for the name length.
		 */
		public Builder setHasName(boolean hasName) {
			flag = ByteUtil.setBit(flag, 7, hasName);
			return this;
		}

		/**
		 * Each flag setter changes only its own bit, so they can be called in any order.
		 */
		public Builder setHasDataPoint(boolean hasDataPoint) {
			flag = ByteUtil.setBit(flag, 6, hasDataPoint);
			return this;
		}

		public Builder setDataPointNoneTemplate(boolean dataPointNoneTemplate) {
			flag = ByteUtil.setBit(flag, 5, dataPointNoneTemplate);
			return this;
		}

		/**
		 * packetLen adds this value, not name.length, so it must match the name bytes given to
		 * setName.
		 */
		public Builder setNameLen(short nameLen) {
			this.nameLen = nameLen;
			return this;
		}

		public Builder setName(byte[] name) {
			this.name = name;
			return this;
		}

		public Builder setPayload(byte[] payload) {
			this.payload = payload;
			return this;
		}

		@Override
		public SetRequestPacket build() {
			return new SetRequestPacket(this);
		}
	}
}
