/*
 * Reads the stored uid when the call is built and requests that user's info through
 * XLinkHttpProxy; interruptApiResult only logs the response and returns false.
 */
package cn.aldevia.sdk.v5.module.http;

import cn.aldevia.restful.api.app.UserApi;
import cn.aldevia.sdk.common.XLog;
import cn.aldevia.sdk.common.http.HttpRunnable;
import cn.aldevia.sdk.core.XLinkCoreException;
import cn.aldevia.sdk.v5.manager.XLinkHttpProxy;
import cn.aldevia.sdk.v5.manager.XLinkUserManager;

/**
 * 检查Token是否过期。内部请求获取用户信息的接口来判断。
 */
public class XLinkCheckAccessTokenTask extends XLinkHttpRequestTask<UserApi.UserInfoResponse> {
    private static final String LOG_TAG = "XLinkCheckAccessTokenTask";

    protected XLinkCheckAccessTokenTask(Builder builder) {
        super(builder);
    }

    @Override
    protected HttpRunnable<UserApi.UserInfoResponse> provideApiCall() {
        int uid = XLinkUserManager.getInstance().getUid();
        // A uid of 0 or below, such as the 0 written when an authorization fails, means no user;
        // the task fails with 400602 and no request is sent.
        if (uid <= 0) {
            setError(new XLinkCoreException("userId is not set", 400602));
            return null;
        }
        return XLinkHttpProxy.getInstance().getUserInfo(uid);
    }

    @Override
    protected boolean interruptApiResult(UserApi.UserInfoResponse result) {
        XLog.d(LOG_TAG, "onGetApiResult() called with: result = [" + result + "]");
        return false;
    }

    /**
     * The builder constructor is private, so tasks are only created through newBuilder().build().
     */
    public static Builder newBuilder() {
        return new Builder();
    }

    @Override
    public String getTaskName() {
        return LOG_TAG;
    }

    public static final class Builder extends XLinkHttpRequestTask.Builder<XLinkCheckAccessTokenTask, Builder, UserApi.UserInfoResponse> {

        private Builder() {
        }

        @Override
        public XLinkCheckAccessTokenTask build() {
            return new XLinkCheckAccessTokenTask(this);
        }
    }
}
