/*
 * Builds packets with the SDK builders and PacketManager, serializes them, parses them back with
 * the matching parser or ParseManager, and compares fields. Each test pins down the encode/decode
 * pairs behind one job: local scan, cloud subscribe/set/get, gateway passthrough, or category add
 * and update. The last test checks that the two error-code interceptors each resolve their own
 * codes and return null for the other's. No network is used; everything works on in-memory byte
 * arrays and ByteBuffers.
 */
package cn.aldevia.sdk.core;

import cn.aldevia.sdk.common.ByteUtil;
import cn.aldevia.sdk.core.error.XLinkCoreErrorCodeInterceptor;
import cn.aldevia.sdk.core.error.XLinkGatewayErrorCodeInterceptor;
import cn.aldevia.sdk.core.java.PacketManager;
import cn.aldevia.sdk.core.java.ParseManager;
import cn.aldevia.sdk.core.java.model.TLVPacket;
import cn.aldevia.sdk.core.java.model.cloud.GetResponsePacket;
import cn.aldevia.sdk.core.java.model.cloud.SetRequestPacket;
import cn.aldevia.sdk.core.java.model.cloud.SubscribeRequestPacket;
import cn.aldevia.sdk.core.java.model.cloud.SubscribeResponsePacket;
import cn.aldevia.sdk.core.java.model.gateway.CategoryAddRequestPacket;
import cn.aldevia.sdk.core.java.model.gateway.CategoryUpdateRequestPacket;
import cn.aldevia.sdk.core.java.model.gateway.DeviceIdentifierFrame;
import cn.aldevia.sdk.core.java.model.gateway.PairDeviceRequestPacket;
import cn.aldevia.sdk.core.java.model.gateway.PairDeviceResponsePacket;
import cn.aldevia.sdk.core.java.model.parse.cloud.GetResponsePacketPacketParser;
import cn.aldevia.sdk.core.java.model.parse.cloud.SetRequestPacketPacketParser;
import cn.aldevia.sdk.core.java.model.parse.cloud.SubscribeRequestPacketPacketParser;
import cn.aldevia.sdk.core.java.model.parse.cloud.SubscribeResponsePacketPacketParser;
import cn.aldevia.sdk.core.java.model.parse.gateway.CategoryAddRequestPacketPacketParser;
import cn.aldevia.sdk.core.java.model.parse.gateway.CategoryUpdateRequestPacketPacketParser;
import cn.aldevia.sdk.core.java.model.parse.gateway.PairDeviceRequestPacketPacketParser;
import cn.aldevia.sdk.core.java.model.parse.gateway.PairDeviceResponsePacketPacketParser;
import cn.aldevia.sdk.core.java.model.parse.model.TLVPacketPacketParser;
import cn.aldevia.sdk.core.java.model.parse.model.XLinkSubDeviceHardwareStateChangeEventPacketParser;
import cn.aldevia.sdk.core.java.models.frame.FrameDeviceDiscover;
import cn.aldevia.sdk.core.java.models.frame.FrameDeviceNotify;
import cn.aldevia.sdk.core.java.models.tlv.TlvDeviceNotify;
import cn.aldevia.sdk.core.model.DataPointValueType;
import cn.aldevia.sdk.core.model.XLinkCoreDataPoint;
import cn.aldevia.sdk.core.model.XLinkSubDeviceHardwareStateChangeEvent;
import cn.aldevia.sdk.core.protocol.GatewayProtocol;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The core's wire rules the SDK jobs rest on: what one side builds, the other side parses back.
 */
public class CorePacketsTest {

    /**
     * The same twelve hex digits appear as text in the frames and in getMacAddress, so byte and
     * string forms of one MAC are compared throughout.
     */
    private static final byte[] MAC = ByteUtil.hexToBytes("A0B1C2D3E4F5");
    /**
     * A 32-character string whose bytes the parsers hand back as pid, turned back into text with
     * new String.
     */
    private static final String PID = "160fa8b7889e03e9160fa8b7889e6601";

    @Test
    public void localDiscoverAndNotifyRoundTrip() {
        // The scan's discover frame for one device, then the device's notify datagram as the UDP
        // server reads it (xlink header first).
        FrameDeviceDiscover discover = new FrameDeviceDiscover().setMac("A0B1C2D3E4F5").setPid(PID).setFrameType((byte) 1);
        // The buffer is sized from getLength. A packer writing more than that would overflow it
        // and throw BufferOverflowException.
        ByteBuffer frame = ByteBuffer.allocate(discover.getLength());
        PacketManager.getInstance().packetFrameDeviceDiscover(frame, discover);
        // flip sets the limit to the bytes written and the position back to 0, so the parser reads
        // from the start.
        frame.flip();
        FrameDeviceDiscover read = ParseManager.getInstance().parseFrameDeviceDiscover(frame);
        assertArrayEquals(MAC, read.mac);
        assertEquals(PID, new String(read.pid));

        TlvDeviceNotify notify = new TlvDeviceNotify();
        notify.packetType = 2;
        notify.msgId = 7;
        notify.protocolVersion = 6;
        notify.deviceNotify = new FrameDeviceNotify().setMac("A0B1C2D3E4F5").setPid(PID).setFrameType((byte) 2);
        // The notify is appended to the header buffer PacketManager returns, matching the order
        // tryParseXlinkHeader expects on the read side.
        ByteBuffer datagram = PacketManager.getInstance().packetDefaultXlinkHeader(notify.getLength(), null);
        PacketManager.getInstance().packetTlvDeviceNotify(datagram, notify);

        // Wrapping the backing array starts reading at 0, whatever position packing left in
        // datagram.
        ByteBuffer in = ByteBuffer.wrap(datagram.array());
        // tryParseXlinkHeader returns the offset after the header. Setting the position to it
        // skips the header, so the next byte starts the TLV.
        in.position(ParseManager.getInstance().tryParseXlinkHeader(in));
        assertEquals(2, ParseManager.getInstance().getTlvType(in, true));
        TlvDeviceNotify parsed = ParseManager.getInstance().parseTlvDeviceNotify(in);
        assertEquals(6, parsed.protocolVersion);
        assertArrayEquals(MAC, parsed.deviceNotify.mac);
        assertEquals(PID, new String(parsed.deviceNotify.pid));
        // Zero bytes left shows the parser consumed the whole datagram, so the declared lengths
        // agree with the bytes written.
        assertEquals(0, in.remaining());
    }

    @Test
    public void cloudSubscribeSetAndGetRoundTrip() {
        SubscribeRequestPacket subscribe = SubscribeRequestPacket.newBuilder()
                .setMsgId((short) 40000).setMac(MAC).setPid(PID.getBytes())
                .setPacketType((short) 15).setTicket(new byte[]{1, 2, 3, 4}).build();
        SubscribeRequestPacket subscribeRead = SubscribeRequestPacketPacketParser.parse(SubscribeRequestPacketPacketParser.toBytes(subscribe));
        // msgId is a short, so 40000 is stored as -25536. Masking with 0xFFFF reads it back as the
        // unsigned 40000.
        assertEquals(40000, subscribeRead.msgId & 0xFFFF);
        assertArrayEquals(MAC, subscribeRead.mac);
        assertArrayEquals(new byte[]{1, 2, 3, 4}, subscribeRead.ticket);

        SubscribeResponsePacket answer = new SubscribeResponsePacket();
        answer.packetType = 16;
        answer.packetLen = 11;
        answer.msgId = (short) 40000;
        answer.ret = 1;
        answer.deviceId = 123456789;
        SubscribeResponsePacket answerRead = SubscribeResponsePacketPacketParser.parse(SubscribeResponsePacketPacketParser.toBytes(answer));
        assertTrue(answerRead.isSuccess());
        assertEquals(123456789, answerRead.deviceId);

        // Set: the gateway's on/off point and its bind table, packed as XLinkCloudSetTask packs them.
        byte[] bindTable = {1, 5, 0x34, 0x12};
        // One point of each value type the set task packs: USHORT at its maximum of 65535, a
        // non-ASCII string and a null INT value, all of which must survive the round trip
        // unchanged.
        List<XLinkCoreDataPoint> points = Arrays.asList(
                new XLinkCoreDataPoint(1, DataPointValueType.BOOL, true),
                new XLinkCoreDataPoint(2, DataPointValueType.BYTE_ARRAY, bindTable),
                new XLinkCoreDataPoint(3, DataPointValueType.USHORT, 65535),
                new XLinkCoreDataPoint(4, DataPointValueType.STRING, "灯"),
                new XLinkCoreDataPoint(5, DataPointValueType.FLOAT, 2.5f),
                new XLinkCoreDataPoint(6, DataPointValueType.INT, null));
        SetRequestPacket set = SetRequestPacket.newBuilder().setPacketType((short) 7).setMsgId((short) 9)
                .setHasDataPoint(true).setDataPointNoneTemplate(true)
                .setPayload(XLinkCoreDataPoint.packetDataPoints(points)).build();
        SetRequestPacket setRead = SetRequestPacketPacketParser.parse(SetRequestPacketPacketParser.toBytes(set));
        // The second argument becomes each parsed point's fromWhere, checked below as 1.
        List<XLinkCoreDataPoint> received = XLinkCoreDataPoint.parseDataPoints(setRead.payload, 1);
        // Whole-list equality relies on XLinkCoreDataPoint.equals. The checks that follow compare
        // each value on its own, the byte array by content.
        assertEquals(points, received);
        assertEquals(true, received.get(0).getValue());
        assertArrayEquals(bindTable, (byte[]) received.get(1).getValue());
        // assertEquals with an Object compares by equals, so the value must come back as an
        // Integer 65535. This shows USHORT is read unsigned, not as a negative short.
        assertEquals(65535, received.get(2).getValue());
        assertEquals("灯", received.get(3).getValue());
        // Likewise the value must come back as a Float equal to 2.5f; a Double would not be equal.
        assertEquals(2.5f, received.get(4).getValue());
        assertNull(received.get(5).getValue());
        assertEquals(1, received.get(0).getFromWhere());

        // Get: the cloud answers with the same points; the task reads them only when flag bit 6 is set.
        byte[] payload = XLinkCoreDataPoint.packetDataPoints(points.subList(0, 2));
        GetResponsePacket get = new GetResponsePacket();
        get.packetType = 10;
        get.packetLen = (short) (4 + payload.length);
        get.msgId = 9;
        // 1 << 6 is 64. No other flag bit is set, so hasDataPointInfo depends on that one bit.
        get.flag = 1 << 6;
        get.payload = payload;
        GetResponsePacket getRead = GetResponsePacketPacketParser.parse(GetResponsePacketPacketParser.toBytes(get));
        assertTrue(getRead.isSuccess() && getRead.hasDataPointInfo());
        assertEquals(points.subList(0, 2), XLinkCoreDataPoint.parseDataPoints(getRead.payload, 1));
    }

    @Test
    public void gatewayPairThroughCloudPassthroughRoundTrip() throws Exception {
        // The pair request goes inside a device-passthrough TLV (type 26); the answer comes back
        // inside a passthrough response (type 28).
        PairDeviceRequestPacket pair = PairDeviceRequestPacket.newBuilder()
                .setPacketType((short) 20).setMsgId((short) 77).setTimestamp(1)
                .setDeviceIdFrame(DeviceIdentifierFrame.newBuilder().setMac(MAC).setPid(PID.getBytes()).build())
                .build();
        byte[] wrapped = TLVPacketPacketParser.toBytes(TLVPacket.newBuilder()
                .setPacketType(GatewayProtocol.PACKET_TYPE_GATEWAY_CLOUD_PASSTHROUGH_DEVICE_REQUEST)
                .setPacketValue(PairDeviceRequestPacketPacketParser.toBytes(pair)).build());
        // Parsing the outer TLV gives back the inner packet's bytes as packetValue, which the pair
        // parser then reads on its own.
        TLVPacket outer = TLVPacketPacketParser.parse(wrapped);
        // Checked as a literal, so a change to the constant's value shows up here.
        assertEquals(26, outer.packetType);
        PairDeviceRequestPacket pairRead = PairDeviceRequestPacketPacketParser.parse(outer.packetValue);
        assertEquals(77, pairRead.msgId);
        assertArrayEquals(MAC, pairRead.deviceIdFrame.mac);
        assertEquals(PID, new String(pairRead.deviceIdFrame.pid));

        PairDeviceResponsePacket paired = new PairDeviceResponsePacket();
        paired.packetType = 21;
        paired.msgId = 77;
        paired.deviceId = 4242;
        byte[] answer = TLVPacketPacketParser.toBytes(TLVPacket.newBuilder()
                .setPacketType(GatewayProtocol.PACKET_TYPE_GATEWAY_CLOUD_PASSTHROUGH_RESPONSE)
                .setPacketValue(PairDeviceResponsePacketPacketParser.toBytes(paired)).build());
        byte[] inner = TLVPacketPacketParser.parse(answer).packetValue;
        // The leading short of the inner bytes must be the response's packet type 21. This lets a
        // reader peek at the packet kind before choosing a parser.
        assertEquals(21, ByteUtil.byteToShort(inner));
        assertEquals(4242, PairDeviceResponsePacketPacketParser.parse(inner).deviceId);

        // A sub-device hardware state event, as the gateway reports it.
        XLinkSubDeviceHardwareStateChangeEvent event = new XLinkSubDeviceHardwareStateChangeEvent();
        // The length fields are set by hand to match the arrays. They are bytes, so the 6-byte MAC
        // and the 32-byte PID both fit.
        event.macLen = (byte) MAC.length;
        event.mac = MAC;
        event.pidLen = (byte) PID.length();
        event.pid = PID.getBytes();
        event.deviceState = 3;
        XLinkSubDeviceHardwareStateChangeEvent eventRead = XLinkSubDeviceHardwareStateChangeEventPacketParser.parse(
                XLinkSubDeviceHardwareStateChangeEventPacketParser.toBytes(event));
        // getMacAddress gives uppercase hex text, the same form the frames were given, and getPid
        // gives the PID back as a String.
        assertEquals("A0B1C2D3E4F5", eventRead.getMacAddress());
        assertEquals(PID, eventRead.getPid());
        assertEquals(3, eventRead.deviceState);
    }

    @Test
    public void categoryAddAndUpdateDeclareTheLengthTheyWrite() throws Exception {
        // Built as the add (type 53) and update (type 0x3B) category tasks build them: a 6-byte
        // name, no extend data. The TLV length must cover every byte after the 4-byte header.
        byte[] name = "Living".getBytes();
        byte[] add = CategoryAddRequestPacketPacketParser.toBytes(CategoryAddRequestPacket.newBuilder()
                .setPacketType((short) 53).setTimestamp(1).setMsgId((short) 5).setCategoryType((byte) 1)
                .setParentCategoryId(-1).setName(name).build());
        CategoryAddRequestPacket addRead = CategoryAddRequestPacketPacketParser.parse(add);
        assertArrayEquals(name, addRead.name);
        // packetLen is what the parser read from the packet, compared with the number of bytes
        // actually written. A builder that declares too few or too many bytes fails here.
        assertEquals(add.length - 4, addRead.packetLen);

        byte[] update = CategoryUpdateRequestPacketPacketParser.toBytes(CategoryUpdateRequestPacket.newBuilder()
                .setPacketType((short) 0x3B).setTimestamp(1).setMsgId((short) 6).setCategoryId(3)
                .setParentCategoryId(-1).setName(name).build());
        CategoryUpdateRequestPacket updateRead = CategoryUpdateRequestPacketPacketParser.parse(update);
        assertArrayEquals(name, updateRead.name);
        assertEquals(update.length - 4, updateRead.packetLen);
    }

    @Test
    public void errorCodeInterceptorsMapTheCodesTheTasksBuild() {
        XLinkCoreErrorCodeInterceptor core = new XLinkCoreErrorCodeInterceptor();
        XLinkGatewayErrorCodeInterceptor gateway = new XLinkGatewayErrorCodeInterceptor();
        // subscribe (type 16) answered with ret 3: 2 * 100000 + 16 * 100 + 3
        assertEquals("SUBSCRIBE_DEVICE_FAIL_TICKET_INVAILD", core.getErrorDesc(201603).mErrorName);
        // gateway pair (type 21) answered with ret 1: 6 * 100000 + 21 * 100 + 1
        assertEquals("PAIRING_SUB_DEVICE_FAIL_REACH_PAIRING_LIMIT", gateway.getErrorDesc(602101).mErrorName);
        assertEquals("TASK_TIMEOUT", core.getErrorDesc(300101).mErrorName);
        // each table leaves the other's codes to the next interceptor
        assertNull(core.getErrorDesc(602101));
        // containsErrorCode agrees with getErrorDesc: the subscribe code belongs to the core table
        // and not to the gateway table.
        assertTrue(!gateway.containsErrorCode(201603) && core.containsErrorCode(201603));
    }
}
