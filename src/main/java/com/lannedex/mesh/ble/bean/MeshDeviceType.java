package com.lannedex.mesh.ble.bean;

/**
 * Main and second type codes as sent in device records. Second-type values overlap between kinds,
 * such as the BUNCH second types reusing 0x00-0x02, so they only have meaning together with the
 * main type.
 */
public interface MeshDeviceType {
    /***
     * 开关类型
     */
    byte LIGHT_SWITCH = (byte) 0x01;            //开关类型
    byte LIGHT_DIMMABLE = (byte) 0x02;        //可调光
    byte LIGHT_CCT = (byte) 0x03;            //可调色温
    byte LIGHT_RGB = (byte) 0x04;            //RGB
    byte LIGHT_RGBW = (byte) 0x05;            //RGBW
    byte LIGHT_RGBWC = (byte) 0x06;            //RGBWC
    byte LIGHT_BUNCH = (byte) 0x08;            //线灯
    byte LIGHT_BELT = (byte) 0x09;            //灯带
    byte LIGHT_POWE_LI = (byte) 0x0A;        //电源管理

    byte SWITCH_DIMMABLE = (byte) 0x12;    //可调光开关
    byte SWITCH_DIMMABLE_COLOR = (byte) 0x13;    //可调色开关

    /**
     * Main types are matched in MeshDevice by comparing low bytes, so new codes must fit in one
     * byte and stay unique.
     */
    byte GATEWAY = (byte)0x20; /***网关类型*/
    byte ONE_KEY = (byte)0x11; /***一键多功能*/

    /***
     * 二级类型
     */
    byte SECOND_TYPE_DEFAULE = (byte) 0x00;            //默认
    byte SECOND_TYPE_BULE = (byte) 0x01;                    //蓝牙盒子
    byte SECOND_TYPE_CEILING = (byte) 0x02;            //吸顶灯
    byte SECOND_TYPE_STRIP = (byte) 0x03;    //灯带
    byte SECOND_TYPE_FLOOD = (byte) 0x04;    //投光灯
    byte SECOND_TYPE_AMBIENT = (byte) 0x05;    //氤氲灯
    byte SECOND_TYPE_DOWN_LIGHT = (byte) 0x06;    //筒灯
    byte SECOND_TYPE_STAGE_LIGHT = (byte) 0x07;    //舞台灯
    byte SECOND_TYPE_PANEL_LIGHT = (byte) 0x08;    //平板灯
    byte SECOND_TYPE_LAWN_LIGHT = (byte) 0x09;    //草坪灯
    byte SECOND_TYPE_BUNCH_DEFAULE = (byte) 0x00;            //默认
    byte SECOND_TYPE_BUNCH_LINE_TWO = (byte) 0x01;            //两线灯
    byte SECOND_TYPE_BUNCH_LINE_THREE = (byte) 0x02;            //三线灯

    /***
     * 传感器
     */
    byte SENSOR_MOTION = (byte)0x14;    /***检测传感器*/
    byte SENSOR_LIGHT = (byte)0x15;    /***光传感器*/
    byte SENSOR_MOTION_AND_LIGHT = (byte)0x16;    /***移动和光传感器*/

    byte SWITCH_TIMER = (byte)0x17;    /***定时开关*/
}
