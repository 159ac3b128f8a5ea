/*
 * Base for HTTP tasks whose result needs no extra handling: interruptApiResult only logs the
 * result and returns false, and getTaskName returns a fixed tag that the subclasses in this
 * document override with their own.
 */
package cn.aldevia.sdk.v5.module.http;

import cn.aldevia.sdk.common.XLog;

/**
 * 需要已授权用户的 http 请求任务基类。
 */
public abstract class XLinkAuthorizedHttpTask<T> extends XLinkHttpRequestTask<T> {
    private static final String LOG_TAG = "XLinkAuthorizedHttpTask";

    protected XLinkAuthorizedHttpTask(Builder builder) {
        super(builder);
    }

    @Override
    protected boolean interruptApiResult(T result) {
        XLog.d(LOG_TAG, getTaskName() + "api request success result = [" + result + "]");
        return false;
    }

    @Override
    public String getTaskName() {
        return LOG_TAG;
    }

    @SuppressWarnings("unchecked")
    public abstract static class Builder<T extends XLinkAuthorizedHttpTask<V>, B extends Builder, V>
            extends XLinkHttpRequestTask.Builder<T, B, V> {
        protected Builder() {
        }
    }
}
