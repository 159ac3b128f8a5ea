/*
 * Decodes one tune record from a 16-byte effect layout or a 5-byte scene layout into an id, a time
 * and an optional 10-byte command.
 */
package com.lannedex.mesh.ble.bean.tune;

import com.lannedex.utils.LeBleUtils;

import java.io.Serializable;

public class MeshTuneItem implements Serializable {
    private int id;
    private int time;
    private byte[] command;

    public static final int MESH_TUNE_ITEM_LENGTH = 16;
    public static final int MESH_TUNE_ITEM_SCENE_LENGTH = 5;

    /**
     * In the 16-byte layout, byte 0 is skipped, bytes 1–4 are the time, byte 5 the id and bytes
     * 6–15 the command. In the 5-byte layout, bytes 0–3 are the time, byte 4 the id, and the
     * command stays null. Any other length leaves every field at its default.
     */
    public MeshTuneItem(byte[] data) {
        if (data != null) {
            if (data.length == MESH_TUNE_ITEM_LENGTH) {
                byte[] buf = new byte[4];
                System.arraycopy(data, 1, buf, 0, 4);
                time = LeBleUtils.bytes2int(buf);

                id = data[5] & 0xff;

                command = new byte[10];
                System.arraycopy(data, 6, command, 0, 10);
            } else if (data.length == MESH_TUNE_ITEM_SCENE_LENGTH) {
                byte[] buf = new byte[4];
                System.arraycopy(data, 0, buf, 0, 4);
                time = megreInt(buf);

                id = data[4] & 0xff;
            }
        }
    }


    /**
     * Combines the bytes low byte first, but starts from 1 and ORs each byte in, so bit 0 of the
     * result is always set. For example, bytes 10 00 00 00 give 0x11.
     */
    private int megreInt(byte[] ints) {
        int ret = 0x01;
        if (ints != null) {
            for (int i = 0; i < ints.length; i++) {
                ret |= ((ints[i] & 0xff) << (i * 8));
            }
        }
        return ret;
    }

    /**
     * Copies the first 10 bytes; a shorter command array throws ArrayIndexOutOfBoundsException.
     */
    public MeshTuneItem(int id, int time, byte[] command) {
        this.id = id;
        this.time = time;
        this.command = new byte[10];
        System.arraycopy(command, 0, this.command, 0, 10);
    }


    public MeshTuneItem(int id, int time) {
        this.id = id;
        this.time = time;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public byte[] getCommand() {
        return command;
    }

    public void setCommand(byte[] command) {
        this.command = command;
    }
}
