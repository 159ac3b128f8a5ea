/*
 * Flattened view model of a mesh target (a device, a group, or a plain labelled entry), built
 * either field by field or by copying from a MeshDevice or MeshGroup. Its setters for color, level
 * and state call clearMode, which resets the mode id to -1 and both timings to 0, so a direct
 * light change drops any running dynamic mode. A mode must therefore be set after those setters,
 * or it is wiped.
 */
package com.lannedex.mesh.ble.bean;

import android.support.annotation.NonNull;

public class MeshAgent extends BaseBean {

    public static final int TAG_TYPE_DEVICE = 0;
    public static final int TAG_TYPE_DEVICE_TYPE = 1;
    public static final int TAG_TYPE_GROUP = 2;
    public static final int TAG_TYPE_SCENE = 3;
    public static final int TAG_TYPE_DYNAMIC = 4;
    /**
     * Integer.MAX_VALUE keeps this value apart from the small tag values 0 to 4 above.
     */
    public static final int TAG_TYPE_ALL = Integer.MAX_VALUE;

    private int state;
    private int dataType;
    private int color;
    private int level;
    private int mainType;
    private int shortAddr;
    private int listIndex;
    private int tagType;
    private int icon;
    private int cct;
    private int modeId;
    private int switchTime;
    private int faddTime;
    private String name;
    /**
     * Only stored and returned here; nothing in this class reads it.
     */
    private From from;

    public enum From {EDIT, OTHER}

    public MeshAgent() {
    }

    /**
     * Label-style entry: only name, icon and tag type are set, and every other int stays 0.
     */
    public MeshAgent(String name, int icon, int tagType) {
        this.name = name;
        this.icon = icon;
        this.tagType = tagType;
    }

    /**
     * Leaves state, tagType, modeId and the timings at 0, so modeId is 0 here, not the -1 that
     * clearMode uses for no mode.
     */
    public MeshAgent(int listIndex, int shortAddr, int mainType, int color, int level, String name) {
        this.listIndex = listIndex;
        this.shortAddr = shortAddr;
        this.mainType = mainType;
        this.color = color;
        this.level = level;
        this.name = name;
    }

    /**
     * Group copy forces TAG_TYPE_GROUP and takes the group id as shortAddr; color, cct and
     * dataType are not copied and stay 0. The delay fields written here are inherited from
     * BaseBean.
     */
    public MeshAgent(int listIndex, int mainType, @NonNull MeshGroup group){
        this.listIndex = listIndex;
        this.mainType = mainType;
        this.shortAddr = group.getGroupId();
        this.level = group.getLevel();
        this.state = group.getState();
        this.name = group.getGroupName();
        this.tagType = TAG_TYPE_GROUP;
        this.modeId = group.getModeId();
        this.switchTime = group.getSwitchTime();
        this.faddTime = group.getFaddTime();
        this.delayId = group.getDelayId();
        this.delayStartMillisecond = group.getDelayStartMillisecond();
    }

    /**
     * Unlike the group constructor, the tag type comes from the caller, and color, cct and
     * dataType are copied from the device.
     */
    public MeshAgent(int listIndex, int tagType, @NonNull MeshDevice device){
        this.listIndex = listIndex;
        shortAddr = device.getShortAddr();
        mainType = device.getMainType();
        color = device.getColor();
        level = device.getLevel();
        name = device.getName();
        state = device.getState();
        this.tagType = tagType;
        dataType = device.getDataType();
        delayId = device.getDelayId();
        delayStartMillisecond = device.getDelayStartMillisecond();
        modeId = device.getModeId();
        switchTime = device.getSwitchTime();
        faddTime = device.getFaddTime();
        cct = device.getCct();
    }

    // main types 4 and 5 are the RGB light types
    public boolean isRGBLight() {
        return mainType == 4 || mainType == 5;
    }

    public From getFrom() {
        return from;
    }

    public void setFrom(From from) {
        this.from = from;
    }

    public int getShortAddr() {
        return shortAddr;
    }

    public void setShortAddr(int shortAddr) {
        this.shortAddr = shortAddr;
    }

    public int getMainType() {
        return mainType;
    }

    public void setMainType(int mainType) {
        this.mainType = mainType;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
        clearMode();
    }

    public int getLevel() {
        return level;
    }

    /**
     * -1 marks no active mode; setModeId, setSwitchTime and setFaddTime never trigger this reset
     * themselves, so only color, level and state changes do.
     */
    private void clearMode(){
        setModeId(-1);
        setFaddTime(0);
        setSwitchTime(0);
    }

    public void setLevel(int level) {
        this.level = level;
        clearMode();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getListIndex() {
        return listIndex;
    }

    public void setListIndex(int listIndex) {
        this.listIndex = listIndex;
    }

    public int getTagType() {
        return tagType;
    }

    public void setTagType(int tagType) {
        this.tagType = tagType;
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

    public int getDataType() {
        return dataType;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    public int getFaddTime() {
        return faddTime;
    }

    public void setFaddTime(int faddTime) {
        this.faddTime = faddTime;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
        clearMode();
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public int getCct() {
        return cct;
    }

    /**
     * Unlike setColor and setLevel, changing cct leaves the mode fields intact.
     */
    public void setCct(int cct) {
        this.cct = cct;
    }

}
