/*
 * Supplies the interceptors for the gateway setup, and each create method builds new instances on
 * every call without caching. Where a collection is returned, it holds a core interceptor followed
 * by a gateway-specific one. When a gateway config is passed to XLinkSDK.init, that method takes
 * the error-code collection from this provider and registers each entry. It also takes the
 * protocol interceptor from here and hands it to ProtocolManager.
 */
package cn.aldevia.sdk.v5.module.main;

import cn.aldevia.sdk.core.error.ErrorCodeInterceptor;
import cn.aldevia.sdk.core.error.XLinkCoreErrorCodeInterceptor;
import cn.aldevia.sdk.core.error.XLinkGatewayErrorCodeInterceptor;
import cn.aldevia.sdk.core.java.cloud.XLinkCoreCloudDataInterceptor;
import cn.aldevia.sdk.core.java.cloud.XLinkGatewayCloudDataInterceptor;
import cn.aldevia.sdk.core.java.inner.ClientInfoInterceptor;
import cn.aldevia.sdk.core.java.inner.DeviceClientInterceptor;
import cn.aldevia.sdk.core.java.inner.SessionActionInterceptor;
import cn.aldevia.sdk.core.java.inner.XLinkGatewayClientInfoInterceptor;
import cn.aldevia.sdk.core.java.inner.XLinkGatewayDeviceClientInterceptor;
import cn.aldevia.sdk.core.java.inner.XLinkGatewayLocalSessionInterceptor;
import cn.aldevia.sdk.core.java.local.XLinkCoreLocalDataInterceptor;
import cn.aldevia.sdk.core.java.local.XLinkGatewayLocalDataInterceptor;
import cn.aldevia.sdk.core.java.mqtt.CloudDataInterceptor;
import cn.aldevia.sdk.core.java.mqtt.CloudMQTTClientManager;
import cn.aldevia.sdk.core.java.mqtt.LocalDataInterceptor;
import cn.aldevia.sdk.core.java.mqtt.LocalMQTTClientManager;
import cn.aldevia.sdk.core.protocol.ProtocolInterceptor;
import cn.aldevia.sdk.core.protocol.XLinkGatewayProtocolInterceptor;
import cn.aldevia.sdk.v5.manager.DeviceManageInterceptor;
import cn.aldevia.sdk.v5.manager.XLinkGatewayCloudDataListenerImpl;
import cn.aldevia.sdk.v5.manager.XLinkGatewayDeviceMangeInterceptor;
import cn.aldevia.sdk.v5.manager.XLinkGatewayLocalDataListernImpl;

import java.util.ArrayList;
import java.util.Collection;

import org.jetbrains.annotations.NotNull;

class XLinkGatewayInterceptorProvider implements InterceptorProvider {

    @NotNull
    @Override
    public Collection<LocalDataInterceptor> createLocalDataInterceptor() {
        // ArrayList keeps insertion order, so the core interceptor comes first and the gateway
        // interceptor second, and anyone iterating sees them in that order. The core interceptor
        // is bound to the shared local MQTT client manager, and the gateway one passes data to a
        // freshly created listener.
        Collection<LocalDataInterceptor> interceptors = new ArrayList<>(2);
        interceptors.add(new XLinkCoreLocalDataInterceptor(LocalMQTTClientManager.getInstance()));
        interceptors.add(new XLinkGatewayLocalDataInterceptor(new XLinkGatewayLocalDataListernImpl()));
        return interceptors;
    }

    @NotNull
    @Override
    public Collection<CloudDataInterceptor> createCloudDataInterceptor() {
        Collection<CloudDataInterceptor> interceptors = new ArrayList<>(2);
        // Same ordering as the local collection: the core interceptor, bound to the shared cloud
        // MQTT client manager, comes before the gateway interceptor, which gets its own new
        // listener instance.
        interceptors.add(new XLinkCoreCloudDataInterceptor(CloudMQTTClientManager.getInstance()));
        interceptors.add(new XLinkGatewayCloudDataInterceptor(new XLinkGatewayCloudDataListenerImpl()));
        return interceptors;
    }

    @NotNull
    @Override
    public DeviceManageInterceptor createDeviceManageInterceptor() {
        return new XLinkGatewayDeviceMangeInterceptor();
    }

    @NotNull
    @Override
    public SessionActionInterceptor createLocalSessionInterpcetor() {
        return new XLinkGatewayLocalSessionInterceptor();
    }

    @NotNull
    @Override
    public DeviceClientInterceptor createDeviceClientInterceptor() {
        return new XLinkGatewayDeviceClientInterceptor();
    }

    @NotNull
    @Override
    public ClientInfoInterceptor createClientInfoInterceptor() {
        return new XLinkGatewayClientInfoInterceptor();
    }

    @NotNull
    @Override
    public ProtocolInterceptor createProtocolInterceptor() {
        return new XLinkGatewayProtocolInterceptor();
    }

    @NotNull
    @Override
    public Collection<ErrorCodeInterceptor> createErrorCodeInterceptor() {
        // Core first, gateway second; XLinkSDK.init registers them with XLinkErrorCodeHelper in
        // this iteration order.
        Collection<ErrorCodeInterceptor> interceptors = new ArrayList<>(2);
        interceptors.add(new XLinkCoreErrorCodeInterceptor());
        interceptors.add(new XLinkGatewayErrorCodeInterceptor());
        return interceptors;
    }
}
