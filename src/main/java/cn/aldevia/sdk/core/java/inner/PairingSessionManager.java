/*
 * Single process-wide store of PairingSessionImpl objects keyed by String, with storage inherited
 * from AbsManager. The nested Holder creates the one instance when getInstance is first called.
 */
package cn.aldevia.sdk.core.java.inner;

import cn.aldevia.sdk.common.data.AbsManager;

import org.jetbrains.annotations.NotNull;

/**
 * Description : 配对会话管理类
 */

final class PairingSessionManager extends AbsManager<String, PairingSessionImpl> {

    @NotNull
    public static PairingSessionManager getInstance() {
        return Holder.instance;
    }

    private PairingSessionManager() {
        super();
    }

    private static final class Holder {
        private static final PairingSessionManager instance = new PairingSessionManager();
    }
}
