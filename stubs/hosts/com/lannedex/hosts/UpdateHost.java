/*
 * Serves a version JSON and an APK body from a JDK HttpServer on a loopback ephemeral port, each
 * as a 200 with a fixed Content-Length; the JSON's link is built from url(), so it points back at
 * the same server.
 */
package com.lannedex.hosts;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in (stubs/hosts) for the app's update server, a plain loopback HTTP server (JDK
 * com.sun.net.httpserver) at an ephemeral port. It answers the version JSON at
 * /smartapp/iLUXMeshNew.json, {"versionCode":N,"versionName":"...","url":"<url()>/app.apk"}, as
 * UpdateFragment reads it, and the file at /app.apk with its Content-Length.
 * <pre>
 *   UpdateHost host = UpdateHost.start(2, "1.1", bytes);
 *   System.setProperty("meshlamp.host", host.url());  // AppHttpClient's host -> http://127.0.0.1:port
 *   host.close();
 * </pre>
 */
public final class UpdateHost implements Closeable {

    private final HttpServer server;

    private UpdateHost(final int versionCode, final String versionName, final byte[] file) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/smartapp/iLUXMeshNew.json", exchange -> send(exchange, "application/json",
                ("{\"versionCode\":" + versionCode + ",\"versionName\":\"" + versionName + "\",\"url\":\"" + url() + "/app.apk\"}")
                        .getBytes(StandardCharsets.UTF_8)));
        server.createContext("/app.apk", exchange -> send(exchange, "application/vnd.android.package-archive", file));
        server.start();
    }

    /** Serves versionCode/versionName and file as the newest app. */
    public static UpdateHost start(int versionCode, String versionName, byte[] file) {
        try {
            return new UpdateHost(versionCode, versionName, file);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** "http://127.0.0.1:port". */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getRequestBody().close();
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
