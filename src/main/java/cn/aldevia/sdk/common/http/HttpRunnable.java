package cn.aldevia.sdk.common.http;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One HTTP task typed by its response body T. Results come either from execute() or through the
 * callback given to enqueue(), and getCallback() may return null.
 */
public interface HttpRunnable<T> {

    @NotNull
    HttpRequest getRequest();

    /**
     * 获取可执行任务对应的回调
     * @return
     */
    @Nullable
    HttpCallback<T> getCallback();

    /**
     * 设置返回的body转换器
     * @param converter
     * @return
     */
    HttpRunnable<T> setResponseConverter(HttpConvertable<T> converter);


    /**
     * 发起同步请求
     * <p>请求结果在{@link HttpResponse#getBody}中获取</>
     * <p>请求错误在{@link HttpResponse#getError}中获取</>
     */
    @NotNull
    HttpResponse<T> execute();


    /**
     * 发起一步请求
     * <p>请求结果在{@link HttpCallback#onSuccess}中获取</>
     * <p>请求错误在{@link HttpCallback#onError}中获取</>
     */
    void enqueue(@Nullable HttpCallback<T> callback);


    /**
     * 取消当前请求
     */
    void cancel();

    /**
     * 是否取消
     */
    boolean isCanceled();


    /**
     * 是否已经发送
     */
    boolean isExecuted();

}
