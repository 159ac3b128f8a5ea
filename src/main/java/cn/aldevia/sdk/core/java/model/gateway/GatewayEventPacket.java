package cn.aldevia.sdk.core.java.model.gateway;

import cn.aldevia.sdk.core.java.model.OptionFrame;
import cn.aldevia.sdk.core.java.model.TLVHeaderPacket;

import java.util.List;

/**
 * 网关事件通知，tag 为 AB
 *
 * <pre>
 *     +-----+-----+--------+--------+--------+
 *     | Tag | Len | packet |   ...  |   CRC  |
 *     +-----+-----+--------+--------+--------+
 *     | 0xAB|  8  |  value |    ... |        |
 *     +-----+-----+--------+--------+--------+
 *     |   20 Byte + n Byte      |        4    |
 *     +-----+-----+--------+--------+--------+
 *
 *     +-----+----------+
 *     |Timestamp| event|
 *     +--------+--------+--------+--------+--------+--------+--------+--------+--------+--------+
 *     |    4   |    1   |        | ...     |        |    |          |        |        |      |      |
 *     +--------+--------+--------+--------+--------+--------+--------+--------+--------+--------+
 *
 *     eg. 11.7事件：11.7(人体传感器)实体id,固定为0x08 length为4 value为设备id
 *         12.12事件：12.12(人体传感器升级)实体id,固定为0xFF，length为2，value为模块id
 *         14.9事件：14.9(人体传感器不可用状态变化)  实体id,固定为0x00,length为2，value为人体传感器id
 *         15.3事件：15.3(网关更新设备内部模块) 实体id,固定为0x08 length为4 value为（模块id<<16)|（网关id<<8)|设备类型
 *         18.16事件:18.16(网关设备绑定模块) 实体id,固定为0x08 length为4 value为（（模块id<<16)|（网关id<<8)｜设备类型
 *         20.1事件:20.1（子设备发出事件）实体id,固定为子设备id length不固定会根据子设备模块真实长度
 * </pre>
 * <p>
 */
public class GatewayEventPacket extends TLVHeaderPacket {
    /**
     * Takes 4 bytes on the wire, followed by a 1-byte event count.
     */
    public int timestamp;
    /**
     * Expected to equal the number of entries in events. Nothing here keeps the two in step.
     */
    public byte eventCount;
    /**
     * Each event is an option frame. Its meaning depends on the event as listed above, and its
     * length can vary.
     */
    public List<OptionFrame> events;
}
