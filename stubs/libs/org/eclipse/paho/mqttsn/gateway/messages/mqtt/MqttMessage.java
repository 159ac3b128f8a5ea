/*
 * Part of the stand-in for the Eclipse Paho MQTT-SN gateway library (no registry serves it),
 * written from the SDK's callers (cn.aldevia.sdk.core.java.mqtt): an MQTT 3.1.1 control packet.
 * toBytes encodes it and fromBytes decodes one, for the packet types the SDK's broker handles.
 * getMsgType is the MQTT packet type (1 CONNECT ... 13 PINGRESP).
 */
package org.eclipse.paho.mqttsn.gateway.messages.mqtt;

import org.eclipse.paho.mqttsn.gateway.exceptions.MqttsException;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

public abstract class MqttMessage {
    protected int msgType;
    protected int msgId;

    public int getMsgType() {
        return msgType;
    }

    public int getMsgId() {
        return msgId;
    }

    public void setMsgId(int msgId) {
        this.msgId = msgId;
    }

    /** The whole packet: fixed header, remaining length, variable header and payload. */
    public abstract byte[] toBytes();

    /**
     * Decodes the first length bytes of data, which must hold exactly one packet. Returns null
     * for a packet type not modelled here (such as DISCONNECT).
     */
    public static MqttMessage fromBytes(byte[] data, int length) throws MqttsException {
        Input in = new Input(data, length);
        int first = in.u8();
        int remaining = 0;
        for (int shift = 0, digit = 0x80; (digit & 0x80) != 0; shift += 7) {
            if (shift > 21) {
                throw new MqttsException("malformed remaining length");
            }
            digit = in.u8();
            remaining |= (digit & 0x7F) << shift;
        }
        if (remaining != length - in.pos) {
            throw new MqttsException("remaining length " + remaining + " does not match the packet");
        }
        MqttMessage message;
        switch (first >> 4) {
            case 1: message = new MqttConnect(); break;
            case 2: message = new MqttConnack(); break;
            case 3: message = new MqttPublish(); break;
            case 4: message = new MqttPuback(); break;
            case 5: message = new MqttPubRec(); break;
            case 6: message = new MqttPubRel(); break;
            case 7: message = new MqttPubComp(); break;
            case 8: message = new MqttSubscribe(); break;
            case 9: message = new MqttSuback(); break;
            case 10: message = new MqttUnsubscribe(); break;
            case 11: message = new MqttUnsuback(); break;
            case 12: message = new MqttPingReq(); break;
            case 13: message = new MqttPingResp(); break;
            default: return null;
        }
        message.decode(in, first & 0x0F);
        return message;
    }

    /** Reads the variable header and payload; flags are the low four bits of the first byte. */
    void decode(Input in, int flags) throws MqttsException {
    }

    static byte[] packet(int firstByte, ByteArrayOutputStream body) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(firstByte);
        int length = body.size();
        do {
            int digit = length % 128;
            length /= 128;
            out.write(length > 0 ? digit | 0x80 : digit);
        } while (length > 0);
        byte[] bytes = body.toByteArray();
        out.write(bytes, 0, bytes.length);
        return out.toByteArray();
    }

    /** A packet whose variable header is only the message id. */
    byte[] idPacket(int firstByte) {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        putShort(body, msgId);
        return packet(firstByte, body);
    }

    static void putShort(ByteArrayOutputStream out, int value) {
        out.write((value >> 8) & 0xFF);
        out.write(value & 0xFF);
    }

    static void putString(ByteArrayOutputStream out, String value) {
        byte[] bytes = (value == null ? "" : value).getBytes(StandardCharsets.UTF_8);
        putShort(out, bytes.length);
        out.write(bytes, 0, bytes.length);
    }

    static final class Input {
        private final byte[] data;
        private final int end;
        private int pos;

        Input(byte[] data, int length) {
            this.data = data;
            this.end = length;
        }

        int u8() throws MqttsException {
            if (pos >= end) {
                throw new MqttsException("packet too short");
            }
            return data[pos++] & 0xFF;
        }

        int u16() throws MqttsException {
            return (u8() << 8) | u8();
        }

        String string() throws MqttsException {
            int length = u16();
            if (pos + length > end) {
                throw new MqttsException("packet too short");
            }
            String value = new String(data, pos, length, StandardCharsets.UTF_8);
            pos += length;
            return value;
        }

        byte[] rest() {
            byte[] bytes = new byte[end - pos];
            System.arraycopy(data, pos, bytes, 0, bytes.length);
            pos = end;
            return bytes;
        }
    }
}
