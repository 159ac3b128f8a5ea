package cn.aldevia.sdk.core.java.mqtt;

import cn.aldevia.sdk.common.ByteUtil;
import cn.aldevia.sdk.common.StringUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.UnknownHostException;

/**
 * Socket with HTTP Tunnel Technique.
 */
public class HttpTunnelSocket extends Socket {
    // 需要传入数据连接中用作HTTP代理的端口号
    private int proxyPort;

    /**
     * @param dstName   the host name of the remote server
     * @param dstPort   the port number of the remote server
     * @param proxyPort the port of the remote proxy
     * @see Socket#Socket(String, int)
     */
    public HttpTunnelSocket(String dstName, int dstPort, int proxyPort)
            throws UnknownHostException, IOException {
        // These constructors connect inside super(), which does not go through
        // connect(SocketAddress, int), so no tunnel handshake happens for them.
        super(dstName, dstPort);
        setProxyPort(proxyPort);
    }

    /**
     * @param dstAddress the address of the remote proxy
     * @param dstPort    the port of the remote server
     * @param proxyPort  the port of the remote proxy
     * @see Socket#Socket(InetAddress, int)
     */
    public HttpTunnelSocket(InetAddress dstAddress, int dstPort, int proxyPort)
            throws IOException {
        super(dstAddress, dstPort);
        setProxyPort(proxyPort);
    }

    /**
     * @param dstName   the host name of the remote server
     * @param dstPort   the port number of the remote server
     * @param srcAddr   The local address used for the connection
     * @param srcPort   The local port that we're bound to
     * @param proxyPort the port of the remote proxy
     * @see Socket#Socket(String, int, InetAddress, int)
     */
    public HttpTunnelSocket(String dstName, int dstPort,
                            InetAddress srcAddr, int srcPort, int proxyPort) throws IOException {
        super(dstName, dstPort, srcAddr, srcPort);
        setProxyPort(proxyPort);
    }

    /**
     * @param dstAddress the address of the remote proxy
     * @param dstPort    the port of the remote server
     * @param srcAddr    The local address used for the connection
     * @param srcPort    The local port that we're bound to
     * @param proxyPort  the port of the remote proxy
     * @see Socket#Socket(InetAddress, int, InetAddress, int)
     */
    public HttpTunnelSocket(InetAddress dstAddress, int dstPort,
                            InetAddress srcAddr, int srcPort, int proxyPort) throws IOException {
        super(dstAddress, dstPort, srcAddr, srcPort);
        setProxyPort(proxyPort);
    }

    /**
     * @param endpoint presumely the remote proxy
     * @param timeout  timeout value
     * @see Socket#connect(SocketAddress, int)
     */
    @Override
    public void connect(SocketAddress endpoint, int timeout) throws IOException {
        // Handshake runs on the same stream the caller will use, so it must finish before any
        // payload is sent.
        super.connect(endpoint, timeout);
        performTunnelHandshake();
    }

    /**
     * establish a http tunnel to connect to the remote server
     */
    private void performTunnelHandshake() throws IOException {
        // 将socket包装为输入输出流来获取数据
        BufferedOutputStream out = new BufferedOutputStream(this.getOutputStream());
        BufferedInputStream in = new BufferedInputStream(this.getInputStream());
        // send the HTTP-tunnel head to the proxy
        String tunnelRequest = buildConnectRequest();
        out.write(tunnelRequest.getBytes());
        out.flush();
        // receive the HTTP-tunnel response which reflects the message of the proxy
        byte[] receiveBuffer = new byte[512];
        // A single read of up to 512 bytes; a response split across packets or longer than that is
        // checked only in part.
        int total = in.read(receiveBuffer);
        byte[] fitBuffer = ByteUtil.sliceByteArray(receiveBuffer, 0, total);
        // With a -1 read, total is checked only after slicing, so the slice call runs first.
        if (total == -1) {
            close();
            throw new IOException("connect http tunnel fail:read = -1");
        }
        // use string for searching for the instruction of whether the connection
        // has been established.
        String bufferString = StringUtil.getStringEmptyDefault(fitBuffer);
        // Accepts any status line starting with http or HTTP that contains "200" anywhere in the
        // received bytes.
        if (!(bufferString.startsWith("http") || bufferString.startsWith("HTTP")) ||
                !bufferString.contains("200")) {
            close();
            throw new IOException("connect http tunnel fail:" + bufferString);
        }
    }

    public void setProxyPort(int proxyPort) {
        this.proxyPort = proxyPort;
    }

    public int getProxyPort() {
        return proxyPort;
    }

    private String buildConnectRequest() {
        final String newLine = "\r\n";
        // Target and Host are the socket's own peer address and port; the proxy string is built
        // but not sent.
        String target = getInetAddress().getHostAddress() + ":" + getPort();
        String proxy = getInetAddress().getHostAddress() + ":" + getProxyPort();
        StringBuilder sb = new StringBuilder();
        sb.append("CONNECT ").append(target).append(" HTTP/1.1").append(newLine);
        sb.append("Host: ").append(target).append(newLine);
        sb.append(newLine);
        return sb.toString();
    }
}
