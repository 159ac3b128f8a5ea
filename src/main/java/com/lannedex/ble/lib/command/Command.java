/*
 * Holds one BLE operation: the service and characteristic it targets, the kind of access, an
 * optional payload and tag, and a delay. The shorter constructors chain to the five-argument one
 * and pass null for whatever they omit.
 */
package com.lannedex.ble.lib.command;

import com.lannedex.utils.LeBleUtils;

import java.util.UUID;

public class Command {
    public UUID serviceUUID;
    public UUID characteristicUUID;
    public CommandType commandType;
    public byte[] datas;
    public Object tag;
    public int delay;



    /**
     * Defaults to a write with no target and no payload.
     */
    public Command() {
        this(null, null, CommandType.WRITE);
    }



    public Command(UUID serviceUUID, UUID characteristicUUID, CommandType commandType) {
        this(serviceUUID, characteristicUUID, commandType, null);
    }



    public Command(UUID serviceUUID, UUID characteristicUUID, CommandType commandType, byte[] datas) {
        this(serviceUUID, characteristicUUID, commandType, datas, null);
    }



    /**
     * Every constructor ends here, so each new command starts with a delay of zero.
     */
    public Command(UUID serviceUUID, UUID characteristicUUID, CommandType commandType, byte[] datas, Object tag) {
        this.serviceUUID = serviceUUID;
        this.characteristicUUID = characteristicUUID;
        this.commandType = commandType;
        this.datas = datas;
        this.tag = tag;

        delay = 0;
    }



    public static Command newInstance() {
        return new Command();
    }



    /**
     * Resets only the target and payload; commandType, tag and delay keep their values.
     */
    public void clear() {
        serviceUUID = null;
        characteristicUUID = null;
        datas = null;
    }



    @Override
    public String toString() {
        return "Command{" + "serviceUUID=" + serviceUUID + ", characteristicUUID=" + characteristicUUID + ", commandType=" + commandType + ", datas=" + LeBleUtils.byte2Hex(datas) + ", tag=" + tag + ", delay=" + delay + '}';
    }
}
