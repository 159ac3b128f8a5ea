/*
 * Builds a subscribe request from pid, mac, message id and ticket bytes; the builder presets
 * packet type 15, and the constructor takes both lengths from the arrays.
 */
package cn.aldevia.sdk.core.java.model.cloud;

import cn.aldevia.sdk.core.java.model.TLVHeaderPacket;

public class SubscribeRequestPacket extends TLVHeaderPacket {

	public short pidLen;

	public byte[] pid;

	public short macLen;

	public byte[] mac;

	public short msgId;

	public byte[] ticket;

	public SubscribeRequestPacket() {
	}

	/**
	 * setPid and setMac must be called before build, since a null array throws
	 * NullPointerException when its length is read.
	 */
	private SubscribeRequestPacket(Builder builder) {
		super(builder);
		pid = builder.pid;
		pidLen = (short) pid.length;
		mac = builder.mac;
		macLen = (short) mac.length;
		msgId = builder.msgId;
		ticket = builder.ticket;
		// An 8-byte pid and a 6-byte mac give 8+4+2+6+4 = 24.
		packetLen = (short) (pidLen + 4 + 2 + macLen + 4);
	}

	public static Builder newBuilder() {
		return new Builder();
	}

	public static final class Builder extends TLVHeaderPacket.Builder<SubscribeRequestPacket, Builder> {

		private byte[] pid;

		private byte[] mac;

		private short msgId;

		public byte[] ticket;

		private Builder() {
			setPacketType((short) 15);
		}

		public Builder setPid(byte[] pid) {
			this.pid = pid;
			return this;
		}

		public Builder setMac(byte[] mac) {
			this.mac = mac;
			return this;
		}

		public Builder setMsgId(short msgId) {
			this.msgId = msgId;
			return this;
		}

		public Builder setTicket(byte[] ticket) {
			this.ticket = ticket;
			return this;
		}

		@Override
		public SubscribeRequestPacket build() {
			return new SubscribeRequestPacket(this);
		}
	}
}
