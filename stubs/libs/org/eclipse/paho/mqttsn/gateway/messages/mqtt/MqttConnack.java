/* Part of the Paho MQTT-SN gateway stand-in: MQTT 3.1.1 CONNACK (return code 0 = accepted). */
package org.eclipse.paho.mqttsn.gateway.messages.mqtt;

import org.eclipse.paho.mqttsn.gateway.exceptions.MqttsException;

import java.io.ByteArrayOutputStream;

public class MqttConnack extends MqttMessage {
    private int returnCode;

    public MqttConnack() {
        msgType = 2;
    }

    public int getReturnCode() {
        return returnCode;
    }

    public void setReturnCode(int returnCode) {
        this.returnCode = returnCode;
    }

    @Override
    public byte[] toBytes() {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        body.write(0);
        body.write(returnCode);
        return packet(0x20, body);
    }

    @Override
    void decode(Input in, int flags) throws MqttsException {
        in.u8();
        returnCode = in.u8();
    }
}
