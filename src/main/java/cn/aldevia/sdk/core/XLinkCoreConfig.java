/*
 * Holds the core's connection and feature settings in one shared, mutable object reached through
 * getInstance. Callers chain the setters, each of which stores one value and returns the same
 * object, then read the values back through the getters. getUrl and getUserAgent build strings
 * from the stored ssl flag, host, port and resource. The setters do no validation, so every value
 * is read back exactly as it was stored.
 */
package cn.aldevia.sdk.core;

import cn.aldevia.sdk.core.java.SSLFactoryProviderable;

public class XLinkCoreConfig {

    /**
     * Cloud, local, logging and ssl all start disabled until their setters turn them on.
     */
    private boolean enableCloud = false;
    private boolean enableLocal = false;
    private boolean enableLog = false;
    private boolean ssl = false;
    /**
     * Stays null until setSslFactoryProvider is called; the getter returns whatever is stored.
     */
    private SSLFactoryProviderable sslFactoryProvider;
    /**
     * Default broker host and port, which getUrl uses when they are not overridden.
     */
    private String host = "mqtt.iot-cloud.example";
    private int port = 1884;
    private int connectTimeout = 10000;
    private int readTimeout = 10000;
    /**
     * These fields are short, so the setters take values only up to 32767.
     */
    private short keepAliveInterval = 60;
    private short reconnectInterval = 60;

    /**
     * clientId, resource, username and password have no default and read back as null until set;
     * sourceType starts at 0, while appKey and appSecret start as empty strings.
     */
    private String clientId;
    private int sourceType;
    private String resource;
    private String username;
    private String password;
    private String appKey = "";
    private String appSecret = "";

    private boolean enableHttpTunnel = false;


    public static String buildUrl(boolean ssl, String host, int port){
        String url;
        if (ssl) {
            url = "ssl://";
        } else {
            url = "tcp://";
        }
        url += host + ":" + port;
        return url;
    }

    /**
     * The nested holder class is initialized only on the first getInstance call, and JVM class
     * initialization runs once, so every call returns the same instance.
     */
    private static final class Holder {
        private final static XLinkCoreConfig instance = new XLinkCoreConfig();
    }

    public static XLinkCoreConfig getInstance(){
        return Holder.instance;
    }

    /**
     * Every setter returns this so calls can be chained, for example
     * getInstance().setEnableCloud(true).setPort(1884).
     */
    public XLinkCoreConfig setEnableCloud(boolean enableCloud) {
        this.enableCloud = enableCloud;
        return this;
    }

    public XLinkCoreConfig setEnableLocal(boolean enableLocal) {
        this.enableLocal = enableLocal;
        return this;
    }

    public XLinkCoreConfig setEnableLog(boolean enableLog) {
        this.enableLog = enableLog;
        return this;
    }

    public XLinkCoreConfig setSsl(boolean ssl){
        this.ssl = ssl;
        return this;
    }

    public XLinkCoreConfig setSslFactoryProvider(SSLFactoryProviderable sslFactoryProvider){
        this.sslFactoryProvider = sslFactoryProvider;
        return this;
    }

    public XLinkCoreConfig setHost(String host){
        this.host = host;
        return this;
    }

    public XLinkCoreConfig setPort(int port){
        this.port = port;
        return this;
    }

    public XLinkCoreConfig setConnectTimeout(int connectTimeout){
        this.connectTimeout = connectTimeout;
        return this;
    }

    public XLinkCoreConfig setReadTimeout(int readTimeout){
        this.readTimeout = readTimeout;
        return this;
    }

    public XLinkCoreConfig setKeepAliveInterval(short keepAliveInterval){
        this.keepAliveInterval = keepAliveInterval;
        return this;
    }

    public XLinkCoreConfig setReconnectInterval(short reconnectInterval){
        this.reconnectInterval = reconnectInterval;
        return this;
    }

    public XLinkCoreConfig setClientId(String clientId){
        this.clientId = clientId;
        return this;
    }

    public XLinkCoreConfig setSourceType(int sourceType){
        this.sourceType = sourceType;
        return this;
    }

    public XLinkCoreConfig setResource(String resource){
        this.resource = resource;
        return this;
    }

    public XLinkCoreConfig setUsername(String username){
        this.username = username;
        return this;
    }

    public XLinkCoreConfig setPassword(String password){
        this.password = password;
        return this;
    }

    public XLinkCoreConfig setAppKey(String appKey){
        this.appKey = appKey;
        return this;
    }

    public XLinkCoreConfig setAppSecret(String appSecret){
        this.appSecret = appSecret;
        return this;
    }

    public XLinkCoreConfig setEnableHttpTunnel(boolean enableHttpTunnel){
        this.enableHttpTunnel = enableHttpTunnel;
        return this;
    }

    public boolean getEnableCloud(){
        return enableCloud;
    }
    public boolean getEnableLocal(){
        return enableLocal;
    }
    public boolean getEnableLog(){
        return enableLog;
    }
    public boolean getSsl(){
        return ssl;
    }
    public SSLFactoryProviderable getSslFactoryProvider(){
        return sslFactoryProvider;
    }
    public String getHost(){
        return host;
    }
    public int getPort(){
        return port;
    }
    public int getConnectTimeout(){
        return connectTimeout;
    }
    public int getReadTimeout(){
        return readTimeout;
    }
    public short getKeepAliveInterval(){
        return keepAliveInterval;
    }
    public short getReconnectInterval() {
        return reconnectInterval;
    }
    public String getClientId(){
        return clientId;
    }
    public int getSourceType(){
        return sourceType;
    }
    public String getResource(){
        return resource;
    }
    public String getUsername(){
        return username;
    }
    public String getPassword(){
        return password;
    }
    public String getAppKey(){
        return appKey;
    }
    public String getAppSecret(){
        return appSecret;
    }
    public boolean isEnableHttpTunnel() {
        return enableHttpTunnel;
    }
    /**
     * Appends a RES segment only when resource is non-null and non-empty, for example resource
     * "phone" gives "X:APP;A:4;V:2;RES:phone;", while null or "" gives just "X:APP;A:4;V:2;".
     */
    public String getUserAgent(){
        String userAgent;
        if (resource != null && resource.length() > 0){
            userAgent = String.format("X:APP;A:4;V:2;RES:%1$s;", resource);
        } else {
            userAgent = "X:APP;A:4;V:2;";
        }
        return userAgent;
    }

    public String getUrl(){
        return buildUrl(getSsl(), getHost(), getPort());
    }

}
