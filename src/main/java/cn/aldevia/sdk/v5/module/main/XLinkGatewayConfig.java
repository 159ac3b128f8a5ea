/*
 * Configuration for gateway use: the nested Builder collects a gateway event listener and a
 * passthrough listener on top of the base settings and builds the config. The getters read those
 * listeners back through the builder, and the builder always starts from the gateway interceptor
 * provider.
 */
package cn.aldevia.sdk.v5.module.main;

import cn.aldevia.sdk.v5.listener.XLinkGatewayEventListener;
import cn.aldevia.sdk.v5.listener.XLinkPassthroughListener;

import org.jetbrains.annotations.NotNull;

public class XLinkGatewayConfig extends XLinkConfig {

    protected XLinkGatewayConfig(Builder builder) {
        super(builder);
    }

    /**
     * Casting mBuilder to Builder relies on the constructor accepting only this class's Builder;
     * null is returned if the matching setter was never called.
     */
    public XLinkGatewayEventListener getGatewayEventListener() {
        return ((Builder)mBuilder).mGatewayEventListener;
    }

    public XLinkPassthroughListener getPassThroughListener() {
        return ((Builder)mBuilder).mPassthroughListener;
    }

    public static class Builder extends BaseBuilder<Builder, XLinkGatewayConfig> {

        private XLinkGatewayEventListener mGatewayEventListener;
        private XLinkPassthroughListener mPassthroughListener;

        public Builder() {
            super(new XLinkGatewayInterceptorProvider());
        }

        public Builder setGatewayEventListener(XLinkGatewayEventListener gatewayEventListener) {
            mGatewayEventListener = gatewayEventListener;
            return this;
        }

        public Builder setPassthroughListener(XLinkPassthroughListener passthroughListener) {
            mPassthroughListener = passthroughListener;
            return this;
        }

        @NotNull
        @Override
        public XLinkGatewayConfig build() {
            return new XLinkGatewayConfig(this);
        }
    }
}
