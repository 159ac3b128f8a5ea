/*
 * Gson adapters for device requests and responses. ShareDeviceAdapter builds the JSON body for
 * sharing a device, and the fields it writes depend on the share mode. DeviceSnapshotAdapter and
 * ProductVDeviceAdapter read device state objects. Each one copies a fixed set of named fields
 * when present, then collects data points stored under numeric string keys from "0" up to the
 * pointCount passed to its constructor.
 */
package cn.aldevia.restful.json;

import cn.aldevia.restful.HttpUtils;
import cn.aldevia.restful.Logger;
import cn.aldevia.restful.XLinkRestfulEnum;
import cn.aldevia.restful.api.app.DeviceApi;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.HashMap;

public class DeviceFunctionJsonAdapter {

    /**
     * Writes the snake_case field names the share request needs.
     */
    public static class ShareDeviceAdapter implements JsonSerializer<DeviceApi.ShareDeviceRequest> {

        @Override
        public JsonElement serialize(DeviceApi.ShareDeviceRequest src, Type typeOfSrc, JsonSerializationContext context) {
            JsonObject result = new JsonObject();

            // A null request serializes as {}.
            if (src == null) {
                return result;
            }

            result.addProperty("device_id", src.deviceId);
            // Recipient fields are written only when the mode is not QR_CODE, so a QR_CODE body
            // holds just device_id, expire, mode, authority and extend.
            if (src.mode != XLinkRestfulEnum.ShareMode.QR_CODE) {
                result.addProperty("user_id", src.userId);
                result.addProperty("user", src.user);
                // open_id and source are added together, and only when openId is non-empty;
                // otherwise both keys are left out.
                if (!HttpUtils.isEmpty(src.openId)) {
                    result.addProperty("open_id", src.openId);
                    result.addProperty("source", src.openIdSource.getValue());
                }
            }
            result.addProperty("expire", src.expire);
            // mode, authority and source are written as their getValue form.
            result.addProperty("mode", src.mode.getValue());
            result.addProperty("authority", src.authority.getValue());
            result.addProperty("extend", src.extend);

            return result;
        }
    }

    public static class DeviceSnapshotAdapter implements JsonDeserializer<DeviceApi.DeviceSnapshotResponse.Snapshot> {
        /**
         * Number of data-point keys to scan; keys at this value or above are ignored, and zero or
         * less gives an empty map.
         */
        private int pointCount;

        public DeviceSnapshotAdapter(int pointCount) {
            this.pointCount = pointCount;
        }

        @Override
        public DeviceApi.DeviceSnapshotResponse.Snapshot deserialize(JsonElement element, Type type, JsonDeserializationContext context) throws JsonParseException {
            DeviceApi.DeviceSnapshotResponse.Snapshot snapshot = new DeviceApi.DeviceSnapshotResponse.Snapshot();

            // The element must be a JSON object, because getAsJsonObject throws
            // IllegalStateException for anything else.
            JsonObject root = element.getAsJsonObject();
            // Each named field is copied only when its key is present; an absent key leaves the
            // field at its default.
            if (root.has("_id")) {
                snapshot.id = root.get("_id").getAsString();
            }
            if (root.has("device_id")) {
                snapshot.deviceId = root.get("device_id").getAsInt();
            }
            if (root.has("cm_id")) {
                snapshot.cmId = root.get("cm_id").getAsString();
            }
            if (root.has("ip")) {
                snapshot.ip = root.get("ip").getAsString();
            }
            if (root.has("online")) {
                snapshot.online = root.get("online").getAsBoolean();
            }
            if (root.has("last_online")) {
                snapshot.lastOnline = root.get("last_online").getAsString();
            }
            if (root.has("last_offline")) {
                snapshot.lastOffline = root.get("last_offline").getAsString();
            }
            if (root.has("last_update")) {
                snapshot.lastUpdate = root.get("last_update").getAsString();
            }
            if (root.has("snapshot_date")) {
                snapshot.snapshotDate = root.get("snapshot_date").getAsString();
            }

            // A fresh map is always assigned, so dataPoints is never null after deserializing,
            // even when no point is present.
            snapshot.dataPoints = new HashMap<>();
            // Example: with pointCount 3 and {"0":true,"1":12,"2":{},"3":"x"}, the map becomes
            // {"0":"true","1":"12"}. Key "2" holds an object and is skipped, and key "3" is
            // outside the range.
            for (int i = 0; i < pointCount; i++) {
                String index = String.valueOf(i);
                if (root.has(index)) {
                    JsonElement elementValue = root.get(index);
                    // Objects, arrays and JSON null are not primitives, so such points are skipped
                    // without any entry.
                    if (!elementValue.isJsonPrimitive()) {
                        continue;
                    }

                    JsonPrimitive primitive = elementValue.getAsJsonPrimitive();
                    if (primitive.isBoolean()) {
                        snapshot.dataPoints.put(index, String.valueOf(primitive.getAsBoolean()));
                    } else if (primitive.isNumber()) {
                        // Every point value is stored as a string, whether the JSON held a
                        // boolean, a number or a string.
                        snapshot.dataPoints.put(index, String.valueOf(primitive.getAsNumber()));
                    } else if (primitive.isString()) {
                        snapshot.dataPoints.put(index, primitive.getAsString());
                    } else {
                        Logger.d("DeviceSnapshotApi", "deserialize device snapshot unknown value type: " + primitive);
                    }
                }
            }

            return snapshot;
        }
    }

    /**
     * Reads the same data-point layout as DeviceSnapshotAdapter, but with login and logout times
     * and an online count in place of _id, the offline times and snapshot_date.
     */
    public static class ProductVDeviceAdapter implements JsonDeserializer<DeviceApi.ProductVDeviceResponse> {
        private int pointCount;

        public ProductVDeviceAdapter(int pointCount) {
            this.pointCount = pointCount;
        }

        @Override
        public DeviceApi.ProductVDeviceResponse deserialize(JsonElement element, Type type, JsonDeserializationContext context) throws JsonParseException {
            DeviceApi.ProductVDeviceResponse snapshot = new DeviceApi.ProductVDeviceResponse();

            // As above, a non-object element throws IllegalStateException.
            JsonObject root = element.getAsJsonObject();
            if (root.has("device_id")) {
                snapshot.deviceId = root.get("device_id").getAsInt();
            }
            if (root.has("cm_id")) {
                snapshot.cmId = root.get("cm_id").getAsString();
            }
            if (root.has("ip")) {
                snapshot.ip = root.get("ip").getAsString();
            }
            if (root.has("online")) {
                snapshot.online = root.get("online").getAsBoolean();
            }
            if (root.has("last_login")) {
                snapshot.lastLogin = root.get("last_login").getAsString();
            }
            if (root.has("last_logout")) {
                snapshot.lastLogout = root.get("last_logout").getAsString();
            }
            if (root.has("last_update")) {
                snapshot.lastUpdate = root.get("last_update").getAsString();
            }
            // online_count is read as a long, unlike device_id, which is read as an int.
            if (root.has("online_count")) {
                snapshot.onlineCount = root.get("online_count").getAsLong();
            }

            snapshot.dataPoints = new HashMap<>();
            // The range rule is the same: keys "0" to pointCount-1, with any higher key ignored.
            for (int i = 0; i < pointCount; i++) {
                String index = String.valueOf(i);
                if (root.has(index)) {
                    JsonElement elementValue = root.get(index);
                    if (!elementValue.isJsonPrimitive()) {
                        continue;
                    }

                    JsonPrimitive primitive = elementValue.getAsJsonPrimitive();
                    if (primitive.isBoolean()) {
                        snapshot.dataPoints.put(index, String.valueOf(primitive.getAsBoolean()));
                    } else if (primitive.isNumber()) {
                        snapshot.dataPoints.put(index, String.valueOf(primitive.getAsNumber()));
                    } else if (primitive.isString()) {
                        snapshot.dataPoints.put(index, primitive.getAsString());
                    } else {
                        // The log tag is shared with DeviceSnapshotAdapter, so messages from both
                        // adapters appear under one tag.
                        Logger.d("DeviceSnapshotApi", "deserialize device snapshot unknown value type: " + primitive);
                    }
                }
            }

            return snapshot;
        }
    }
}
