/*
 * One timed light effect for a tune element: a time, the index of the element it targets, a
 * command payload and a string key. buildCommand fills the payload from a group, device or scene.
 * encrypt packs the payload into a 16-byte element packet or a 5-byte scene packet, and the two
 * parse methods read those packet sizes. The remaining accessors decode fields from the stored
 * command, and compareTo orders effects by time for sorting.
 */
package com.lannedex.mesh.ble.bean.tune;

import android.support.annotation.NonNull;

import com.lannedex.mesh.ble.bean.MeshDevice;
import com.lannedex.mesh.ble.bean.MeshGroup;
import com.lannedex.mesh.ble.bean.MeshScene;
import com.lannedex.utils.LeBleUtils;
import com.lannedex.utils.LeColorUtils;
import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Table;

import java.io.Serializable;

@Table(name = "MeshTuneEffect")
public class MeshTuneEffect extends MeshTuneBase implements Serializable, Comparable<MeshTuneEffect> {
    public final static String COLUMN_MESH_TUNE_EFFECT_TIME = "mesh_tune_effect_time";
    public final static String COLUMN_MESH_TUNE_EFFECT_COMMAND = "mesh_tune_effect_command";
    public final static String COLUMN_MESH_TUNE_EFFECT_KEY = "mesh_tune_effect_key";

    /**
     * One header byte, four time bytes, one element byte and ten command bytes.
     */
    public static final int EFFECT_LENGTH = 16;
    /**
     * Four time bytes and one trailing byte.
     */
    public static final int EFFECT_LENGTH_FOR_SCENE = 5;

    public static final int EFFECT_COMMAND_SIZE = 10;  // 命令部分的长度

    @Column(column = "mesh_tune_element_id")
    private int elementId;  // 元素之一
    @Column(column = COLUMN_MESH_TUNE_EFFECT_TIME)
    private int effectTime;
    @Column(column = COLUMN_MESH_TUNE_EFFECT_COMMAND)
    private byte[] command;
    @Column(column = COLUMN_MESH_TUNE_EFFECT_KEY)
    private String uniqueKey = null;

    /**
     * Element 0, time 0, empty key and no command, so isEmpty is true.
     */
    public MeshTuneEffect() {
        this(0, "");
    }

    public MeshTuneEffect(int effectTime, String uniqueKey) {
        this(0, effectTime, uniqueKey);
    }

    public MeshTuneEffect(int elementId, int effectTime, String uniqueKey) {
        super();
        this.elementId = elementId;
        this.effectTime = effectTime;
        this.uniqueKey = uniqueKey;
    }

    public boolean parseEffect(byte[] data) {
        if (data == null || data.length != EFFECT_LENGTH) return false;
        byte[] temp = new byte[4];
        // Byte 0, the header, is not checked; byte 5 is read unsigned, so 0xFF gives element 255.
        System.arraycopy(data, 1, temp, 0, 4);
        this.effectTime = LeBleUtils.bytes2int(temp);
        this.elementId = data[5] & 0x0FF;
        this.command = new byte[10];
        System.arraycopy(data, 6, command, 0, 10);
        return true;
    }

    public boolean parseEffectScene(byte[] data) {
        // Only time and element are read; the command is left as it was.
        if (data == null || data.length != EFFECT_LENGTH_FOR_SCENE) return false;
        byte[] temp = new byte[4];
        System.arraycopy(data, 0, temp, 0, 4);
        this.effectTime = LeBleUtils.bytes2int(temp);
        this.elementId = data[4] & 0x0FF;
        return true;
    }

    public int getElementId() {
        return elementId;
    }

    public void setElementId(int elementId) {
        this.elementId = elementId;
    }

    public int getEffectTime() {
        return effectTime;
    }

    public void setEffectTime(int effectTime) {
        this.effectTime = effectTime;
    }

    public byte[] getCommand() {
        return command;
    }

    public void setCommand(byte[] command) {
        this.command = command;
    }

    public String getUniqueKey() {
        return uniqueKey;
    }

    public void buildCommand(MeshGroup shortAddrInfo, int hue, boolean lightnessChanged) {
        // A null group leaves any existing command untouched.
        if (shortAddrInfo == null) return;
        this.command = new byte[10];
        // A positive mode id selects the 0x0B mode command; switch time goes low byte first, so
        // 300 (0x012C) gives 0x2C then 0x01.
        if (shortAddrInfo.getModeId() > 0) {
            this.command[0] = 0x0B;
            this.command[1] = (byte) shortAddrInfo.getModeId();
            this.command[2] = (byte) (shortAddrInfo.getSwitchTime() & 0x0FF);
            this.command[3] = (byte) (shortAddrInfo.getSwitchTime() >> 8 & 0x0FF);
            this.command[4] = (byte) shortAddrInfo.getFaddTime();
        } else {
            // Otherwise a 0x07 colour command from the first two values COLOR2HSL writes for the
            // given hue; byte 5 is 1 when lightness did not change, and unused bytes stay zero.
            int[] hsl = new int[3];
            LeColorUtils.COLOR2HSL(hue, hsl);
            this.command[0] = 0x07;
            this.command[1] = (byte) (hsl[0] & 0x0FF);
            this.command[2] = (byte) (hsl[1] & 0x0FF);
            this.command[3] = (byte) shortAddrInfo.getLevel();
            this.command[4] = (byte) shortAddrInfo.getState();
            this.command[5] = (byte) ((!lightnessChanged) ? 0x01 : 0);
        }
    }

    /**
     * Same layouts as the group version, but the colour comes from the device, and main type 3
     * gets a 0x15 command with the CCT value and the lightness flag in byte 2.
     */
    public void buildCommand(MeshDevice info, boolean lightnessChanged) {
        if (info == null) return;
        this.command = new byte[10];
        if (info.getModeId() > 0) {
            this.command[0] = 0x0B;
            this.command[1] = (byte) info.getModeId();
            this.command[2] = (byte) (info.getSwitchTime() & 0x0FF);
            this.command[3] = (byte) (info.getSwitchTime() >> 8 & 0x0FF);
            this.command[4] = (byte) info.getFaddTime();
        } else if (info.getMainType() == 3) {
            this.command[0] = 0x15;
            this.command[1] = (byte) info.getCct();
            this.command[2] = (byte) ((!lightnessChanged) ? 0x01 : 0);
        } else {
            int[] hsl = new int[3];
            LeColorUtils.COLOR2HSL(info.getColor(), hsl);
            this.command[0] = 0x07;
            this.command[1] = (byte) hsl[0];
            this.command[2] = (byte) hsl[1];
            this.command[3] = (byte) info.getLevel();
            this.command[4] = (byte) info.getState();
            this.command[5] = (byte) ((!lightnessChanged) ? 0x01 : 0);
        }
    }

    public void buildCommand(MeshScene scene) {
        if (scene != null) {
            // The one-byte length is what marks a scene effect for encrypt and getSceneId.
            this.command = new byte[1];
            this.command[0] = (byte) scene.getSceneId();
        }
    }


    public int getSceneId() {
        // Only element 0 with a one-byte command counts as a scene; the id is read unsigned, else
        // -1.
        if (elementId == 0 && isEmpty() == false && command.length == 1) {
            return command[0] & 0x0FF;
        }
        return -1;
    }

    public boolean isEmpty() {
        return (command == null || command.length == 0);
    }

    /**
     * 组装数据包
     */
    public byte[] encrypt() {
        // Null for a missing or empty command.
        if (command != null && command.length > 0) {
            byte[] ret = null;
            if (command.length == 1) {
                // Time goes out little-endian, e.g. 1000 (0x3E8) gives E8 03 00 00, then the scene
                // id.
                ret = new byte[5];
                ret[0] = (byte) (effectTime & 0x0FF);
                ret[1] = (byte) (effectTime >> 8 & 0x0FF);
                ret[2] = (byte) (effectTime >> 16 & 0x0FF);
                ret[3] = (byte) (effectTime >> 24 & 0x0FF);
                ret[4] = command[0];
            } else {
                // arraycopy needs at least ten command bytes; elementId keeps only its low byte.
                ret = new byte[16];
                ret[0] = 0x10;
                ret[1] = (byte) (effectTime & 0x0FF);
                ret[2] = (byte) (effectTime >> 8 & 0x0FF);
                ret[3] = (byte) (effectTime >> 16 & 0x0FF);
                ret[4] = (byte) (effectTime >> 24 & 0x0FF);
                ret[5] = (byte) elementId;
                System.arraycopy(this.command, 0, ret, 6, 10);
            }
            return ret;
        }
        return null;
    }

    public int getModeId() {
        // Only a ten-byte 0x0B command on a non-scene element yields a mode; otherwise -1.
        if (!isEmpty() && elementId > 0 && command.length == EFFECT_COMMAND_SIZE && command[0] == 0x0B) {
            return command[1] & 0x0FF;
        }
        return -1;
    }

    public void setUniqueKey(String uniqueKey) {
        this.uniqueKey = uniqueKey;
    }

    public int getFaddTime() {
        // Fade byte of a mode command; 0 without a positive mode id.
        if (getModeId() > 0) {
            return command[4] & 0x0FF;
        }
        return 0;
    }

    public boolean isFaster() {
        // Scene, empty and non-ten-byte commands count as faster.
        if (isEmpty() || elementId <= 0 || command.length != EFFECT_COMMAND_SIZE) {
            return true;
        }
        // The lightness flag is byte 2 for 0x15 and byte 5 otherwise; buildCommand writes 0 when
        // lightness changed, so that case returns true, as do 0x0B commands, whose byte 5 is never
        // set.
        byte lightnessChange = 0;
        if (command[0] == 0x15) lightnessChange = command[2];
        else lightnessChange = command[5];
        return (lightnessChange == 0x00);
    }

    @Override
    public int compareTo(@NonNull MeshTuneEffect another) {
        // Time only, so equal times compare as equal.
        return Integer.compare(this.getEffectTime(), another.getEffectTime());
    }
}
