/*
 * Reads and writes a user's extension properties as raw JSON text. Every body and reply is a
 * String, so callers build and parse the object themselves.
 */
package cn.aldevia.restful.api.app;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;

/**
 * 用户扩展属性接口. The properties are one JSON object sent and read as text: POST adds or
 * replaces the given keys, PUT replaces the whole object.
 */
public interface UserPropertyApi {

    @POST("/v2/user/{user_id}/property")
    @Headers({"Content-Type: application/json"})
    Call<String> postUserProperty(@Path("user_id") int userId, @Body String properties);

    @GET("/v2/user/{user_id}/property")
    Call<String> getUserProperty(@Path("user_id") int userId);

    @PUT("/v2/user/{user_id}/property")
    @Headers({"Content-Type: application/json"})
    Call<String> putUserProperty(@Path("user_id") int userId, @Body String properties);

    /**
     * Overloads getUserProperty: with only the user id it fetches the whole object, and with a key
     * it fetches that one entry.
     */
    @GET("/v2/user/{user_id}/property/{key}")
    Call<String> getUserProperty(@Path("user_id") int userId, @Path("key") String key);

    @DELETE("/v2/user/{user_id}/property/{key}")
    Call<String> deleteUserProperty(@Path("user_id") int userId, @Path("key") String key);
}
