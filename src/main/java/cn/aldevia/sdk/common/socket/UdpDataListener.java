/*
 * Callback contract for handing each received UDP datagram packet to a listener.
 */
package cn.aldevia.sdk.common.socket;

import java.net.DatagramPacket;

import org.jetbrains.annotations.NotNull;

public interface UdpDataListener {

    /**
     * 收到数据包
     */
    void onRevData(@NotNull DatagramPacket datagramPacket);
}
