/*
 * Implemented by the app to hold the user's token pair: getters feed outgoing requests, and
 * setters take the new pair after a refresh.
 */
package cn.aldevia.restful;

/**
 * Source and sink of the user's tokens for the REST layer: the access-token interceptor reads the
 * access token, stores the pair a refresh returns, and calls onReauthorization when the refresh
 * fails.
 */
public interface XLinkAuthProvider {

    String getAccessToken();

    String getRefreshToken();

    void setAccessToken(String accessToken);

    void setRefreshToken(String refreshToken);

    /**
     * The only notice the app gets that the stored tokens no longer work.
     */
    void onReauthorization();
}
