/*
 * Gson serializer and deserializer pairs that write the two plugin enums as their integer codes.
 * Writing uses getValue; reading scans values() and returns the constant whose code equals the
 * JSON number. Each adapter has an effect only once registered with Gson for its enum type.
 */
package cn.aldevia.restful.json;

import cn.aldevia.restful.XLinkRestfulPluginEnum.IdentitySource;
import cn.aldevia.restful.XLinkRestfulPluginEnum.ProcessedStatus;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

/**
 * plugin enum json adapter, XLinkRestfulPluginEnum 中枚举类的Json处理: each constant goes as its
 * value, and a value no constant has reads as null.
 */
public class PluginEnumJsonAdapter {

    /**
     * 反馈处理状态
     */
    public static class ProcessedStatusAdapter
            implements JsonSerializer<ProcessedStatus>, JsonDeserializer<ProcessedStatus> {

        @Override
        public JsonElement serialize(ProcessedStatus src, Type typeOfSrc, JsonSerializationContext context) {
            // For example, PROCESSING is written as the JSON number 1.
            return new JsonPrimitive(src.getValue());
        }

        @Override
        public ProcessedStatus deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            for (ProcessedStatus status : ProcessedStatus.values()) {
                // getAsInt also converts a numeric string, so "2" matches PROCESSED; a value with
                // no integer reading throws.
                if (json.getAsInt() == status.getValue()) {
                    return status;
                }
            }
            // For example, 7 matches no code, so the field becomes null instead of the parse
            // failing.
            return null;
        }
    }

    /**
     * 反馈记录的提交方
     */
    public static class IdentitySourceAdapter
            implements JsonSerializer<IdentitySource>, JsonDeserializer<IdentitySource> {

        @Override
        public JsonElement serialize(IdentitySource src, Type typeOfSrc, JsonSerializationContext context) {
            return new JsonPrimitive(src.getValue());
        }

        @Override
        public IdentitySource deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            for (IdentitySource source : IdentitySource.values()) {
                // 1 gives USER, 2 gives MEMBER, and any other number falls through to null.
                if (json.getAsInt() == source.getValue()) {
                    return source;
                }
            }
            return null;
        }
    }
}
