/*
 * Builds a ticket request that carries only a message id.
 */
package cn.aldevia.sdk.core.java.model.cloud;

import cn.aldevia.sdk.core.java.model.TLVHeaderPacket;

public class GetTicketRequestPacket extends TLVHeaderPacket {

	public short msgId;

	public GetTicketRequestPacket() {
	}

	private GetTicketRequestPacket(Builder builder) {
		super(builder);
		msgId = builder.msgId;
		// Fixed at 2 for the short msgId, replacing any length given to setPacketLen.
		packetLen = 2;
	}

	public static Builder newBuilder() {
		return new Builder();
	}

	public static final class Builder extends TLVHeaderPacket.Builder<GetTicketRequestPacket, Builder> {

		private short msgId;

		private Builder() {
		}

		@Override
		public GetTicketRequestPacket build() {
			return new GetTicketRequestPacket(this);
		}

		public Builder setMsgId(short msgId) {
			this.msgId = msgId;
			return this;
		}
	}
}
