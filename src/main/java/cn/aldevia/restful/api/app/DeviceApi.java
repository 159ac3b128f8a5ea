/*
 * Declares, as one Retrofit service interface, the HTTP calls an app makes for device
 * registration, subscription, sharing, firmware upgrade checks, product device properties,
 * snapshots, alert logs, geography and data-point commands, along with the Gson-mapped request and
 * response classes those calls carry. Retrofit generates the implementation. Each method only
 * builds a Call, and nothing is sent until the caller executes or enqueues it. Request classes are
 * filled by the caller and serialized to JSON. Response classes are filled by Gson from the reply,
 * with @SerializedName mapping snake_case keys onto camelCase fields. The share calls chain
 * through one value: postShareDevice returns an invite code, and the accept, cancel, deny and
 * delete calls take it back.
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
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 * Every path begins with a slash, so Retrofit resolves it from the host of the base URL and drops
 * any path segments the base URL carries. Classes declared inside an interface are implicitly
 * public and static, so callers create them without an outer instance.
 */
public interface DeviceApi {

    /**
     * Sends a RegisterDeviceRequest for the given user. The reply repeats the request's device
     * fields and adds a device id that the request does not carry.
     */
    @POST("/v2/user/{user_id}/register_device")
    @Headers({"Content-Type: application/json"})
    Call<DeviceApi.RegisterDeviceResponse> postUserRegisterDevice(@Path("user_id") int userId, @Body DeviceApi.RegisterDeviceRequest request);

    /**
     * The body carries only the device id, and the reply is read as a raw String rather than as a
     * typed object.
     */
    @POST("/v2/user/{user_id}/unsubscribe")
    @Headers({"Content-Type: application/json"})
    Call<String> postUserUnSubscribe(@Path("user_id") int userId, @Body DeviceApi.UnSubscribeRequest request);

    /**
     * Binds a Bluetooth device to the user by product id, MAC and activation code. The request's
     * reset flag is a primitive, so it is sent as false unless the caller sets it.
     */
    @POST("/v2/user/{user_id}/subscribe_bluetooth")
    @Headers({"Content-Type: application/json"})
    Call<String> postUserSubscribeBluetooth(@Path("user_id") int userId, @Body DeviceApi.SubscribeBluetoothRequest request);

    /**
     * Each entry of the query map becomes one query parameter, with its value turned into text by
     * Retrofit's string conversion. Retrofit rejects a null map, key or value with an
     * IllegalArgumentException.
     */
    @GET("/v2/user/{user_id}/subscribe/devices")
    @Headers({"Content-Type: application/json"})
    Call<DeviceApi.SubscribeDevicesResponse> getUserSubscribeDevices(@Path("user_id") int userId, @QueryMap Map<String, Object> query);

    /**
     * Reads the pairing info stored for one device under this user. The response wraps that info
     * as DeviceInfo.info.
     */
    @GET("/v2/user/{user_id}/subscribe/info/{device_id}")
    Call<DeviceApi.DeviceInfo> getDeviceSubscribedInfo(@Path("user_id") int userId, @Path("device_id") int deviceId);

    /**
     * Writes a SubscribedInfo for the device and returns the resulting DeviceInfo. This call and
     * its neighbours on the info paths declare no Content-Type header, so the body converter's
     * media type is used.
     */
    @POST("/v2/user/{user_id}/subscribe/info/{device_id}")
    Call<DeviceApi.DeviceInfo> postDeviceSubscribedInfo(@Path("user_id") int userId, @Path("device_id") int deviceId, @Body DeviceApi.SubscribedInfo subscribedInfo);

    /**
     * Looks up stored info for several devices in one request by passing their ids in
     * QueryDeviceInfos. The reply is read as a ListResponse of DeviceInfo.
     */
    @POST("/v2/user/{user_id}/subscribe/infos")
    Call<ListResponse<DeviceApi.DeviceInfo>> postQueryDeviceSubscribedInfos(@Path("user_id") int userId, @Body DeviceApi.QueryDeviceInfos requestQuery);

    /**
     * Issues a PUT to the same per-device info path used by the get and post calls. The body is a
     * bare JSON array of strings.
     */
    @PUT("/v2/user/{user_id}/subscribe/info/{device_id}")
    Call<String> deleteDeviceSubscribedInfo(@Path("user_id") int userId, @Path("device_id") int deviceId, @Body String[] request);

    /**
     * Here device_id travels as a query parameter rather than as a path segment. The reply lists
     * the users subscribed to that device, with their roles and a count.
     */
    @GET("/v2/user/{user_id}/subscribe_users")
    @Headers({"Content-Type: application/json"})
    Call<DeviceApi.DeviceSubscribeUsersResponse> getDeviceSubscribeUsers(@Path("user_id") int userId, @Query("device_id") int deviceId);

    /**
     * Subscribes the user from scanned QR code text. The response carries the product id, the
     * serial number and, when the code has one, the MAC.
     */
    @POST("/v2/user/{user_id}/qrcode_subscribe")
    @Headers({"Content-Type: application/json"})
    Call<DeviceApi.QRCodeSubscribeResponse> postUserQRCodeSubscribe(@Path("user_id") int userId, @Body DeviceApi.QRCodeSubscribeRequest request);

    /**
     * Asks for one device to be upgraded. identify picks the firmware kind described on the
     * request class, and the reply is a raw String.
     */
    @POST("/v2/upgrade/device")
    @Headers({"Content-Type: application/json"})
    Call<String> postUpgradeDevice(@Body DeviceApi.UpgradeDeviceRequest request);

    /**
     * Takes the same fields as postUpgradeDevice but returns the newest and current version
     * strings plus a description, so a caller can compare them before requesting an upgrade.
     */
    @POST("/v2/upgrade/device/newest_version")
    @Headers({"Content-Type: application/json"})
    Call<DeviceApi.DeviceNewestVersionResponse> postUpgradeDeviceNewestVersion(@Body DeviceApi.DeviceNewestVersionRequest request);

    /**
     * Creates a share for a device and returns the invite code that the accept, cancel, deny and
     * delete calls later take.
     */
    @POST("/v2/share/device")
    @Headers({"Content-Type: application/json"})
    Call<DeviceApi.ShareDeviceResponse> postShareDevice(@Body DeviceApi.ShareDeviceRequest request);

    /**
     * Lists shares with no paging or filter. postShareDeviceList reaches the same path by POST,
     * with a CommonQuery body.
     */
    @GET("/v2/share/device/list")
    @Headers({"Content-Type: application/json"})
    Call<List<DeviceApi.ShareDeviceItem>> getShareDeviceList();

    @POST("/v2/share/device/list")
    @Headers({"Content-Type: application/json"})
    Call<CommonQuery.Response<DeviceApi.ShareDeviceItem>> postShareDeviceList(@Body CommonQuery.Request request);

    /**
     * Accept, cancel and deny each post a body keyed by invite_code, built through the request
     * class constructors. Deny may also carry a reason.
     */
    @POST("/v2/share/device/accept")
    @Headers({"Content-Type: application/json"})
    Call<String> postShareDeviceAccept(@Body DeviceApi.ShareDeviceAcceptRequest request);

    @POST("/v2/share/device/cancel")
    @Headers({"Content-Type: application/json"})
    Call<String> postShareDeviceCancel(@Body DeviceApi.ShareDeviceCancelRequest request);

    @POST("/v2/share/device/deny")
    @Headers({"Content-Type: application/json"})
    Call<String> postShareDeviceDeny(@Body DeviceApi.ShareDeviceDenyRequest request);

    /**
     * The invite code is placed in the URL path, so Retrofit URL-encodes it. This is the only
     * share call that uses DELETE.
     */
    @DELETE("/v2/share/device/delete/{invite_code}")
    @Headers({"Content-Type: application/json"})
    Call<String> deleteShareDeviceMoreDelete(@Path("invite_code") String inviteCode);

    /**
     * The product property endpoints return raw String bodies, which leaves JSON parsing to the
     * caller.
     */
    @GET("/v2/product/{product_id}/property")
    @Headers({"Content-Type: application/json"})
    Call<String> getProductProperty(@Path("product_id") String productId);

    @GET("/v2/product/{product_id}/device/{device_id}/property")
    @Headers({"Content-Type: application/json"})
    Call<String> getProductDeviceProperty(@Path("product_id") String productId, @Path("device_id") int deviceId);

    /**
     * The map is serialized as one JSON object holding the supplied property names and values. For
     * example, a map of {"color": 2} is sent as written.
     */
    @POST("/v2/product/{product_id}/device/{device_id}/property")
    @Headers({"Content-Type: application/json"})
    Call<String> postProductDeviceProperty(@Path("product_id") String productId, @Path("device_id") int deviceId, @Body Map<String, Object> properties);

    /**
     * Updates a device's name and serial number through DeviceRequest and returns the full
     * DeviceResponse record.
     */
    @PUT("/v2/product/{product_id}/device/{device_id}")
    @Headers({"Content-Type: application/json"})
    Call<DeviceApi.DeviceResponse> putProductDevice(@Path("product_id") String productId, @Path("device_id") int deviceId, @Body DeviceApi.DeviceRequest request);

    /**
     * Fetches stored data snapshots for one device. Results are filtered by rule id and a
     * begin/end range and paged by limit and offset.
     */
    @POST("/v2/product/{product_id}/device/{device_id}/snapshot")
    @Headers({"Content-Type: application/json"})
    Call<DeviceApi.DeviceSnapshotResponse> postProductDeviceSnapshot(@Path("product_id") String productId, @Path("device_id") int deviceId, @Body DeviceApi.DeviceSnapshotRequest request);

    /**
     * Alert logs use the shared CommonQuery paging request and response wrappers, with AlertLog as
     * the item type.
     */
    @POST("/v2/product/{product_id}/device/{device_id}/alert_logs")
    @Headers({"Content-Type: application/json"})
    Call<CommonQuery.Response<DeviceApi.AlertLog>> postProductDeviceAlertLogs(@Path("product_id") String productId, @Path("device_id") int deviceId, @Body CommonQuery.Request request);

    /**
     * Returns the virtual device state, including its data-point values as a string map.
     */
    @GET("/v2/product/{product_id}/v_device/{device_id}")
    @Headers({"Content-Type: application/json"})
    Call<DeviceApi.ProductVDeviceResponse> getProductVDevice(@Path("product_id") String productId, @Path("device_id") int deviceId);

    /**
     * Geography is read back with a device id and an update time, but is written through PUT with
     * only coordinates and place names.
     */
    @GET("/v2/product/{product_id}/device/{device_id}/geography")
    @Headers({"Content-Type: application/json"})
    Call<DeviceApi.DeviceGeographyResponse> getProductDeviceGeography(@Path("product_id") String productId, @Path("device_id") int deviceId);

    @PUT("/v2/product/{product_id}/device/{device_id}/geography")
    @Headers({"Content-Type: application/json"})
    Call<String> putProductDeviceGeography(@Path("product_id") String productId, @Path("device_id") int deviceId, @Body DeviceApi.DeviceGeographyRequest request);

    /**
     * The reply is a bare JSON array, read into a List with one DataPointsResponse per data-point
     * definition of the product.
     */
    @GET("/v2/product/{product_id}/datapoints")
    @Headers({"Content-Type: application/json"})
    Call<List<DeviceApi.DataPointsResponse>> getProductDataPoints(@Path("product_id") String productId);

    /**
     * Sends a data-point write command to one device. Unlike the product calls, the path carries
     * only the device id.
     */
    @POST("/v2/device/command/{device_id}/datapoint")
    @Headers({"Content-Type: application/json"})
    Call<String> postDeviceCommandDataPoint(@Path("device_id") int deviceId, @Body DeviceApi.DeviceDataPointRequest request);





    /**
     * Reply to postUserRegisterDevice. It mirrors the request fields and adds device_id.
     */
    class RegisterDeviceResponse {
        /**
         * Unannotated fields map to a JSON key of the same name under Gson's default naming.
         */
        public String name;

        @SerializedName("product_id")
        public String productId;

        /**
         * 通讯密钥
         */
        @SerializedName("access_key")
        public String accessKey;

        /**
         * 设备ID
         */
        @SerializedName("device_id")
        public int deviceId;

        /**
         * 设备wifi网卡物理地址
         */
        public String mac;

        /**
         * 当前应用固件版本号
         */
        @SerializedName("firmware_version")
        public int firmwareVersion;

        /**
         * 当前应用固件模块版本
         */
        @SerializedName("firmware_mod")
        public String firmwareMod;

        /**
         * 当前MCU固件版本号
         */
        @SerializedName("mcu_version")
        public int mcuVersion;

        /**
         * 当前MCU固件模块版本
         */
        @SerializedName("mcu_mod")
        public String mcuMod;


    }

    /**
     * Body of postUserRegisterDevice. The version fields are primitive ints, so leaving one unset
     * sends 0 rather than omitting it.
     */
    class RegisterDeviceRequest {
        /**
         * 产品ID
         */
        @SerializedName("product_id")
        public String productId;

        /**
         * 上报设备名字(不设置，则默认形式为 device_设备Id)
         */
        public String name;

        /**
         * 通信密钥
         */
        @SerializedName("access_key")
        public String accessKey;

        /**
         * 设备wifi网卡物理地址
         */
        public String mac;

        /**
         * 当前应用固件版本号
         */
        @SerializedName("firmware_version")
        public int firmwareVersion;

        /**
         * 当前应用固件模块版本
         */
        @SerializedName("firmware_mod")
        public String firmwareMod;

        /**
         * 当前MCU固件版本号
         */
        @SerializedName("mcu_version")
        public int mcuVersion;

        /**
         * 当前MCU固件模块版本
         */
        @SerializedName("mcu_mod")
        public String mcuMod;
    }

    /**
     * Body of postUserUnSubscribe, holding a single device_id.
     */
    class UnSubscribeRequest {
        /**
         * 设备Id
         */
        @SerializedName("device_id")
        public int deviceId;
    }

    /**
     * Body of postUserSubscribeBluetooth. The int version fields go out as 0 and reset goes out as
     * false when they are not set.
     */
    class SubscribeBluetoothRequest {
        /**
         * 产品Id
         */
        @SerializedName("product_id")
        public String productId;
        /**
         * 蓝牙mac
         */
        public String mac;
        /**
         * 蓝牙激活码
         */
        @SerializedName("active_code")
        public String activeCode;
        /**
         * 固件版本
         */
        @SerializedName("firmware_version")
        public int firmwareVersion;
        /**
         * 固件模块
         */
        @SerializedName("firmware_mod")
        public String firmwareMod;
        /**
         * mcu固件版本
         */
        @SerializedName("mcu_version")
        public int mcuVersion;
        /**
         * mcu模块
         */
        @SerializedName("mcu_mod")
        public String mcuMod;

        /**
         * 重置
         */
        public boolean reset;
    }

    /**
     * Payload stored per device by the subscribe/info calls. It holds only the pairing entry.
     */
    class SubscribedInfo {
        public PairingInfo pairing;
    }

    /**
     * Id and key pair nested inside SubscribedInfo.pairing, serialized under the keys "id" and
     * "key".
     */
    class PairingInfo{
        public String id;
        public String key;
    }

    /**
     * Returned by the get and post info calls, and as the list items of
     * postQueryDeviceSubscribedInfos. Here device_id is read as a String.
     */
    class DeviceInfo {
        /**
         * 设备Id
         */
        @SerializedName("device_id")
        public String deviceId;

        public DeviceApi.SubscribedInfo info;
    }


    /**
     * Body of postQueryDeviceSubscribedInfos. The device ids go out as a JSON array under
     * device_list, for example {"device_list":[1,2]}.
     */
    class QueryDeviceInfos {

        @SerializedName("device_list")
        public int[] deviceList;

    }


    /**
     * Generic list wrapper for the batch info reply. T is resolved from the Call's declared type,
     * so Gson fills list with DeviceInfo objects there. count is kept as a String.
     */
    class ListResponse<T> {

        public String count;
        public List<T> list;
    }


    /**
     * Reply of getUserSubscribeDevices, holding the subscribed devices plus a version number.
     */
    class SubscribeDevicesResponse {

        public List<Device> list;
        public int version;

        /**
         * One subscribed device. Fields absent from the reply keep their Java defaults (0, false,
         * null, and RW for authority), because Gson builds the object through its no-arg
         * constructor and so the field initializer runs.
         */
        public static class Device {

            /**
             * 设备Id
             */
            public int id;

            /**
             * 产品Id
             */
            @SerializedName("product_id")
            public String productId;

            /**
             * 设备序列号
             */
            public String sn;

            /**
             * 设备名字
             */
            public String name;

            /**
             * 物理Mac地址
             */
            public String mac;

            /**
             * 用户角色
             */
            public XLinkRestfulEnum.DeviceSubscribeRole role;

            /**
             * 订阅类型
             */
            public XLinkRestfulEnum.SubscribeSource source;

            /**
             * The activation date is kept as the server's text, and no date parsing happens here.
             */
            @SerializedName("active_date")
            public String activeDate;

            /**
             * The annotation maps is_active onto isActive. Without it, Gson would look for a key
             * named "isActive".
             */
            @SerializedName("is_active")
            public boolean isActive;

            /**
             * 授权码
             */
            @SerializedName("authorize_code")
            public String authorizeCode;

            /**
             * 订阅时间
             */
            @SerializedName("subscribe_date")
            public String subscribeDate;

            /**
             * 软件初始化时间
             */
            @SerializedName("soft_init_date")
            public String softInitDate;

            /**
             * 通讯密钥
             */
            @SerializedName("access_key")
            public int accessKey;

            /**
             * 激活码
             */
            @SerializedName("active_code")
            public String activeCode;

            /**
             * 固件模块
             */
            @SerializedName("firmware_mod")
            public String firmwareMod;

            /**
             * 固件版本号
             */
            @SerializedName("firmware_version")
            public int firmwareVersion;

            /**
             * MCU
             */
            @SerializedName("mcu_mod")
            public String mcuMod;

            /**
             * MCU版本
             */
            @SerializedName("mcu_version")
            public int mcuVersion;

            /**
             * 在线状态
             */
            @SerializedName("is_online")
            public boolean isOnline;

            /**
             * 上次登录
             */
            @SerializedName("last_login")
            public String lastLogin;

            /**
             * 最小权限可以为 null
             */
            public XLinkRestfulEnum.DeviceAuthority authority = XLinkRestfulEnum.DeviceAuthority.RW;
        }


    }

    /**
     * Reply of getDeviceSubscribeUsers: a count and one UserBean per subscribed user.
     */
    class DeviceSubscribeUsersResponse {

        public int count;

        public List<UserBean> list;

        /**
         * One subscriber, holding its user id, the from_id value, a nickname and its role on the
         * device.
         */
        public static class UserBean {

            @SerializedName("user_id")
            public int userId;

            @SerializedName("from_id")
            public int fromId;

            public String nickname;

            public XLinkRestfulEnum.DeviceSubscribeRole role;
        }


    }

    /**
     * Body of postUserQRCodeSubscribe. The scanned text is sent unchanged under the key "qrcode",
     * and nothing on this side parses it.
     */
    class QRCodeSubscribeRequest{
        /**
         * 二维码, 解析规则
         * prod_id%pro_sn_rowcount%sn_len%sn_start%sn%mac_sn_rowcount%mac_sn_len%mac_sn_start%mac_sn%encrypted
         * %signature%keyRowCount%key_sn_len%key_sn_start%key_sn%timestamp%random%random_list
         * ...
         * random_list%extern
         */
        @SerializedName("qrcode")
        public String qrCode;
    }

    /**
     * Reply of postUserQRCodeSubscribe. id, product id and sn identify the device the code
     * resolved to, and custom_property is read as a string-to-string map.
     */
    class QRCodeSubscribeResponse{
        public int id;

        /**
         * 产品ID
         */
        @SerializedName("product_id")
        public String productId;

        /**
         * 设备sn
         */
        public String sn;

        /**
         * 如果二维码有mac
         */
        public String mac;

        /**
         * 自定义属性(二维码错误码)
         */
        @SerializedName("custom_property")
        public Map<String, String> customProperty;

    }

    /**
     * Body of postShareDevice. expire and authority have initializers, so a freshly created object
     * already carries 7200 and RW. user_id and device_id stay 0, and the other fields stay null,
     * until set.
     */
    class ShareDeviceRequest{
        @SerializedName("user_id")
        public int userId;
        @SerializedName("device_id")
        public int deviceId;

        public XLinkRestfulEnum.ShareMode mode;

        /**
         * 有Mode决定
         */
        @SerializedName("open_id")
        public String openId;
        /**
         * The Java field is named openIdSource, but its JSON key is "source".
         */
        @SerializedName("source")
        public XLinkRestfulEnum.UserSource openIdSource;
        /**
         * 分享用户名称
         */
        public String user;
        /**
         * 默认为7200s=2小时
         */
        public int expire = 2 * 60 * 60;
        /**
         * Free text sent as given. ShareDeviceItem has a field under the same key.
         */
        public String extend;

        /**
         * 最小权限可以为 null
         */
        public XLinkRestfulEnum.DeviceAuthority authority = XLinkRestfulEnum.DeviceAuthority.RW;

    }

    /**
     * Reply of postShareDevice. Its invite code is the handle that the accept, cancel, deny and
     * delete calls take.
     */
    class ShareDeviceResponse{

        @SerializedName("invite_code")
        public String inviteCode;
    }

    /**
     * Body of postShareDeviceCancel. Its only constructor takes the invite code, so it has no
     * no-arg constructor, and it is used here only as a request body.
     */
    class ShareDeviceCancelRequest{
        @SerializedName("invite_code")
        public String inviteCode;

        public ShareDeviceCancelRequest(String inviteCode) {
            this.inviteCode = inviteCode;
        }
    }

    /**
     * Body of postShareDeviceDeny. The one-argument constructor leaves reason null, while the
     * two-argument one sets both fields.
     */
    class ShareDeviceDenyRequest{
        @SerializedName("invite_code")
        public String inviteCode;
        /**
         * 拒绝分享原因
         */
        public String reason;

        public ShareDeviceDenyRequest(String inviteCode) {
            this.inviteCode = inviteCode;
        }

        public ShareDeviceDenyRequest(String inviteCode, String reason) {
            this.inviteCode = inviteCode;
            this.reason = reason;
        }
    }

    /**
     * Body of postShareDeviceAccept, built from the invite code alone.
     */
    class ShareDeviceAcceptRequest{
        @SerializedName("invite_code")
        public String inviteCode;

        public ShareDeviceAcceptRequest(String inviteCode) {
            this.inviteCode = inviteCode;
        }
    }

    /**
     * One share record, as returned by the share list calls. It links the from_ side and the to_
     * side with the invite code, mode, state and timestamps.
     */
    class ShareDeviceItem{
        public String id;

        /**
         * 设备Id
         */
        @SerializedName("device_id")
        public int deviceId;

        /**
         * 创建时间
         */
        @SerializedName("gen_date")
        public String genDate;

        @SerializedName("from_id")
        public int fromId;
        @SerializedName("from_name")
        public String fromName;
        @SerializedName("from_user")
        public String fromUser;

        @SerializedName("to_name")
        public String toName;
        @SerializedName("to_user")
        public String toUser;

        /**
         * visible is read as a plain int, and every date in this class stays as server text.
         */
        public int visible;

        /**
         * 第三方分享的用户id
         */
        @SerializedName("user_id")
        public int userId;


        @SerializedName("invite_code")
        public String inviteCode;

        @SerializedName("expire_date")
        public String expireDate;

        @SerializedName("share_mode")
        public XLinkRestfulEnum.ShareMode shareMode;

        public String extend;
        /**
         * state has no annotation, so it maps from the JSON key "state".
         */
        public XLinkRestfulEnum.ShareStatus state;

        @SerializedName("accept_date")
        public String acceptDate;
        @SerializedName("cancel_date")
        public String cancelDate;

        /**
         * 最小权限可以为 null
         */
        public XLinkRestfulEnum.DeviceAuthority authority = XLinkRestfulEnum.DeviceAuthority.RW;
    }

    /**
     * Body of postUpgradeDevice. identify is a primitive int, so an unset request sends 0, which
     * is neither of the documented values 1 and 2.
     */
    class UpgradeDeviceRequest{

        /**
         * product Id
         */
        @SerializedName("product_id")
        public String productId;

        /**
         * Device Id
         */
        @SerializedName("device_id")
        public int deviceId;

        /**
         * 软固件:1 MCU固件:2
         */
        public int identify;
        /**
         * 版本号
         */
        public String type;
    }

    /**
     * Has the same fields and keys as UpgradeDeviceRequest and is used for the newest-version
     * query.
     */
    class DeviceNewestVersionRequest{
        /**
         * product Id
         */
        @SerializedName("product_id")
        public String productId;

        /**
         * Device Id
         */
        @SerializedName("device_id")
        public int deviceId;

        /**
         * 软固件:1 MCU固件:2
         */
        public int identify;
        /**
         * 版本号
         */
        public String type;
    }

    /**
     * newest and current are both strings, so any comparison between them is left to the caller.
     */
    class DeviceNewestVersionResponse{

        public String newest;
        public String current;
        public String description;
    }


    /*---------------------- public class Products Service ---------------------*/

    class AlertLog {
        /**
         * 告警内容
         */
        public String content;
        /**
         * 告警时间
         */
        @SerializedName("create_date")
        public String createDate;
        /**
         * 告警标签
         */
        public String tag;

        /**
         * 告警日志Id
         */
        public String id;

        /**
         * 告警类别
         */
        @SerializedName("notify_type")
        public XLinkRestfulEnum.MessageType notifyType;

        /**
         * 产品Id
         */
        @SerializedName("product_id")
        public String productId;

        /**
         * 设备Id
         */
        @SerializedName("device_id")
        public int deviceId;

        /**
         * 是否被推送过
         */
        @SerializedName("is_push")
        public boolean isPush;
    }

    /**
     * Body of putProductDevice. Only name and sn are carried.
     */
    class DeviceRequest {
        public String name;
        public String sn;
    }

    /**
     * Full device record returned by putProductDevice. groups and tags arrive as JSON string
     * arrays, and dates and times are kept as text.
     */
    class DeviceResponse {

        public int id;

        /**
         * 创建时间
         */
        @SerializedName("create_time")
        public String createTime;

        /**
         * 产品Id
         */
        @SerializedName("product_id")
        public String productId;

        /**
         * 设备序列号
         */
        public String sn;

        /**
         * 设备MAC地址
         */
        public String mac;

        /**
         * 对应域
         */
        public String domain;
        /**
         * 软件固件版本号
         */
        @SerializedName("firmware_version")
        public int firmwareVersion;

        /**
         * 软件固件模块
         */
        @SerializedName("firmware_mod")
        public String firmwareMod;

        /**
         * MCU固件版本号
         */
        @SerializedName("mcu_version")
        public int mcuVersion;

        public String[] groups;

        @SerializedName("mcu_mod")
        public String mcuMod;

        public String[] tags;

        /**
         * 是否激活
         */
        @SerializedName("is_active")
        public boolean isActive;

        /**
         * 最后一次登录时间
         */
        @SerializedName("last_login")
        public String lastLogin;

        /**
         * 最后一次登录Ip
         */
        @SerializedName("last_login_ip")
        public String lastLoginIp;

        /**
         * 是否在线
         */
        @SerializedName("is_online")
        public boolean isOnline;

        @SerializedName("region_id")
        public String regionId;

        @SerializedName("corp_id")
        public String corpId;

        /**
         * 经销商商圈
         */
        @SerializedName("dealer_scope")
        public String dealerScope;

        /**
         * 激活日期
         */
        @SerializedName("active_date")
        public String activeDate;

        /**
         * 设备名字
         */
        public String name;

        /**
         * 创建者ID( corpId / userId)
         */
        @SerializedName("creator_id")
        public String creatorId;

        @SerializedName("creator_type")
        public XLinkRestfulEnum.CreatorType creatorType;

        /**
         * 屯数据
         */
        @SerializedName("heavy_buyer")
        public String heavyBuyer;

    }

    /**
     * Body of putProductDeviceGeography. lat and lon are primitives and go out as 0.0 when unset.
     */
    class DeviceGeographyRequest{
        public double lat;
        public double lon;

        public String country;
        public String province;
        public String city;
        public String district;

    }

    /**
     * Reply of getProductDeviceGeography. It adds device_id and update_time to the fields of the
     * request.
     */
    class DeviceGeographyResponse{

        @SerializedName("device_id")
        public int deviceId;
        public double lat;
        public double lon;

        public String country;
        public String province;
        public String city;
        public String district;
        @SerializedName("update_time")
        public String updateTime;
    }


    /**
     * One data-point definition of a product. index is a short, and min and max are longs, so
     * every bound read here is a whole number.
     */
    class DataPointsResponse {
        public String id;
        public String name;
        public short index;
        /**
         * 数据类型 int|float|char
         */
        public XLinkRestfulEnum.DataPointType type;

        /**
         * 最小值
         */
        public long min;

        /**
         * 最大值
         */
        public long max;

        /**
         * 是否可写
         */
        @SerializedName("is_write")
        public boolean isWrite;

        /**
         * 是否可读
         */
        @SerializedName("is_read")
        public boolean isRead;

        /**
         * symbol, description and expression are carried as text, with no interpretation here.
         */
        public String symbol;

        /**
         * 默认值
         */
        @SerializedName("default_value")
        public String defaultValue;

        public String description;

        /**
         * 是否收集信息
         */
        @SerializedName("is_collect")
        public boolean isCollect;

        /**
         * source uses the same DataPointSource enum as DeviceDataPointRequest.source.
         */
        public XLinkRestfulEnum.DataPointSource source;


        public String expression;


    }

    /**
     * Body of postProductDeviceSnapshot. limit and offset are primitives, so unset ones go out as
     * 0, and date stays null unless a QueryDate is assigned.
     */
    class DeviceSnapshotRequest {

        @SerializedName("rule_id")
        public String ruleId;

        public QueryDate date;

        //外部日期排序查询生效 null/ASC/DESC
        @SerializedName("sort_by_date")
        public XLinkRestfulEnum.Sort sortByDate;

        public int limit;
        public int offset;

        /**
         * Range bounds stored as longs under the keys "begin" and "end". The only constructor
         * takes both, so a new instance always has both set together.
         */
        public static class QueryDate{
            public long begin;
            public long end;

            public QueryDate(long begin, long end) {
                this.begin = begin;
                this.end = end;
            }
        }
    }

    /**
     * Reply of postProductDeviceSnapshot: a total count and one Snapshot per returned record.
     */
    class DeviceSnapshotResponse {

        public int count;

        public List<Snapshot> list;

        /**
         * One stored snapshot. dataPoints has no annotation, so it reads the JSON key "dataPoints"
         * as written, with every value kept as a string.
         */
        public static class Snapshot {
            /**
             * The server's key is "_id", and the annotation maps it onto id.
             */
            @SerializedName("_id")
            public String id;
            /**
             * 检索规则Id
             */
            @SerializedName("rule_id")
            public int ruleId;

            /**
             * 设备id
             */
            @SerializedName("device_id")
            public int deviceId;

            /**
             * 连接管理Id
             */
            @SerializedName("cm_id")
            public String cmId;

            /**
             * 数据集合
             */
            public Map<String, String> dataPoints;

            /**
             * 上次更新时间
             */
            @SerializedName("last_update")
            public String lastUpdate;

            /**
             * 设备ip
             */
            public String ip;

            /**
             * 设备是否在线
             */
            public boolean online;

            /**
             * 上次上线时间
             */
            @SerializedName("last_online")
            public String lastOnline;

            /**
             * 上次下线时间
             */
            @SerializedName("last_offline")
            public String lastOffline;

            /**
             * 数据快照日期
             */
            @SerializedName("snapshot_date")
            public String snapshotDate;

        }


    }

    /**
     * Reply of getProductVDevice. As in Snapshot, dataPoints is read from a key of that exact name
     * into a string map, and online_count is held as a long.
     */
    class ProductVDeviceResponse {

        /**
         * 虚拟设备Id
         */
        @SerializedName("device_id")
        public int deviceId;

        /**
         * 连接管理Id
         */
        @SerializedName("cm_id")
        public String cmId;
        /**
         * 在线数量
         */
        @SerializedName("online_count")
        public long onlineCount;

        /**
         * 是否在线
         */
        public boolean online;

        /**
         * 设备Ip
         */
        public String ip;

        /**
         * 最后更新时间
         */
        @SerializedName("last_update")
        public String lastUpdate;

        /**
         * 上次登录时间
         */
        @SerializedName("last_login")
        public String lastLogin;

        /**
         * 上次登出时间
         */
        @SerializedName("last_logout")
        public String lastLogout;

        /**
         * 数据点数据
         */
        public Map<String, String> dataPoints;
    }

    /**
     * Body of postDeviceCommandDataPoint: a list of commands plus optional expiry, source and
     * write-back settings.
     */
    class DeviceDataPointRequest {

        /**
         * 某些指点数据点时间超时 (不填表示数据永不过期) 必须为标准的时间格式, 支持时区
         */
        @SerializedName("sync_expire")
        public String syncExpire;

        /**
         * default / protocol(默认) 用来计算指令  version / data_point平台数据点
         */
        public XLinkRestfulEnum.DataPointSource source;

        /**
         * write_back is a primitive boolean, so it is sent as false unless set.
         */
        @SerializedName("write_back")
        public boolean writeBack;

        /**
         * Declared with the raw Command type, so elements in one list can hold values of different
         * types.
         */
        public List<Command> command;

        /**
         * Static generic holder for one write: the data-point index and its value.
         */
        public static class Command<T> {
            /**
             * Identifies the data point being written. An unset index goes out as 0.
             */
            public int index;

            /**
             * 当数据点是string时, 传 value
             * 当数据点是bool时, 传 0/1
             * 当数据点是整型/枚举型时，传 int
             * 当数据点为真实浮点型时，传 float/double
             */
            public T value;
        }

    }

}
