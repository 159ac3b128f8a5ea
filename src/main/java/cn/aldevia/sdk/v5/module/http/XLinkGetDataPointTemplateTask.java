/*
 * Fetches the data point definitions for one product id through
 * XLinkHttpProxy.getDataPointMetaInfo; the id is copied from the builder at construction and
 * checked only when the call is built.
 */
package cn.aldevia.sdk.v5.module.http;

import cn.aldevia.restful.api.app.DeviceApi;
import cn.aldevia.sdk.common.http.HttpRunnable;
import cn.aldevia.sdk.core.XLinkCoreException;
import cn.aldevia.sdk.v5.manager.XLinkHttpProxy;

import java.util.List;

/**
 * 获取数据模板任务
 */
public class XLinkGetDataPointTemplateTask extends XLinkAuthorizedHttpTask<List<DeviceApi.DataPointsResponse>> {
    private static final String LOG_TAG = "XLinkGetDataPointTemplateTask";
    private String productId;

    protected XLinkGetDataPointTemplateTask(Builder builder) {
        super(builder);
        productId = builder.productId;
    }

    @Override
    protected HttpRunnable<List<DeviceApi.DataPointsResponse>> provideApiCall() {
        // Only null is rejected, with 400602; an empty id is passed to the request as is.
        if (productId == null) {
            setError(new XLinkCoreException("productId is null", 400602));
            return null;
        }
        return XLinkHttpProxy.getInstance().getDataPointMetaInfo(productId);
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    @Override
    public String getTaskName() {
        return LOG_TAG;
    }

    @SuppressWarnings("unchecked")
    public final static class Builder extends XLinkAuthorizedHttpTask.Builder<XLinkGetDataPointTemplateTask, Builder, List<DeviceApi.DataPointsResponse>> {
        private String productId;

        private Builder() {
        }

        /**
         * Required: left unset, the task fails before any request is made.
         */
        public Builder setProductId(String productId) {
            this.productId = productId;
            return this;
        }

        @Override
        public XLinkGetDataPointTemplateTask build() {
            return new XLinkGetDataPointTemplateTask(this);
        }
    }
}
