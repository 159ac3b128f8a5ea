/*
 * Runs one HTTP call per attempt inside a backoff-retry task and turns the call's callbacks into
 * the task's result or error. A subclass supplies the call through provideApiCall and may take
 * over a successful result through interruptApiResult. execute enqueues the call, and onStop
 * cancels it if it has not run yet. onRetry decides from the error code whether the retry base
 * class may try again. The call is kept in apiCall so onStop and getHttpCall reach the one started
 * by the latest execute.
 */
package cn.aldevia.sdk.v5.module.http;

import cn.aldevia.sdk.common.XLog;
import cn.aldevia.sdk.common.http.HttpException;
import cn.aldevia.sdk.common.http.HttpRunnable;
import cn.aldevia.sdk.common.http.SimpleHttpCallback;
import cn.aldevia.sdk.core.XLinkCoreException;
import cn.aldevia.sdk.core.error.XLinkErrorCodeHelper;
import cn.aldevia.sdk.task.BackoffRetryTask;
import cn.aldevia.sdk.task.Task;

/**
 * http请求任务，支持http请求重试功能
 */
public abstract class XLinkHttpRequestTask<T> extends BackoffRetryTask<T> {
    private static final String TAG = "XLinkHttpRequestTask";
    protected static final int DEFAULT_TIMEOUT = 45 * 1000;

    private HttpRunnable<T> apiCall;

    protected XLinkHttpRequestTask(Builder builder) {
        super(builder);
    }

    @Override
    public void execute() throws Exception {
        // A null call ends execute without setting anything here, so a subclass that returns null
        // must set the result or error itself first, as XLinkRefreshTokenTask does.
        apiCall = provideApiCall();
        if (null == apiCall) {
            return;
        }
        apiCall.enqueue(new SimpleHttpCallback<T>() {
            @Override
            public void onSuccess(T result) {
                if (null != result) {
                    // When interruptApiResult returns true no result is set here, leaving the
                    // subclass responsible for completing the task.
                    if (!interruptApiResult(result)) {
                        setResult(result);
                    }
                } else {
                    setError(new HttpException("result is null"));
                }
            }

            @Override
            public void onError(int httpCode, Throwable error) {
                XLinkCoreException exception;
                if (null != error) {
                    exception = XLinkErrorCodeHelper.wrapXLinkCoreException(error);
                } else {
                    exception = new XLinkCoreException("none api exception", 400102);
                }
                setError(exception);
            }

            @Override
            public void onCancel(HttpRunnable<T> httpCall) {
                setError(new XLinkCoreException("cancel http request", 300102));
            }
        });
    }

    @Override
    public void onStop(Task<T> task, Result<T> result) {
        // Only a call that has not yet executed is cancelled and dropped; one that already
        // executed is left as it is.
        if (null != apiCall && !apiCall.isExecuted()) {
            XLog.d(TAG, "http request task isExecuted=" + apiCall.isExecuted());
            apiCall.cancel();
            apiCall = null;
        }
        super.onStop(task, result);
    }

    @Override
    public boolean onRetry(Result<T> result) {
        // A non-null result never retries. Otherwise code 300102 (set on cancel) and the other
        // listed codes stop, 400104 always retries, and any other code stops when its error type
        // is 10; if not, the base class decides.
        if (null != result.result) {
            return false;
        }
        if (null != result.error) {
            int errorCode = XLinkErrorCodeHelper.getErrorCodeFromException(result.error);
            switch (errorCode) {
                /**
                 * 以下错误不重试
                 */
                case 300102:
                case 400101:
                case 400103:
                case 400601:
                case 400602:
                    return false;
                case 400104:
                    return true;
                default:
                    if (XLinkErrorCodeHelper.getErrorTypeFromCode(errorCode) == 10) {
                        return false;
                    } else {
                        break;
                    }
            }
        }
        return super.onRetry(result);
    }

    @Override
    public void setError(Throwable error) {
        // Every error stored on the task, including ones set by subclasses, passes through
        // wrapXLinkCoreException so onRetry can read a code from it.
        super.setError(XLinkErrorCodeHelper.wrapXLinkCoreException(error));
    }

    /**
     * 初始化http请求
     *
     * @return
     */
    protected abstract HttpRunnable<T> provideApiCall();

    /**
     * 拦截http请求结果
     *
     * @param result
     * @return true：拦截，需要继续处理；false：不拦截，不需要继续处理。
     */
    protected abstract boolean interruptApiResult(T result);

    protected HttpRunnable<T> getHttpCall() {
        return apiCall;
    }

    public static abstract class Builder<T extends XLinkHttpRequestTask<V>, B extends Builder, V>
            extends BackoffRetryTask.Builder<T, B, V> {
        protected Builder() {
        }
    }
}
