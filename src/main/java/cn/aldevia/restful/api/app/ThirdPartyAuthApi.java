/*
 * Logs a user in with another service's credentials and yields the same token set a password login
 * gives. A request carries the corporation id, the other service's open id and token, a display
 * name, the service as source, and resource. The abroad variant adds the token secret and OAuth
 * version.
 */
package cn.aldevia.restful.api.app;

import cn.aldevia.restful.XLinkRestfulEnum;

import com.google.gson.annotations.SerializedName;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;

/**
 * 第三方用户认证接口: log in with an account of another service (its open id and token).
 */
public interface ThirdPartyAuthApi {

    @POST("/v2/user_auth_third")
    @Headers({"Content-Type: application/json"})
    Call<AuthResponse> auth(@Body AuthRequest request);

    class AuthRequest {
        @SerializedName("corp_id")
        public String corpId;
        @SerializedName("open_id")
        public String openId;
        @SerializedName("access_token")
        public String accessToken;
        public String name;
        public XLinkRestfulEnum.UserSource source;
        public String resource;
    }

    /**
     * The same tokens as a password login returns (UserAuthApi.UserAuthResponse).
     */
    class AuthResponse {
        /**
         * userId and expireIn are ints, so a key missing from the reply reads as 0.
         */
        @SerializedName("user_id")
        public int userId;
        @SerializedName("access_token")
        public String accessToken;
        @SerializedName("refresh_token")
        public String refreshToken;
        @SerializedName("expire_in")
        public int expireIn;
        public String authorize;
    }

    /**
     * 海外第三方认证: the service's OAuth version decides whether the token secret is needed.
     */
    @POST("/v2/user_auth_third_abroad")
    @Headers({"Content-Type: application/json"})
    Call<AuthAbroadResponse> authAbroad(@Body AuthAbroadRequest request);

    /**
     * Repeats AuthRequest's fields rather than extending it, so a field added to one request type
     * is not added to the other.
     */
    class AuthAbroadRequest {
        @SerializedName("corp_id")
        public String corpId;
        @SerializedName("open_id")
        public String openId;
        @SerializedName("access_token")
        public String accessToken;
        @SerializedName("access_token_secret")
        public String accessTokenSecret;
        @SerializedName("oauth_version")
        public XLinkRestfulEnum.OauthVersion oauthVersion;
        public String name;
        public XLinkRestfulEnum.UserSource source;
        public String resource;
    }

    /**
     * Adds no fields. It gives the abroad call its own response type while parsing the same keys
     * as AuthResponse.
     */
    class AuthAbroadResponse extends AuthResponse {
    }
}
