/*
 * Declares the Retrofit endpoints for the home (家庭) service, each paired with the Gson-mapped
 * classes it sends as a JSON body or reads back. Retrofit builds the implementation from this
 * interface. Each call puts its @Path arguments, such as home_id, user_id, device_id or
 * message_id, into the URL, and a returned Call runs only when it is executed or enqueued. The
 * endpoints cover creating, renaming and deleting homes, members and their device rights,
 * invitations (issued, then accepted, denied or cancelled by invite_id), devices added to or
 * removed from a home, and a per-home message inbox. Methods returning Call<String> have no
 * response class here.
 */
package cn.aldevia.restful.api.app;

import cn.aldevia.restful.XLinkRestfulEnum;
import cn.aldevia.restful.api.CommonQuery;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.HTTP;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 * 家庭相关接口
 */
public interface HomeApi {
    /**
     * 家庭：创建
     */
    @POST("/v2/home")
    @Headers({"Content-Type: application/json"})
    Call<HomeResponse> postHome(@Body HomeRequest requestBean);

    class HomeRequest {
        public String name;
    }

    class HomeResponse {
        public String id;
        public String name;
        public int creator;
        @SerializedName("user_list")
        public List<User> userList;
        /**
         * Times such as create_time are kept as the raw strings from the reply; nothing in this
         * interface parses them.
         */
        @SerializedName("create_time")
        public String createTime;
        public String version;

        /**
         * Member entry of the created home; unlike HomesResponse.Home.User it carries expire_time
         * but no nickname, avatar or phone.
         */
        public static class User {
            @SerializedName("user_id")
            public int userId;
            /**
             * Decoded into the HomeUserType enum; a JSON value that Gson cannot match to a
             * constant leaves role null rather than failing the whole reply.
             */
            public XLinkRestfulEnum.HomeUserType role;
            @SerializedName("expire_time")
            public String expireTime;
        }
    }

    /**
     * 家庭：删除
     */
    @DELETE("/v2/home/{home_id}")
    @Headers({"Content-Type: application/json"})
    Call<String> deleteHome(@Path("home_id") String homeId);

    /**
     * 家庭：更新
     */
    @PUT("/v2/home/{home_id}")
    @Headers({"Content-Type: application/json"})
    Call<String> putHome(@Path("home_id") String homeId, @Body HomeRequest requestBean);

    /**
     * 家庭：分页获取家庭
     */
    @GET("/v2/homes")
    @Headers({"Content-Type: application/json"})
    Call<HomesResponse> getHomes(@QueryMap Map<String, Object> optionsMap);

    class HomesResponse {
        public int count;
        public List<Home> list;

        /**
         * Listing entry; compared with HomeResponse it adds update_time and fuller User entries.
         */
        public static class Home {
            public String id;
            public String name;
            public int creator;
            @SerializedName("user_list")
            public List<User> userList;
            @SerializedName("create_time")
            public String createTime;
            @SerializedName("update_time")
            public String updateTime;
            public String version;

            /**
             * Member of a listed home; the JSON key nickname is mapped onto the field nicketName,
             * so code reading this class must use that spelling.
             */
            public static class User {
                @SerializedName("user_id")
                public int userId;
                public XLinkRestfulEnum.HomeUserType role;
                @SerializedName("nickname")
                public String nicketName;
                public String avatar;
                public String phone;
            }
        }
    }

    /**
     * 家庭：设置家庭目录
     */
    @POST("/v2/home/{home_id}/property")
    @Headers({"Content-Type: application/json"})
    Call<String> postHomeProperty(@Path("home_id") String homeId, @Body Map<String, HomeProperty> property);

    /**
     * 家庭：获取家庭目录
     */
    @GET("/v2/home/{home_id}/property")
    @Headers({"Content-Type: application/json"})
    Call<Map<String, HomeProperty>> getHomeProperty(@Path("home_id") String homeId);

    /**
     * Value type of the catalogue map used by postHomeProperty and getHomeProperty, where the map
     * key names each entry. Both methods use the raw type HomeProperty, so when reading, Gson has
     * no concrete T and fills value with a general JSON form (a nested map, a list, a string or a
     * Double) that callers must cast. When writing, value is serialized from its runtime class.
     */
    class HomeProperty<T> {
        public String name;
        public T value;
    }

    /**
     * 家庭：删除家庭成员
     */
    @DELETE("/v2/home/{home_id}/user/{user_id}")
    @Headers({"Content-Type: application/json"})
    Call<String> deleteHomeUser(@Path("home_id") String homeId, @Path("user_id") int userId);

    /**
     * 家庭：设置家庭成员信息
     */
    @PUT("/v2/home/{home_id}/user/{user_id}")
    @Headers({"Content-Type: application/json"})
    Call<String> putHomeUser(@Path("home_id") String homeId, @Path("user_id") int userId, @Body HomeUserRequest requestBean);

    /**
     * Body of putHomeUser, which names the member through the home_id and user_id path parts; the
     * body holds only the role and expiry to set.
     */
    class HomeUserRequest {
        public XLinkRestfulEnum.HomeUserType role;
        @SerializedName("expire_time")
        public String expireTime;
    }

    /**
     * 家庭：获取家庭中的设备
     */
    @GET("/v2/home/{home_id}/devices")
    @Headers({"Content-Type: application/json"})
    Call<HomeDevicesResponse> getHomeDevices(@Path("home_id") String homeId);

    /**
     * Reply to getHomeDevices: a count next to the list of devices in the home named by the path.
     */
    class HomeDevicesResponse {
        public int count;
        public List<Device> list;

        public static class Device {
            public int id;
            public String name;
            /**
             * access_key is read as an int, so a reply value with a fraction or outside int range
             * makes parsing of the whole response fail.
             */
            @SerializedName("access_key")
            public int accessKey;
            public String mac;
            @SerializedName("firmware_mod")
            public String firmwareMod;
            @SerializedName("mcu_mod")
            public String mcuMod;
            @SerializedName("is_online")
            public boolean isOnline;
            @SerializedName("is_active")
            public boolean isActive;
            /**
             * firmware_version and mcu_version are numeric, whereas firmware_mod and mcu_mod above
             * are text.
             */
            @SerializedName("firmware_version")
            public int firmwareVersion;
            @SerializedName("mcu_version")
            public int mcuVersion;
            @SerializedName("active_date")
            public String activeDate;
            @SerializedName("last_login")
            public String lastLogin;
            @SerializedName("product_id")
            public String productId;
            public XLinkRestfulEnum.DeviceSubscribeRole role;
            public XLinkRestfulEnum.DeviceAuthority authority;
            public XLinkRestfulEnum.SubscribeSource source;
        }
    }

    /**
     * 家庭：设置家庭成员的设备权限
     */
    @PUT("/v2/home/{home_id}/device_permission")
    @Headers({"Content-Type: application/json"})
    Call<String> putHomeDevicePermission(@Path("home_id") String homeId, @Body DevicePermissionRequest devicePermissionRequest);

    /**
     * Body of putHomeDevicePermission, setting one user's authority over one device in the home
     * named by the path. userId and deviceId are primitive ints, so a field left unset is sent as
     * 0 rather than omitted.
     */
    class DevicePermissionRequest {
        @SerializedName("user_id")
        public int userId;
        @SerializedName("device_id")
        public int deviceId;
        public XLinkRestfulEnum.DeviceAuthority authority;
    }

    /**
     * 家庭：邀请字用户加入家庭
     */
    @POST("/v2/home/{home_id}/user_invite")
    @Headers({"Content-Type: application/json"})
    Call<UserInviteResponse> postHomeUserInvite(@Path("home_id") String homeId, @Body UserInviteRequest requestBean);

    /**
     * Body of postHomeUserInvite. account names the invitee and mode picks an InvitationType. role
     * and expireTime have the same names and JSON keys as in HomeUserRequest.
     */
    class UserInviteRequest {
        public XLinkRestfulEnum.HomeUserType role;
        @SerializedName("expire_time")
        public String expireTime;
        public XLinkRestfulEnum.DeviceAuthority authority;
        public String account;
        public XLinkRestfulEnum.InvitationType mode;
    }

    /**
     * The returned invite_id uses the same key that UserAcceptRequest, UserDenyRequest and
     * InviteCancelRequest send back to the service.
     */
    class UserInviteResponse {
        @SerializedName("invite_id")
        public String inviteId;
    }

    /**
     * 家庭：同意加入家庭
     */
    @POST("/v2/home/{home_id}/user_accept")
    @Headers({"Content-Type: application/json"})
    Call<String> postHomeUserAccept(@Path("home_id") String homeId, @Body UserAcceptRequest requestBean);

    /**
     * Posted to postHomeUserAccept with the home_id path part; the body holds only invite_id.
     */
    class UserAcceptRequest {
        @SerializedName("invite_id")
        public String inviteId;
    }

    /**
     * 家庭：拒绝加入家庭
     */
    @POST("/v2/home/{home_id}/user_deny")
    @Headers({"Content-Type: application/json"})
    Call<String> postHomeUserDeny(@Path("home_id") String homeId, @Body UserDenyRequest requestBean);

    /**
     * Same shape as UserAcceptRequest, plus a free-text reason, for postHomeUserDeny.
     */
    class UserDenyRequest {
        @SerializedName("invite_id")
        public String inviteId;
        public String reason;
    }

    /**
     * 家庭：获取家庭成员信息
     */
    @GET("/v2/homes/{home_id}/device_authority")
    @Headers({"Content-Type: application/json"})
    Call<List<DeviceAuthorityResponse>> getHomesDeviceAuthority(@Path("home_id") String homeId);

    /**
     * 家庭：获取家庭指定成员信息
     */
    @GET("/v2/homes/{home_id}/device_authority")
    @Headers({"Content-Type: application/json"})
    Call<List<DeviceAuthorityResponse>> getHomesDeviceAuthority(@Path("home_id") String homeId, @Query("user_id") int userId);

    /**
     * Element of the list returned by both getHomesDeviceAuthority overloads. They call the same
     * URL. The two-argument form adds a user_id query parameter to ask about one member, while the
     * one-argument form sends none.
     */
    class DeviceAuthorityResponse {
        public XLinkRestfulEnum.HomeUserType role;
        @SerializedName("user_id")
        public int userId;
        @SerializedName("device_list")
        public List<Device> deviceList;

        /**
         * Per-device entry for the member: device_id, the granted authority and, under sub_role,
         * the role from the device's subscription data.
         */
        public static class Device {
            @SerializedName("device_id")
            public int deviceId;
            public XLinkRestfulEnum.DeviceAuthority authority;
            /**
             * 设备订阅信息中的订阅角色
             */
            @SerializedName("sub_role")
            public XLinkRestfulEnum.DeviceSubscribeRole subRole;
        }
    }

    /**
     * 家庭：撤销邀请
     */
    @POST("/v2/home/{home_id}/invite_cancel")
    @Headers({"Content-Type: application/json"})
    Call<String> postHomeInviteCancel(@Path("home_id") String homeId, @Body InviteCancelRequest requestBean);

    /**
     * Body of postHomeInviteCancel; it has the same invite_id shape as UserAcceptRequest but is
     * posted to invite_cancel.
     */
    class InviteCancelRequest {
        @SerializedName("invite_id")
        public String inviteId;
    }

    /**
     * 家庭：获取邀请列表
     */
    @GET("/v2/homes/inviter_list")
    @Headers({"Content-Type: application/json"})
    Call<InviterListResponse> getHomeInviterList(@Query("user_id") int userId);

    /**
     * Reply to getHomeInviterList, whose user_id goes in the query string rather than the path.
     * inviter and invitee are int fields, next to the inviteeAccount text.
     */
    class InviterListResponse {
        public int count;
        public List<Inviter> list;

        public static class Inviter {
            public String id;
            public XLinkRestfulEnum.InvitationStatus status;
            @SerializedName("create_time")
            public String createTime;
            @SerializedName("end_time")
            public String endTime;
            @SerializedName("home_id")
            public String homeId;
            @SerializedName("home_name")
            public String homeName;
            public int inviter;
            public int invitee;
            @SerializedName("invitee_account")
            public String inviteeAccount;
        }
    }

    /**
     * 家庭：获取被邀请列表
     */
    @GET("/v2/homes/invitee_list")
    @Headers({"Content-Type: application/json"})
    Call<InviteeListResponse> getHomeInviteeList(@Query("user_id") int userId);

    /**
     * Reply to getHomeInviteeList. Each Invitee adds expire_time, role and authority beyond what
     * an Inviter entry holds; these are the same three fields a UserInviteRequest sets.
     */
    class InviteeListResponse {
        public int count;
        public List<Invitee> list;

        public static class Invitee {
            public String id;
            public XLinkRestfulEnum.InvitationStatus status;
            public int inviter;
            public int invitee;
            @SerializedName("create_time")
            public String createTime;
            @SerializedName("end_time")
            public String endTime;
            @SerializedName("expire_time")
            public String expireTime;
            @SerializedName("home_id")
            public String homeId;
            @SerializedName("home_name")
            public String homeName;
            public XLinkRestfulEnum.HomeUserType role;
            public XLinkRestfulEnum.DeviceAuthority authority;
            @SerializedName("invitee_account")
            public String inviteeAccount;
        }
    }

    /**
     * 家庭：删除我被邀请信息
     */
    @HTTP(method = "DELETE", path = "/v2/homes/invitation/delete", hasBody = true)
    @Headers({"Content-Type: application/json"})
    Call<String> deleteHomesInvitationDelete(@Body InvitationDeleteRequest requestBean);

    class InvitationDeleteRequest {
        @SerializedName("id_list")
        public List<String> idList;
    }

    /**
     * 家庭：删除家庭中的设备
     */
    @DELETE("/v2/home/{home_id}/device/{device_id}")
    @Headers({"Content-Type: application/json"})
    Call<String> deleteHomeDevice(@Path("home_id") String homeId, @Path("device_id") int deviceId);

    /**
     * 家庭：添加设备到家庭
     */
    @POST("/v2/home/{home_id}/device_add")
    @Headers({"Content-Type: application/json"})
    Call<String> postHomeDeviceAdd(@Path("home_id") String homeId, @Body DeviceAddRequest requestBean);

    /**
     * Body of postHomeDeviceAdd. Removal takes the other route, through deleteHomeDevice, with the
     * device id in the path and no body.
     */
    class DeviceAddRequest {
        @SerializedName("device_id")
        public int deviceId;
        public XLinkRestfulEnum.DeviceAuthority authority;
        @SerializedName("sub_role")
        public XLinkRestfulEnum.DeviceSubscribeRole subRole;
    }

    /**
     * 家庭消息：添加消息
     */
    @POST("/v2/home/{home_id}/inbox/message_add")
    @Headers({"Content-Type: application/json"})
    Call<MessageAddResponse> postHomeInboxMessageAdd(@Path("home_id") String homeId, @Body MessageAddRequest requestBean);

    /**
     * Reply to postHomeInboxMessageAdd. It has the same fields and JSON keys as InboxMessage, so
     * the two can be copied field by field.
     */
    class MessageAddResponse {
        public String id;
        @SerializedName("home_id")
        public String homeId;
        @SerializedName("create_time")
        public String createTime;
        public String title;
        public String content;
        public XLinkRestfulEnum.InboxMessageType type;
        public int creator;
        @SerializedName("creator_type")
        public XLinkRestfulEnum.MessageCreatorType creatorType;
    }

    /**
     * Body of postHomeInboxMessageAdd. id, home_id, creator, creator_type and create_time are not
     * sent, and come back in MessageAddResponse.
     */
    class MessageAddRequest {
        public String title;
        public String content;
        public XLinkRestfulEnum.InboxMessageType type;
    }

    /**
     * 家庭消息：获取消息列表
     */
    @POST("/v2/home/{home_id}/inbox/messages")
    @Headers({"Content-Type: application/json"})
    Call<CommonQuery.Response<InboxMessage>> postHomeInboxMessages(@Path("home_id") String homeId, @Body CommonQuery.Request requestBean);

    /**
     * Item type of the CommonQuery.Response page returned by postHomeInboxMessages, which lists
     * messages with a POST that carries the CommonQuery.Request in its body.
     * deleteHomeInboxMessage removes one message by its id, and deleteHomeInboxAllMessages removes
     * all messages of the home.
     */
    class InboxMessage {
        public String id;
        @SerializedName("home_id")
        public String homeId;
        @SerializedName("create_time")
        public String createTime;
        public String title;
        public String content;
        public XLinkRestfulEnum.InboxMessageType type;
        public int creator;
        @SerializedName("creator_type")
        public XLinkRestfulEnum.MessageCreatorType creatorType;
    }

    /**
     * 家庭消息：删除消息
     */
    @DELETE("/v2/home/{home_id}/inbox/message/{message_id}")
    @Headers({"Content-Type: application/json"})
    Call<String> deleteHomeInboxMessage(@Path("home_id") String homeId,@Path("message_id") String messageId);

    /**
     * 家庭消息：删除全部消息
     */
    @DELETE("/v2/home/{home_id}/inbox/all_messages")
    @Headers({"Content-Type: application/json"})
    Call<String> deleteHomeInboxAllMessages(@Path("home_id") String homeId);
}
