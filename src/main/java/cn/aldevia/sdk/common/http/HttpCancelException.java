package cn.aldevia.sdk.common.http;

/**
 * The request was cancelled before it completed.
 */
public class HttpCancelException extends HttpException {

    public HttpCancelException(String message) {
        super(message);
    }
}
