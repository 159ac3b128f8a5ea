/*
 * Turns notification payloads into plain data objects that can be printed as JSON-like text. Each
 * typed parse method passes its byte array and target class to parseNotifyEntityFromJson, which
 * reads a length prefix, cuts out the JSON text after it and lets Gson fill the public fields by
 * matching JSON keys to field names. The nested classes hold no logic beyond toString, which
 * builds its string with JsonBuilder, plus constants for their type or state fields. The Home
 * notification classes have no typed wrapper here, so callers parse them through the generic
 * method with the class literal.
 */
package cn.aldevia.sdk.v5.module.notify;

import cn.aldevia.sdk.common.ByteUtil;
import cn.aldevia.sdk.common.JsonBuilder;
import cn.aldevia.sdk.common.StringUtil;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.List;

public class EventNotifyHelper {

    /**
     * Each of the eight typed parse methods is a one-line shortcut that fixes the target class, so
     * they return null under the same conditions as parseNotifyEntityFromJson.
     */
    public static DataPointChangedNotify parseDataPointChangedNotify(byte[] data) {
        return parseNotifyEntityFromJson(data, DataPointChangedNotify.class);
    }

    public static DataPointAlertNotify parseDataPointAlertNotify(byte[] data){
        return parseNotifyEntityFromJson(data, DataPointAlertNotify.class);
    }

    public static DeviceShareNotify parseDeviceShareNotify(byte[] data) {
        return parseNotifyEntityFromJson(data, DeviceShareNotify.class);
    }

    public static PushMsgNotify parsePushMsgNotify(byte[] data) {
        return parseNotifyEntityFromJson(data, PushMsgNotify.class);
    }

    public static DevicePropChangeNotify parseDevicePropChangeNotify(byte[] data) {
        return parseNotifyEntityFromJson(data, DevicePropChangeNotify.class);
    }

    public static SubscriptionChangeNotify parseSubscriptionChangeNotify(byte[] data) {
        return parseNotifyEntityFromJson(data, SubscriptionChangeNotify.class);
    }

    public static OnlineStateChangeNotify parseOnlineStateChangeNotify(byte[] data) {
        return parseNotifyEntityFromJson(data, OnlineStateChangeNotify.class);
    }

    public static OnlineStateAlertNotify parseOnlineStateAlertNotify(byte[] data) {
        return parseNotifyEntityFromJson(data, OnlineStateAlertNotify.class);
    }

    /**
     * Expected layout is a two-byte length field at offset 0, followed by that many bytes of JSON
     * text starting at offset 2. For example, a payload whose first two bytes decode to 17 yields
     * the 17 bytes from offset 2 as the JSON string. Returns null for a null class or for text
     * that Gson rejects as malformed JSON. Gson also returns null instead of an object when the
     * extracted string is empty.
     */
    public static <T> T parseNotifyEntityFromJson(byte[] data, Class<T> clazz) {
        if (clazz == null) {
            return null;
        }
        // The length is held in a signed short, and the value is whatever ByteUtil.byteToShort
        // decodes from the leading bytes; that utility decides the byte order.
        short msgLength = ByteUtil.byteToShort(data);
        String jsonStr = StringUtil.getStringEmptyDefault(data, 2, msgLength);
        try {
            Gson gson = new Gson();
            // A new Gson instance is made on each call. Gson copies a value only when its JSON key
            // matches a field name exactly, for example device_id. Missing keys leave the field at
            // its Java default, such as 0, false or null.
            return gson.fromJson(jsonStr, clazz);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            return null;
        }
    }


    /**
     * One entry of a dps list, holding a data point index and its raw value.
     */
    public static class DataPoints {
        public int index;
        /**
         * Declared as Object, so Gson chooses the runtime type from the JSON token: numbers arrive
         * as Double, text as String, true or false as Boolean, and nested objects as maps.
         */
        public Object value;

        @Override
        public String toString() {
            // The value goes through String.valueOf, so a null value prints as the text null, and
            // a JSON number 1 read by Gson prints as 1.0.
            return new JsonBuilder().put("index", index).put("value", String.valueOf(value)).toString();
        }
    }



    /**
     * Holds one index/value pair next to a dps list and a message; the alert class below has the
     * same fields and output.
     */
    public  static class DataPointChangedNotify {
        public int index;
        public boolean value;
        public List<DataPoints> dps;
        public String msg;

        @Override
        public String toString() {
            return new JsonBuilder().put("index", index).put("value", value).put("dps", dps).put("msg",msg).toString();
        }
    }



    public  static class DataPointAlertNotify {
        public int index;
        public boolean value;
        public List<DataPoints> dps;
        public String msg;

        @Override
        public String toString() {
            return new JsonBuilder().put("index", index).put("value", value).put("dps", dps).put("msg",msg).toString();
        }
    }


    public static class DeviceShareNotify {

        /**
         * Values expected in type; nothing in the class checks that type holds one of them.
         */
        public static final int TYPE_RECV_SHARE = 0;
        public static final int TYPE_ACCEPT_SHARE = 1;
        public static final int TYPE_DENY_SHARE = 2;
        public static final int TYPE_CANCEL_SHARE = 3;

        public int device_id;
        public String invite_code;
        public int type;

        @Override
        public String toString() {
            return new JsonBuilder()
                    .put("device_id",device_id)
                    .put("invite_code",invite_code)
                    .put("type", type)
                    .toString();
        }

        /**
         * Equality depends on invite_code alone, so two notifications with the same code are equal
         * even when type or device_id differ. A set therefore keeps one entry per invitation. A
         * null invite_code on this object makes equals and hashCode throw NullPointerException.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof DeviceShareNotify)) return false;
            DeviceShareNotify that = (DeviceShareNotify) o;
            return invite_code.equals(that.invite_code);
        }

        /**
         * Matches equals, because both read only invite_code.
         */
        @Override
        public int hashCode() {
            return invite_code.hashCode();
        }
    }

    public static class PushMsgNotify {
        public static final String MSG_TYPE_TXT = "txt";
        public static final String ACTION_TYPE_URL = "url";
        public static final String ACTION_TYPE_CMD = "command";

        /**
         * MSG_TYPE_TXT
         */
        public String msg_type;
        /**
         * ACTION_TYPE_URL or ACTION_TYPE_CMD
         */
        public String action_type;
        public String url;
        public String command;
        public String title;
        public String content;

        @Override
        public String toString() {
            return new JsonBuilder()
                    .put("msg_type", msg_type)
                    .put("action_type", action_type)
                    .put("url", url)
                    .put("command", command)
                    .put("title", title)
                    .put("content", content)
                    .toString();
        }
    }

    public static class DevicePropChangeNotify {
        /**
         * Values expected in type. OPERATOR_ADMINISTER is a string constant, which fits operator
         * being a String even though it holds a digit.
         */
        public static final String TYPE_ONLINE = "online";
        public static final String TYPE_OFFLINE = "offline";
        public static final String TYPE_PROP = "prop";
        public static final String TYPE_INFO = "info";
        public static final String OPERATOR_ADMINISTER = "0";
        public int device_id;
        public String type;
        public String operator;

        /**
         * Only device_id and type are printed; operator is left out of the text.
         */
        @Override
        public String toString() {
            return new JsonBuilder().put("device_id", device_id)
                    .put("type", type).toString();
        }
    }

    public static class SubscriptionChangeNotify {
        /**
         * Values expected in sub.
         */
        public static final int UNSUBSCRIBED = 0;
        public static final int SUBSCRIBED = 1;
        public int device_id;
        public int sub;

        @Override
        public String toString() {
            return new JsonBuilder().put("device_id", device_id)
                    .put("sub", sub)
                    .toString();
        }
    }

    public static class OnlineStateChangeNotify {
        /**
         * Values expected in state; the alert class below repeats them with the same numbers.
         */
        public static final int OFFLINE = 0;
        public static final int ONLINE = 1;
        public int device_id;
        public int state;
        public String msg;

        @Override
        public String toString() {
            return new JsonBuilder().put("device_id", device_id)
                    .put("state", state)
                    .put("msg", msg)
                    .toString();
        }
    }

    public static class OnlineStateAlertNotify {
        public static final int OFFLINE = 0;
        public static final int ONLINE = 1;
        public int device_id;
        public int state;
        public String msg;

        @Override
        public String toString() {
            return new JsonBuilder().put("device_id", device_id)
                    .put("state", state)
                    .put("msg", msg)
                    .toString();
        }
    }

    public static class HomeMessageNotify {
        /**
         * Values expected in type; the other Home classes follow the same pattern of string
         * constants next to a plain String field.
         */
        public static final String TYPE_SHARE = "share";
        public static final String TYPE_DELETE = "delete";
        public static final String TYPE_NOTIFY = "notify";
        public String home_id;
        public int from_id;
        public String from_name;
        public String type;
        public String title;
        public String content;
        public String home_name;

        @Override
        public String toString() {
            return new JsonBuilder().put("home_id",home_id)
                    .put("from_id",from_id)
                    .put("from_name", from_name)
                    .put("type",type)
                    .put("title",title)
                    .put("content",content)
                    .put("home_name",home_name)
                    .toString();
        }
    }

    public static class HomeMemberInvitedNotify {
        public static final String OPERATION_INVITED = "invite";
        public static final String OPERATION_ACCEPT = "accept";
        public static final String OPERATION_DENY = "deny";
        public String home_id;
        public int from_id;
        public String from_name;
        public int to_id;
        public String to_name;
        public String invite_id;
        public String opt;
        public String home_name;

        @Override
        public String toString() {
            return new JsonBuilder().put("home_id",home_id)
                    .put("from_id",from_id)
                    .put("from_name", from_name)
                    .put("to_id",to_id)
                    .put("to_name",to_name)
                    .put("invite_id",invite_id)
                    .put("opt",opt)
                    .put("home_name",home_name)
                    .toString();
        }
    }

    public static class HomeDevicePermissionChangedNotify {
        /**
         * Expected values for authority; RW grants both read and write.
         */
        public static final String AUTHORITY_READ = "R";
        public static final String AUTHORITY_WRITE = "W";
        public static final String AUTHORITY_READ_WRITE = "RW";
        public String home_id;
        public int device_id;
        public int user_id;
        public String authority;
        public String home_name;

        @Override
        public String toString() {
            return new JsonBuilder().put("home_id", home_id)
                    .put("device_id", device_id)
                    .put("user_id", user_id)
                    .put("authority", authority)
                    .put("home_name", home_name)
                    .toString();
        }
    }

    public static class HomeMemberChangedNotify {
        public static final String TYPE_ADD = "add";
        public static final String TYPE_REMOVE = "remove";
        public String home_id;
        public int user_id;
        public String name;
        public String role;
        public String type;
        public String home_name;

        @Override
        public String toString() {
            return new JsonBuilder().put("home_id",home_id)
                    .put("user_id",user_id)
                    .put("name", name)
                    .put("role", role)
                    .put("type",type)
                    .put("home_name", home_name)
                    .toString();
        }
    }

    public static class HomeDeviceChangedNotify {
        public String home_id;
        public int devce_id;
        public String type;
        public String home_name;

        @Override
        public String toString() {
            return new JsonBuilder().put("home_id",home_id)
                            .put("device_id",devce_id)
                            .put("type",type)
                            .put("home_name", home_name)
                            .toString();
        }
    }

}
