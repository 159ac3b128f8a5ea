/*
 * Supplies the default interceptors behind InterceptorProvider, constructing new core
 * implementations on each call. The local and cloud data interceptors wrap whatever their MQTT
 * client manager's getInstance returns. Each method that returns a collection gives an immutable
 * one-element list, so a caller that needs more interceptors must build its own collection. The
 * class is package-private, and XLinkConfig.Builder creates one for each builder.
 */
package cn.aldevia.sdk.v5.module.main;

import cn.aldevia.sdk.core.error.ErrorCodeInterceptor;
import cn.aldevia.sdk.core.error.XLinkCoreErrorCodeInterceptor;
import cn.aldevia.sdk.core.java.cloud.XLinkCoreCloudDataInterceptor;
import cn.aldevia.sdk.core.java.inner.ClientInfoInterceptor;
import cn.aldevia.sdk.core.java.inner.DeviceClientInterceptor;
import cn.aldevia.sdk.core.java.inner.SessionActionInterceptor;
import cn.aldevia.sdk.core.java.inner.XLinkCoreClientInfoIntecepter;
import cn.aldevia.sdk.core.java.inner.XLinkCoreDeviceClientInterceptor;
import cn.aldevia.sdk.core.java.inner.XLinkCoreLocalSessionInterceptor;
import cn.aldevia.sdk.core.java.local.XLinkCoreLocalDataInterceptor;
import cn.aldevia.sdk.core.java.mqtt.CloudDataInterceptor;
import cn.aldevia.sdk.core.java.mqtt.CloudMQTTClientManager;
import cn.aldevia.sdk.core.java.mqtt.LocalDataInterceptor;
import cn.aldevia.sdk.core.java.mqtt.LocalMQTTClientManager;
import cn.aldevia.sdk.core.protocol.ProtocolInterceptor;
import cn.aldevia.sdk.core.protocol.XLinkCoreProtocolInterceptor;
import cn.aldevia.sdk.v5.manager.DeviceManageInterceptor;
import cn.aldevia.sdk.v5.manager.XLinkCoreDeviceManageInterceptor;

import java.util.Collection;
import java.util.Collections;

import org.jetbrains.annotations.NotNull;

class XLinkCoreInterceptorProvider implements InterceptorProvider {
    @Override
    @NotNull
    public Collection<LocalDataInterceptor> createLocalDataInterceptor() {
        // singletonList is immutable, so adding to the returned collection throws
        // UnsupportedOperationException.
        return Collections.singletonList(new XLinkCoreLocalDataInterceptor(LocalMQTTClientManager.getInstance()));
    }

    @Override
    @NotNull
    public Collection<CloudDataInterceptor> createCloudDataInterceptor() {
        return Collections.singletonList(new XLinkCoreCloudDataInterceptor(CloudMQTTClientManager.getInstance()));
    }

    @Override
    @NotNull
    public DeviceManageInterceptor createDeviceManageInterceptor() {
        // Returns a new instance per call. Nothing is cached here, so a caller that needs one
        // shared interceptor must keep the first result.
        return new XLinkCoreDeviceManageInterceptor();
    }

    @Override
    @NotNull
    public SessionActionInterceptor createLocalSessionInterpcetor() {
        return new XLinkCoreLocalSessionInterceptor();
    }

    @Override
    @NotNull
    public DeviceClientInterceptor createDeviceClientInterceptor() {
        return new XLinkCoreDeviceClientInterceptor();
    }

    @Override
    @NotNull
    public ClientInfoInterceptor createClientInfoInterceptor() {
        return new XLinkCoreClientInfoIntecepter();
    }

    @Override
    @NotNull
    public ProtocolInterceptor createProtocolInterceptor() {
        return new XLinkCoreProtocolInterceptor();
    }

    @Override
    @NotNull
    public Collection<ErrorCodeInterceptor> createErrorCodeInterceptor() {
        // Uses the same immutable one-element list pattern as the data interceptor methods.
        return Collections.singletonList(new XLinkCoreErrorCodeInterceptor());
    }
}
