package cn.aldevia.sdk.common.http;

/**
 * A failed HTTP request: the message is the server's error body, or the cause is the transport
 * failure.
 */
public class HttpException extends Exception {

    public HttpException(String message) {
        super(message);
    }

    public HttpException(Throwable cause) {
        super(cause);
    }
}
