/*
 * Read-only view of a session: two validity checks, the id and secret key, and Diffie-Hellman
 * material, namely the app key pair, the device public key, the prime p and the generator g.
 */
package cn.aldevia.sdk.core.java.inner;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface SessionReadable {

    boolean isSessionValid();

    /**
     * Separate from isSessionValid; DeviceHelper.getSessionId relies only on this check.
     */
    boolean isSessionIdValid();

    @NotNull
    byte[] getSessionSecretKey();

    @Nullable
    String getSessionId();

    @NotNull
    byte[] getAppSessionPriKey();

    @NotNull
    byte[] getAppSessionPubKey();

    @NotNull
    byte[] getDevSessionPubKey();

    @NotNull
    byte[] getDHParamP();

    byte getDHParamG();

}
