/*
 * Runs an authorizing HTTP request and stores the credentials it returns in XLinkUserManager.
 * onStart registers a cloud listener. provideApiCall validates parameters through the subclass,
 * clears the old session and disconnects before the subclass builds the call. interruptApiResult
 * copies uid, tokens and auth string from the result via getUserAuthorize. When the config asks to
 * connect after authorization and the cloud is not connected, the result is held back, and the
 * listener delivers it once the state reports CONNECTED with the same access token; onStop clears
 * credentials on a RESTful error and unregisters the listener.
 */
package cn.aldevia.sdk.v5.module.http;

import cn.aldevia.restful.XLinkRestfulError;
import cn.aldevia.sdk.common.StringUtil;
import cn.aldevia.sdk.common.XLog;
import cn.aldevia.sdk.common.http.HttpRunnable;
import cn.aldevia.sdk.core.XLinkCoreException;
import cn.aldevia.sdk.task.Task;
import cn.aldevia.sdk.v5.listener.XLinkCloudListener;
import cn.aldevia.sdk.v5.manager.CloudConnectionState;
import cn.aldevia.sdk.v5.manager.XLinkCloudConnectionManager;
import cn.aldevia.sdk.v5.manager.XLinkUser;
import cn.aldevia.sdk.v5.manager.XLinkUserManager;
import cn.aldevia.sdk.v5.model.EventNotify;
import cn.aldevia.sdk.v5.module.main.XLinkSDK;

import org.jetbrains.annotations.NotNull;

public abstract class XLinkAuthorizeRequestTask<T> extends XLinkHttpRequestTask<T>  {
    private static final String LOG_TAG = "XLinkAuthorizeRequestTask";
    private T authorizedResult;
    /**
     * Captured together with the held result; the listener compares it to the manager's current
     * token before delivering.
     */
    private String authorizedAccessToken;


    protected XLinkAuthorizeRequestTask(Builder builder) {
        super(builder);
    }

    private CloudLoginCallbackImp cloudLoginCallback;

    @Override
    public void onStart(Task<T> task) {
        super.onStart(task);
        cloudLoginCallback = new CloudLoginCallbackImp();
        XLinkCloudConnectionManager.getInstance().addCloudListener(cloudLoginCallback);
    }

    /**
     * Returns null when the request parameters are acceptable; a non-null exception becomes the
     * task error and no HTTP call is created.
     */
    protected abstract XLinkCoreException checkIsInvalidRequestParams();

    @Override
    protected HttpRunnable<T> provideApiCall() {
        XLinkCoreException checkResult = checkIsInvalidRequestParams();
        if (checkResult != null) {
            setError(checkResult);
            return null;
        }
        // The previous session is wiped and the cloud dropped before the request, so the
        // credentials written in interruptApiResult start from an empty state.
        XLinkUserManager.getInstance().cleanBeforeLogout();
        XLinkSDK.disconnectCloud();
        return createHttpCall();
    }

    @NotNull
    protected abstract HttpRunnable<T> createHttpCall();

    @Override
    protected boolean interruptApiResult(T result) {
        XLog.d(LOG_TAG, "got user authorized:" + result);
        XLinkUserManager usm = XLinkUserManager.getInstance();
        XLinkUser xLinkUser = new XLinkUser();
        getUserAuthorize(result, xLinkUser);
        usm.setCloudAuthString(xLinkUser.getAuthString());
        usm.setUid(xLinkUser.getUid());
        usm.setAccessToken(xLinkUser.getAccessToken());
        usm.setRefreshToken(xLinkUser.getRefreshToken());
        // Example: with the option on and any state other than CONNECTED, the cloud is restarted,
        // the result is stored and true is returned; with the state already CONNECTED, false is
        // returned and nothing is held.
        if (XLinkSDK.getConfig().isConnectCloudAfterAuthorizationFinished()
                && XLinkCloudConnectionManager.getInstance().getConnectionState() != CloudConnectionState.CONNECTED) {
            XLinkSDK.disconnectCloud();
            XLinkSDK.connectCloud();
            authorizedAccessToken = xLinkUser.getAccessToken();
            authorizedResult = result;
            return true;
        }
        return false;
    }

    protected abstract void getUserAuthorize(T result, @NotNull XLinkUser xLinkUser);

    @Override
    public boolean onRetry(Result<T> result) {
        // Once a result is held, retries are refused so the authorization is not repeated while
        // waiting for the cloud connection.
        if (authorizedResult != null) {
            return false;
        }
        return super.onRetry(result);
    }

    @Override
    public void onStop(Task<T> task, Task.Result<T> result) {
        super.onStop(task, result);
        if (result.error != null) {
            // Only RESTful API errors reset the session; uid 0 is the value the other tasks here
            // treat as no logged-in user.
            if (result.error instanceof XLinkRestfulError.ErrorWrapper.Error) {
                XLinkUserManager usm = XLinkUserManager.getInstance();
                usm.setCloudAuthString("");
                usm.setUid(0);
                usm.setAccessToken("");
                usm.setRefreshToken("");
                XLinkSDK.disconnectCloud();
                XLog.d(LOG_TAG, "XLinkAuthorizeTask onError");
            }
        }
        // Removed on every stop, success or error, so the listener of a finished task cannot set a
        // result later.
        XLinkCloudConnectionManager.getInstance().removeCloudListener(cloudLoginCallback);
        cloudLoginCallback = null;
    }

    @SuppressWarnings("unchecked")
    public abstract static class Builder<T extends XLinkAuthorizeRequestTask<V>, V, B extends Builder>
            extends XLinkHttpRequestTask.Builder<T, B, V> {
        String corpId;

        protected Builder() {
            setTimeout(45000);//统一设置45s时间做为登录、注册接口的超时时间
        }

        public B setCorpId(String corpId) {
            this.corpId = corpId;
            return (B) this;
        }
    }

    private class CloudLoginCallbackImp implements XLinkCloudListener {

        @Override
        public void onCloudStateChanged(CloudConnectionState state) {
            if (state == CloudConnectionState.CONNECTED) {
                // The held result is delivered only if the manager still holds the token from this
                // authorization; a token replaced by another login leaves it undelivered.
                if (authorizedResult != null && !StringUtil.isEmpty(authorizedAccessToken)
                        && StringUtil.equals(authorizedAccessToken, XLinkUserManager.getInstance().getAccessToken())){
                    setResult(authorizedResult);
                }
            }
        }

        @Override
        public void onEventNotify(EventNotify notify) {

        }
    }
}
