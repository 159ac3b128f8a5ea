/*
 * Holds one trigger as the gateway reports it: id, frame length, flags, name, conditions, actions
 * and extra data.
 */
package cn.aldevia.sdk.core.java.model.gateway;

import cn.aldevia.sdk.core.java.model.OptionFrame;

import java.util.List;

public class TriggerInfoFrame {
    public int triggerId;
    public short frameLen; //帧数据长度
    public byte enable; //触发器标识，低3位用于持续性模式标识,0-非持续触发；1-为持续触发其余保留,可以存储用户的设置值, 详见 TriggerEnableOption
    public short nameLen;
    public byte[] name;
    public byte conditionSize;
    public List<OptionFrame> conditions;
    public byte actionSize;
    public List<OptionFrame> actions;
    public short extendDataLen;
    public byte[] extendData;

    public boolean isEnable() {
        // Compares the whole byte, so only exactly 0x01 counts; a value such as 0x03 returns
        // false.
        return enable == 0x01;
    }
}
