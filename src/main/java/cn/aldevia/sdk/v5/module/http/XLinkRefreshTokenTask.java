/*
 * Refreshes the user's tokens with one HTTP call and stores the returned pair in XLinkUserManager.
 * The refresh token comes from the builder, or from XLinkUserManager in onStart when the builder's
 * value is empty. provideApiCall fails with 400602 if it is still empty. On success
 * interruptApiResult saves both new tokens and returns false, so the response becomes the task
 * result.
 */
package cn.aldevia.sdk.v5.module.http;

import cn.aldevia.restful.api.app.UserApi;
import cn.aldevia.sdk.common.StringUtil;
import cn.aldevia.sdk.common.XLog;
import cn.aldevia.sdk.common.http.HttpRunnable;
import cn.aldevia.sdk.core.XLinkCoreException;
import cn.aldevia.sdk.task.Task;
import cn.aldevia.sdk.v5.manager.XLinkHttpProxy;
import cn.aldevia.sdk.v5.manager.XLinkUserManager;

public class XLinkRefreshTokenTask extends XLinkHttpRequestTask<UserApi.TokenRefreshResponse> {
    private static final String TAG = "XLinkRefreshTokenTask";

    private String refreshToken;

    protected XLinkRefreshTokenTask(Builder builder) {
        super(builder);
        refreshToken = builder.refreshToken;
    }

    @Override
    public void onStart(Task<UserApi.TokenRefreshResponse> task) {
        super.onStart(task);
        // An empty builder value is replaced with the refresh token the user manager currently
        // holds.
        if (StringUtil.isEmpty(refreshToken)) {
            refreshToken = XLinkUserManager.getInstance().getRefreshToken();
        }
    }

    @Override
    protected HttpRunnable<UserApi.TokenRefreshResponse> provideApiCall() {
        if (StringUtil.isEmpty(refreshToken)) {
            // 400602 is in the base class's no-retry list, so a missing token fails at once
            // instead of being retried.
            setError(new XLinkCoreException("refresh token is null", 400602));
            return null;
        }
        return XLinkHttpProxy.getInstance().refreshToken(refreshToken);
    }

    @Override
    protected boolean interruptApiResult(UserApi.TokenRefreshResponse result) {
        XLog.d(TAG, "onGetApiResult() called with: result = [" + result + "]");
        // Both tokens are overwritten together, so the stored pair comes from one response.
        XLinkUserManager.getInstance().setAccessToken(result.accessToken);
        XLinkUserManager.getInstance().setRefreshToken(result.refreshToken);
        return false;
    }

    @Override
    public String getTaskName() {
        return TAG;
    }

    public static final class Builder extends XLinkHttpRequestTask.Builder<XLinkRefreshTokenTask, Builder, UserApi.TokenRefreshResponse> {
        private String refreshToken;

        private Builder() {
        }

        public Builder setRefreshToken(String refreshToken) {
            this.refreshToken = refreshToken;
            return this;
        }

        @Override
        public XLinkRefreshTokenTask build() {
            return new XLinkRefreshTokenTask(this);
        }
    }

    public static Builder newBuilder() {
        return new Builder();
    }
}
