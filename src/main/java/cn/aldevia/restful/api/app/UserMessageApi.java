/*
 * Declares a Retrofit interface for a user's message endpoints, together with the JSON models they
 * send and receive. Every method is a POST whose path carries the numeric user id through the
 * user_id placeholder. The three list calls take a CommonQuery.Request and return a
 * CommonQuery.Response typed by the nested message model, while the write calls return
 * Call<String>. The nested classes are plain field holders whose @SerializedName keys fix the
 * snake_case names on the wire, and nothing is sent until a returned Call is executed or enqueued.
 */
package cn.aldevia.restful.api.app;

import cn.aldevia.restful.XLinkRestfulEnum;
import cn.aldevia.restful.api.CommonQuery;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * UserMessage相关
 *
 */
public interface UserMessageApi {

    // userMessages
    @POST("/v2/user/{user_id}/messages")
    @Headers("Content-Type: application/json")
    Call<CommonQuery.Response<Message>> postUserMessages(@Path("user_id") int userId, @Body CommonQuery.Request request);

    /**
     * Item of the general message list: beyond what MessageP2P carries it adds the index, the push
     * flag and an alert name/value pair, and unlike MessageBroadcast it keeps a recipient list in
     * to.
     */
    class Message {
        public String id;
        public String from;
        public List<String> to;
        public XLinkRestfulEnum.MessageType type;
        @SerializedName("index")
        public int index;
        public String content;
        /**
         * The date stays a String, so any parsing or time zone handling is left to the caller.
         */
        @SerializedName("create_date")
        public String createDate;
        @SerializedName("notify_type")
        public XLinkRestfulEnum.NotifyType notifyType;
        @SerializedName("is_push")
        public boolean isPush;
        @SerializedName("alert_name")
        public String alertName;
        @SerializedName("alert_value")
        public String alertValue;
        @SerializedName("is_read")
        public boolean isRead;
    }

    // userMessagesP2P
    @POST("/v2/user/{user_id}/messages/p2p")
    @Headers("Content-Type: application/json")
    Call<CommonQuery.Response<MessageP2P>> postUserMessagesP2P(@Path("user_id") int userId, @Body CommonQuery.Request request);

    /**
     * Point-to-point item with the same id, sender, recipients, type, content, date, notify type
     * and read flag as Message, but without the index, push and alert fields.
     */
    class MessageP2P {
        public String id;
        public String from;
        public List<String> to;
        public XLinkRestfulEnum.MessageType type;
        public String content;
        @SerializedName("create_date")
        public String createDate;
        @SerializedName("notify_type")
        public XLinkRestfulEnum.NotifyType notifyType;
        @SerializedName("is_read")
        public boolean isRead;
    }

    // userMessagesBroadcast
    @POST("/v2/user/{user_id}/messages/broadcast")
    @Headers("Content-Type: application/json")
    Call<CommonQuery.Response<MessageBroadcast>> postUserMessagesBroadcast(@Path("user_id") int userId, @Body CommonQuery.Request request);

    /**
     * Broadcast item: it has no recipient list, and its extra data sits in the nested broadcast
     * object, which Gson leaves null when the key is absent.
     */
    class MessageBroadcast {
        public String id;
        public String from;
        public String content;
        public XLinkRestfulEnum.MessageType type;
        @SerializedName("create_date")
        public String createDate;
        @SerializedName("notify_type")
        public XLinkRestfulEnum.NotifyType notifyType;
        @SerializedName("is_read")
        public boolean isRead;
        public Broadcast broadcast;

        /**
         * Static nested class, so Gson can create it without an enclosing MessageBroadcast
         * instance; the action and message types use their own broadcast enums rather than
         * MessageType.
         */
        public static class Broadcast {
            public String title;
            @SerializedName("action_type")
            public XLinkRestfulEnum.BroadcastActionType actionType;
            @SerializedName("msg_type")
            public XLinkRestfulEnum.BroadcastMessageType msgType;
            public String command;
            public String pushId;
            public String url;
        }
    }

    // userSendMessages
    @POST("/v2/user/{user_id}/send_message")
    @Headers("Content-Type: application/json")
    Call<String> postUserSendMessages(@Path("user_id") int userId, @Body SendMessagesRequest request);

    /**
     * Body of send_message: receiver is a primitive int, so a request built without setting it
     * carries 0 as the receiver.
     */
    class SendMessagesRequest {

        public int receiver;
        public String content;
    }

    // postUserMessageDelete
    @POST("/v2/user/{user_id}/message_delete")
    @Headers("Content-Type: application/json")
    Call<String> postUserMessageDelete(@Path("user_id") int userId, @Body String... messageId);

    // postUserMessageRead
    @POST("/v2/user/{user_id}/message_read")
    @Headers("Content-Type: application/json")
    Call<String> postUserMessageRead(@Path("user_id") int userId, @Body String... messageId);

    // postUserSendNotDisturb
    @POST("/v2/user/{user_id}/message/not_disturb")
    @Headers("Content-Type: application/json")
    Call<String> postUserSendNotDisturb(@Path("user_id") int userId, @Body List<NotDisturbRequest> request);

    /**
     * One entry of the list posted to not_disturb, pairing a message type with whether that type
     * is received; the whole list goes in one body.
     */
    class NotDisturbRequest {

        public XLinkRestfulEnum.MessageType type;

        /**
         * Left unset, receive is false, so an entry built without it asks to stop that type.
         */
        public boolean receive;
    }

    // postUserMessageSetting
    @POST("/v2/user/{user_id}/message/setting")
    @Headers("Content-Type: application/json")
    Call<String> postUserMessageSetting(@Path("user_id") int userId, @Body SettingRequest request);

    /**
     * Body of message/setting with two independent lists: per-message-type receive switches in
     * setting, and per-inform-type enable switches in inform.
     */
    class SettingRequest {

        public List<Setting> setting;
        public List<Inform> inform;

        public static class Setting {

            public XLinkRestfulEnum.MessageType type;

            public boolean receive;
        }

        public static class Inform {

            /**
             * Keyed by MessageInformType rather than MessageType, so the inform switches use a
             * separate set of values from the receive switches above.
             */
            public XLinkRestfulEnum.MessageInformType type;

            public boolean enable;
        }
    }

}
