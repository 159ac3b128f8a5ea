/*
 * A lazily created singleton reached only through getInstance, because the constructor is private;
 * every storage behaviour comes from AbsManager.
 */
package cn.aldevia.sdk.core.java.mqtt;

import cn.aldevia.sdk.common.data.AbsManager;

/**
 * Holds the local client sessions, keyed by string.
 */
final class XLinkLocalClientManager extends AbsManager<String, ClientSession> {

    public static XLinkLocalClientManager getInstance() {
        return XLinkLocalClientManager.Holder.INSTANCE;
    }

    private static final class Holder {
        private static final XLinkLocalClientManager INSTANCE = new XLinkLocalClientManager();
    }

    private XLinkLocalClientManager() {
    }
}
