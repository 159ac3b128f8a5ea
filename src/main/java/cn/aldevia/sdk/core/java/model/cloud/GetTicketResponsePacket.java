/*
 * Ticket reply fields; isSuccess holds only when ret is 0.
 */
package cn.aldevia.sdk.core.java.model.cloud;

import cn.aldevia.sdk.core.java.model.TLVHeaderPacket;

public class GetTicketResponsePacket extends TLVHeaderPacket {

	public short msgId;

	public byte ret;

	public byte[] ticket;

	public boolean isSuccess() {
		return ret == 0;
	}
}
