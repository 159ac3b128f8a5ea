/*
 * Single process-wide store of LocalSession objects keyed by String, with all storage behaviour
 * inherited from AbsManager. The Holder class creates the instance on the first getInstance call,
 * and the private constructor keeps it the only one.
 */
package cn.aldevia.sdk.core.java.inner;

import cn.aldevia.sdk.common.data.AbsManager;

import org.jetbrains.annotations.NotNull;

/**
 * Name:LocalSessionManager
 * func: 管理本地会话
 */

final class LocalSessionManager extends AbsManager<String, LocalSession> {

    /**
     * 局部会话管理类实例
     * @return LocalSessionManager
     */
    @NotNull
    public static LocalSessionManager getInstance() {
        return Holder.instance;
    }

    private LocalSessionManager() {
        super();
    }

    private final static class Holder {
        private static final LocalSessionManager instance = new LocalSessionManager();
    }
}
