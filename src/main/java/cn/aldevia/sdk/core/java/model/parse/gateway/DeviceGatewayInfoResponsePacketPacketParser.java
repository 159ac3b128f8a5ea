/*
 * Encodes and decodes a device gateway info response: a TLV header, msgId, bound and
 * protocolVersion bytes, length-prefixed mac and pid, three option frames, and an optional
 * extended-info block. Each nested frame is parsed from a copy of the unread bytes, and then the
 * position moves on by that frame's parseLen, so each nested parseLen must equal what its parser
 * consumed. hasExtendedInfo decides the last block the same way in parse, toBytes and parseLen.
 */
package cn.aldevia.sdk.core.java.model.parse.gateway;

import cn.aldevia.sdk.core.java.model.gateway.DeviceGatewayInfoResponsePacket;
import cn.aldevia.sdk.core.java.model.parse.TLVHeaderPacketPacketParser;
import cn.aldevia.sdk.core.java.model.parse.model.OptionFramePacketParser;

import java.nio.ByteBuffer;

// brief 设备网关信息应答


public class DeviceGatewayInfoResponsePacketPacketParser {
	public static final DeviceGatewayInfoResponsePacket parse(byte[] data) throws Exception {
		DeviceGatewayInfoResponsePacket value = new DeviceGatewayInfoResponsePacket();
		parse(data, value);
		return value;
	}
	public static int parse(byte[] data, DeviceGatewayInfoResponsePacket value) throws Exception {
		int pos;
		pos = TLVHeaderPacketPacketParser.parse(data, value);
		ByteBuffer bb = ByteBuffer.wrap(data, pos, data.length - pos);
		value.msgId = bb.getShort();
		value.bound = bb.get();
		value.protocolVersion = bb.get();
		value.macLen = bb.get();
		// mac and pid lengths are single signed bytes: 0 leaves the field null, and 0x80 or above
		// reads as negative and throws here.
		byte[] mac = new byte[value.macLen];
		if(mac.length > 0){
			bb.get(mac);
			value.mac = mac;
		}
		value.pidLen = bb.get();
		byte[] pid = new byte[value.pidLen];
		if(pid.length > 0){
			bb.get(pid);
			value.pid = pid;
		}
		// slice starts at the current position, so the copy holds exactly the unread bytes and
		// OptionFramePacketParser sees the frame at index 0.
		byte[] keyExchangeMethod = new byte[bb.remaining()];
		bb.slice().get(keyExchangeMethod);
		value.keyExchangeMethod = OptionFramePacketParser.parse(keyExchangeMethod);
		// The nested parse's own return value is not used; skipping by parseLen is what keeps the
		// three frames aligned.
		bb.position(bb.position() + OptionFramePacketParser.parseLen(value.keyExchangeMethod));
		byte[] keyExchangeMaxPParamLength = new byte[bb.remaining()];
		bb.slice().get(keyExchangeMaxPParamLength);
		value.keyExchangeMaxPParamLength = OptionFramePacketParser.parse(keyExchangeMaxPParamLength);
		bb.position(bb.position() + OptionFramePacketParser.parseLen(value.keyExchangeMaxPParamLength));
		byte[] encryptionMethod = new byte[bb.remaining()];
		bb.slice().get(encryptionMethod);
		value.encryptionMethod = OptionFramePacketParser.parse(encryptionMethod);
		bb.position(bb.position() + OptionFramePacketParser.parseLen(value.encryptionMethod));
		// This check comes after the three option frames are set; when it is false, any bytes left
		// in data are not read.
		if(value.hasExtendedInfo()){

			byte[] extendedInfo = new byte[bb.remaining()];
			bb.slice().get(extendedInfo);
			value.extendedInfo = ExtendedGatewayInfoPacketParser.parse(extendedInfo);
			bb.position(bb.position() + ExtendedGatewayInfoPacketParser.parseLen(value.extendedInfo));
		}
		return bb.position();
	}

	public static byte[] toBytes(DeviceGatewayInfoResponsePacket value) throws Exception {
		if(value == null) return null;
		byte[] data = new byte[parseLen(value)];
		ByteBuffer bb = ByteBuffer.allocate(data.length);
		byte[] TLVHeader = TLVHeaderPacketPacketParser.toBytes(value);
		if(TLVHeader != null) bb.put(TLVHeader);
		bb.putShort(value.msgId);
		bb.put(value.bound);
		bb.put(value.protocolVersion);
		bb.put(value.macLen);
		// A missing mac is written as macLen zero bytes; a supplied mac must be exactly macLen
		// long to fit the buffer that parseLen sized.
		if(value.mac == null || value.mac.length == 0){
			bb.put(new byte[value.macLen]);
		}else{
			bb.put(value.mac);
		}
		bb.put(value.pidLen);
		if(value.pid == null || value.pid.length == 0){
			bb.put(new byte[value.pidLen]);
		}else{
			bb.put(value.pid);
		}
		bb.put(OptionFramePacketParser.toBytes(value.keyExchangeMethod));
		bb.put(OptionFramePacketParser.toBytes(value.keyExchangeMaxPParamLength));
		bb.put(OptionFramePacketParser.toBytes(value.encryptionMethod));
		if(value.hasExtendedInfo()){
			bb.put(ExtendedGatewayInfoPacketParser.toBytes(value.extendedInfo));
		}
		return bb.array();
	}

	public static int parseLen(DeviceGatewayInfoResponsePacket value) {
		if(value == null) return 0;
		int len = 0;
		// 5 = msgId 2 + bound 1 + protocolVersion 1 + macLen 1, and the next 1 is pidLen; macLen 6
		// and pidLen 4 give 5+6+1+4 = 16 bytes before the option frames.
		len += 5;
		len += value.macLen;
		len += 1;
		len += value.pidLen;
		len += OptionFramePacketParser.parseLen(value.keyExchangeMethod);
		len += OptionFramePacketParser.parseLen(value.keyExchangeMaxPParamLength);
		len += OptionFramePacketParser.parseLen(value.encryptionMethod);
		if(value.hasExtendedInfo()){
			if(value.hasExtendedInfo()){
				len += ExtendedGatewayInfoPacketParser.parseLen(value.extendedInfo);
			}
		}
		len += TLVHeaderPacketPacketParser.parseLen(value);
		return len;
	}

}
