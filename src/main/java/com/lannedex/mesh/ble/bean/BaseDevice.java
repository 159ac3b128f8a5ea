/*
 * Base for device-like beans. It carries runtime light state: on/off state, level, mode, color,
 * switch and fade times, and cct. All of these are @Transient, so none is stored as a column. The
 * constructor fixes a DeviceType kind, and subclasses supply a display name and icon.
 */
package com.lannedex.mesh.ble.bean;

import android.content.Context;

import com.lidroid.xutils.db.annotation.Transient;

public abstract class BaseDevice extends BaseBean {
    public static final String BASE_DEVICE = "base_device";
    @Transient
    protected int state = 0;
    @Transient
    protected int level = 0;
    @Transient
    protected int modeId = 0;
    @Transient
    protected int color = 0;
    @Transient
    protected int switchTime = 0;
    @Transient
    protected int faddTime = 0;
    @Transient
    protected int cct = 0;
    @Transient
    @DeviceType
    private int type = DeviceType.DEVICE_TYPE_ALL;

    public BaseDevice(int type) {
        this.type = type;
    }


    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public boolean isOpen() {
        return state == 1;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getModeId() {
        return modeId;
    }

    public void setModeId(int modeId) {
        this.modeId = modeId;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getSwitchTime() {
        return switchTime;
    }

    public void setSwitchTime(int switchTime) {
        this.switchTime = switchTime;
    }

    public int getFaddTime() {
        return faddTime;
    }

    public void setFaddTime(int faddTime) {
        this.faddTime = faddTime;
    }

    public int getCct() {
        return cct;
    }

    public void setCct(int cct) {
        this.cct = cct;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public abstract String getName(Context context);

    public abstract int getIcon();

    /**
     * Holds the kind codes used on the type field: 0 to 3, and 11 for the device-kind screen.
     * setType accepts any int, and nothing checks it against these values.
     */
    public @interface DeviceType {
        /**
         * 灯类型列表
         */
        int DEVICE_TYPE_ALL = 0;
        /**
         * 设备类型
         */
        int DEVICE_TYPE_DEVICE = 1;
        /**
         * 灯组类型
         */
        int DEVICE_TYPE_GROUP = 2;
        /**
         * 场景类型
         */
        int DEVICE_TYPE_SCENE = 3;
        /**
         * 设备种类界面
         */
        int DEVICE_TYPE_DEVICE_TYPE = 11;

    }
}
