/*
 * Reads protocol models back out of big-endian byte buffers, following the field order
 * PacketManager writes. Most methods consume fields from the buffer's current position and advance
 * it. getFrameType and getTlvType can peek instead, and tryParseXlinkHeader restores the position.
 * The low-level parsers let BufferUnderflowException escape when data runs short, while the two
 * byte[] entry points catch it and return null. Length fields are taken as read and decide how
 * many bytes getBytes takes next.
 */
package cn.aldevia.sdk.core.java;

import cn.aldevia.sdk.core.java.models.frame.FrameDeviceDiscover;
import cn.aldevia.sdk.core.java.models.frame.FrameDeviceNotify;
import cn.aldevia.sdk.core.java.models.frame.FrameHeader;
import cn.aldevia.sdk.core.java.models.tlv.TLVHeader;
import cn.aldevia.sdk.core.java.models.tlv.TLVResultHeader;
import cn.aldevia.sdk.core.java.models.tlv.TlvDeviceNotify;
import cn.aldevia.sdk.core.java.models.tlv.TlvProbeCloudResult;
import cn.aldevia.sdk.core.java.models.tlv.TlvProbeResult;
import cn.aldevia.sdk.core.java.models.xlink.XLinkHeader;
import cn.aldevia.sdk.core.java.models.xlink.XLinkHeaderHolder;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public enum ParseManager {
    INSTANCE;

    public static ParseManager getInstance() {
        return INSTANCE;
    }

    /**
     * A length of zero or less returns null and reads nothing, so empty pid, mac or option fields
     * come back as null rather than an empty array. Otherwise exactly len bytes are consumed, or
     * BufferUnderflowException is thrown.
     */
    private byte[] getBytes(@NotNull ByteBuffer buffer, int len) {
        if (len > 0) {
            byte[] bytes = new byte[len];
            buffer.get(bytes);
            return bytes;
        }
        return null;
    }

    public byte getFrameType(@NotNull ByteBuffer buffer, boolean isPeek) throws BufferUnderflowException {
        // With no byte left, the method returns -1 and leaves the buffer untouched. With isPeek,
        // the position is put back so the next parse starts at the type byte.
        if (buffer.remaining() >= 1) {
            int pos = buffer.position();
            byte ft = buffer.get();
            if (isPeek) {
                buffer.position(pos);
            }
            return ft;
        }
        return -1;
    }

    public short getTlvType(@NotNull ByteBuffer buffer, boolean isPeek) throws BufferUnderflowException {
        // Applies the same peek rule to the two-byte TLV type; fewer than two remaining bytes give
        // -1.
        if (buffer.remaining() >= 2) {
            int pos = buffer.position();
            short tt = buffer.getShort();
            if (isPeek) {
                buffer.position(pos);
            }
            return tt;
        }
        return -1;
    }

    /**
     * @description 尝试解析XLinkHeader
     * @return XLinkAgreementData 的起始位置(XLink Header中缺少,XLink Agreement中存在的字段),解析失败返回-1
     */
    public int tryParseXlinkHeader(@NotNull ByteBuffer byteBuffer) {
        // The finally block restores the saved position on every path, so the buffer is left as it
        // was, and the result is the absolute index just past the header. For example, from
        // position 0 with an option length of 3, the result is the tag length + 1 + 2 + 3. A tag
        // mismatch or a short buffer gives -1.
        int indexBak = byteBuffer.position();
        try {
            XLinkHeader xLinkHeader = new XLinkHeaderHolder();
            parseXlinkHeader(byteBuffer, xLinkHeader);
            if (Arrays.equals(xLinkHeader.xlinkTag, XLinkHeader.XLINK_HEADER_TAG_BYTES)) {
                return byteBuffer.position();
            }
            return -1;
        } catch (BufferUnderflowException e) {
            return -1;
        } finally {
            byteBuffer.position(indexBak);
        }
    }

    public void parseFrameHeader(@NotNull ByteBuffer buffer, @NotNull FrameHeader frameHeader) throws BufferUnderflowException {
        frameHeader.frameType = buffer.get();
        // frameLen is stored as read and is not checked against the bytes actually present.
        frameHeader.frameLen = buffer.getShort();
    }

    public void parseTlvHeader(@NotNull ByteBuffer buffer, @NotNull TLVHeader header) throws BufferUnderflowException {
        header.packetType = buffer.getShort();
        header.packetLen = buffer.getShort();
    }

    /**
     * The result header is 11 bytes: the type and length shorts, a four-byte timestamp, a two-byte
     * msgId and a one-byte ret.
     */
    public void parseTlvResultHeader(@NotNull ByteBuffer buffer, @NotNull TLVResultHeader header) throws BufferUnderflowException {
        parseTlvHeader(buffer, header);
        header.timestamp = buffer.getInt();
        header.msgId = buffer.getShort();
        header.ret = buffer.get();
    }

    public void parseXlinkHeader(@NotNull ByteBuffer buffer, @NotNull XLinkHeader header) throws BufferUnderflowException {
        // The tag length comes from XLINK_HEADER_TAG_BYTES, so a buffer with a different tag is
        // still read field by field; only tryParseXlinkHeader compares the tag.
        header.xlinkTag = getBytes(buffer, XLinkHeader.XLINK_HEADER_TAG_BYTES.length);
        header.version = buffer.get();
        header.optionLen = buffer.getShort();
        header.optionContent = getBytes(buffer, header.optionLen);
    }

    public FrameDeviceNotify parseFrameDeviceNotify(@NotNull ByteBuffer buffer) throws BufferUnderflowException {
        FrameDeviceNotify frameDeviceNotify = new FrameDeviceNotify();
        parseFrameHeader(buffer, frameDeviceNotify);
        frameDeviceNotify.pidLen = buffer.getShort();
        frameDeviceNotify.pid = getBytes(buffer, frameDeviceNotify.pidLen);
        frameDeviceNotify.macLen = buffer.getShort();
        frameDeviceNotify.mac = getBytes(buffer, frameDeviceNotify.macLen);
        return frameDeviceNotify;
    }

    public FrameDeviceDiscover parseFrameDeviceDiscover(@NotNull ByteBuffer buffer) throws BufferUnderflowException {
        FrameDeviceDiscover frameDeviceDiscover = new FrameDeviceDiscover();
        parseFrameHeader(buffer, frameDeviceDiscover);
        frameDeviceDiscover.pidLen = buffer.getShort();
        frameDeviceDiscover.pid = getBytes(buffer, frameDeviceDiscover.pidLen);
        // Mac fields are read only for discover-type frames, matching packetFrameDeviceDiscover.
        if (frameDeviceDiscover.frameType == FrameTypes.FRAME_TYPE_DISCOVER) {
            frameDeviceDiscover.macLen = buffer.getShort();
            frameDeviceDiscover.mac = getBytes(buffer, frameDeviceDiscover.macLen);
        }
        return frameDeviceDiscover;
    }

    public TlvDeviceNotify parseTlvDeviceNotify(@NotNull ByteBuffer buffer) throws BufferUnderflowException {
        TlvDeviceNotify tlvDeviceNotify = new TlvDeviceNotify();
        parseTlvHeader(buffer, tlvDeviceNotify);
        tlvDeviceNotify.msgId = buffer.getShort();
        tlvDeviceNotify.protocolVersion = buffer.get();
        tlvDeviceNotify.bound = buffer.get();
        tlvDeviceNotify.reserved = buffer.getShort();
        // Unlike the packing side, the nested frame is always read here, so a packet that ends
        // after the reserved field throws BufferUnderflowException.
        tlvDeviceNotify.deviceNotify = parseFrameDeviceNotify(buffer);
        return tlvDeviceNotify;
    }

    /**
     * 解析{@link cn.aldevia.sdk.core.java.models.tlv.TlvProbe} 发送获取数据后的返回结果数据
     */
    public @Nullable TlvProbeResult parseTlvProbeResult(byte[] tlvPacket) {
        // When ret is not 0, flag and datapoints are left unassigned. On success, datapoints take
        // every remaining byte, or null if none remain. A packet shorter than the result header
        // returns null.
        try {
            ByteBuffer buffer = ByteBuffer.wrap(tlvPacket);
            TlvProbeResult result = new TlvProbeResult();
            parseTlvResultHeader(buffer, result);
            if (result.ret == 0) { // 成功时才解析packet里剩下的数据
                result.flag = buffer.get();
                result.datapoints = getBytes(buffer, buffer.remaining());
            }
            return result;
        } catch (BufferUnderflowException e) {
            return null;
        }
    }

    /**
     * The field order here is msgId, flag, then timestamp, with no ret byte, which differs from
     * TLVResultHeader, so parseTlvResultHeader is not used. A short packet returns null.
     */
    public @Nullable TlvProbeCloudResult parseTlvProbeCloudResult(byte[] tlvPacket) {
        try {
            ByteBuffer buffer = ByteBuffer.wrap(tlvPacket);
            TlvProbeCloudResult result = new TlvProbeCloudResult();
            parseTlvHeader(buffer, result);
            result.msgId = buffer.getShort();
            result.flag = buffer.get();
            result.timestamp = buffer.getInt();
            result.datapoints = getBytes(buffer, buffer.remaining());
            return result;
        } catch (BufferUnderflowException e) {
            return null;
        }
    }
}
