/*
 * Registers and unregisters a device's push registration id for a user; the user id goes in the
 * path and the app id in the body.
 */
package cn.aldevia.restful.api.app;

import com.google.gson.annotations.SerializedName;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * App 推送注册接口 (Google push)
 */
public interface PushApi {

    /**
     * Typed as Call<String>, so the reply body comes back as text and is not mapped to an object.
     */
    @POST("/v2/user/{user_id}/gcm/register")
    @Headers({"Content-Type: application/json"})
    Call<String> postUserGcmRegister(@Path("user_id") int userId, @Body RegisterRequest request);

    @POST("/v2/user/{user_id}/gcm/unregister")
    @Headers({"Content-Type: application/json"})
    Call<String> postUserGcmUnregister(@Path("user_id") int userId, @Body UnregisterRequest request);

    class RegisterRequest {
        @SerializedName("app_id")
        public String appId;
        @SerializedName("register_id")
        public String registerId;
    }

    /**
     * Carries only the app id; no registration id is sent when unregistering.
     */
    class UnregisterRequest {
        @SerializedName("app_id")
        public String appId;
    }
}
