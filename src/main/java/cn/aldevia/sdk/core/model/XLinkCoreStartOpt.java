/*
 * Plain holder: the author resource, SSL flag, host and port are filled through setters and read
 * back through getters, and getters also expose a username and password.
 */
package cn.aldevia.sdk.core.model;

/**
 * Cloud connection options handed to the core implementation when it starts.
 */
public class XLinkCoreStartOpt {
    private String authorResource;
    private boolean enableSSL;
    private String host;
    /**
     * Stays 0, the int field default, until setPort runs; any int is stored as given.
     */
    private int port;
    private String username;
    private String password;

    public void setAuthorResource(String authorResource) {
        this.authorResource = authorResource;
    }

    public void setEnableSSL(boolean enableSSL) {
        this.enableSSL = enableSSL;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public boolean isEnableSSL() {
        return enableSSL;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }
}
