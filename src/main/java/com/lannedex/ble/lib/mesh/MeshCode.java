/*
 * Constants for the mesh protocol: group and addressing values, command tags, mode and scene
 * selectors, brightness and colour-temperature bounds, and the opcode bytes for requests and
 * responses. The class holds no state or behaviour and only names values. The nested annotations
 * let lint check annotated int parameters against the listed constants. Byte opcodes are written
 * as signed decimals because Java bytes are signed, so -8 is the byte 0xF8. Several names share
 * one byte value, so a switch cannot use two such names as separate case labels.
 */
package com.lannedex.ble.lib.mesh;

import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public final class MeshCode {

    // Mesh专用
    public static final int GROUP_START_INDEX1 = 0x8000;
    public static final int GROUP_COUNT_MAX = 8;//小组最大数量
    public static final int LOCAL_ADDR = 0x0000;
    public static final int BROAD = 0x00ff;//广播
    /**
     * Same value the scan filters in MeshMultScan and MeshScan1 compare with the vendor field of
     * the second manufacturer block. They use the literal 0x1102, so changing this field alone
     * does not change scanning.
     */
    public static final int VENDOR_ID = 0x1102;
    public static final byte TRANSMIT_COUNT = 0x10;

    public static final int MESH_CMD_TAG_NOTIFY_ENABLE = 0x0300;
    public static final int MESH_CMD_TAG_NOTIFY_DISABLE = 0x0301;
    public static final int MESH_CMD_TAG_LOGIN_WRITE = 0x0100;
    public static final int MESH_CMD_TAG_LOGIN_READ = 0x0101;
    public static final int MESH_CMD_TAG_NOTIFY_UPDATE = 0x0302;
    public static final int MESH_CMD_TAG_NORMAL_COMMAND = 0x0200;

    public static final int JUMP_MODE_COLOR_SINGLE = 0x01;
    public static final int JUMP_MODE_RBG = 0x02;
    public static final int JUMP_MODE_COLOR_FUL = 0x03;
    public static final int JUMP_MODE_COLOR_RANDOM = 0x04;
    public static final int JUMP_MODE_KFR = 0x05;
    /**
     * Negative, so it cannot collide with the jump modes 0x01 to 0x05. It is listed in
     * MeshJumpModel, so lint accepts it wherever a jump mode is expected.
     */
    public static final int MODE_EMPTY = -0x0001;

    // 情景模式
    public static final int SCENE_MODEL_SWITCH = 0;
    public static final int SCENE_MODEL_LEVEL = 1;
    public static final int SCENE_MODEL_COLOR = 2;
    public static final int SCENE_MODEL_CCT = 3;
    public static final int SCENE_MODEL_DYNAMIC = 4;
    public static final int SCENE_ADD = 1;
    public static final int SCENE_DEL = 0;
    public static final byte ALARM_OPEN = 0x03;
    public static final byte ALARM_CLOSE = 0x04;
    // 0xff  广播
    public static final byte BROAD_CAST = (byte) 0xff;
    public static final byte F7_FOR_GATEWAY = 1;
    // 亮度
    public static final int LEVEL_MIN = 0x00;
    /**
     * 0xff is 255 as an int but -1 once cast to byte, so compare levels as ints or mask a received
     * byte with 0xFF.
     */
    public static final int LEVEL_MAX = 0xff;
    // 色温
    public static final int CCT_MIN = 0x00;
    /**
     * 0x64 is 100 decimal, so colour temperature runs from 0 to 100.
     */
    public static final int CCT_MAX = 0x64;
    // 色温亮度/
    public static final byte CCT_L = 0;
    public static final byte CCT_LS = 1;
    //渐变颜色/音乐颜色
    public static final byte COLOR_STATUS = 0;
    public static final byte COLOR_LEVEL = 1;
    public static final byte COLOR_MUSIC = 2;
    // StatusgATEWAY
    public static final byte STATUS_OFFLINE = 0x00;
    public static final byte STATUS_ONLINE = 0x01;
    // Breakorclose
    public static final byte STATE_CLOSE = 0x00;
    public static final byte STATE_OPEN = 0x01;


    //Command-Request
    public static final byte CMD2_TYPE_UPDATE_MAIN = (byte) 0x01;//确认升级OP_MAIN    CONFIRM_UPDATE
    public static final byte CMD2_TYPE_UPDATE_SECOND = (byte) 0x02;//启动副MCU升级OP_SECOND  START_SUB_UPDATE
    public static final byte GROUP_CMD2 = 0x01;
    public static final byte GROUP_GET_COUNT = (byte) 0xDD;

    // Alarm
    public static final byte ALARM_ADD = 0x00;
    public static final byte ALARM_DEL = 0x01;
    public static final byte ALARM_MODIFY = 0x02;

    //心跳操作码
    public static final byte MESH_HEART_BEAT = -8;  //0xF8
    public static final byte MESH_ONE_KEY = -9;
    public static final byte MESH_CHECK_KEY = -52; //0xCC
    public static final byte MESH_CHANGE_SWITCH = 0x01;
    public static final byte MESH_CHANGE_LEVEL = 0x02;
    public static final byte MESH_CHANGE_LEVEL_AND_SWITCH = 0x03;
    public static final byte MESH_CHANGE_COLOR = 0x04;
    public static final byte MESH_CHANGE_COLOR_AND_SWITCH = 0x05;
    public static final byte MESH_CHANGE_COLOR_AND_LEVEL = 0x06;
    public static final byte MESH_MUSIC_MODE = 0x07;
    public static final byte MESH_CHANGE_MODE = 0x0B;
    public static final byte MESH_CHANGE_MODE_CLOSE = 0x0C;
    public static final byte MESH_CHANGE_SWITCH_AND_CCT = 0x09;
    public static final byte MESH_CHANGE_CCT_LEVEL = 0x14;
    public static final byte MESH_CHANGE_CCT = 0x15;
    public static final byte MESH_CHANGE_BELT = 0x16;
    public static final byte MESH_CHANGE_SHORT_CLICK = 0x0E;
    public static final byte MESH_CLOSE_DELAY = 0x0F;//延时关灯

    //Scan
    public static final byte OP_BROAD_FOUND_DEVICE = 0x01;//广播扫描设备

    //Operator-Request
    public static final byte OP_DEVICE_NAME_SET = -16; //0xF0
    public static final byte OP_PASSWORD_ALTER = -1;//0xFF
    public static final byte OP_NETNAME_ALTER = -2;
    /**
     * Shares -40 with OP_LEVEL_SET_UP.
     */
    public static final byte OP_TIME_SET = -40; //0xD8
    public static final byte OP_LEVEL_SET = -46;
    public static final byte OP_LEVEL_SET_DOWN = -39;
    public static final byte OP_LEVEL_SET_UP = -40;
    public static final byte OP_LEVEL_SECTION_SET = -10;
    public static final byte OP_COLOR_TEMPERATURE_SET = -19;
    public static final byte OP_COLOR_TEMPERATURE_SET_DOWN = -33;
    public static final byte OP_COLOR_TEMPERATURE_SET_UP = -34;
    public static final byte OP_COLOR_SET = -30;
    public static final byte OP_MUSIC_MODE_CHANGE = -13; //0xF3
    public static final byte OP_DEVICE_ADDR_SET = -32;
    public static final byte OP_DEVICE_INFO_GET = -38;
    public static final byte OP_KICK_OUT = -29;
    /**
     * -22 is also the value of OP_STATE_GET, OP_ONE_KEY_GET, OP_DEVICE_NAME_GET and
     * OP_POWERON_MEMORY_GET, so the byte alone does not tell these apart.
     */
    public static final byte OP_HEART_BEAT_SET = -22; //0xEA
    /**
     * Defined as an alias, so it stays equal to MESH_CHECK_KEY if that value changes.
     */
    public static final byte OP_CHECK_KEY_SET = MESH_CHECK_KEY; //0xCC
    public static final byte OP_STATE_GET = -22;  //0xEA
    public static final byte OP_STATE_SET = -13;   //0xF3
    public static final byte OP_STATE_GET_COM2 = -14; //0xF2
    public static final byte OP_ONE_KEY_GET = -22; //0xEA
    public static final byte OP_ONE_KEY_SET = -9;  //0xF7
    public static final byte OP_DEVICE_NAME_GET = -22;
    public static final byte OP_POWERON_MEMORY_GET = -22;
    public static final byte OP_POWERON_MEMORY_SET = -14;
    public static final byte OP_JUMP_MODE_SET = -14;
    public static final byte OP_TIME_GET = (byte) -24; //0xE8
    /**
     * OP_ALARM_ADD, OP_ALARM_DEL and OP_LEVEL_SET_DOWN all hold -39.
     */
    public static final byte OP_ALARM_ADD = (byte) -39;
    public static final byte OP_ALARM_DEL = (byte) -39;
    public static final byte OP_ALARM_ALTER = (byte) -27;
    public static final byte OP_ALARM_GET = (byte) -26;
    /**
     * Add and delete share -18.
     */
    public static final byte OP_SCENE_ADD = (byte) -18; //0xEE
    public static final byte OP_SCENE_DEL = (byte) -18; //0xEE
    public static final byte OP_SCENE_CALL = (byte) -17;
    public static final byte OP_SCENE_GET2 = (byte) -62;  //0xC2
    public static final byte OP_SCENE_GET = (byte) -64;   //0xC0
    public static final byte OP_TASK_GET = (byte) -4;
    public static final byte OP_TASK_CALL = (byte) -3;
    /**
     * Add and alter share -6.
     */
    public static final byte OP_TASK_ADD = (byte) -6;
    public static final byte OP_TASK_ALTER = (byte) -6;
    public static final byte OP_TASK_DEL = (byte) -5;
    public static final byte OP_PAIR = 12;// 对码
    /**
     * The cast is needed because 0xF9 is 249 as an int, which is outside the byte range. The
     * stored value is -7, the same as RESP_DEVICE_CLOSE_DELAY.
     */
    public static final byte OP_CLOSE_DEVICE_DELAY_GET = (byte) 0XF9;
    /**
     * Stored as -8, the same byte as MESH_HEART_BEAT.
     */
    public static final byte OP_CLOSE_DEVICE_DELAY_SET = (byte) 0XF8;
    /**
     * Stored as -9, the same byte as MESH_ONE_KEY, OP_ONE_KEY_SET and RESP_LEVEL_SECTION.
     */
    public static final byte OP_LEVEL_SECTION_GET = (byte) 0XF7;
    /**
     * Same byte as GROUP_GET_COUNT.
     */
    public static final byte OP_GROUP_GET = (byte) 0xDD;
    public static final byte OP_GROUP_SET = (byte) -41;    //0xD7
    //获取索引表和详情数据
    public static final byte SCENE_GET_DETAILS = 0;
    public static final byte SCENE_GET_INDEX = -1;
    public static final byte SCENE_RESP_DETAILS = 0;
    /**
     * -86 is the byte 0xAA, shared with FLAG_ALARM_COUNT.
     */
    public static final byte SCENE_RESP_INDEX = -86;
    public static final int KICK_OUT_MODEL_OUT_OF_MESH = 0;
    public static final int KICK_OUT_MODEL_RESET = 1;
    public static final byte OP_TYPE_UPDATE = -10;
    public static final byte OP_TYPE_UPDATE_CHECKSUM = 0x55;
    //******************************** 一般消息内容
    public static final byte RESP_DEVICE_ADDR = -31;
    public static final byte RESP_DEVICE = -37;
    public static final byte RESP_ALARM_INFO = -25;//获取闹钟
    public static final byte RESP_SCAN_DEVICE = -36;
    public static final byte RESP_SCAN_DEVICE_SWITCH = 0x01;
    public static final byte RESP_SCAN_DEVICE_COLOR = 0x03;
    public static final byte RESP_SCAN_DEVICE_DYNAMIC = 0x05;
    public static final byte RESP_SCAN_DEVICE_CCT = 0x04;
    public static final byte RESP_SCAN_DEVICE_BIRHGT = 0x02;
    /**
     * RESP_DEVICE_INFO, RESP_HEART_BEAT, RESP_ONE_KEY_GET and RESP_POWERON_MEMORY are all -21.
     */
    public static final byte RESP_DEVICE_INFO = -21;
    public static final byte RESP_HEART_BEAT = -21;
    public static final byte RESP_ONE_KEY_GET = -21;
    public static final byte RESP_LEVEL_SECTION = -9;
    public static final byte RESP_GROUP_INFO = -44;
    //时间信息
    public static final byte RESP_TIME_INFO = -23;
    public static final byte RESP_ALARM = -25;//返回闹钟信息
    public static final byte RESP_PAIR_FAIL = 14;
    public static final byte RESP_SCENE_INFO = -63;
    public static final byte RESP_DEVICE_NAME = -15;
    public static final byte RESP_POWERON_MEMORY = -21;
    public static final byte RESP_DEVICE_CLOSE_DELAY = -7;

    /**
     * FLAG_DEVICE_GET_DETAIL equals RESP_DEVICE_NAME (-15), and FLAG_DEVICE_NAME_GET equals
     * OP_DEVICE_NAME_SET (-16).
     */
    public static final byte FLAG_DEVICE_GET_DETAIL = -15;
    public static final byte FLAG_DEVICE_NAME_GET = -16;
    public static final byte FLAG_POWERON_MEMORY_GET = -14;
    public static final byte FLAG_ALARM_COUNT = -86;

    /**
     * Source retention keeps these annotations out of the class files, so they only drive lint
     * checks of annotated ints and do nothing at runtime.
     */
    @IntDef({KICK_OUT_MODEL_OUT_OF_MESH, KICK_OUT_MODEL_RESET})
    @Retention(RetentionPolicy.SOURCE)
    public @interface MeshKictOutModel {

    }

    @IntDef({SCENE_MODEL_SWITCH, SCENE_MODEL_LEVEL, SCENE_MODEL_COLOR, SCENE_MODEL_CCT, SCENE_MODEL_DYNAMIC})
    @Retention(RetentionPolicy.SOURCE)
    public @interface MeshSceneMode {

    }

    @IntDef({LEVEL_MIN,LEVEL_MAX})
    @Retention(RetentionPolicy.SOURCE)
    public @interface MeshLevel {
    }

    @IntDef({CCT_MIN,CCT_MAX} )
    @Retention(RetentionPolicy.SOURCE)
    public @interface MeshCCTLevel {
    }

    /**
     * Built from byte constants, which IntDef accepts because bytes widen to its numeric values.
     */
    @IntDef({ALARM_OPEN, ALARM_CLOSE})
    @Retention(RetentionPolicy.SOURCE)
    public @interface MeshAlarmEvent {
    }

    @IntDef({JUMP_MODE_COLOR_SINGLE, JUMP_MODE_RBG, JUMP_MODE_COLOR_FUL, JUMP_MODE_COLOR_RANDOM, JUMP_MODE_KFR, MODE_EMPTY})
    @Retention(RetentionPolicy.SOURCE)
    public @interface MeshJumpModel {
    }

    /**
     * Private, so the final class cannot be instantiated and serves only as a holder of constants.
     */
    private MeshCode() {
    }
}
