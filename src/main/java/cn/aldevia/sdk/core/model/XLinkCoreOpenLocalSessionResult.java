/*
 * Carries the outcome of opening a local session: a session ID, the device's session public key
 * and a communication-type byte. The two fields can come from a SessionReadable, from explicit
 * values, or from setters after the empty constructor.
 */
package cn.aldevia.sdk.core.model;

import cn.aldevia.sdk.core.java.inner.SessionReadable;

import org.jetbrains.annotations.NotNull;

public class XLinkCoreOpenLocalSessionResult {

    private String mSessionId;
    private byte[] mDevSessionPubKey;
    private byte commType;

    public XLinkCoreOpenLocalSessionResult(@NotNull SessionReadable readable) {
        // Takes the ID and key from the SessionReadable through the two-argument constructor.
        // commType stays 0 until setCommType is called.
        this(readable.getSessionId(),readable.getDevSessionPubKey());
    }

    /**
     * Leaves the ID and key null and commType 0, to be filled through setters.
     */
    public XLinkCoreOpenLocalSessionResult() {

    }

    public XLinkCoreOpenLocalSessionResult(@NotNull String sessionId, @NotNull byte[] pubkey) {
        this.mSessionId = sessionId;
        this.mDevSessionPubKey = pubkey;
    }

    public byte getCommType() {
        return commType;
    }

    public void setCommType(byte commType) {
        this.commType = commType;
    }

    public String getSessionId() {
        return mSessionId;
    }

    public void setSessionId(String sessionId) {
        mSessionId = sessionId;
    }

    public byte[] getDevSessionPubKey() {
        return mDevSessionPubKey;
    }

    public void setDevSessionPubKey(byte[] devSessionPubKey) {
        mDevSessionPubKey = devSessionPubKey;
    }

}
