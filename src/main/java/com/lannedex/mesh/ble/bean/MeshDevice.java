/*
 * Models one mesh node: xUtils column annotations mark the identity that is stored (name, short
 * address, main and second type, MAC, gateway MAC, sharing user), while live state such as online
 * status, on/off, level, colour, dynamic mode, ttc and hops is @Transient. Live state comes from a
 * status record of at least 10 bytes, read by the byte-array constructor and again by refresh,
 * both through the same dataType switch. Other constructors build a device from an identity record
 * or make placeholder entries told apart by base type (0, 1 or 11) and by sentinel short
 * addresses. getName(Context), getIcon and getDeviceIconId turn the base type, short address and
 * the main and second types into display text and drawables. Alarms are kept in an in-memory list
 * that holds each alarm id only once.
 */
package com.lannedex.mesh.ble.bean;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.lannedex.mesh.ble.R;
import com.lannedex.mesh.ble.bean.alarm.MeshAlarm;
import com.lannedex.utils.LeLogUtils;
import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.annotation.Transient;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

@Table(name = "MeshDevice")
public class MeshDevice extends BaseDevice implements Comparable<MeshDevice>, MeshDeviceType {
    public static final String TABLE_MESH_DEVICE = "MeshDevice";
    public static final String COLUMN_MESHDEVICE_MAC = "meshdevice_mac";
    public static final String COLUMN_MESHDEVICE_MAC_STR = "meshdevice_mac_str";
    public static final String COLUMN_MESHDEVICE_SHORT_ADDR = "meshdevice_shortaddr";
    public static final String COLUMN_MESHDEVICE_MAIN_TYPE = "meshdevice_main_type";
    public static final String COLUMN_MESHDEVICE_SECOND_TYPE = "meshdevice_second_type";
    public static final String COLUMN_MESHDEVICE_NAME = "meshdevice_name";
    public static final String COLUMN_MESHDEVICE_GATEWAY_MAC = "meshdevice_gateway_mac";

    /***
     * 分享用户
     */
    @Column(column = "mesh_share_user_name")
    private String fromUsername;
    /***
     * 此设备是否在本地绑定
     */
    @Transient
    private boolean isMemroy = true;
    @Transient
    private boolean sceneSelect = false;
    @Transient
    private boolean hasPullStatus = false;
    /***
     * 自研设备
     */
    @Transient
    private boolean copyright = false;
    @Column(column = COLUMN_MESHDEVICE_NAME)
    private String name;
    @Column(column = COLUMN_MESHDEVICE_MAIN_TYPE)
    private int mainType;
    @Column(column = COLUMN_MESHDEVICE_SECOND_TYPE)
    private int secondType;
    @Column(column = COLUMN_MESHDEVICE_SHORT_ADDR)
    private int shortAddr;
    @Column(column = COLUMN_MESHDEVICE_GATEWAY_MAC)
    private byte[] gatewayMacAddress = null;
    /**
     * A 6-byte MAC, copied from bytes 4 to 9 of an identity record; getMacs formats it into macs.
     */
    @Column(column = COLUMN_MESHDEVICE_MAC)
    private byte[] addr;
    /***
     * 实际区分的地址
     */
    @Column(column = COLUMN_MESHDEVICE_MAC_STR)
    private String macs;
    /**
     * Any nonzero value means online for both onLine and isOnline.
     */
    @Transient
    private int status;
    @Transient
    private int firmwareVersion;
    /**
     * Picks which bytes of a status record carry data: 1 on/off, 2 plus level, 3 plus hue and sat,
     * 4 plus cct, 5 dynamic mode.
     */
    @Transient
    private int dataType;
    @Transient
    private int state;
    @Transient
    private int hue;
    @Transient
    private int sat;
    @Transient
    private int ttc;
    @Transient
    private int hops;
    @Transient
    private int sort;
    @Transient
    private int modeId;

    /**
     * Filled only through addAlarm, which skips an alarm whose id is already present.
     */
    @Transient
    private List<MeshAlarm> alarmList = new ArrayList<>();
    /**
     * supportAlarm is true once firmwareVersion reaches this value, so firmware 4 has no alarms
     * and 5 does.
     */
    public static final int VERSION_HAS_ALARM = 5;

    /***
     * 固件校验版本提升为8时，需要重新校验
     */
    public static final int VERSION_MUST_CHECK = 8;

    public static final int CALE_CHECK_MODE = 0;

    /**
     * Set together with androidVersion by setCheckParams; both are added into buildEncode.
     */
    @Transient
    private int iosVersion;
    @Transient
    private int androidVersion;

    /**
     * Base type 1 with an empty name; status stays 0, so a device made this way reports offline
     * until its status is set.
     */
    public MeshDevice() {
        super(1);
        name = "";
        setSort(0);
    }

    /**
     * Builds a base-type-11 entry that is online and on at level 0x7F; getName returns null and
     * getIcon returns 0 for base type 11.
     */
    public MeshDevice(int shortAddr, int mainType) {
        super(11);
        setState(1);
        setStatus(0x01);
        setLevel(0x7F);
        setShortAddr(shortAddr);
        setMainType(mainType);
        setSort(1);
        isMemroy = true;
    }

    /**
     * Reads an identity record of at least 10 bytes: byte 0 is skipped, bytes 1 to 3 give main
     * type, second type and firmware version, and bytes 4 to 9 give the MAC. A null or shorter
     * array throws NullPointerException.
     */
    public MeshDevice(int shortAddr, byte[] macAddr) {
        super(1);
        name = "";
        setSort(0);
        if (macAddr == null || macAddr.length < 10)
            throw new NullPointerException();
        // Only the low 8 bits of the given address are kept, so 0x1234 becomes 0x34.
        this.shortAddr = shortAddr & 0xFF;
        this.mainType = macAddr[1] & 0xFF;
        this.secondType = macAddr[2] & 0xFF;
        this.firmwareVersion = macAddr[3] & 0xFF;
        // On a new object addr is still null here, so a fresh 6-byte buffer always takes the copy.
        if (this.addr == null)
            this.addr = new byte[6];
        System.arraycopy(macAddr, 4, addr, 0, addr.length);
        if (this.addr != null && this.addr.length == 6) {
            // %02X prints a Byte as its unsigned value, so the bytes 0x11, 0x22, 0xAB, 0x01, 0x02,
            // 0x03 become "11:22:AB:01:02:03".
            macs = String.format(Locale.getDefault(), "%02X:%02X:%02X:%02X:%02X:%02X",
                    addr[0], addr[1], addr[2], addr[3], addr[4], addr[5]);
        }
    }

    /***
     * create mesh device type ,for mesh mode changer
     *
     * @param meshType
     */
    public MeshDevice(@NonNull MeshDevice meshType) {
        // Only the type is taken from the argument. RGB and RGBW both become LIGHT_RGB, and the
        // short address Integer.MAX_VALUE makes isSortType true; name, MAC and state are not
        // copied.
        super(11);
        setState(1);
        setStatus(0x01);
        setLevel(0x7F);
        setShortAddr(Integer.MAX_VALUE);
        setMainType(meshType.isRGBLight() ? MeshDeviceType.LIGHT_RGB : meshType.getMainType());
        setSort(1);
    }

    /**
     * Reads a status record of at least 10 bytes; byte 7 is never read, and a null or shorter
     * array throws NullPointerException.
     */
    public MeshDevice(byte[] devices) {
        super(1);
        name = "";
        setSort(0);
        if (devices == null || devices.length < 10)
            throw new NullPointerException();
        //0x00,设备地址;0x01,在线状态;0x02,数据类型;0x03,开关状态;0x04,亮度
        //0x05,色温或hue;0x06,sat;0x08,ttc;0x09,hops
        shortAddr = devices[0] & 0xFF;
        status = devices[1] & 0xFF;
        dataType = devices[2] & 0xFF;
        // Any dataType other than 1 to 5 leaves state, level, colour and mode fields as they were,
        // but status, ttc and hops are still read.
        switch (dataType) {
            case 1: {        //开关型
                state = devices[3] & 0xFF;
                // Static data types call clearDynamicMode so that a device leaving mode 5 no
                // longer shows the old mode id and timings.
                clearDynamicMode();
                break;
            }
            case 2: { //可调光
                state = devices[3] & 0xFF;
                level = devices[4] & 0xFF;
                clearDynamicMode();
                break;
            }
            case 3: {        //可调色
                state = devices[3] & 0xFF;
                level = devices[4] & 0xFF;
                hue = devices[5] & 0xFF;
                sat = devices[6] & 0xFF;
                clearDynamicMode();
                break;
            }
            case 4: {        //可调色温
                state = devices[3] & 0xFF;
                level = devices[4] & 0xFF;
                cct = devices[5] & 0xFF;
                clearDynamicMode();
                break;
            }
            // Dynamic mode forces state to on and keeps the mode fields; switchTime is
            // little-endian across bytes 4 and 5, so 0x10 then 0x02 gives 0x0210, which is 528.
            case 5: {
                state = 1;
                modeId = devices[3] & 0xFF;
                switchTime = (devices[4] & 0xFF) | ((devices[5]) << 8);
                faddTime = devices[6] & 0xFF;
                break;
            }
        }
        // ttc and hops sit at fixed offsets for every data type.
        ttc = devices[8] & 0xFF;        //传输次数
        hops = devices[9] & 0xFF;        //跳数
    }

    /***
     * 更新单个Mesh设备结构体对象数据
     */
    public void refresh(int addr, byte[] data) {
        // A record for another address is logged and dropped, so nothing is changed. data[0] is
        // not read here; a record shorter than 10 bytes throws ArrayIndexOutOfBoundsException.
        if (addr != this.shortAddr) {
            LeLogUtils.w(String.format(Locale.getDefault(), "refresh device(addr[0X%x] fail)", addr));
            return;
        }
        // Same layout and switch as the byte-array constructor; a change to one parser must be
        // made in the other as well.
        status = data[1] & 0xFF;
        dataType = data[2] & 0xFF;
        switch (dataType) {
            case 1: {        //开关型
                state = data[3] & 0xFF;
                clearDynamicMode();
                break;
            }
            case 2: { //可调光
                state = data[3] & 0xFF;
                level = data[4] & 0xFF;
                clearDynamicMode();
                break;
            }
            case 3: {        //可调色
                state = data[3] & 0xFF;
                level = data[4] & 0xFF;
                hue = data[5] & 0xFF;
                sat = data[6] & 0xFF;
                clearDynamicMode();
                break;
            }
            case 4: {        //可调色温
                state = data[3] & 0xFF;
                level = data[4] & 0xFF;
                cct = data[5] & 0xFF;
                clearDynamicMode();
                break;
            }
            case 5: {
                state = 1;
                modeId = data[3] & 0xFF;
                switchTime = (data[4] & 0xFF) | ((data[5]) << 8);
                faddTime = data[6] & 0xFF;
                break;
            }
        }
        ttc = data[8] & 0xFF;        //传输次数
        hops = data[9] & 0xFF;        //跳数
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getMainType() {
        return mainType;
    }

    public void setMainType(int mainType) {
        this.mainType = mainType;
    }

    public int getSecondType() {
        return secondType;
    }

    public void setSecondType(int secondType) {
        this.secondType = secondType;
    }


    public int getShortAddr() {
        return shortAddr;
    }

    public void setShortAddr(int shortAddr) {
        this.shortAddr = shortAddr;
    }


    public byte[] getAddr() {
        return addr;
    }

    public void setAddr(byte[] addr) {
        this.addr = addr;
    }

    public boolean onLine() {
        return this.status != 0;
    }


    public int getFirmwareVersion() {
        return firmwareVersion;
    }

    public void setFirmwareVersion(int firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }


    public int getDataType() {
        return dataType;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    /**
     * Returns ten sample RGB devices named "0" to "9", online and on; nextInt(0xFF) gives levels
     * from 0 to 254. Their short address stays 0, so getName(Context) and getIcon give the
     * single-light text and icon.
     */
    public static List<MeshDevice> getTestDatas() {
        List<MeshDevice> meshDevices = new ArrayList<>();
        for (int index = 0; index < 10; index++) {
            MeshDevice device = new MeshDevice();
            device.setName(String.valueOf(index));
            device.setMainType(MeshDeviceType.LIGHT_RGB);
            device.setLevel(new Random().nextInt(0xFF) % 256);
            device.setState(1);
            device.setStatus(0x01);
            meshDevices.add(device);
        }
        return meshDevices;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    /**
     * Sorts by main type in descending order, so a gateway (0x20) comes before an RGB light
     * (0x04); devices with the same main type compare as equal.
     */
    @Override
    public int compareTo(@NonNull MeshDevice device) {
        if (this.mainType < device.getMainType())
            return 1;
        else if (this.mainType > device.getMainType())
            return -1;
        else
            return 0;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getTtc() {
        return ttc;
    }

    public void setTtc(int ttc) {
        this.ttc = ttc;
    }

    public int getHops() {
        return hops;
    }

    public void setHops(int hops) {
        this.hops = hops;
    }

    @Override
    public boolean isOpen() {
        return state != 0x00;
    }

    @Override
    public int getState() {
        return state;
    }

    @Override
    public void setState(int state) {
        this.state = state;
    }

    @Override
    public int getCct() {
        return cct;
    }

    @Override
    public void setCct(int cct) {
        this.cct = cct;
    }

    public boolean isRGBLight() {
        return mainType == LIGHT_RGB || mainType == LIGHT_RGBW;
    }

    /**
     * The (byte) casts compare only the low 8 bits, so a mainType of 0x104 counts as LIGHT_RGB
     * here but not in isRGBLight.
     */
    public boolean isLight() {
        return (byte) mainType == LIGHT_DIMMABLE || (byte) mainType == LIGHT_CCT ||
                (byte) mainType == LIGHT_RGB || (byte) mainType == LIGHT_RGBW || (byte) mainType == LIGHT_RGBWC ||
                (byte) mainType == LIGHT_BUNCH || (byte) mainType == LIGHT_BELT || (byte) mainType == LIGHT_POWE_LI;
    }

    public boolean isGateway() {
        return (byte) mainType == GATEWAY;
    }

    public boolean isOnline() {
        return this.status != 0x00;
    }

    public boolean isSwitch() {
        return (byte) mainType == SWITCH_DIMMABLE || (byte) mainType == SWITCH_DIMMABLE_COLOR || (byte) mainType == ONE_KEY;
    }

    /**
     * -1 is a sentinel address checked here; no constructor shown sets it.
     */
    public boolean isSortHead() {
        return shortAddr == -1;
    }

    /**
     * Integer.MAX_VALUE is the address set by the copy-type constructor.
     */
    public boolean isSortType() {
        return shortAddr == Integer.MAX_VALUE;
    }

    public boolean isMemroy() {
        return isMemroy;
    }

    public void setMemroy(boolean memroy) {
        isMemroy = memroy;
    }

    public int getHue() {
        return hue;
    }

    public void setHue(int hue) {
        this.hue = hue;
    }

    public int getSat() {
        return sat;
    }

    public void setSat(int sat) {
        this.sat = sat;
    }

    @Override
    public int getModeId() {
        return modeId;
    }

    @Override
    public void setModeId(int modeId) {
        this.modeId = modeId;
    }

    @Override
    public int getSwitchTime() {
        return switchTime;
    }

    @Override
    public void setSwitchTime(int switchTime) {
        this.switchTime = switchTime;
    }

    @Override
    public int getFaddTime() {
        return faddTime;
    }

    @Override
    public void setFaddTime(int faddTime) {
        this.faddTime = faddTime;
    }

    public boolean isSceneSelect() {
        return sceneSelect;
    }

    public void setSceneSelect(boolean sceneSelect) {
        this.sceneSelect = sceneSelect;
    }

    public String getFromUsername() {
        return fromUsername;
    }

    public void setFromUsername(String fromUsername) {
        this.fromUsername = fromUsername;
    }

    public boolean isHasPullStatus() {
        return hasPullStatus;
    }

    public void setHasPullStatus(boolean hasPullStatus) {
        this.hasPullStatus = hasPullStatus;
    }

    public boolean isCopyright() {
        return copyright;
    }

    public void setCopyright(boolean copyright) {
        this.copyright = copyright;
    }

    /**
     * Builds the colon-separated string from addr on first use and caches it. If addr is not 6
     * bytes, the stored value is returned as it is, which may be null or empty.
     */
    public String getMacs() {
        if (TextUtils.isEmpty(macs)) {
            if (this.addr != null && this.addr.length == 6) {
                macs = String.format(Locale.getDefault(), "%02X:%02X:%02X:%02X:%02X:%02X",
                        addr[0], addr[1], addr[2], addr[3], addr[4], addr[5]);
            }
        }
        return macs;
    }

    public void setMacs(String macs) {
        this.macs = macs;
    }

    /**
     * faddTime -1 together with modeId 0 is the no-dynamic-mode state set for data types 1 to 4.
     */
    public void clearDynamicMode() {
        modeId = 0;
        switchTime = 0;
        faddTime = -1;
    }

    /***
     * 添加告警
     */
    public void addAlarm(MeshAlarm alarm) {
        // A null alarm is ignored. An alarm whose id is already in the list is not added, so the
        // list holds at most one entry per id.
        if (alarm != null) {
            boolean canAdd = true;
            for (MeshAlarm temp : alarmList) {
                if (temp.getAlarmId() == alarm.getAlarmId()) {
                    canAdd = false;
                }
            }
            if (canAdd) {
                alarmList.add(alarm);
            }
        }
    }

    /***
     * 删除告警
     */
    public boolean removeAlarm(MeshAlarm alarm) {
        // Scans from the end and removes only the first match found, which is the last alarm with
        // that id; it returns whether something was removed.
        boolean result = false;
        if (alarm != null) {
            for (int index = alarmList.size() - 1; index >= 0; index--) {
                MeshAlarm temp = alarmList.get(index);
                if (temp.getAlarmId() == alarm.getAlarmId()) {
                    alarmList.remove(index);
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    /***
     * 是否支持告警
     *
     * @return true 支持  false 不支持
     */
    public boolean supportAlarm() {
        boolean isSuport = false;
        if (firmwareVersion >= VERSION_HAS_ALARM) {
            isSuport = true;
        }
        return isSuport;
    }

    public void clearAlarm() {
        alarmList.clear();
    }


    /***
     * 是否是一键多功能设备
     * @return true
     */
    public boolean isOneKeyDevice() {
        return mainType == ONE_KEY;
    }

    /***
     * 是否必须校验，目前始终为 false
     */
    public boolean mustCheck() {
        return false;
    }

    /**
     * Stored only for buildEncode.
     */
    public void setCheckParams(int iosSn, int androidSn) {
        this.iosVersion = iosSn;
        this.androidVersion = androidSn;
    }


    /***
     * 获取校验规则
     */
    public int getCaleMode() {
        return 0;
    }

    /***
     * 根据固件格式化数值
     * firmwareVersion 固件版本  最大两字节
     */
    public int cacleFirmware() {

        int[] tempArray = {0, 1, 2, 3, 4, 5, 6, 7, 8};

        /***
         * 分离数据
         */
        int left = (firmwareVersion & 0xFF);
        // left is the low byte and right the bits above it; for firmwareVersion 0x0105 they are 5
        // and 1.
        int right = (firmwareVersion >> 8);
        int result = 0x44;
        result += left;

        result += (left | 0x11);


        result += (right | 0x02);

        result += (right << 3);


        for (int index = 0; index < tempArray.length; index++) {
            int temp = tempArray[index];
            result = (result << temp) % 0xFF;
        }
        // The return value depends only on left, right and firmwareVersion. For 0x0105, (5 | 0x11)
        // is 21 and (1 | 2) % 10 is 3, so 21 << 3 is 168 and 261 + 168 gives 429.
        int chk = firmwareVersion + ((left | 0x11) << ((right | 2) % 10));
        return chk;
    }

    /**
     * Adds the firmware value, the check mode (always 0) and the two version numbers from
     * setCheckParams. For firmware 0x0105 with setCheckParams(2, 3), the result is 429 + 0 + 2 + 3
     * = 434.
     */
    public int buildEncode() {
        int firmeare = cacleFirmware();
        int rule = this.getCaleMode();
        return firmeare + rule + iosVersion + androidVersion;
    }

    public void setGatewayMacAddress(byte[] macAddress) {
        this.gatewayMacAddress = macAddress;
    }

    public byte[] getGatewayMacAddress() {
        return this.gatewayMacAddress;
    }

    /**
     * Gives 12 uppercase hex digits with no separators, for example "AABBCC010203". It returns
     * null when the gateway MAC is unset or not 6 bytes.
     */
    public String getGatewayMac() {

        if (this.gatewayMacAddress != null && this.gatewayMacAddress.length == 6) {
            return String.format(Locale.getDefault(), "%02X%02X%02X%02X%02X%02X",
                    gatewayMacAddress[0] & 0xFF, gatewayMacAddress[1] & 0xFF, gatewayMacAddress[2] & 0xFF, gatewayMacAddress[3] & 0xFF, gatewayMacAddress[4] & 0xFF, gatewayMacAddress[5] & 0xFF);
        }
        return null;
    }

    /**
     * Base type 0 gives the all-lights string and base type 11 gives null. Any other type gives
     * the single-light tab string when the short address is 0, and otherwise the stored name.
     */
    @Override
    public String getName(Context context) {
        String name = null;
        switch (super.getType()) {
            case 0: {
                name = context.getResources().getString(R.string.lights_all);
                break;
            }
            case 11: {
                break;
            }
            default: {
                if (shortAddr == 0x0000) {
                    name = context.getResources().getString(R.string.tab_light);
                } else
                    name = getName();
                break;
            }
        }
        return name;
    }

    /**
     * A main type not listed below keeps the RGB icon. For RGB, RGBW, CCT and RGBWC lights, the
     * second type refines the icon, and any second type not listed falls back to the main type's
     * default.
     */
    public int getDeviceIconId() {
        int iconId = R.drawable.icon_light_rgb;

        switch (getMainType()) {
            case MeshDeviceType.GATEWAY: {
                iconId = R.drawable.icon_gateway;
                break;
            }
            case MeshDeviceType.LIGHT_BUNCH: {        //线灯灯
                iconId = R.drawable.icon_light_bunch;
                break;
            }
            case MeshDeviceType.LIGHT_BELT: {        //灯带
                iconId = R.drawable.icon_light_belt;
                break;
            }
            //无线开关
            case MeshDeviceType.SWITCH_DIMMABLE:
            case MeshDeviceType.SWITCH_DIMMABLE_COLOR:
                iconId = R.drawable.icon_fittin;
                break;

            case MeshDeviceType.ONE_KEY:
                iconId = R.drawable.icon_one_key;
                break;

            case MeshDeviceType.LIGHT_DIMMABLE: {
                iconId = R.drawable.icon_light_common;
                break;
            }
            case MeshDeviceType.LIGHT_RGB:
            case MeshDeviceType.LIGHT_RGBW: {
                switch (getSecondType()) {
                    case MeshDeviceType.SECOND_TYPE_AMBIENT: {
                        iconId = R.drawable.icon_light_ambient;
                        break;
                    }
                    case MeshDeviceType.SECOND_TYPE_DOWN_LIGHT:     //筒灯
                        iconId = R.drawable.icon_light_down;
                        break;
                    case MeshDeviceType.SECOND_TYPE_STRIP:        //灯带
                        iconId = R.drawable.icon_light_strip;
                        break;
                    case MeshDeviceType.SECOND_TYPE_CEILING:            //吸顶灯
                        iconId = R.drawable.icon_light_ceiling;
                        break;
                    case MeshDeviceType.SECOND_TYPE_FLOOD:            //投光灯
                        iconId = R.drawable.icon_light_flood;
                        break;
                    case MeshDeviceType.SECOND_TYPE_STAGE_LIGHT: {
                        iconId = R.drawable.icon_light_stage;
                        break;
                    }
                    case MeshDeviceType.SECOND_TYPE_PANEL_LIGHT: {
                        iconId = R.drawable.icon_light_panel;
                        break;
                    }
                    default:
                        iconId = R.drawable.icon_light_rgb;
                        break;
                }
                break;
            }
            // CCT lights have their own down-light and panel icons, unlike the RGB branch.
            case MeshDeviceType.LIGHT_CCT: {
                switch (getSecondType()) {
                    case MeshDeviceType.SECOND_TYPE_AMBIENT:        //氤氲灯
                        iconId = R.drawable.icon_light_ambient;
                        break;
                    case MeshDeviceType.SECOND_TYPE_FLOOD:            //投光灯
                        iconId = R.drawable.icon_light_flood;
                        break;
                    case MeshDeviceType.SECOND_TYPE_STRIP:        //灯带
                        iconId = R.drawable.icon_light_strip;
                        break;
                    case MeshDeviceType.SECOND_TYPE_CEILING:            //吸顶灯
                        iconId = R.drawable.icon_light_ceiling;
                        break;
                    case MeshDeviceType.SECOND_TYPE_DOWN_LIGHT:     //筒灯
                        iconId = R.drawable.icon_light_down_cct;
                        break;
                    case MeshDeviceType.SECOND_TYPE_PANEL_LIGHT:     //平板灯
                        iconId = R.drawable.icon_light_panel_cct;
                        break;
                    default:
                        iconId = R.drawable.icon_light_cct;
                        break;
                }
                break;
            }
            case MeshDeviceType.LIGHT_RGBWC: {
                switch (getSecondType()) {
                    case MeshDeviceType.SECOND_TYPE_AMBIENT:        //氤氲灯
                        iconId = R.drawable.icon_light_ambient;
                        break;
                    case MeshDeviceType.SECOND_TYPE_FLOOD:            //投光灯
                        iconId = R.drawable.icon_light_flood;
                        break;
                    case MeshDeviceType.SECOND_TYPE_STRIP:        //灯带
                        iconId = R.drawable.icon_light_strip;
                        break;
                    case MeshDeviceType.SECOND_TYPE_CEILING:            //吸顶灯
                        iconId = R.drawable.icon_light_ceiling;
                        break;
                    default:
                        iconId = R.drawable.icon_light_rgbwc;
                        break;
                }

                break;
            }
        }


        return iconId;
    }

    /**
     * Follows the same branches as getName(Context): base type 0 gives the all-lights icon, base
     * type 11 gives 0, a short address of 0 gives the single-light icon, and anything else goes to
     * getDeviceIconId.
     */
    @Override
    public int getIcon() {
        int iconId = 0;
        switch (super.getType()) {
            case 0: {
                iconId = R.drawable.icon_light_all;
                break;
            }
            case 11: {
                break;
            }
            default: {
                if (shortAddr == 0x0000) {
                    iconId = R.drawable.icon_light_single;
                } else
                    iconId = getDeviceIconId();
                break;
            }
        }
        return iconId;
    }

    /**
     * Makes the base-type-0 entry, on and online at level 0x7F with short address 0xFFFF;
     * getName(Context) and getIcon turn it into the all-lights text and icon.
     */
    public static MeshDevice getAllMeshDevice() {
        MeshDevice device = new MeshDevice();
        device.setType(0);
        device.setState(1);
        device.setStatus(0x01);
        device.setLevel(0x7F);
        device.setShortAddr(0xFFFF);
        return device;
    }


}
