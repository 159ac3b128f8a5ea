/*
 * Holds an application's integer id, zero until setAppId is called.
 */
package cn.aldevia.sdk.core.model;

public class XLinkCoreApp {

    private int mAppId;

    public int getAppId() {
        return mAppId;
    }

    public void setAppId(int appId) {
        mAppId = appId;
    }
}
