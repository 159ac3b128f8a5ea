/*
 * Converts each enum of XLinkRestfulEnum to and from JSON for Gson, using one nested adapter class
 * per enum that implements both JsonSerializer and JsonDeserializer. Serializing writes the
 * constant's getValue() result as a JSON primitive. Deserializing scans the constants in
 * declaration order and returns the first whose value equals the JSON element, which is read
 * either as an int or as a string depending on the enum. Every deserialize method compares through
 * the two private equals overloads. Input that matches no constant gives null, except in
 * SubscribeSourceAdapter, which falls back to UNKNOWN, and DeviceAuthorityAdapter, which falls
 * back to RW.
 */
package cn.aldevia.restful.json;

import cn.aldevia.restful.XLinkRestfulEnum.BroadcastActionType;
import cn.aldevia.restful.XLinkRestfulEnum.BroadcastMessageType;
import cn.aldevia.restful.XLinkRestfulEnum.CreatorType;
import cn.aldevia.restful.XLinkRestfulEnum.DataPointSource;
import cn.aldevia.restful.XLinkRestfulEnum.DataPointType;
import cn.aldevia.restful.XLinkRestfulEnum.DeviceAuthority;
import cn.aldevia.restful.XLinkRestfulEnum.DeviceSubscribeRole;
import cn.aldevia.restful.XLinkRestfulEnum.HomeUserType;
import cn.aldevia.restful.XLinkRestfulEnum.InboxMessageType;
import cn.aldevia.restful.XLinkRestfulEnum.InvitationStatus;
import cn.aldevia.restful.XLinkRestfulEnum.InvitationType;
import cn.aldevia.restful.XLinkRestfulEnum.LocalLang;
import cn.aldevia.restful.XLinkRestfulEnum.MessageCreatorType;
import cn.aldevia.restful.XLinkRestfulEnum.MessageInformType;
import cn.aldevia.restful.XLinkRestfulEnum.MessageType;
import cn.aldevia.restful.XLinkRestfulEnum.NotifyType;
import cn.aldevia.restful.XLinkRestfulEnum.OauthVersion;
import cn.aldevia.restful.XLinkRestfulEnum.OperateSystem;
import cn.aldevia.restful.XLinkRestfulEnum.OwnerType;
import cn.aldevia.restful.XLinkRestfulEnum.PluginRole;
import cn.aldevia.restful.XLinkRestfulEnum.ShareMode;
import cn.aldevia.restful.XLinkRestfulEnum.ShareStatus;
import cn.aldevia.restful.XLinkRestfulEnum.Sort;
import cn.aldevia.restful.XLinkRestfulEnum.StatisticFineness;
import cn.aldevia.restful.XLinkRestfulEnum.StatisticMode;
import cn.aldevia.restful.XLinkRestfulEnum.SubscribeSource;
import cn.aldevia.restful.XLinkRestfulEnum.UserSource;
import cn.aldevia.restful.XLinkRestfulEnum.UserStatus;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

/**
 * application enum json adapter,XLinkRestfulEnum 中枚举类的Json处理
 */

public class ApplicationEnumJsonAdapter {


    /**
     * Null-tolerant string comparison used by the string-keyed adapters. Two nulls are equal, one
     * null never equals a string, and otherwise String.equals decides. For example, (null, null)
     * gives true, (null, "a") gives false and ("a", "a") gives true.
     */
    private static boolean equals(String str, String str1) {
        // The reference check handles identical strings and the null-null case first, so the null
        // guards only have to protect the equals call.
        return str == str1 || (str != null && str1 != null && str.equals(str1));
    }

    /**
     * Integer overload, chosen by overload resolution whenever the first argument is
     * json.getAsInt(). Both overloads share one name, so every deserialize loop reads the same
     * whichever way its enum is keyed.
     */
    private static boolean equals(int source, int dest) {
        return source == dest;
    }

    /**
     * 数据统计模式
     */
     public static class StatisticModeAdapter
            implements JsonSerializer<StatisticMode>,JsonDeserializer<StatisticMode> {

        /**
         * Writes whatever getValue() returns as the wire form, not the constant name, so
         * deserialize must compare against that same value for a round trip to return the original
         * constant.
         */
        @Override
        public JsonElement serialize(StatisticMode src, Type typeOfSrc, JsonSerializationContext context) {
            return new JsonPrimitive(src.getValue());
        }

        /**
         * Reverse lookup by linear scan. The first constant in declaration order whose value
         * equals the JSON int wins, so if two constants shared a value, the earlier one would
         * always be returned.
         */
        @Override
        public StatisticMode deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            // values() is called again inside the loop, but each call lists the constants in
            // declaration order, so index i always names the same constant as size was taken from.
            int size = StatisticMode.values().length;
            for (int i = 0; i < size; i++) {
                StatisticMode statisticMode = StatisticMode.values()[i];
                // json.getAsInt() is re-read on each pass. Gson parses a JSON string of digits, so
                // "2" matches like 2. A non-numeric string makes getAsInt throw
                // NumberFormatException out of this method instead of returning null.
                if(ApplicationEnumJsonAdapter.equals(json.getAsInt(),statisticMode.getValue())){
                    return statisticMode;
                }
            }
            // Reached when no value matched or the enum has no constants; the target field then
            // receives null rather than an error.
            return null;
        }
    }
    /**
     * 数据统计精度
     */
    public static class StatisticFinenessAdapter
            implements JsonSerializer<StatisticFineness>,JsonDeserializer<StatisticFineness>{

        /**
         * Same wire form as the other int-compared adapters: the getValue() result, not the name.
         */
        @Override
        public JsonElement serialize(StatisticFineness src, Type typeOfSrc, JsonSerializationContext context) {
            return new JsonPrimitive(src.getValue());
        }

        /**
         * Resolves StatisticFineness by the same first-match scan over its int-compared values.
         */
        @Override
        public StatisticFineness deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            int size = StatisticFineness.values().length;
            for (int i = 0; i < size; i++) {
                StatisticFineness statisticFineness = StatisticFineness.values()[i];
                if(ApplicationEnumJsonAdapter.equals(json.getAsInt(),statisticFineness.getValue())){
                    return statisticFineness;
                }
            }
            // An unmatched code gives null, so callers reading a StatisticFineness field must
            // allow for it.
            return null;
        }
    }
    /**
     * 插件角色
     */
    public static class PluginRoleAdapter
            implements JsonSerializer<PluginRole>,JsonDeserializer<PluginRole> {

        /**
         * Emits the role's value, which is what deserialize matches against.
         */
        @Override
        public JsonElement serialize(PluginRole src, Type typeOfSrc, JsonSerializationContext context) {
            return new JsonPrimitive(src.getValue());
        }

        /**
         * Scans PluginRole constants in declaration order and returns the first whose value equals
         * the JSON int.
         */
        @Override
        public PluginRole deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            int size = PluginRole.values().length;
            for (int i = 0; i < size; i++) {
                PluginRole pluginRole = PluginRole.values()[i];
                if(ApplicationEnumJsonAdapter.equals(json.getAsInt(),pluginRole.getValue())){
                     return pluginRole;
                }
            }
            // Unknown role codes become null rather than throwing.
            return null;
        }
    }

    /**
     * Int-keyed adapter for InvitationType; it returns null when a code matches nothing.
     */
    public static class InvitationTypeAdapter
            implements JsonSerializer<InvitationType>,JsonDeserializer<InvitationType>{


        @Override
        public JsonElement serialize(InvitationType src, Type typeOfSrc, JsonSerializationContext context) {
            return new JsonPrimitive(src.getValue());
        }

        /**
         * Linear first-match scan. An input such as 5 that equals no constant's value falls
         * through to null.
         */
        @Override
        public InvitationType deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            int size = InvitationType.values().length;
            for (int i = 0; i < size; i++) {
                InvitationType invitationType = InvitationType.values()[i];
                if(ApplicationEnumJsonAdapter.equals(json.getAsInt(),invitationType.getValue())){
                    return invitationType;
                }
            }
            return null;
        }
    }

    /**
     *  消息创建者类型
     */
    public static class MessageCreatorTypeAdapter
            implements JsonSerializer<MessageCreatorType>,JsonDeserializer<MessageCreatorType>{


        /**
         * Serializes the creator type as its value so that the deserializer below can find it
         * again.
         */
        @Override
        public JsonElement serialize(MessageCreatorType src, Type typeOfSrc, JsonSerializationContext context) {
            return new JsonPrimitive(src.getValue());
        }

        /**
         * Int-keyed lookup with null on a miss, like the other numeric adapters.
         */
        @Override
        public MessageCreatorType deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            int size = MessageCreatorType.values().length;
            for (int i = 0; i < size; i++) {
                MessageCreatorType messageCreatorType = MessageCreatorType.values()[i];
                if(ApplicationEnumJsonAdapter.equals(json.getAsInt(),messageCreatorType.getValue())){
                    return messageCreatorType;
                }
            }
            return null;
        }
    }

    /**
     * 信箱消息类型
     */
    public static class InboxMessageTypeAdapter
            implements JsonSerializer<InboxMessageType>,JsonDeserializer<InboxMessageType>{

        /**
         * The inbox message type leaves as its getValue() result.
         */
        @Override
        public JsonElement serialize(InboxMessageType src, Type typeOfSrc, JsonSerializationContext context) {
            return new JsonPrimitive(src.getValue());
        }

        /**
         * The first InboxMessageType whose value equals the JSON int is returned; a miss gives
         * null.
         */
        @Override
        public InboxMessageType deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            int size = InboxMessageType.values().length;
            for (int i = 0; i < size; i++) {
                InboxMessageType inboxMessageType = InboxMessageType.values()[i];
                if(ApplicationEnumJsonAdapter.equals(json.getAsInt(),inboxMessageType.getValue())){
                    return inboxMessageType;
                }
            }
            return null;
        }
    }

    /**
     * Int-keyed adapter for InvitationStatus, null when nothing matches.
     */
    public static class InvitationStatusAdapter
            implements JsonSerializer<InvitationStatus>,JsonDeserializer<InvitationStatus>{

        @Override
        public JsonElement serialize(InvitationStatus src, Type typeOfSrc, JsonSerializationContext context) {
            return new JsonPrimitive(src.getValue());
        }

        /**
         * A JSON value that is not numeric makes getAsInt throw before any comparison is made.
         */
        @Override
        public InvitationStatus deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            int size = InvitationStatus.values().length;
            for (int i = 0; i < size; i++) {
                InvitationStatus invitationStatus = InvitationStatus.values()[i];
                if(ApplicationEnumJsonAdapter.equals(json.getAsInt(),invitationStatus.getValue())){
                    return invitationStatus;
                }
            }
            return null;
        }
    }

    /**
     * 家庭用户类型
     */
    public static class HomeUserTypeAdapter
            implements JsonSerializer<HomeUserType>,JsonDeserializer<HomeUserType>{

        /**
         * Writes the home user type's value as the JSON primitive.
         */
        @Override
        public JsonElement serialize(HomeUserType src, Type typeOfSrc, JsonSerializationContext context) {
            return new JsonPrimitive(src.getValue());
        }

        /**
         * First-match scan over HomeUserType values, returning null for an unknown code.
         */
        @Override
        public HomeUserType deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
           int size = HomeUserType.values().length;
            for (int i = 0; i < size; i++) {
                HomeUserType homeUserType = HomeUserType.values()[i];
                if(ApplicationEnumJsonAdapter.equals(json.getAsInt(),homeUserType.getValue())){
                    return homeUserType;
                }
            }
            return null;
        }
    }

    /**
     * String-keyed adapter: OauthVersion values are compared as text through the String overload
     * of equals.
     */
    public static class OauthVersionAdapter
            implements JsonSerializer<OauthVersion>,JsonDeserializer<OauthVersion>{

        @Override
        public JsonElement serialize(OauthVersion src, Type typeOfSrc, JsonSerializationContext context) {
            return new JsonPrimitive(src.getValue());
        }

        /**
         * Reads the element once per constant with getAsString(). Gson also turns a JSON number
         * into its text, so a number is compared in its printed form. Matching is exact and
         * case-sensitive, with no trimming.
         */
        @Override
        public OauthVersion deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            int size = OauthVersion.values().length;
            for (int i = 0; i < size; i++) {
                OauthVersion oauthVersion = OauthVersion.values()[i];
                // A value differing only in letter case or surrounding spaces does not match and
                // falls through to null.
                if(ApplicationEnumJsonAdapter.equals(json.getAsString(),oauthVersion.getValue())){
                    return oauthVersion;
                }
            }
            return null;
        }
    }

    /**
     * 广播的动作类型
     */
    public static class BroadcastActionTypeAdapter
            implements JsonSerializer<BroadcastActionType>,JsonDeserializer<BroadcastActionType>{

        /**
         * The broadcast action type's value is the wire form.
         */
        @Override
        public JsonElement serialize(BroadcastActionType src, Type typeOfSrc, JsonSerializationContext context) {
            return new JsonPrimitive(src.getValue());
        }

        /**
         * Returns the first BroadcastActionType whose value equals the JSON int, or null.
         */
        @Override
        public BroadcastActionType deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            int size = BroadcastActionType.values().length;
            for (int i = 0; i < size; i++) {
                BroadcastActionType broadcastActionType = BroadcastActionType.values()[i];
                if(ApplicationEnumJsonAdapter.equals(json.getAsInt(),broadcastActionType.getValue())){
                    return broadcastActionType;
                }
            }
            return null;
        }
    }

    /**
     * Int-keyed adapter for BroadcastMessageType with the usual null result on a miss.
     */
    public static class BroadcastMessageTypeAdapter
            implements JsonSerializer<BroadcastMessageType>,JsonDeserializer<BroadcastMessageType>{

        @Override
        public JsonElement serialize(BroadcastMessageType src, Type typeOfSrc, JsonSerializationContext context) {
            return new JsonPrimitive(src.getValue());
        }

        /**
         * Linear scan in declaration order; the first equal value wins.
         */
        @Override
        public BroadcastMessageType deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            int size = BroadcastMessageType.values().length;
            for (int i = 0; i < size; i++) {
                BroadcastMessageType broadcastMessageType = BroadcastMessageType.values()[i];
                if(ApplicationEnumJsonAdapter.equals(json.getAsInt(),broadcastMessageType.getValue())){
                    return broadcastMessageType;
                }
            }
            return null;
        }
    }
    /**
     * Int-keyed adapter for NotifyType; unknown codes yield null.
     */
    public static class NotifyTypeAdapter
            implements JsonSerializer<NotifyType>,JsonDeserializer<NotifyType>{

        @Override
        public JsonElement serialize(NotifyType src, Type typeOfSrc, JsonSerializationContext context) {
            return new JsonPrimitive(src.getValue());
        }

        /**
         * The int is read from the element on each pass, so a malformed value throws on the first
         * comparison.
         */
        @Override
        public NotifyType deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            int size = NotifyType.values().length;
            for (int i = 0; i < size; i++) {
                NotifyType notifyType = NotifyType.values()[i];
                if(ApplicationEnumJsonAdapter.equals(json.getAsInt(),notifyType.getValue())){
                    return notifyType;
                }
            }
            return null;
        }
    }

    /**
     * 所有者类型
     */
    public static class OwerTypeAdapter
            implements JsonSerializer<OwnerType>,JsonDeserializer<OwnerType>{

        /**
         * Serializes OwnerType as its value for the matching lookup below.
         */
        @Override
        public JsonElement serialize(OwnerType src, Type typeOfSrc, JsonSerializationContext context) {
            return new JsonPrimitive(src.getValue());
        }

        /**
         * First-match scan over OwnerType values; a miss gives null.
         */
        @Override
        public OwnerType deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            int size = OwnerType.values().length;
            for (int i = 0; i < size; i++) {
                OwnerType ownerType = OwnerType.values()[i];
                if(ApplicationEnumJsonAdapter.equals(json.getAsInt(),ownerType.getValue())){
                    return ownerType;
                }
            }
            return null;
        }
    }

    /**
     * Int-keyed adapter for DataPointSource, null on unknown input.
     */
    public static class DataPointSourceAdapter
            implements JsonSerializer<DataPointSource>,JsonDeserializer<DataPointSource>{

        @Override
        public JsonElement serialize(DataPointSource src, Type typeOfSrc, JsonSerializationContext context) {
            return new JsonPrimitive(src.getValue());
        }

        /**
         * Compares json.getAsInt() with each constant's value in declaration order.
         */
        @Override
        public DataPointSource deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            int size = DataPointSource.values().length;
            for (int i = 0; i < size; i++) {
                DataPointSource dataPointSource = DataPointSource.values()[i];
                if(ApplicationEnumJsonAdapter.equals(json.getAsInt(),dataPointSource.getValue())){
                    return dataPointSource;
                }
            }
            return null;
        }
    }

    /**
     * datapoint creator type
     */
    public static class CreatorTypeAdapter
            implements JsonSerializer<CreatorType>,JsonDeserializer<CreatorType>{

        /**
         * Writes the CreatorType value as the JSON primitive.
         */
        @Override
        public JsonElement serialize(CreatorType src, Type typeOfSrc, JsonSerializationContext context) {
            return new JsonPrimitive(src.getValue());
        }

        /**
         * Returns the first CreatorType whose value equals the JSON int, or null when none does.
         */
        @Override
        public CreatorType deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            int size = CreatorType.values().length;
            for (int i = 0; i < size; i++) {
                CreatorType userDeviceRole = CreatorType.values()[i];
                if(ApplicationEnumJsonAdapter.equals(json.getAsInt(),userDeviceRole.getValue())){
                    return userDeviceRole;
                }
            }
            return null;
        }
    }

    /**
     * Int-keyed adapter for DataPointType, null for an unmatched code.
     */
    public static class DataPointTypeAdapter
            implements JsonSerializer<DataPointType>,JsonDeserializer<DataPointType>{

        @Override
        public JsonElement serialize(DataPointType src, Type typeOfSrc, JsonSerializationContext context) {
            return new JsonPrimitive(src.getValue());
        }

        /**
         * First-match scan; a value outside every constant's value yields null.
         */
        @Override
        public DataPointType deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            int size = DataPointType.values().length;
            for (int i = 0; i < size; i++) {
                DataPointType dataPointType= DataPointType.values()[i];
                if(ApplicationEnumJsonAdapter.equals(json.getAsInt(),dataPointType.getValue())){
                    return dataPointType;
                }
            }
            return null;
        }
    }

    /**
     * Int-keyed adapter that, unlike most here, never yields null for a numeric input.
     */
    public static class SubscribeSourceAdapter
            implements JsonSerializer<SubscribeSource>,JsonDeserializer<SubscribeSource>{

        @Override
        public JsonElement serialize(SubscribeSource src, Type typeOfSrc, JsonSerializationContext context) {
            return new JsonPrimitive(src.getValue());
        }

        /**
         * Scans SubscribeSource constants for an equal value, as the other int-keyed adapters do.
         */
        @Override
        public SubscribeSource deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            int size = SubscribeSource.values().length;
            for (int i = 0; i < size; i++) {
                SubscribeSource subscribeSource= SubscribeSource.values()[i];
                if(ApplicationEnumJsonAdapter.equals(json.getAsInt(),subscribeSource.getValue())){
                    return subscribeSource;
                }
            }
            // An unmatched code maps to UNKNOWN instead of null, so a SubscribeSource field is
            // non-null whenever getAsInt succeeds; for example, a code equal to no constant's
            // value becomes UNKNOWN.
            return SubscribeSource.UNKNOWN;
        }
    }

    /**
     * 设备订阅角色
     */
    public static class DeviceSubscribeRoleAdapter
            implements JsonSerializer<DeviceSubscribeRole>,JsonDeserializer<DeviceSubscribeRole>{

        /**
         * The subscription role's value is the wire form.
         */
        @Override
        public JsonElement serialize(DeviceSubscribeRole src, Type typeOfSrc, JsonSerializationContext context) {
            return new JsonPrimitive(src.getValue());
        }

        /**
         * First DeviceSubscribeRole with an equal int value, else null.
         */
        @Override
        public DeviceSubscribeRole deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            int size = DeviceSubscribeRole.values().length;
            for (int i = 0; i < size; i++) {
                DeviceSubscribeRole deviceSubscribeRole= DeviceSubscribeRole.values()[i];
                if(ApplicationEnumJsonAdapter.equals(json.getAsInt(),deviceSubscribeRole.getValue())){
                    return deviceSubscribeRole;
                }
            }
            return null;
        }
    }

    /**
     * 设备分享状态
     */
    public static class ShareStatusAdapter
            implements JsonSerializer<ShareStatus>,JsonDeserializer<ShareStatus>{

        /**
         * ShareStatus is written as its value, which deserialize compares as a string.
         */
        @Override
        public JsonElement serialize(ShareStatus src, Type typeOfSrc, JsonSerializationContext context) {
            return new JsonPrimitive(src.getValue());
        }

        /**
         * String-keyed lookup: each constant's value is compared with json.getAsString() exactly
         * and case-sensitively.
         */
        @Override
        public ShareStatus deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            int size = ShareStatus.values().length;
            for (int i = 0; i < size; i++) {
                ShareStatus shareStatus= ShareStatus.values()[i];
                // A JSON number here is compared through its text, so it matches only a constant
                // whose value is that exact text.
                if(ApplicationEnumJsonAdapter.equals(json.getAsString(),shareStatus.getValue())){
                    return shareStatus;
                }
            }
            return null;
        }
    }

    /**
     * 分享方式
     */
    public static class ShareModeAdapter
            implements JsonSerializer<ShareMode>,JsonDeserializer<ShareMode>{

        /**
         * The share mode leaves as its value and is matched back as text.
         */
        @Override
        public JsonElement serialize(ShareMode src, Type typeOfSrc, JsonSerializationContext context) {
            return new JsonPrimitive(src.getValue());
        }

        /**
         * Exact string match against each ShareMode value in declaration order; a miss gives null.
         */
        @Override
        public ShareMode deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            int size = ShareMode.values().length;
            for (int i = 0; i < size; i++) {
                ShareMode shareMode= ShareMode.values()[i];
                if(ApplicationEnumJsonAdapter.equals(json.getAsString(),shareMode.getValue())){
                    return shareMode;
                }
            }
            return null;
        }
    }

    /**
     * 消息通知类型
     */
    public static class MessageInformTypeAdapter
            implements JsonSerializer<MessageInformType>,JsonDeserializer<MessageInformType>{

        /**
         * Writes the inform type's value.
         */
        @Override
        public JsonElement serialize(MessageInformType src, Type typeOfSrc, JsonSerializationContext context) {
            return new JsonPrimitive(src.getValue());
        }

        /**
         * Int-keyed first-match scan over MessageInformType, null when nothing matches.
         */
        @Override
        public MessageInformType deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            int size = MessageInformType.values().length;
            for (int i = 0; i < size; i++) {
                MessageInformType messageInformType= MessageInformType.values()[i];
                if(ApplicationEnumJsonAdapter.equals(json.getAsInt(),messageInformType.getValue())){
                    return messageInformType;
                }
            }
            return null;
        }
    }

    /**
     * message type
     */
    public static class MessageTypeAdapter
            implements JsonSerializer<MessageType>,JsonDeserializer<MessageType>{

        /**
         * MessageType is serialized as its value.
         */
        @Override
        public JsonElement serialize(MessageType src, Type typeOfSrc, JsonSerializationContext context) {
            return new JsonPrimitive(src.getValue());
        }

        /**
         * Returns the first MessageType whose value equals the JSON int, or null.
         */
        @Override
        public MessageType deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            int size = MessageType.values().length;
            for (int i = 0; i < size; i++) {
                MessageType messageType= MessageType.values()[i];
                if(ApplicationEnumJsonAdapter.equals(json.getAsInt(),messageType.getValue())){
                    return messageType;
                }
            }
            return null;
        }
    }

    /**
     * operate system
     */
    public static class OperateSystemAdapter
            implements JsonSerializer<OperateSystem>,JsonDeserializer<OperateSystem>{

        /**
         * OperateSystem is written as its value and matched back as a string.
         */
        @Override
        public JsonElement serialize(OperateSystem src, Type typeOfSrc, JsonSerializationContext context) {
            return new JsonPrimitive(src.getValue());
        }

        /**
         * Exact, case-sensitive comparison of the JSON text with each constant's value.
         */
        @Override
        public OperateSystem deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            int size = OperateSystem.values().length;
            for (int i = 0; i < size; i++) {
                OperateSystem operateSystem= OperateSystem.values()[i];
                // Input whose letter case differs from the constant's value does not match and
                // falls through to null.
                if(ApplicationEnumJsonAdapter.equals(json.getAsString(),operateSystem.getValue())){
                    return operateSystem;
                }
            }
            return null;
        }
    }

    /**
     * String-keyed adapter for LocalLang, returning null when no value matches exactly.
     */
    public static class LocalLangAdapter
            implements JsonSerializer<LocalLang>,JsonDeserializer<LocalLang>{

        @Override
        public JsonElement serialize(LocalLang src, Type typeOfSrc, JsonSerializationContext context) {
            return new JsonPrimitive(src.getValue());
        }

        /**
         * Compares json.getAsString() with each LocalLang value in declaration order.
         */
        @Override
        public LocalLang deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            int size = LocalLang.values().length;
            for (int i = 0; i < size; i++) {
                LocalLang localLang= LocalLang.values()[i];
                if(ApplicationEnumJsonAdapter.equals(json.getAsString(),localLang.getValue())){
                    return localLang;
                }
            }
            return null;
        }
    }

    /**
     *  用户状态
     */
    public static class UserStatusAdapter
            implements JsonSerializer<UserStatus>,JsonDeserializer<UserStatus>{

        /**
         * The user status leaves as its value.
         */
        @Override
        public JsonElement serialize(UserStatus src, Type typeOfSrc, JsonSerializationContext context) {
            return new JsonPrimitive(src.getValue());
        }

        /**
         * Int-keyed first-match scan over UserStatus, null on a miss.
         */
        @Override
        public UserStatus deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            int size = UserStatus.values().length;
            for (int i = 0; i < size; i++) {
                UserStatus userStatus= UserStatus.values()[i];
                if(ApplicationEnumJsonAdapter.equals(json.getAsInt(),userStatus.getValue())){
                    return userStatus;
                }
            }
            return null;
        }
    }

    /**
     * Text-based adapter in both directions: the value is always turned into a string before it is
     * written or compared.
     */
    public static class UserSourceAdapter
            implements JsonSerializer<UserSource>,JsonDeserializer<UserSource>{

        @Override
        public JsonElement serialize(UserSource src, Type typeOfSrc, JsonSerializationContext context) {
            // String.valueOf forces a JSON string, so a value of 3 would be written as "3" rather
            // than 3.
            return new JsonPrimitive(String.valueOf(src.getValue()) );
        }

        @Override
        public UserSource deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            int size = UserSource.values().length;
            for (int i = 0; i < size; i++) {
                UserSource userSource= UserSource.values()[i];
                // Both sides are compared as text. JSON 3 and "3" both match a constant whose
                // value prints as 3, but 3.0 prints as "3.0" and does not match.
                if( ApplicationEnumJsonAdapter.equals( json.getAsString() ,String.valueOf(userSource.getValue()) )  ){
                    return userSource;
                }
            }
            // No textual match gives null.
            return null;
        }
    }

    /**
     * 排序依据，
     */
    public static class SortAdapter
            implements JsonSerializer<Sort>,JsonDeserializer<Sort>{

        /**
         * Sort is written as its value and read back by exact string comparison.
         */
        @Override
        public JsonElement serialize(Sort src, Type typeOfSrc, JsonSerializationContext context) {
            return new JsonPrimitive(src.getValue());
        }

        /**
         * Returns the first Sort whose value equals json.getAsString(), or null.
         */
        @Override
        public Sort deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            int size = Sort.values().length;
            for (int i = 0; i < size; i++) {
                Sort sort= Sort.values()[i];
                if(ApplicationEnumJsonAdapter.equals(json.getAsString(),sort.getValue())){
                    return sort;
                }
            }
            return null;
        }
    }

    /**
     * String-keyed adapter whose lookup falls back to a default constant instead of null.
     */
    public static class DeviceAuthorityAdapter
            implements JsonSerializer<DeviceAuthority>,JsonDeserializer<DeviceAuthority>{

        @Override
        public JsonElement serialize(DeviceAuthority src, Type typeOfSrc, JsonSerializationContext context) {
            return new JsonPrimitive(src.getValue());
        }

        /**
         * Exact string match against each DeviceAuthority value, in declaration order.
         */
        @Override
        public DeviceAuthority deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            int size = DeviceAuthority.values().length;
            for (int i = 0; i < size; i++) {
                DeviceAuthority deviceAuthority= DeviceAuthority.values()[i];
                if(ApplicationEnumJsonAdapter.equals(json.getAsString(),deviceAuthority.getValue())){
                    return deviceAuthority;
                }
            }
            // An unrecognised authority string becomes RW rather than null, so the field always
            // holds a constant whenever getAsString succeeds.
            return DeviceAuthority.RW;
        }
    }
}
