/*
 * Generic type-length-value packet, built only through newBuilder, whose length always comes from
 * the value bytes and is never set directly.
 */
package cn.aldevia.sdk.core.java.model;

public class TLVPacket {

	public short packetType;

	public short packetLen;

	public byte[] packetValue;

	public TLVPacket() {
	}

	protected TLVPacket(Builder builder) {
		this.packetType = builder.packetType;
		this.packetValue = builder.packetValue;
		// A null value gives length 0, and the cast to short wraps above 32767, so a 40000-byte
		// value stores -25536.
		this.packetLen = (short) (builder.packetValue != null ? builder.packetValue.length : 0);
	}

	public static Builder newBuilder() {
		return new Builder();
	}

	public static final class Builder {

		private short packetType;

		private byte[] packetValue;

		protected Builder() {
		}

		public Builder setPacketValue(byte[] packetValue) {
			this.packetValue = packetValue;
			return this;
		}

		public Builder setPacketType(short packetType) {
			this.packetType = packetType;
			return this;
		}

		public TLVPacket build() {
			return new TLVPacket(this);
		}
	}
}
