/*
 * Deprecated holder for one MQTT client's connection settings: client type, instance ID, host URL,
 * client ID, username and password, and keep-alive. It also holds the owning XLinkCoreApp and a
 * dealloced flag. Every field is set and read only through plain getters and setters, with no
 * checks on any value.
 */
package cn.aldevia.sdk.core.model;

@Deprecated
public class XLinkCoreXLinkMQTTClient {
    /**
     * Candidate values for mType, though setType stores any int without comparing it against these
     * three.
     */
    public static final int    CLIENT_TYPE_APP     = 0;
    public static final int    CLIENT_TYPE_DEVICE  = 1;
    public static final int    CLIENT_TYPE_MQTT    = 2;
    private             int    mType;
    private             int    mInstanceId;
    private             String mHostUrl;
    private             String mClientId;
    private             String mUsername;
    private             String mPassword;
    /**
     * Held as a short, so the largest keep-alive it can carry is 32767.
     */
    private             short  mKeepAlive;
    private             XLinkCoreApp   mApp;
    /**
     * setDealloced only stores this flag, and nothing in this class acts on it.
     */
    private             boolean mDealloced;

    public int getInstanceId() {
        return mInstanceId;
    }

    public void setInstanceId(int instanceId) {
        mInstanceId = instanceId;
    }

    public String getHostUrl() {
        return mHostUrl;
    }

    public void setHostUrl(String hostUrl) {
        mHostUrl = hostUrl;
    }

    public String getClientId() {
        return mClientId;
    }

    public void setClientId(String clientId) {
        mClientId = clientId;
    }

    public String getUsername() {
        return mUsername;
    }

    public void setUsername(String username) {
        mUsername = username;
    }

    public String getPassword() {
        return mPassword;
    }

    public void setPassword(String password) {
        mPassword = password;
    }

    public short getKeepAlive() {
        return mKeepAlive;
    }

    public void setKeepAlive(short keepAlive) {
        mKeepAlive = keepAlive;
    }

    public int getType() {
        return mType;
    }

    public void setType(int type) {
        mType = type;
    }

    public XLinkCoreApp getApp() {
        return this.mApp;
    }

    public void setApp(XLinkCoreApp app) {
        mApp = app;
    }

    public boolean isDealloced() {
        return this.mDealloced;
    }

    public void setDealloced(boolean dealloced) {
        mDealloced = dealloced;
    }

}
