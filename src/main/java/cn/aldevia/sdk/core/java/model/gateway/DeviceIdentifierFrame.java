/*
 * Holds the identifier of one device as a MAC and a PID, each with a one-byte length. The private
 * constructor takes the arrays from the Builder and derives both lengths from them. getPacketLen
 * then reports how many bytes the frame adds to an enclosing request.
 */
package cn.aldevia.sdk.core.java.model.gateway;

/**
 * 通过以下两个参数中的任意一个唯一定位到设备
 * 例：
 * <pre>
 * +--------+--------+--------+
 * | macLen |   mac  | pidLen |
 * +--------+--------+--------+
 * |    1   |        |    1   |
 * +--------+--------+--------+
 *
 * +--------+
 * |   pid  |
 * +--------+
 * | nByte  |
 * +--------+
 * </pre>
 * <p>
 */
public class DeviceIdentifierFrame {

    public byte macLen;
    public byte[] mac;
    public byte pidLen;
    public byte[] pid;

    /**
     * Counts the two length bytes plus the MAC and PID bytes. For example, a 6-byte MAC and a
     * 4-byte PID give 6 + 1 + 1 + 4 = 12. With the no-arg constructor the lengths stay 0, so the
     * result is 2.
     */
    public short getPacketLen() {
        return (short) (macLen + 1 + 1 + pidLen);
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public DeviceIdentifierFrame() {
    }

    /**
     * Both builder arrays must be set, because reading mac.length or pid.length on null throws
     * NullPointerException. The (byte) casts keep only the low 8 bits of each array length.
     */
    private DeviceIdentifierFrame(Builder builder) {
        mac = builder.mac;
        macLen = (byte) mac.length;
        pid = builder.pid;
        pidLen = (byte) pid.length;
    }

    public static final class Builder {
        private byte[] mac;
        private byte[] pid;

        private Builder() {
        }

        public Builder setMac(byte[] mac) {
            this.mac = mac;
            return this;
        }

        public Builder setPid(byte[] pid) {
            this.pid = pid;
            return this;
        }

        public DeviceIdentifierFrame build() {
            return new DeviceIdentifierFrame(this);
        }
    }
}
