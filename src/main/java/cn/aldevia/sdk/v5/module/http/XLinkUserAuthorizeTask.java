/*
 * Authorizes a user by phone or email plus password. The builder collects the credentials, and
 * checkIsInvalidRequestParams rejects a request that lacks both identifiers, the password or the
 * corpId, with code 400602. createHttpCall sends them with the configured auth resource through
 * XLinkHttpProxy, and getUserAuthorize stores the returned auth string, tokens and user id on the
 * XLinkUser. When a failure maps to code 300101, onStop disconnects the cloud connection before
 * the parent's stop handling.
 */
package cn.aldevia.sdk.v5.module.http;

import cn.aldevia.restful.api.app.UserAuthApi;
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

public class XLinkUserAuthorizeTask extends XLinkAuthorizeRequestTask<UserAuthApi.UserAuthResponse> {

    private static final String TAG = "XLinkUserAuthorizeTask";

    Builder builder;

    public XLinkUserAuthorizeTask(Builder builder) {
        super(builder);
        this.builder = builder;
    }

    @Override
    protected XLinkCoreException checkIsInvalidRequestParams() {
        // One identifier is enough. Phone "" with an email set passes, while both empty fails even
        // when the password is present.
        if ((StringUtil.isEmpty(builder.phone) && StringUtil.isEmpty(builder.email))
                ||
                StringUtil.isEmpty(builder.password)
                ||
                StringUtil.isEmpty(builder.corpId)) {
            return new XLinkCoreException("phone or email or password is null", 400602);
        }
        return null;
    }

    @NotNull
    @Override
    protected HttpRunnable<UserAuthApi.UserAuthResponse> createHttpCall() {
        return XLinkHttpProxy.getInstance().authorizeUser(
                builder.corpId,
                builder.phone,
                builder.email,
                builder.password,
                XLinkSDK.getConfig().getAuthResource()
        );
    }

    @Override
    protected void getUserAuthorize(UserAuthApi.UserAuthResponse response, /*non-null*/@NotNull XLinkUser user) {
        user.setAuthString(response.authorize);
        user.setAccessToken(response.accessToken);
        user.setRefreshToken(response.refreshToken);
        user.setUid(response.userId);
    }

    @Override
    public void onStop(Task<UserAuthApi.UserAuthResponse> task, Task.Result<UserAuthApi.UserAuthResponse> result) {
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

    public static final class Builder extends XLinkAuthorizeRequestTask.Builder<XLinkUserAuthorizeTask, UserAuthApi.UserAuthResponse, Builder> {

        String phone;
        String email;
        String password;

        /**
         * Each of the two setters also overwrites password, so after setPhone then setEmail only
         * the password given to setEmail remains.
         */
        public Builder setPhone(String phone, String password) {
            this.phone = phone;
            this.password = password;
            return this;
        }

        public Builder setEmail(String email, String password) {
            this.email = email;
            this.password = password;
            return this;
        }

        @Override
        public XLinkUserAuthorizeTask build() {
            return new XLinkUserAuthorizeTask(this);
        }
    }

    @Override
    public String getTaskName() {
        return TAG;
    }
}
