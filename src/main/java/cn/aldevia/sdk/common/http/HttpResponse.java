package cn.aldevia.sdk.common.http;

/**
 * Result of one request: HTTP code, converted body or error, and the raw body text.
 */
public class HttpResponse<T> {

    private final HttpRequest mRequest;
    private int mCode;
    private T mBody;
    private Throwable mError;
    private String mRawStr;

    public HttpResponse(HttpRequest request) {
        mRequest = request;
    }

    public int getCode() {
        return mCode;
    }

    public void setCode(int code) {
        mCode = code;
    }

    public T getBody() {
        return mBody;
    }

    public void setBody(T body) {
        mBody = body;
    }

    public Throwable getError() {
        return mError;
    }

    public void setError(Throwable error) {
        mError = error;
    }

    public String getRawStr() {
        return mRawStr;
    }

    public void setRawStr(String rawStr) {
        mRawStr = rawStr;
    }
}
