/*
 * Sends one authorized request that shares a device with another user. The Builder collects the
 * device, the target account or open id, the share mode, expiry, authority and extra text. Its
 * build method checks that an open id comes with its source, and the task copies the values.
 * provideApiCall then packs them into a ShareDeviceRequest and wraps the Retrofit call in a
 * RestHttpRunnable typed to ShareDeviceResponse.
 */
package cn.aldevia.sdk.v5.module.share;

import cn.aldevia.restful.XLinkRestful;
import cn.aldevia.restful.XLinkRestfulEnum;
import cn.aldevia.restful.api.app.DeviceApi;
import cn.aldevia.sdk.common.StringUtil;
import cn.aldevia.sdk.common.XLog;
import cn.aldevia.sdk.common.http.HttpRunnable;
import cn.aldevia.sdk.v5.base.RestHttpRunnable;
import cn.aldevia.sdk.v5.model.XDevice;
import cn.aldevia.sdk.v5.module.http.XLinkAuthorizedHttpTask;

import org.jetbrains.annotations.NotNull;

/**
 * 需要鉴权
 */

public class XLinkShareDeviceTask extends XLinkAuthorizedHttpTask<DeviceApi.ShareDeviceResponse> {
    private static final String TAG = "XLinkShareDeviceRestful";

    private XDevice mDevice;
    private String account;
    private int expire;
    private XLinkRestfulEnum.ShareMode mode;
    private int userId;
    private String openId;
    private XLinkRestfulEnum.UserSource openIdSource;
    private XLinkRestfulEnum.DeviceAuthority authority;
    private String extend;

    protected XLinkShareDeviceTask(@NotNull Builder builder) {
        super(builder);
        this.mDevice = builder.mDevice;
        this.account = builder.account;
        this.expire = builder.expire;
        this.mode = builder.mode;
        this.userId = builder.userId;
        this.openId = builder.openId;
        this.openIdSource = builder.openIdSource;
        this.authority = builder.authority;
        this.extend = builder.extend;
    }

    @Override
    protected HttpRunnable<DeviceApi.ShareDeviceResponse> provideApiCall() {

        // Every field is copied without checks, so unset values are sent as null or 0. The device
        // is required: a null mDevice throws NullPointerException at getDeviceId.
        DeviceApi.ShareDeviceRequest deviceRequest = new DeviceApi.ShareDeviceRequest();
        deviceRequest.authority = authority;
        deviceRequest.mode = mode;
        deviceRequest.userId = userId;
        deviceRequest.expire = expire;
        deviceRequest.deviceId = mDevice.getDeviceId();
        deviceRequest.user = account;
        deviceRequest.extend = extend;
        deviceRequest.openId = openId;
        deviceRequest.openIdSource = openIdSource;

        XLog.d(TAG, "share device:" + deviceRequest.toString());

        return new RestHttpRunnable<>(null, XLinkRestful.getApplicationApi().shareDevice(deviceRequest));
    }

    @Override
    protected boolean interruptApiResult(@NotNull DeviceApi.ShareDeviceResponse data) {
        return super.interruptApiResult(data);
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder extends XLinkAuthorizedHttpTask.Builder<XLinkShareDeviceTask, Builder, DeviceApi.ShareDeviceResponse> {
        private XDevice mDevice;
        private String account;
        /**
         * Defaults used when the caller does not set them: expire 7200 and full read-write
         * authority.
         */
        private int expire = 7200;
        private XLinkRestfulEnum.ShareMode mode;
        private int userId;
        private String openId;
        private XLinkRestfulEnum.UserSource openIdSource;
        private XLinkRestfulEnum.DeviceAuthority authority = XLinkRestfulEnum.DeviceAuthority.RW;
        private String extend;

        private Builder() {
        }

        public Builder setXDevice(XDevice device) {
            this.mDevice = device;
            return this;
        }

        public Builder setUid(int userId) {
            this.userId = userId;
            return this;
        }

        public Builder setOpenId(String openId) {
            this.openId = openId;
            return this;
        }

        public Builder setOpenIdSource(@NotNull XLinkRestfulEnum.UserSource userSource) {
            this.openIdSource = userSource;
            return this;
        }

        public Builder setExtendString(String extend) {
            this.extend = extend;
            return this;
        }

        public Builder setAccount(String account) {
            this.account = account;
            return this;
        }


        /**
         * Replaces the 7200 default; the value goes into the request unchanged.
         */
        public Builder setExpired(int expired) {
            this.expire = expired;
            return this;
        }

        public Builder setMode(@NotNull XLinkRestfulEnum.ShareMode mode) {
            this.mode = mode;
            return this;
        }

        public Builder setAuthority(@NotNull XLinkRestfulEnum.DeviceAuthority authority) {
            this.authority = authority;
            return this;
        }

        @Override
        public XLinkShareDeviceTask build() {
            // The timeout is set to 0 for every share task, overriding any earlier setting. A
            // non-empty open id without setOpenIdSource makes build throw
            // IllegalArgumentException, while a null or empty open id needs no source.
            setTimeout(0);
            if (StringUtil.isNotEmpty(openId) && openIdSource == null) {
                throw new IllegalArgumentException("please setOpenIdSource");
            }
            return new XLinkShareDeviceTask(this);
        }
    }

    @Override
    public String getTaskName() {
        return TAG;
    }
}
