/*
 * Builds a get request carrying a message id and a flag byte; the constructor fixes packetLen at
 * 3, the 2-byte msgId plus the 1-byte flag, overriding any length set on the builder.
 */
package cn.aldevia.sdk.core.java.model.cloud;

import cn.aldevia.sdk.common.ByteUtil;
import cn.aldevia.sdk.core.java.model.TLVHeaderPacket;

public class GetRequestPacket extends TLVHeaderPacket {

	public short msgId;

	public byte flag;

	public GetRequestPacket() {
	}

	private GetRequestPacket(Builder builder) {
		super(builder);
		msgId = builder.msgId;
		flag = builder.flag;
		packetLen = 3;
	}

	public static Builder newBuilder() {
		return new Builder();
	}

	public static final class Builder extends TLVHeaderPacket.Builder<GetRequestPacket, Builder> {

		public short msgId;

		private byte flag;

		private Builder() {
		}

		/**
		 * Only bit 7 changes; the other flag bits stay as they were.
		 */
		public Builder setDataPointNoneTemplate(boolean dataPointNoneTemplate) {

			/**
			 * byte  D7		是否携带数据点数据标签
			 * D6~D0		保留
			 */
			flag = ByteUtil.setBit(flag, 7, dataPointNoneTemplate);

			return this;
		}


		/**
		 * Replaces the whole byte, so calling it after setDataPointNoneTemplate discards that bit.
		 */
		public Builder setFlag(byte flag) {
			this.flag = flag;
			return this;
		}


		public Builder setMsgId(short msgId) {
			this.msgId = msgId;
			return this;
		}

		@Override
		public GetRequestPacket build() {
			return new GetRequestPacket(this);
		}
	}
}
