/*
 * Connection policy as bit masks: LOCAL_ONLY 0x1, CLOUD_ONLY 0x2, ALL 3 combining both, NONE 0.
 */
package cn.aldevia.sdk.v5.manager;

public enum XLinkConnectPolicy {
    NONE(0),
    ALL(3),
    LOCAL_ONLY(0x1),
    CLOUD_ONLY(0x2);

    private int mMask;
    XLinkConnectPolicy(int mask) {
        this.mMask = mask;
    }

    public int getMask() {
        return mMask;
    }
}
