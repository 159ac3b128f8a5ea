/*
 * Plain stand-in for the HiFlying SmartLink SDK's MulticastSmartLinker (a vendor jar no registry
 * serves). The real one hides the Wi-Fi SSID and password in multicast packet lengths for a module
 * that is not yet on the network; this stand-in talks to a stand-in gateway instead:
 *
 * - Request: a UDP datagram to HOST:PORT (system properties "smartlink.host", default 127.0.0.1,
 *   and "smartlink.port", default 49999), UTF-8 text of three lines: "SMARTLINK", the SSID, the
 *   password. It is sent again every second until stop() or the timeout.
 * - Reply: a UDP datagram to the request's source address, UTF-8 text: the module's MAC, exactly
 *   as the app knows the gateway (the app compares the two as strings). Each new MAC is reported
 *   once through onLinked.
 *
 * stop() ends the run and reports onCompleted; the timeout ends it with onTimeOut. The mix type
 * selects the real SDK's packet encodings and means nothing here.
 */
package com.hiflying.smartlink.v7;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.hiflying.smartlink.OnSmartLinkListener;
import com.hiflying.smartlink.SmartLinkedModule;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;

public class MulticastSmartLinker {
    private static final MulticastSmartLinker INSTANCE = new MulticastSmartLinker();

    private OnSmartLinkListener listener;
    private int timeoutPeriod = 60000;
    private volatile Thread run;

    public static MulticastSmartLinker getInstance() {
        return INSTANCE;
    }

    public void setMixType(int mixType) {
    }

    public void setTimeoutPeriod(int timeoutMillis) {
        this.timeoutPeriod = timeoutMillis;
    }

    public void setOnSmartLinkListener(OnSmartLinkListener listener) {
        this.listener = listener;
    }

    /** Starts sending ssid and password; a run already going is stopped first (without a report). */
    public synchronized void start(Context context, final String password, final String ssid) throws Exception {
        final DatagramSocket socket = new DatagramSocket();
        socket.setSoTimeout(200);
        final InetAddress host = InetAddress.getByName(System.getProperty("smartlink.host", "127.0.0.1"));
        final int port = Integer.getInteger("smartlink.port", 49999);
        final byte[] request = ("SMARTLINK\n" + ssid + "\n" + password).getBytes(StandardCharsets.UTF_8);
        final long deadline = System.currentTimeMillis() + timeoutPeriod;
        run = new Thread("SmartLinker") {
            @Override
            public void run() {
                Set<String> linked = new HashSet<>();
                byte[] buffer = new byte[256];
                long nextSend = 0;
                try {
                    while (run == this && System.currentTimeMillis() < deadline) {
                        if (System.currentTimeMillis() >= nextSend) {
                            socket.send(new DatagramPacket(request, request.length, host, port));
                            nextSend = System.currentTimeMillis() + 1000;
                        }
                        DatagramPacket reply = new DatagramPacket(buffer, buffer.length);
                        try {
                            socket.receive(reply);
                        } catch (SocketTimeoutException e) {
                            continue;
                        }
                        String mac = new String(reply.getData(), 0, reply.getLength(), StandardCharsets.UTF_8).trim();
                        if (run == this && linked.add(mac)) {
                            report(new SmartLinkedModule(mac), 0);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    socket.close();
                }
                if (finish(this)) {
                    report(null, 2);
                }
            }
        };
        run.start();
    }

    public void stop() {
        Thread current = run;
        if (current != null && finish(current)) {
            report(null, 1);
        }
    }

    /** Clears the run if it is still the given one; true when this call ended it. */
    private synchronized boolean finish(Thread thread) {
        if (run != thread) {
            return false;
        }
        run = null;
        return true;
    }

    /** 0 linked, 1 completed, 2 timed out. */
    private void report(final SmartLinkedModule module, final int what) {
        final OnSmartLinkListener l = listener;
        if (l == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (what == 0) {
                    l.onLinked(module);
                } else if (what == 1) {
                    l.onCompleted();
                } else {
                    l.onTimeOut();
                }
            }
        });
    }
}
