/*
 * Authorizes a third-party account with the cloud. The builder collects openId, accessToken,
 * source and an optional name. checkIsInvalidRequestParams rejects incomplete input with code
 * 400602. createHttpCall sends those values, plus the configured auth resource, through
 * XLinkHttpProxy, and getUserAuthorize copies the returned tokens and user id into the XLinkUser.
 * On failure, onStop drops the cloud connection when the error maps to code 300101 and then defers
 * to the parent task.
 */
package cn.aldevia.sdk.v5.module.http;

import cn.aldevia.restful.XLinkRestfulEnum;
import cn.aldevia.restful.api.app.ThirdPartyAuthApi;
import cn.aldevia.sdk.common.StringUtil;
import cn.aldevia.sdk.common.http.HttpRunnable;
import cn.aldevia.sdk.core.XLinkCoreException;
import cn.aldevia.sdk.core.error.XLinkErrorCodeHelper;
import cn.aldevia.sdk.task.Task;
import cn.aldevia.sdk.v5.manager.XLinkCloudConnectionManager;
import cn.aldevia.sdk.v5.manager.XLinkHttpProxy;
import cn.aldevia.sdk.v5.manager.XLinkUser;
import cn.aldevia.sdk.v5.module.main.XLinkSDK;

import org.jetbrains.annotations.NotNull;

public class XLinkThirdPartyAuthorizeTask extends XLinkAuthorizeRequestTask<ThirdPartyAuthApi.AuthResponse> {

    private static final String TAG = "XLinkThirdPartyAuthorizeTask";

    /**
     * Holds the concrete builder type so the third-party fields, which the parent sees only as its
     * own builder type, stay reachable in this class.
     */
    Builder builder;

    public XLinkThirdPartyAuthorizeTask(Builder builder) {
        super(builder);
        this.builder = builder;
    }

    @Override
    protected XLinkCoreException checkIsInvalidRequestParams() {
        // corpId is held by the parent builder. name is not checked, so it may reach the request
        // as null.
        if (StringUtil.isEmpty(builder.openId)
                || StringUtil.isEmpty(builder.accessToken)
                || StringUtil.isEmpty(builder.corpId)
                || builder.source==null) {
            return new XLinkCoreException("accessToken or openId or corpId or source is null", 400602);
        }
        return null;
    }

    @NotNull
    @Override
    protected HttpRunnable<ThirdPartyAuthApi.AuthResponse> createHttpCall() {
        return XLinkHttpProxy.getInstance().authorizeThirdPartUser(
                builder.corpId,
                builder.openId,
                builder.accessToken,
                builder.name,
                builder.source.getValue(),
                XLinkSDK.getConfig().getAuthResource()
        );
    }

    @Override
    protected void getUserAuthorize(ThirdPartyAuthApi.AuthResponse response, /*non-null*/@NotNull XLinkUser user) {
        user.setAccessToken(response.accessToken);
        user.setRefreshToken(response.refreshToken);
        user.setUid(response.userId);
        user.setAuthString(response.authorize);
    }

    @Override
    public void onStop(Task<ThirdPartyAuthApi.AuthResponse> task, Task.Result<ThirdPartyAuthApi.AuthResponse> result) {
        // 鉴权失败时断开云端连接
        if (result.error != null
                &&
                XLinkErrorCodeHelper.wrapXLinkCoreException(result.error).getErrorCode() == 300101) {
            XLinkCloudConnectionManager.getInstance().disconnect();
        }
        super.onStop(task, result);
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder extends XLinkAuthorizeRequestTask.Builder<XLinkThirdPartyAuthorizeTask, ThirdPartyAuthApi.AuthResponse, Builder> {

        String openId;
        String accessToken;
        XLinkRestfulEnum.UserSource source;
        String name;

        private Builder() {
            // Applies 45 * 1000 = 45000 ms as this builder's starting timeout and makes OTHER the
            // source when the caller never sets one.
            setTimeout(45*1000);
            source = XLinkRestfulEnum.UserSource.OTHER;
        }

        public Builder setOpenId(String openId) {
            this.openId = openId;
            return this;
        }

        public Builder setAccessToken(String accessToken) {
            this.accessToken = accessToken;
            return this;
        }

        /**
         * Sets both values in one call, giving the same result as setOpenId followed by
         * setAccessToken.
         */
        @Deprecated
        public Builder setOpenId(String openId, String accessToken) {
            this.accessToken = accessToken;
            this.openId = openId;
            return this;
        }

        public Builder setSource(XLinkRestfulEnum.UserSource source) {
            // A null argument is ignored, so source keeps its previous value, which is OTHER by
            // default.
            if (source !=null ) {
                this.source = source;
            }
            return this;
        }

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        @Override
        public XLinkThirdPartyAuthorizeTask build() {
            return new XLinkThirdPartyAuthorizeTask(this);
        }
    }

    @Override
    public String getTaskName() {
        return TAG;
    }
}
