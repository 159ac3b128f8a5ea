/*
 * Holds one one-key action as a database row, with the xUtils annotations mapping each field to a
 * column of the MeshOneKey table, and converts it between received device bytes and an outgoing
 * parameter block. The byte constructor decodes a record: it reads the action type and a
 * little-endian short address, derives meshType from that address, then reads the fields that
 * belong to the type. getParams goes the other way, packing the type, address and type-specific
 * fields into a fixed 10-byte array whose layout depends on meshType and type. Any field that a
 * decode path does not set keeps the default from the meshType constructor.
 */
package com.lannedex.mesh.ble.bean;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

import java.io.Serializable;

@Table(name = "MeshOneKey")
public class MeshOneKey implements Serializable {

    public static final String COLUMN_MESHONEKEY_MESHTYPE = "mesh_type";
    public static final String COLUMN_MESHONEKEY_DELAYTIME = "delay_time";
    public static final String COLUMN_MESHONEKEY_MODEID = "mode_id";
    public static final String COLUMN_MESHONEKEY_SWITCHTIME = "switch_time";
    public static final String COLUMN_MESHONEKEY_FADETIME = "fade_time";
    public static final String COLUMN_MESHONEKEY_SHORTCLICKSCENEID = "short_click_sceneid";
    public static final String COLUMN_MESHONEKEY_LONGCLICKSCENEID = "long_click_sceneId";
    public static final String COLUMN_MESHONEKEY_MINDEVICETYPE = "min_device_type";
    public static final String COLUMN_MESHONEKEY_TYPE = "type";
    public static final String COLUMN_MESHONEKEY_SHORTADDR = "short_addr";

    /**
     * Values of type; both the byte constructor and getParams switch on them to decide which of
     * the fields below carry data.
     */
    public static final int ONEKEY_TYPE_BROADCAST = 0;
    public static final int ONEKEY_TYPE_SWITCH_LEVEL = 1;
    public static final int ONEKEY_TYPE_SWITCH_CCT = 2;
    public static final int ONEKEY_TYPE_SWITCH_COLOR = 3;
    public static final int ONEKEY_TYPE_DYNAMIC = 4;
    public static final int ONEKEY_TYPE_SCENE = 5;

    public static final int DELAY_UNIT = 10;

    /**
     * Primary key of the row, used by xUtils.
     */
    @Id
    protected long id;
    @Column(column = "meshdevice_mac_str")
    private String macs;
    @Column(column = COLUMN_MESHONEKEY_MESHTYPE)
    private int meshType;
    @Column(column = COLUMN_MESHONEKEY_DELAYTIME)
    private int delayTime;
    @Column(column = COLUMN_MESHONEKEY_MODEID)
    private int modeId;
    @Column(column = COLUMN_MESHONEKEY_SWITCHTIME)
    private int switchTime;
    @Column(column = COLUMN_MESHONEKEY_FADETIME)
    private int fadeTime;
    @Column(column = COLUMN_MESHONEKEY_SHORTCLICKSCENEID)
    private int shortClickSceneId;
    @Column(column = COLUMN_MESHONEKEY_LONGCLICKSCENEID)
    private int longClickSceneId;
    @Column(column = COLUMN_MESHONEKEY_MINDEVICETYPE)
    private int minDeviceType;
    @Column(column = COLUMN_MESHONEKEY_TYPE)
    private int type;
    @Column(column = COLUMN_MESHONEKEY_SHORTADDR)
    private int shortAddr;

    /**
     * Defaults meshType to Integer.MAX_VALUE, the same value the byte constructor assigns for
     * address 0xFFFF, so getParams takes its default branch for such an object.
     */
    public MeshOneKey(){
        this(Integer.MAX_VALUE);
    }

    /**
     * Scene ids start at -1 and the timing fields at 0, so a decoded record overwrites only what
     * its type carries.
     */
    public MeshOneKey(int meshType){
        setMeshType(meshType);
        setDelayTime(0);
        setModeId(0);
        setSwitchTime(0);
        setFadeTime(0);
        setShortClickSceneId(-1);
        setLongClickSceneId(-1);
        setMinDeviceType(6);
    }

    /**
     * Expects at least 7 bytes: index 0 is not read, index 1 is the type, indexes 2 and 3 are the
     * address low and high bytes, and index 4 onward depends on the type. Null or shorter input
     * throws NullPointerException.
     */
    public MeshOneKey(byte... values) {
        this();

        if (values == null || values.length < 7) {
            throw new NullPointerException();
        }

        setType(values[1] & 0xFF);
        // Little-endian 16-bit value: bytes 0x05 and 0x80 give 5 + (0x80 << 8) = 0x8005.
        setShortAddr((values[2] & 0xFF) + ((values[3] & 0xFF) << 8));

        // Address 0xFFFF maps to Integer.MAX_VALUE, 0x8001 through 0x8008 map to 2, and anything
        // else maps to 0. The strict comparison leaves 0x8000 itself at 0; for example 0x8005
        // gives 2 and 0x0003 gives 0.
        if (getShortAddr() == 0xFFFF) {
            setMeshType(Integer.MAX_VALUE);
        } else if (getShortAddr() > 0x8000 && getShortAddr() <= 0x8008) {
            setMeshType(2);
        } else {
            setMeshType(0);
        }

        switch (getType()) {
            case ONEKEY_TYPE_SWITCH_LEVEL:
            case ONEKEY_TYPE_SWITCH_CCT:
            case ONEKEY_TYPE_SWITCH_COLOR:
                // Delay is little-endian: bytes 0x2C and 0x01 give 44 + 256 = 300.
                setDelayTime((values[4] & 0xFF) + ((values[5] & 0xFF) << 8));
                break;
            case ONEKEY_TYPE_DYNAMIC:
                setModeId(values[4] & 0xFF);
                setSwitchTime((values[5] & 0xFF) + ((values[6] << 8)));
                // Fade time is optional: an eighth byte is read only when present, otherwise the
                // field stays 0.
                if (values.length > 7) {
                    setFadeTime(values[7] & 0xFF);
                }
                break;
            case ONEKEY_TYPE_SCENE:
                // Scene records replace the address-derived meshType with 3, which selects the
                // scene layout in getParams.
                setMeshType(3);
                setShortClickSceneId(values[4] & 0xFF);
                setLongClickSceneId(values[5] & 0xFF);
                break;
            default:
                break;
        }
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getShortAddr() {
        return shortAddr;
    }

    public void setShortAddr(int shortAddr) {
        this.shortAddr = shortAddr;
    }

    public int getDelayTime() {
        return delayTime;
    }

    public void setDelayTime(int delayTime) {
        this.delayTime = delayTime;
    }

    public int getModeId() {
        return modeId;
    }

    public void setModeId(int modeId) {
        this.modeId = modeId;
    }

    public int getSwitchTime() {
        return switchTime;
    }

    public void setSwitchTime(int switchTime) {
        this.switchTime = switchTime;
    }

    public int getFadeTime() {
        return fadeTime;
    }

    public void setFadeTime(int fadeTime) {
        this.fadeTime = fadeTime;
    }

    public int getShortClickSceneId() {
        return shortClickSceneId;
    }

    public void setShortClickSceneId(int shortClickSceneId) {
        this.shortClickSceneId = shortClickSceneId;
    }

    public int getLongClickSceneId() {
        return longClickSceneId;
    }

    public void setLongClickSceneId(int longClickSceneId) {
        this.longClickSceneId = longClickSceneId;
    }

    public int getMeshType() {
        return meshType;
    }

    public int getMinDeviceType() {
        return minDeviceType;
    }

    public void setMinDeviceType(int minDeviceType) {
        this.minDeviceType = minDeviceType;
    }

    public void setMeshType(int meshType) {
        this.meshType = meshType;
    }

    public String getMacs() {
        return macs;
    }

    public void setMacs(String macs) {
        this.macs = macs;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    /**
     * Always returns 10 bytes, and any position not written stays 0. Byte 0 is always the type.
     * The remaining bytes depend on meshType: 0 and 2 write the address low byte then high byte, 3
     * writes the address and both scene ids, 4 writes nothing more, and any other value, including
     * the Integer.MAX_VALUE default, goes to the default branch.
     */
    public byte[] getParams() {
        byte[] params = new byte[10];
        params[0] = (byte) getType();
        switch (getMeshType()) {
            case 0:
            case 2:
                // Dynamic actions pack the address, modeId, switchTime in little-endian order and
                // fadeTime into bytes 1 through 6. Other types pack the address and delayTime into
                // bytes 1 through 4; a delayTime of 300 becomes 0x2C, 0x01.
                if (getType() == ONEKEY_TYPE_DYNAMIC) {
                    params[1] = (byte) (getShortAddr() & 0xFF);
                    params[2] = (byte) ((getShortAddr() >> 8) & 0xFF);
                    params[3] = (byte) getModeId();
                    params[4] = (byte) (getSwitchTime() & 0xFF);
                    params[5] = (byte) ((getSwitchTime() >> 8) & 0xFF);
                    params[6] = (byte) (getFadeTime() & 0xFF);
                } else {
                    params[1] = (byte) (getShortAddr() & 0xFF);
                    params[2] = (byte) ((getShortAddr() >> 8) & 0xFF);
                    params[3] = (byte) (getDelayTime() & 0xFF);
                    params[4] = (byte) ((getDelayTime() >> 8) & 0xFF);
                }
                break;
            case 3:
                params[1] = (byte) (getShortAddr() & 0xFF);
                params[2] = (byte) (getShortAddr() & 0xFF);
                // Scene ids are masked to one byte, so the default of -1 is sent as 0xFF.
                params[3] = (byte) (getShortClickSceneId() & 0xFF);
                params[4] = (byte) (getLongClickSceneId() & 0xFF);
                break;
            // For meshType 4 only the type byte is sent, followed by nine zero bytes.
            case 4:
                break;
            default:
                // Uses the same field positions as the meshType 0 and 2 branch, choosing between
                // the dynamic layout and the delay layout by type.
                if (getType() == ONEKEY_TYPE_DYNAMIC) {
                    params[1] = (byte) (getShortAddr() & 0xFF);
                    params[2] = (byte) (getShortAddr() & 0xFF);
                    params[3] = (byte) getModeId();
                    params[4] = (byte) (getSwitchTime() & 0xFF);
                    params[5] = (byte) ((getSwitchTime() >> 8) & 0xFF);
                    params[6] = (byte) (getFadeTime() & 0xFF);
                } else {
                    params[1] = (byte) (getShortAddr() & 0xFF);
                    params[2] = (byte) (getShortAddr() & 0xFF);
                    params[3] = (byte) (getDelayTime() & 0xFF);
                    params[4] = (byte) ((getDelayTime() >> 8) & 0xFF);
                }
                break;
        }
        return params;
    }

}
