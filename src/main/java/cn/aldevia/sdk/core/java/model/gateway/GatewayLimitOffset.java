/*
 * An option frame of type 2 that carries paging values for a device query. The two-argument
 * constructor fills the typed fields and also packs them into the 4-byte packetValue.
 */
package cn.aldevia.sdk.core.java.model.gateway;

import cn.aldevia.sdk.common.ByteUtil;
import cn.aldevia.sdk.core.java.model.OptionFrame;

/**
 * 限制查询设备数，tag 为02
 * <p>
 * +--------+--------+
 * | Offset | Limit  |
 * +--------+--------+
 * |    2   |    2   |
 * +--------+--------+
 */
public class GatewayLimitOffset extends OptionFrame {

    public short offset;
    public short limit;

    public GatewayLimitOffset() {

    }

    public GatewayLimitOffset(short offset, short limit) {
        this.offset = offset;
        this.limit = limit;
        packetType = 2;
        packetLen = 4;
        // offset goes into bytes 0–1 and limit into bytes 2–3, which matches packetLen 4.
        packetValue = new byte[4];
        ByteUtil.shortToByte(packetValue,0,offset);
        ByteUtil.shortToByte(packetValue,2,limit);
    }
}
