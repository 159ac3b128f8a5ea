/*
 * Base header of a byte type and a signed 16-bit length, filled directly or through a self-typed
 * builder whose subclasses pass it to the protected constructor.
 */
package cn.aldevia.sdk.core.java.model;

public class OptionFrameHeaderPacket {

	public byte packetType;

	public short packetLen;

	public OptionFrameHeaderPacket() {
	}

	protected OptionFrameHeaderPacket(Builder builder) {
		packetType = builder.packetType;
		packetLen = builder.packetLen;
	}

	public static abstract class Builder<P extends OptionFrameHeaderPacket, B extends Builder> {

		private byte packetType;

		private short packetLen;

		protected Builder() {
		}

		/**
		 * The unchecked cast to B keeps chained calls typed as the subclass builder.
		 */
		public B setPacketType(byte packetType) {
			this.packetType = packetType;
			return (B) this;
		}

		public B setPacketLen(short packetLen) {
			this.packetLen = packetLen;
			return (B) this;
		}

		public abstract P build();
	}
}
