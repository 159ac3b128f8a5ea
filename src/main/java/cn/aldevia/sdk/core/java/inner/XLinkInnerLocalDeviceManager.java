package cn.aldevia.sdk.core.java.inner;

import cn.aldevia.sdk.common.data.AbsManager;
import cn.aldevia.sdk.core.model.XLinkCoreDevice;

import org.jetbrains.annotations.NotNull;

/**
 * The devices whose client info has been obtained on the local broker, keyed by device tag.
 */
final class XLinkInnerLocalDeviceManager extends AbsManager<String, XLinkCoreDevice> {

    @NotNull
    public static XLinkInnerLocalDeviceManager getInstance() {
        return Holder.instance;
    }

    private XLinkInnerLocalDeviceManager() {
        super();
    }

    private static final class Holder {
        private static final XLinkInnerLocalDeviceManager instance = new XLinkInnerLocalDeviceManager();
    }
}
