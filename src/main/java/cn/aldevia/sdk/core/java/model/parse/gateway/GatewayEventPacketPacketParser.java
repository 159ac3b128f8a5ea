/*
 * Encodes and decodes a gateway event report: a TLV header, a 4-byte timestamp, a one-byte
 * eventCount and a list of option frames. Each frame is parsed from a copy of the unread bytes,
 * and the position moves on by that frame's parseLen. eventCount only decides whether events are
 * handled at all, while parseLen sums over events.size().
 */
package cn.aldevia.sdk.core.java.model.parse.gateway;

import cn.aldevia.sdk.core.java.model.OptionFrame;
import cn.aldevia.sdk.core.java.model.gateway.GatewayEventPacket;
import cn.aldevia.sdk.core.java.model.parse.TLVHeaderPacketPacketParser;
import cn.aldevia.sdk.core.java.model.parse.model.OptionFramePacketParser;

import java.nio.ByteBuffer;
import java.util.ArrayList;

// brief 网关主动上报


public class GatewayEventPacketPacketParser {
	public static final GatewayEventPacket parse(byte[] data) throws Exception {
		GatewayEventPacket value = new GatewayEventPacket();
		parse(data, value);
		return value;
	}
	public static int parse(byte[] data, GatewayEventPacket value) throws Exception {
		int pos;
		pos = TLVHeaderPacketPacketParser.parse(data, value);
		ByteBuffer bb = ByteBuffer.wrap(data, pos, data.length - pos);
		value.timestamp = bb.getInt();
		value.eventCount = bb.get();
		// eventCount is a signed byte, so a count of 0, or any count byte of 0x80 and above,
		// leaves events null and the remaining bytes unread.
		if(value.eventCount > 0){
			value.events = new ArrayList<OptionFrame>();
			// events are read until the buffer is exhausted, not by eventCount
			for(int i=0; i < Integer.MAX_VALUE && bb.hasRemaining(); ++i){
				byte[] events = new byte[bb.remaining()];
				bb.slice().get(events);
				OptionFrame events1 = OptionFramePacketParser.parse(events);
				value.events.add(events1);
				bb.position(bb.position() + OptionFramePacketParser.parseLen(events1));
			}
		}
		return bb.position();
	}

	public static byte[] toBytes(GatewayEventPacket value) throws Exception {
		if(value == null) return null;
		byte[] data = new byte[parseLen(value)];
		ByteBuffer bb = ByteBuffer.allocate(data.length);
		byte[] TLVHeader = TLVHeaderPacketPacketParser.toBytes(value);
		if(TLVHeader != null) bb.put(TLVHeader);
		bb.putInt(value.timestamp);
		bb.put(value.eventCount);
		if(value.eventCount > 0){
			// Writing stops once the buffer, sized by parseLen from every entry in events, is
			// full; a non-zero eventCount requires events to be non-null.
			for(int i=0; i < Integer.MAX_VALUE && bb.hasRemaining(); ++i){
				bb.put(OptionFramePacketParser.toBytes(value.events.get(i)));
			}
		}
		return bb.array();
	}

	public static int parseLen(GatewayEventPacket value) {
		if(value == null) return 0;
		int len = 0;
		// 5 = timestamp 4 + eventCount 1.
		len += 5;
		if(value.eventCount > 0){
			for(int i=0; i < Integer.MAX_VALUE && i < value.events.size(); ++i){
				len += OptionFramePacketParser.parseLen(value.events.get(i));
			}
		}
		len += TLVHeaderPacketPacketParser.parseLen(value);
		return len;
	}

}
