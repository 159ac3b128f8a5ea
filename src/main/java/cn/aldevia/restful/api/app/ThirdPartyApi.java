/*
 * Account-linking calls for a logged-in user, all keyed by the user id in the path and all
 * answering with raw reply text. A first password can be set, and another service's account can be
 * bound or unbound. The foreign variant adds the fields OAuth 1 style services need.
 */
package cn.aldevia.restful.api.app;

import cn.aldevia.restful.XLinkRestfulEnum;

import com.google.gson.annotations.SerializedName;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * 第三方账号管理接口: a first password for a third-party account, and binding another service's
 * account to the logged-in user.
 */
public interface ThirdPartyApi {

    /**
     * The password goes in the body exactly as given; nothing here hashes or checks it.
     */
    @POST("/v2/user/{user_id}/init_pwd")
    @Headers({"Content-Type: application/json"})
    Call<String> postUserInitPwd(@Path("user_id") int userId, @Body InitPwdRequest request);

    class InitPwdRequest {
        public String password;
    }

    @POST("/v2/user/{user_id}/bind_third")
    @Headers({"Content-Type: application/json"})
    Call<String> postUserBindThird(@Path("user_id") int userId, @Body BindThirdRequest request);

    /**
     * openId and accessToken come from the other service's login. source names that service, and
     * its JSON form follows Gson's handling of XLinkRestfulEnum.UserSource.
     */
    class BindThirdRequest {
        @SerializedName("open_id")
        public String openId;
        @SerializedName("access_token")
        public String accessToken;
        public XLinkRestfulEnum.UserSource source;
    }

    @POST("/v2/user/{user_id}/unbind_third")
    @Headers({"Content-Type: application/json"})
    Call<String> postUserUnbindThird(@Path("user_id") int userId, @Body UnbindThirdRequest request);

    /**
     * Unbinding names only the service; no open id or token is sent.
     */
    class UnbindThirdRequest {
        public XLinkRestfulEnum.UserSource source;
    }

    @POST("/v2/user/{user_id}/bind_third_foreign")
    @Headers({"Content-Type: application/json"})
    Call<String> postUserBindThirdForeign(@Path("user_id") int userId, @Body BindThirdForeignRequest request);

    /**
     * Adds the token secret and OAuth version; Gson writes the inherited open id, token and source
     * into the same JSON object.
     */
    class BindThirdForeignRequest extends BindThirdRequest {
        @SerializedName("access_token_secret")
        public String accessTokenSecret;
        @SerializedName("oauth_version")
        public XLinkRestfulEnum.OauthVersion oauthVersion;
    }
}
