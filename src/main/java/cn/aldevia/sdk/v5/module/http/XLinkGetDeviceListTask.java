/*
 * Fetches the devices a user is subscribed to, passing the user id and version to
 * XLinkHttpProxy.getSubseribedDevices; the user id falls back to the logged-in uid when not set.
 */
package cn.aldevia.sdk.v5.module.http;

import cn.aldevia.restful.api.app.DeviceApi;
import cn.aldevia.sdk.common.http.HttpRunnable;
import cn.aldevia.sdk.core.XLinkCoreException;
import cn.aldevia.sdk.v5.manager.XLinkHttpProxy;
import cn.aldevia.sdk.v5.manager.XLinkUserManager;

/**
 * 获取设备列表任务
 */
public class XLinkGetDeviceListTask extends XLinkAuthorizedHttpTask<DeviceApi.SubscribeDevicesResponse> {
    private static final String LOG_TAG = "XLinkGetDeviceListTask";
    private int userId;
    private int version;

    protected XLinkGetDeviceListTask(Builder builder) {
        super(builder);
        userId = builder.userId;
        version = builder.version;
    }

    @Override
    protected HttpRunnable<DeviceApi.SubscribeDevicesResponse> provideApiCall() {
        // Example: userId 0 with stored uid 7 requests for 7; with stored uid 0 the check below
        // fails with 400602 and no request is built.
        if (userId <= 0) {
            userId = XLinkUserManager.getInstance().getUid();
        }
        if (userId <= 0) {
            setError(new XLinkCoreException("invalid userId:" + userId, 400602));
            return null;
        }
        return XLinkHttpProxy.getInstance().getSubseribedDevices(userId, version);
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    @Override
    public String getTaskName() {
        return LOG_TAG;
    }

    /**
     * Public with a protected constructor, so unlike the other builders here it can be subclassed.
     */
    public static class Builder extends XLinkAuthorizedHttpTask.Builder<XLinkGetDeviceListTask, Builder, DeviceApi.SubscribeDevicesResponse> {
        private int userId;
        /**
         * Sent as given; 0 unless setVersion is called.
         */
        private int version = 0;

        protected Builder() {
        }

        public Builder setUserId(int userId) {
            this.userId = userId;
            return this;
        }

        public Builder setVersion(int version) {
            this.version = version;
            return this;
        }

        @Override
        public XLinkGetDeviceListTask build() {
            return new XLinkGetDeviceListTask(this);
        }
    }
}
