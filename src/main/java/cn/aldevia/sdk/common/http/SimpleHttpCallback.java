/*
 * Adapts HttpCallback by forwarding onSuccess, onError and onCancel to simpler overloads with
 * empty bodies, so subclasses override only the events they need.
 */
package cn.aldevia.sdk.common.http;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class SimpleHttpCallback<T> implements HttpCallback<T> {

    @Override
    public void onSuccess(@NotNull HttpRunnable<T> httpRun, @NotNull HttpResponse<T> response) {
        // The body may be null, so overrides of the bean overload must handle null.
        onSuccess(response.getBody());
    }

    public void onSuccess(@Nullable T bean) {

    }

    @Override
    public void onError(@NotNull HttpRunnable<T> httpRun, @NotNull HttpResponse<T> response, Throwable e) {
        // Only the status code and throwable are passed on; the response body is dropped.
        onError(response.getCode(), e);
    }

    public void onError(int code, Throwable t) {

    }

    @Override
    public void onCancel(@NotNull HttpRunnable<T> httpRun, @Nullable HttpRequest request) {
        onCancel(httpRun);
    }

    public void onCancel(HttpRunnable<T> httpRun) {

    }
}
