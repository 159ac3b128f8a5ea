/*
 * Serializes protocol models into big-endian bytes using java.nio.ByteBuffer's default order. Each
 * packet method writes its fields at the buffer's current position. The nested forms call the
 * header writers first, so a TLV and its frame go into one buffer. The header writers also fill in
 * the length field from the model's getLength(). The byte[] entry points allocate a buffer of the
 * model's exact length and return its whole backing array, while the ByteBuffer variants leave
 * allocation and position to the caller.
 */
package cn.aldevia.sdk.core.java;

import cn.aldevia.sdk.common.ByteUtil;
import cn.aldevia.sdk.core.java.models.frame.FrameDeviceDiscover;
import cn.aldevia.sdk.core.java.models.frame.FrameDeviceNotify;
import cn.aldevia.sdk.core.java.models.frame.FrameHeader;
import cn.aldevia.sdk.core.java.models.tlv.TLVHeader;
import cn.aldevia.sdk.core.java.models.tlv.TlvDeviceConnect;
import cn.aldevia.sdk.core.java.models.tlv.TlvDeviceDiscover;
import cn.aldevia.sdk.core.java.models.tlv.TlvDeviceNotify;
import cn.aldevia.sdk.core.java.models.tlv.TlvProbe;
import cn.aldevia.sdk.core.java.models.tlv.TlvProbeCloud;
import cn.aldevia.sdk.core.java.models.xlink.XLinkHeader;
import cn.aldevia.sdk.core.java.models.xlink.XLinkHeaderHolder;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Packet相关的管理类
 */
public enum PacketManager {
    /**
     * The single enum constant gives one shared, stateless instance, which getInstance returns.
     */
    INSTANCE;

    public static PacketManager getInstance() {
        return INSTANCE;
    }

    /**
     * Dispatches on runtime type, testing TlvProbe before TlvProbeCloud; any other object yields
     * ByteUtil.EMPTY_BYTES instead of an exception.
     */
    public byte[] packet(@NotNull Object obj) {
        if (TlvProbe.class.isInstance(obj)) {
            return packetTlvProbe((TlvProbe) obj);
        } else if (TlvProbeCloud.class.isInstance(obj)) {
            return packetTlvProbeCloud((TlvProbeCloud) obj);
        }
        return ByteUtil.EMPTY_BYTES;
    }

    /**
     * A null array writes nothing, so the length field written just before it must be zero for the
     * output to stay consistent.
     */
    private void putBytes(@NotNull ByteBuffer buffer, byte[] bytes) {
        if (bytes != null) {
            buffer.put(bytes);
        }
    }

    /**
     * Overwrites header.frameLen as a side effect, so the model afterwards carries the computed
     * value; for example, a getLength() of 10 stores 7.
     */
    public void packetFrameHeader(@NotNull ByteBuffer buffer, @NotNull FrameHeader header) throws BufferUnderflowException {
        // frame length excludes the 1-byte frame type and the 2-byte length field
        header.frameLen = ByteUtil.intSubLastShort(header.getLength() - 3);
        buffer.put(header.frameType);
        buffer.putShort(header.frameLen);
    }

    /**
     * Follows the same pattern for TLV headers: a getLength() of 12 stores a packetLen of 8 on the
     * model before both shorts are written.
     */
    public void packetTlvHeader(@NotNull ByteBuffer buffer, @NotNull TLVHeader header) throws BufferUnderflowException {
        // packet length excludes the 2-byte packet type and the 2-byte length field
        header.packetLen = ByteUtil.intSubLastShort(header.getLength() - 4);
        buffer.putShort(header.packetType);
        buffer.putShort(header.packetLen);
    }

    /**
     * Writes the tag, one version byte, the two-byte option length and the option content, in that
     * order; optionLen is written as stored, not recomputed from optionContent.
     */
    public void packetXlinkHeader(@NotNull ByteBuffer buffer, @NotNull XLinkHeader header) throws BufferUnderflowException {
        putBytes(buffer, header.xlinkTag);
        buffer.put(header.version);
        buffer.putShort(header.optionLen);
        putBytes(buffer, header.optionContent);
    }

    public void packetFrameDeviceNotify(@NotNull ByteBuffer buffer, @NotNull FrameDeviceNotify frameDeviceNotify) throws BufferUnderflowException {
        packetFrameHeader(buffer, frameDeviceNotify);
        buffer.putShort(frameDeviceNotify.pidLen);
        putBytes(buffer, frameDeviceNotify.pid);
        buffer.putShort(frameDeviceNotify.macLen);
        putBytes(buffer, frameDeviceNotify.mac);
    }

    public void packetFrameDeviceDiscover(@NotNull ByteBuffer buffer, @NotNull FrameDeviceDiscover frameDeviceDiscover) throws BufferUnderflowException {
        packetFrameHeader(buffer, frameDeviceDiscover);
        buffer.putShort(frameDeviceDiscover.pidLen);
        putBytes(buffer, frameDeviceDiscover.pid);
        // The mac length and mac are written only for discover-type frames, the same condition
        // under which parseFrameDeviceDiscover reads them, so both sides stay aligned.
        if (frameDeviceDiscover.frameType == FrameTypes.FRAME_TYPE_DISCOVER) {
            buffer.putShort(frameDeviceDiscover.macLen);
            putBytes(buffer, frameDeviceDiscover.mac);
        }
    }

    /**
     * Allocates room for the header plus remainReserveLen bytes and returns the buffer positioned
     * just after the header, ready for the caller to append the body.
     */
    public ByteBuffer packetDefaultXlinkHeader(int remainReserveLen, @Nullable byte[] xlinkOptionContent) throws BufferUnderflowException {
        XLinkHeaderHolder xlinkHeader = new XLinkHeaderHolder();
        xlinkHeader.optionLen = ByteUtil.getBytesLengthForShort(xlinkOptionContent);
        xlinkHeader.optionContent = xlinkOptionContent;
        ByteBuffer buffer =  ByteBuffer.allocate(xlinkHeader.getLength() + remainReserveLen);
        packetXlinkHeader(buffer, xlinkHeader);
        return buffer;
    }

    public void packetTlvDeviceNotify(@NotNull ByteBuffer buffer, @NotNull TlvDeviceNotify tlvDeviceNotify) throws BufferUnderflowException {
        packetTlvHeader(buffer, tlvDeviceNotify);
        buffer.putShort(tlvDeviceNotify.msgId);
        buffer.put(tlvDeviceNotify.protocolVersion);
        buffer.put(tlvDeviceNotify.bound);
        buffer.putShort(tlvDeviceNotify.reserved);
        // When deviceNotify is null, the packet ends after the reserved field.
        if (tlvDeviceNotify.deviceNotify != null) {
            packetFrameDeviceNotify(buffer, tlvDeviceNotify.deviceNotify);
        }
    }

    public void packetTlvDeviceDiscover(@NotNull ByteBuffer buffer, @NotNull TlvDeviceDiscover tlvDeviceDiscover) throws BufferUnderflowException {
        packetTlvHeader(buffer, tlvDeviceDiscover);
        buffer.putShort(tlvDeviceDiscover.msgId);
        buffer.put(tlvDeviceDiscover.protocolVersion);
        buffer.putShort(tlvDeviceDiscover.reserved);
        if (tlvDeviceDiscover.deviceDiscover != null) {
            packetFrameDeviceDiscover(buffer, tlvDeviceDiscover.deviceDiscover);
        }
    }

    public void packetTlvDeviceConnect(@NotNull ByteBuffer buffer, @NotNull TlvDeviceConnect tlvDeviceConnect) throws BufferUnderflowException {
        packetTlvHeader(buffer, tlvDeviceConnect);
        buffer.putShort(tlvDeviceConnect.msgId);
        buffer.put(tlvDeviceConnect.protocolVersion);
        buffer.putShort(tlvDeviceConnect.connectedPort);
        buffer.put(tlvDeviceConnect.gatewayId);
    }

    /**
     * The buffer is sized by getLength(), and array() returns the entire backing array, so the
     * written fields must fill it exactly or trailing zero bytes remain.
     */
    public byte[] packetTlvProbe(@NotNull TlvProbe tlvProbe) {
        try {
            ByteBuffer buffer = ByteBuffer.allocate(tlvProbe.getLength());
            packetTlvHeader(buffer, tlvProbe);
            buffer.putInt(tlvProbe.timestamp);
            buffer.putShort(tlvProbe.msgId);
            buffer.put(tlvProbe.flag);
            buffer.put(tlvProbe.count);
            putBytes(buffer, tlvProbe.indexs);
            return buffer.array();
        } catch (BufferUnderflowException e) {
            return ByteUtil.EMPTY_BYTES;
        }
    }

    /**
     * Uses the same layout as the probe, minus the leading four-byte timestamp.
     */
    public byte[] packetTlvProbeCloud(@NotNull TlvProbeCloud tlvProbeCloud) {
        try {
            ByteBuffer buffer = ByteBuffer.allocate(tlvProbeCloud.getLength());
            packetTlvHeader(buffer, tlvProbeCloud);
            buffer.putShort(tlvProbeCloud.msgId);
            buffer.put(tlvProbeCloud.flag);
            buffer.put(tlvProbeCloud.count);
            putBytes(buffer, tlvProbeCloud.indexs);
            return buffer.array();
        } catch (BufferUnderflowException e) {
            return ByteUtil.EMPTY_BYTES;
        }
    }
}
