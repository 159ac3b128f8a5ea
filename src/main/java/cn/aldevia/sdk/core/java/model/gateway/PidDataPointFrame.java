/*
 * A pid byte array paired with a data point payload, with both lengths derived at build time.
 * getFrameSize reports how many bytes the frame occupies, and TriggerCategoryAction adds that
 * value to its own packetLen.
 */
package cn.aldevia.sdk.core.java.model.gateway;

public class PidDataPointFrame {
    public byte[] pid;
    public byte pidLen;
    public short payloadLen;
    public short dataPointLen;
    public byte[] dataPointPayload;

    public PidDataPointFrame() {
    }

    private PidDataPointFrame(Builder builder) {
        pid = builder.pid;
        dataPointPayload = builder.dataPointPayload;
        // A null pid counts as length 0. The byte cast wraps any pid longer than 127 bytes to a
        // negative length.
        pidLen = (byte)(pid != null ? pid.length : 0);
        dataPointLen = (short) (dataPointPayload != null ? dataPointPayload.length : 0);
        // With a 4-byte pid and a 6-byte payload this gives 3 + 4 + 2 + 6 = 15.
        payloadLen = (short)(3 + pidLen + 2 + dataPointLen);
    }

    /**
     * This uses the same formula as payloadLen, but in int arithmetic. An instance made with the
     * no-argument constructor has both lengths at zero and returns 5.
     */
    public int getFrameSize(){
        return (3 + pidLen + 2 + dataPointLen);
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private byte[] pid;
        private byte[] dataPointPayload;

        private Builder() {
        }

        public Builder setPid(byte[] pid) {
            this.pid = pid;
            return this;
        }

        public Builder setDataPointPayload(byte[] dataPointPayload) {
            this.dataPointPayload = dataPointPayload;
            return this;
        }

        public PidDataPointFrame build() {
            return new PidDataPointFrame(this);
        }
    }
}
