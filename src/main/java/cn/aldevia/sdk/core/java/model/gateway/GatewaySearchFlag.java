package cn.aldevia.sdk.core.java.model.gateway;

import cn.aldevia.sdk.core.java.model.OptionFrame;

/**
 * 搜索标识，tag 为01
 * <p>
 * +-----+-----+-------+
 * | Tag | Len | Value |
 * +-----+-----+-------+
 * |  1  |  1  |   x   |
 * +-----+-----+-------+
 * Value的取值范围：
 * 0x01:  仅搜索已绑定(当前APP)情况下的设备信息
 * 0x02:  仅搜索未绑定的设备信息
 * 0x04:  仅搜索被其他人绑定的设备信息
 * a) 该标识为单选，即每次搜索只能指定其中一个
 */
public class GatewaySearchFlag extends OptionFrame {
    /**
     * This field is not set by the constructor. The flag byte goes only into the frame value.
     */
    public byte flag;

    public GatewaySearchFlag() {

    }

    /**
     * Builds a tag-1 frame with a 1-byte value. Only one search flag is meant to be given per
     * search.
     */
    public GatewaySearchFlag(byte flag) {
        super((byte) 1, (short) 1, new byte[]{flag});
    }
}
